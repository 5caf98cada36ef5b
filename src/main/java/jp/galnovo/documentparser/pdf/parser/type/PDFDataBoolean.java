package jp.galnovo.documentparser.pdf.parser.type;

import jp.galnovo.documentparser.pdf.parser.PDFImplements;

/**
 * PDF の真偽値 true / false です。
 */
public class PDFDataBoolean extends PDFData {

	/** 値。 */
	private boolean fValue;

	/**
	 * @param value 値。
	 */
	public PDFDataBoolean(boolean value) {
		fValue = value;
	}

	@Override
	public byte[] getRawData() {
		return (fValue ? PDFImplements.KWD_TRUE : PDFImplements.KWD_FALSE).clone();
	}
}
