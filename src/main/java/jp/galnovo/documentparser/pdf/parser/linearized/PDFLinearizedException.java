package jp.galnovo.documentparser.pdf.parser.linearized;

/**
 * リニアライズ (Web 表示用に最適化) した PDF の書き出しに失敗したことを示す例外です。
 */
public class PDFLinearizedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause 原因となった例外。
	 */
	public PDFLinearizedException(Exception cause) {
		super(cause);
	}
}
