package jp.galnovo.documentparser.pdf.parser.linearized;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * リニアライズした PDF の相互参照表 (ISO 32000-1 7.5.4) です。1 つのサブセクションを書き出します。
 * <p>
 * エントリはどれも 20 バイト固定なので、オフセットが仮の値 (-1) の間に取ったバイト数は
 * 実際の値を設定した後も変わりません。
 */
public class PDFLinearizedXRef {

	/** 空きエントリ (番号の抜け)。 */
	private static final String FREE_ENTRY = "0000000000 65535 f\r\n";

	/** オブジェクト番号ごとの 20 バイトのエントリ (番号順)。 */
	private final TreeMap<Integer, String> fEntries = new TreeMap<Integer, String>();
	/** サブセクションの最初のオブジェクト番号。 */
	private int fStartObjectNumber = 0;

	/**
	 * エントリを追加します。
	 * @param objNum オブジェクト番号。
	 * @param offset オフセット (仮の値 -1 も 10 桁で書きます)。
	 * @param gen 世代番号。
	 * @param type "n" (使用中) または "f" (空き)。
	 */
	public void add(int objNum, int offset, int gen, String type) {
		fEntries.put(objNum, String.format("%010d %05d %s\r\n", offset, gen, type));
	}

	/**
	 * オブジェクト番号のエントリを置き換えます。
	 * @param objNum オブジェクト番号。
	 * @param offset オフセット。
	 * @param gen 世代番号。
	 * @param type "n" または "f" 。
	 */
	public void set(int objNum, int offset, int gen, String type) {
		add(objNum, offset, gen, type);
	}

	/**
	 * @param objNum サブセクションの最初のオブジェクト番号。
	 */
	public void setStartObjectNumber(int objNum) {
		fStartObjectNumber = objNum;
	}

	/**
	 * "xref"、"最初の番号 個数"、番号順の 20 バイトのエントリを返します。番号の抜けは空きエントリにします。
	 * @return バイト列。
	 */
	public byte[] getBytes() {
		StringBuilder sb = new StringBuilder(getHeader());
		if(!fEntries.isEmpty()) {
			for(int n = fStartObjectNumber; n <= fEntries.lastKey(); n++) {
				String entry = fEntries.get(n);
				sb.append(entry != null ? entry : FREE_ENTRY);
			}
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * getBytes() の中で、最初のエントリの直前の空白 (サブセクション行の改行) のオフセットを返します。
	 * @return オフセット。
	 */
	public int getFirstEntryOffset() {
		return getHeader().length() - 1;
	}

	/**
	 * "xref" とサブセクション行。
	 */
	private String getHeader() {
		int count = fEntries.isEmpty() ? 0 : Math.max(0, fEntries.lastKey() - fStartObjectNumber + 1);
		return "xref\r\n" + fStartObjectNumber + " " + count + "\r\n";
	}
}
