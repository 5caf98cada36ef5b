/*
 * Holds a cross-reference table as a vector indexed by object number. The vector is filled by
 * parsing the text from "xref" up to "trailer", by appending entries, or by overlaying a later
 * table with mergeEntry. get returns an in-use placeholder for numbers that have no entry.
 * getBytes writes the whole vector back as one subsection starting at object 0.
 */
package jp.galnovo.documentparser.pdf.parser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataXref;

/**
 * 相互参照表 (ISO 32000-1 7.5.4) です。エントリはオブジェクトナンバーの位置に保持します。
 */
public class PDFXref extends PDFElement {

	private static final long serialVersionUID = 1L;

	/** エントリ (記載のない番号は null)。 */
	private Vector<PDFDataXref> fEntries = new Vector<>();

	/**
	 * 空の相互参照表を作成します。
	 * @param parent 親の PDF 。
	 */
	public PDFXref(PDF parent) {
		super(parent);
	}

	/**
	 * "xref" から "trailer" の前までのバイト列から作成します。
	 * @param raw 相互参照表のバイト列。
	 * @param parent 親の PDF 。
	 */
	public PDFXref(byte[] raw, PDF parent) {
		super(raw, parent);
		// Tokens are split on any whitespace, so "0 2 0000000000 65535 f 0000000017 00000 n" gives
		// entry 0 from (0, 65535, flag false) and entry 1 from (17, 0, flag true).
		String[] t = new String(raw, StandardCharsets.ISO_8859_1).trim().split("\\s+");
		if(!t[0].equals("xref")) {
			return;
		}
		try {
			// Each pass reads a "first count" subsection header; the inner loop stops when fewer
			// than three tokens remain, and a non-numeric token ends parsing through the catch
			// with the entries read so far kept.
			for(int i = 1; i + 1 < t.length; ) {
				int first = Integer.parseInt(t[i++]);
				int count = Integer.parseInt(t[i++]);
				for(int n = first; n < first + count && i + 2 < t.length; n++, i += 3) {
					// The vector grows with null gaps so the entry for number n sits at index n.
					if(n >= fEntries.size()) {
						fEntries.setSize(n + 1);
					}
					fEntries.set(n, new PDFDataXref(n, Long.parseLong(t[i]), Integer.parseInt(t[i + 1]), t[i + 2].equals("n")));
				}
			}
		}
		catch(NumberFormatException e) {
			// 表の後ろの解釈できない部分は無視します。
		}
	}

	/**
	 * エントリを末尾に追加します。オブジェクトナンバーは位置で決まります。
	 * @param entry エントリ。
	 */
	public void addXref(PDFDataXref entry) {
		fEntries.add(entry);
		fIsModified = true;
	}

	/**
	 * オブジェクトのエントリを取得します。表に記載のない番号は使用中として扱います。
	 * @param objNum オブジェクトナンバー。
	 * @return PDFDataXref 。
	 */
	@Override
	public PDFData get(int objNum) {
		PDFDataXref entry = objNum < fEntries.size() ? fEntries.get(objNum) : null;
		return entry != null ? entry : new PDFDataXref(objNum, 0, 0, true);
	}

	/**
	 * 後の (増分更新の) 相互参照表のエントリで上書きします。
	 * @param other 後の相互参照表。
	 */
	public void mergeEntry(PDFXref other) {
		// Only non-null entries of the later table replace existing ones; numbers it leaves out
		// keep their earlier entry.
		for(int n = 0; n < other.fEntries.size(); n++) {
			if(other.fEntries.get(n) != null) {
				if(n >= fEntries.size()) {
					fEntries.setSize(n + 1);
				}
				fEntries.set(n, other.fEntries.get(n));
			}
		}
	}

	@Override
	protected byte[] getBytesPrefix() {
		return ("xref\r0 " + fEntries.size() + "\r").getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	protected byte[] getBytesSurfix() {
		return new byte[0];
	}

	/**
	 * "xref" + サブセクション見出し + 20 バイトのエントリを返します。
	 */
	@Override
	public byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(getBytesPrefix());
		for(PDFDataXref entry : fEntries) {
			// Gaps are written as free entries so every number from 0 to size-1 gets a line,
			// matching the count in the prefix.
			out.writeBytes((entry != null ? entry : new PDFDataXref(0, 0, 65535, false)).getRawData());
		}
		out.writeBytes(getBytesSurfix());
		return out.toByteArray();
	}
}
