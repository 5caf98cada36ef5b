/*
 * Holds raw PJL command bytes as a PDF element marked HEADER or FOOTER through kind; its empty
 * prefix and suffix add no wrapping bytes around the stored content.
 */
package jp.galnovo.documentparser.pdf.parser;

public class PDFPJLCommand extends PDFElement {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public static final int HEADER = 0;
	public static final int FOOTER = 1;
	private int kind;

	public PDFPJLCommand (byte[] bytes, PDF parent, int kind) {
		super (bytes, parent);
		this.kind = kind;
	}

	@Override
	protected byte[] getBytesPrefix() {
		return new byte[]{};
	}

	@Override
	protected byte[] getBytesSurfix() {
		return new byte[]{};
	}

	@Override
	public byte[] getBytes() {
		return super.getBytes();
	}

	public int getKind()
	{
		return kind;
	}

}
