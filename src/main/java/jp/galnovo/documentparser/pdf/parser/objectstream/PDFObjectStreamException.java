/*
 * Checked exception whose only content is the cause exception passed to its constructor.
 */
package jp.galnovo.documentparser.pdf.parser.objectstream;

/**
 * オブジェクトストリーム形式での書き出しに失敗したことを表す例外です。
 */
public class PDFObjectStreamException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause 原因。
	 */
	public PDFObjectStreamException(Exception cause) {
		super(cause);
	}
}
