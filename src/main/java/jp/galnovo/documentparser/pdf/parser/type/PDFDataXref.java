package jp.galnovo.documentparser.pdf.parser.type;

import java.nio.charset.StandardCharsets;

/**
 * 相互参照表の 1 エントリ (ISO 32000-1 7.5.4) です。
 */
public class PDFDataXref extends PDFData {

	/** オフセット (free エントリでは次の free オブジェクトナンバー)。 */
	private long fOffset;
	/** ジェネレートナンバー。 */
	private int fGeneration;
	/** 使用中 (n) か。 */
	private boolean fInUse;

	/**
	 * @param objNum オブジェクトナンバー (相互参照表での位置で決まるため保持しません)。
	 * @param offset オフセット。
	 * @param generation ジェネレートナンバー。
	 * @param inUse 使用中 (n) なら true、free (f) なら false 。
	 */
	public PDFDataXref(int objNum, long offset, int generation, boolean inUse) {
		fOffset = offset;
		fGeneration = generation;
		fInUse = inUse;
	}

	/** @return 使用中 (n) なら true 。 */
	public boolean getActive() {
		return fInUse;
	}

	/**
	 * 20 バイトのエントリ "nnnnnnnnnn ggggg n\r\n" を返します。
	 */
	@Override
	public byte[] getRawData() {
		return String.format("%010d %05d %c\r\n", fOffset, fGeneration, fInUse ? 'n' : 'f')
				.getBytes(StandardCharsets.ISO_8859_1);
	}
}
