package jp.galnovo.documentparser.pdf.parser.type;

/**
 * PDF の配列 [ ... ] です。
 */
public class PDFDataArray extends PDFDataBaseArray {

	/**
	 * 空の配列を作成します。
	 */
	public PDFDataArray() {
	}
}
