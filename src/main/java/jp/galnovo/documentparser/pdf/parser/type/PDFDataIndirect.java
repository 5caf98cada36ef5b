package jp.galnovo.documentparser.pdf.parser.type;

import java.nio.charset.StandardCharsets;

/**
 * PDF の間接参照 "n g R" です。
 * 番号は書き換えられるため、equals は同一インスタンスでのみ成立します。
 */
public class PDFDataIndirect extends PDFData {

	/** オブジェクトナンバー。 */
	private int fObjectNumber;
	/** ジェネレートナンバー。 */
	private int fGenerateNumber;

	/**
	 * @param objNum オブジェクトナンバー。
	 * @param genNum ジェネレートナンバー。
	 */
	public PDFDataIndirect(int objNum, int genNum) {
		fObjectNumber = objNum;
		fGenerateNumber = genNum;
	}

	/** @return オブジェクトナンバー。 */
	public int getObjectNumber() {
		return fObjectNumber;
	}

	/** @return ジェネレートナンバー。 */
	public int getGenerateNumber() {
		return fGenerateNumber;
	}

	/** @param objNum オブジェクトナンバー。 */
	public void setObjectNumber(int objNum) {
		fObjectNumber = objNum;
	}

	/** @param genNum ジェネレートナンバー。 */
	public void setGenerateNumber(int genNum) {
		fGenerateNumber = genNum;
	}

	@Override
	public byte[] getRawData() {
		return (fObjectNumber + " " + fGenerateNumber + " R").getBytes(StandardCharsets.ISO_8859_1);
	}
}
