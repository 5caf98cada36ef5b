/*
 * Holds the raw header line, finds the version digits after "%PDF-", and can rewrite them in place
 * while keeping the surrounding bytes. getBytes returns the raw bytes directly, so the tree-based
 * output path of PDFElement is never used for headers.
 */
package jp.galnovo.documentparser.pdf.parser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * PDF ヘッダ (%PDF-x.y とそれに続くコメント行) です。
 */
public class PDFHeader extends PDFElement {

	private static final long serialVersionUID = 1L;

	/** ヘッダの開始。 */
	private static final String HEADER_START = "%PDF-";

	/**
	 * @param raw ヘッダの行 (認識できない行の場合は null)。
	 * @param parent 親の PDF 。
	 */
	public PDFHeader(byte[] raw, PDF parent) {
		super(raw, parent);
	}

	/**
	 * ヘッダ中のバージョン番号の範囲 {開始, 終了} を返します。無ければ null 。
	 */
	private int[] findVersion() {
		if(fRaw == null) {
			return null;
		}
		String text = new String(fRaw, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(HEADER_START);
		if(start < 0) {
			return null;
		}
		start += HEADER_START.length();
		int end = start;
		// Only digits and dots count. For "%PDF-1.7\r" at position 0, start is 5 and end stops at
		// 8, covering "1.7".
		while(end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
			end++;
		}
		// An empty version yields null, which getVersion turns into "0.0" and setVersion treats as
		// a missing header.
		return end > start ? new int[] { start, end } : null;
	}

	/**
	 * バージョンを取得します。
	 * @return "1.4" など。ヘッダが無い場合は "0.0" 。
	 */
	public String getVersion() {
		int[] range = findVersion();
		return range == null ? "0.0" : new String(fRaw, range[0], range[1] - range[0], StandardCharsets.ISO_8859_1);
	}

	/**
	 * バージョンを書き換えます。
	 * @param version 1.5 など。
	 */
	public void setVersion(double version) {
		// String.valueOf(double) always includes a fraction, so 1.5 gives "1.5" but 2 gives "2.0".
		byte[] text = String.valueOf(version).getBytes(StandardCharsets.ISO_8859_1);
		int[] range = findVersion();
		if(range == null) {
			// When no version is found, a new header is built from the version text and
			// PDF_HEADER_TAIL, replacing whatever raw bytes were held.
			fRaw = getPDFHeader(text, PDF_HEADER_TAIL);
		}
		else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(fRaw, 0, range[0]);
			out.writeBytes(text);
			out.write(fRaw, range[1], fRaw.length - range[1]);
			fRaw = out.toByteArray();
		}
		fIsModified = true;
	}

	@Override
	protected byte[] getBytesPrefix() {
		return new byte[0];
	}

	@Override
	protected byte[] getBytesSurfix() {
		return new byte[0];
	}

	/**
	 * ヘッダの行をそのまま返します。
	 */
	@Override
	public byte[] getBytes() {
		// A header without raw bytes writes nothing.
		return fRaw == null ? new byte[0] : fRaw;
	}
}
