/*
 * Encodes the shared object hint table, with exactly one object per group. The first
 * fFirstPageEntryCount identifiers map to objects numbered from the first page object onward. The
 * remaining identifiers map to objects numbered from header item 1 onward. The header items are
 * set by the caller. The page offset table calls indexOf while building its own bytes, and
 * getBytes then fills each entry's length from the current object bytes.
 */
package jp.galnovo.documentparser.pdf.parser.linearized;

import java.util.ArrayList;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;

/**
 * 共有オブジェクトヒント表 (ISO 32000-1 F.4.2、表 F.5 と F.6) です。
 * <p>
 * 各グループは 1 オブジェクトです。先頭ページのエントリは先頭ページのページオブジェクトから、
 * 残りのエントリはヘッダ項目 1 のオブジェクトから、番号順に続くオブジェクトを表します。
 * ヒントストリームの長さを値の設定前に決めるため、可変長の項目はどれも 32 ビット固定で書きます。
 */
public class PDFLinearizedShareObjectHintTable {

	/** 可変長項目のビット数。 */
	private static final int BITS = 32;

	/** デバッグ表示するか。 */					private boolean fIsDebug = false;
	/** 項目 1: 共有オブジェクト部の最初のオブジェクト番号。 */	private int fFirstObjectNumber = -1;
	/** 項目 2: 同じくオフセット。 */				private int fFirstObjectOffset = 0;
	/** 項目 3: 先頭ページのエントリ数。 */			private int fFirstPageEntryCount = 0;
	/** 項目 4: 先頭ページを含むエントリ総数。 */		private int fEntryCount = 0;
	/** 項目 6: グループの最小バイト数。 */			private int fMinimumGroupLength = 0;
	/** エントリ。 */
	private final ArrayList<PDFLinearizedShareObjectHintTableEntry> fEntries = new ArrayList<PDFLinearizedShareObjectHintTableEntry>();

	/**
	 * @param isDebug 書き出す表の内容を表示するか。
	 */
	public void isDebug(boolean isDebug) {
		fIsDebug = isDebug;
	}

	/** @param objNum 項目 1 (共有オブジェクトが無ければ -1)。 */
	public void setHeaderToFirstObjectNumber(int objNum) {
		fFirstObjectNumber = objNum;
	}

	/** @return 項目 1 。 */
	public int getHeaderToFirstObjectNumber() {
		return fFirstObjectNumber;
	}

	/** @param offset 項目 2 (ヒントストリームを除いて数えたオフセット)。 */
	public void setHeaderToFirstObjectOffset(int offset) {
		fFirstObjectOffset = offset;
	}

	/** @param count 項目 3 。 */
	public void setHeaderToFirstPageShareObjectEntryCount(int count) {
		fFirstPageEntryCount = count;
	}

	/** @param count 項目 4 。 */
	public void setHeaderToShareObjectEntryCount(int count) {
		fEntryCount = count;
	}

	/** @param length 項目 6 (グループの最小バイト数)。 */
	public void setHeaderToShareObjectGrouptMinimumCount(int length) {
		fMinimumGroupLength = length;
	}

	/**
	 * エントリを加えます。書き出し時に項目 4 の数にそろえ、各オブジェクトの値で更新します。
	 * @param entry エントリ。
	 */
	public void addEntry(PDFLinearizedShareObjectHintTableEntry entry) {
		fEntries.add(entry);
	}

	/**
	 * 共有オブジェクト識別子 (エントリのインデックス) を返します。
	 * @param objNum オブジェクト番号。
	 * @param firstPageObjNum 先頭ページのページオブジェクト番号。
	 * @return インデックス (表に無ければ -1)。
	 */
	int indexOf(int objNum, int firstPageObjNum) {
		// Example: with the first page object at 5, 3 first-page entries, item 1 set to 20 and 7
		// entries in total, object 6 gives 1 and object 22 gives 3 + 2 = 5. Object 24 gives -1,
		// because only 7 - 3 = 4 objects follow object 20.
		if(firstPageObjNum >= 0 && objNum >= firstPageObjNum && objNum - firstPageObjNum < fFirstPageEntryCount) {
			return objNum - firstPageObjNum;
		}
		if(fFirstObjectNumber >= 0 && objNum >= fFirstObjectNumber && objNum - fFirstObjectNumber < fEntryCount - fFirstPageEntryCount) {
			return fFirstPageEntryCount + objNum - fFirstObjectNumber;
		}
		return -1;
	}

	/**
	 * 表をビット列にします。
	 * @param pdf オブジェクトを持つ (出力側の) PDF 。
	 * @param firstPageObjNum 先頭ページのページオブジェクト番号。
	 * @return バイト列。
	 */
	byte[] getBytes(PDF pdf, int firstPageObjNum) {
		// The entry list is trimmed or padded with empty entries to match item 4, so the loops
		// below always cover exactly count entries. A negative count is treated as 0.
		int count = Math.max(fEntryCount, 0);
		while(fEntries.size() > count) {
			fEntries.remove(fEntries.size() - 1);
		}
		while(fEntries.size() < count) {
			fEntries.add(new PDFLinearizedShareObjectHintTableEntry(0, false, null, 0));
		}
		// 項目 6 は各グループの長さとの差を書くための基準なので、実際の最小値を超えないようにします。
		int least = Math.max(fMinimumGroupLength, 0);
		for(int i = 0; i < count; i++) {
			// Example: with first page object 5, 3 first-page entries and item 1 set to 20, index
			// 1 maps to object 6 and index 4 maps to object 21.
			int objNum = (i < fFirstPageEntryCount) ? firstPageObjNum + i : fFirstObjectNumber + i - fFirstPageEntryCount;
			PDFLinearizedShareObjectHintTableEntry entry = fEntries.get(i);
			entry.setGroupLength(objectLength(pdf, objNum));
			entry.setObjectCount(1);
			// least can only go down from the item 6 value set by the caller. This keeps every
			// group length minus least from going negative.
			least = Math.min(least, entry.getGroupLength());
		}

		PDFLinearizedMainHintObject.BitWriter w = new PDFLinearizedMainHintObject.BitWriter();
		w.put(fFirstObjectNumber, 32);		// 1
		w.put(fFirstObjectOffset, 32);		// 2
		w.put(fFirstPageEntryCount, 32);	// 3
		w.put(count, 32);					// 4
		w.put(BITS, 16);					// 5
		w.put(least, 32);					// 6
		w.put(BITS, 16);					// 7
		for(PDFLinearizedShareObjectHintTableEntry entry : fEntries) {
			w.put(entry.getGroupLength() - least, BITS);
		}
		w.align();
		for(PDFLinearizedShareObjectHintTableEntry entry : fEntries) {
			// Each entry gets a one-bit signature flag. The flag is set only when a 16-byte
			// signature is present.
			w.put(entry.hasSignature() ? 1 : 0, 1);
		}
		w.align();
		for(PDFLinearizedShareObjectHintTableEntry entry : fEntries) {
			if(entry.hasSignature()) {
				for(byte b : entry.getMd5Signature()) {
					w.put(b, 8);
				}
			}
		}
		// The object count is stored minus one, so the fixed count of 1 is written as 0.
		for(PDFLinearizedShareObjectHintTableEntry entry : fEntries) {
			w.put(entry.getObjectCount() - 1, BITS);
		}
		if(fIsDebug) {
			System.out.println("Share Object Hint Table: first object [" + fFirstObjectNumber + "] offset [" + fFirstObjectOffset
				+ "] first page entries [" + fFirstPageEntryCount + "] entries [" + count + "] least group length [" + least + "]");
			for(int i = 0; i < count; i++) {
				System.out.println("  [" + i + "] group length [" + fEntries.get(i).getGroupLength() + "]");
			}
		}
		return w.toByteArray();
	}

	/**
	 * 書き出すオブジェクトのバイト数 (無いオブジェクトは 0)。
	 */
	private static int objectLength(PDF pdf, int objNum) {
		// Object numbers outside the PDF, and slots that hold no object, count as 0 bytes.
		if(pdf == null || objNum < 0 || objNum >= pdf.size()) {
			return 0;
		}
		PDFObject obj = pdf.getObject(objNum);
		return (obj == null) ? 0 : obj.getBytes().length;
	}
}
