package jp.galnovo.documentparser.pdf.parser.type;

import java.nio.charset.StandardCharsets;

/**
 * PDF の値 (ISO 32000-1 7.3) の基底クラスです。
 */
public abstract class PDFData {

	/**
	 * PDF 構文での表現を取得します。
	 * @return PDF 構文のバイト列。
	 */
	public abstract byte[] getRawData();

	/** @return 配列なら true 。 */
	public boolean isArray() {
		return this instanceof PDFDataArray;
	}

	/** @return 辞書なら true 。 */
	public boolean isDictionary() {
		return this instanceof PDFDataDictionary;
	}

	/** @return 間接参照なら true 。 */
	public boolean isIndirect() {
		return this instanceof PDFDataIndirect;
	}

	/** @return 名前なら true 。 */
	public boolean isName() {
		return this instanceof PDFDataName;
	}

	/** @return ストリームなら true 。 */
	public boolean isStream() {
		return this instanceof PDFDataStream;
	}

	/** @return 数値なら true 。 */
	public boolean isDecimal() {
		return this instanceof PDFDataDecimal;
	}

	/**
	 * PDF 構文での表現を文字列で返します。
	 */
	@Override
	public String toString() {
		return new String(getRawData(), StandardCharsets.ISO_8859_1);
	}
}
