package jp.galnovo.documentparser.pdf.parser.linearized;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;

/**
 * リニアライズした PDF の暗号化辞書オブジェクトです。
 * 暗号化辞書自身は暗号化しないため、PDFLinearizer は instanceof でこのクラスを暗号化の対象から外します。
 */
public class PDFLinearizedEncryptObject extends PDFObject {

	private static final long serialVersionUID = 1L;

	/**
	 * @param parent 親の PDF 。
	 * @param objNum オブジェクト番号。
	 * @param gen 世代番号。
	 */
	public PDFLinearizedEncryptObject(PDF parent, int objNum, int gen) {
		super(parent, objNum, gen);
	}
}
