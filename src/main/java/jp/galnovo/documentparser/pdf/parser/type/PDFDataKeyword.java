package jp.galnovo.documentparser.pdf.parser.type;

import java.nio.charset.StandardCharsets;

/**
 * PDF のキーワード (null、obj ヘッダ、stream など) をそのまま保持します。
 */
public class PDFDataKeyword extends PDFData {

	/** キーワード。 */
	private String fText;

	/**
	 * @param text キーワード。
	 */
	public PDFDataKeyword(String text) {
		fText = text;
	}

	@Override
	public byte[] getRawData() {
		return fText.getBytes(StandardCharsets.ISO_8859_1);
	}
}
