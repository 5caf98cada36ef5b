/*
 * Encodes the page offset hint table from per-page object lists. Object counts and byte lengths
 * come from each object's current getBytes. Shared object identifiers come from each page's object
 * tree via the share table. Every value is written as the difference from the smallest value
 * across pages.
 */
package jp.galnovo.documentparser.pdf.parser.linearized;

import java.util.ArrayList;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;

/**
 * ページオフセットヒント表 (ISO 32000-1 F.4.1、表 F.3 と F.4) です。
 * <p>
 * ページごとのオブジェクト数とバイト数は、ページのオブジェクト一覧から書き出し時に求めます。
 * ヒントストリームの長さを値の設定前に決めるため、可変長の項目はどれも 32 ビット固定で書きます。
 * コンテンツストリームの位置と長さ (表 F.4 の項目 6、7) は、ページの先頭からページ全体とします。
 */
public class PDFLinearizedPageOffsetHintTable {

	/** 可変長項目のビット数。 */
	private static final int BITS = 32;

	/** ページごとの、そのページだけのオブジェクト (0 番目が先頭ページ、null を含むことがあります)。 */
	private ArrayList[] fPageObjInfo = new ArrayList[0];
	/** 項目 2: 先頭ページのページオブジェクトのオフセット (ヒントストリームを除いて数えた値)。 */
	private int fFirstPageObjOffset = -1;

	/**
	 * @param perPage ページごとのオブジェクト一覧 (ファイルに書く順)。
	 */
	public void setPageObjInfo(ArrayList[] perPage) {
		fPageObjInfo = perPage;
	}

	/**
	 * @param offset 先頭ページのページオブジェクトのオフセット。
	 */
	public void setFirstPageObjOffset(int offset) {
		fFirstPageObjOffset = offset;
	}

	/**
	 * @return 先頭ページのページオブジェクト番号 (一覧の最初のオブジェクト、無ければ -1)。
	 */
	int getFirstPageObjectNumber() {
		PDFObject page = (fPageObjInfo.length > 0) ? firstObject(fPageObjInfo[0]) : null;
		return (page == null) ? -1 : page.getObjectNumber();
	}

	/**
	 * 表をビット列にします。
	 * @param pdf オブジェクトを持つ (出力側の) PDF 。
	 * @param share 共有オブジェクト識別子を引く共有オブジェクトヒント表。
	 * @return バイト列。
	 */
	byte[] getBytes(PDF pdf, PDFLinearizedShareObjectHintTable share) {
		int pages = fPageObjInfo.length;
		int firstPageObjNum = getFirstPageObjectNumber();
		int[] objects = new int[pages];
		int[] lengths = new int[pages];
		ArrayList<ArrayList<Integer>> shared = new ArrayList<ArrayList<Integer>>();
		// These minimums start at MAX_VALUE so the first page sets them. When there are no pages
		// they are reset to 0 below, so the header never carries MAX_VALUE.
		int minObjects = Integer.MAX_VALUE;
		int minLength = Integer.MAX_VALUE;
		for(int i = 0; i < pages; i++) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			shared.add(ids);
			if(fPageObjInfo[i] != null) {
				for(Object o : fPageObjInfo[i]) {
					if(o != null) {
						objects[i]++;
						lengths[i] += ((PDFObject)o).getBytes().length;
					}
				}
				// 先頭ページは共有オブジェクトを参照しません (F.4.1)。
				PDFObject page = firstObject(fPageObjInfo[i]);
				// The page is the first non-null object in its list. Only pages after the first
				// page collect shared identifiers.
				if(i > 0 && page != null) {
					Vector tree = pdf.getObjectTree(page.getObjectNumber());
					for(Object o : tree) {
						// Each identifier is added only once per page. Objects that the share
						// table does not cover return -1 and are skipped.
						int id = share.indexOf(((PDFObject)o).getObjectNumber(), firstPageObjNum);
						if(id >= 0 && !ids.contains(id)) {
							ids.add(id);
						}
					}
				}
			}
			minObjects = Math.min(minObjects, objects[i]);
			minLength = Math.min(minLength, lengths[i]);
		}
		if(pages == 0) {
			minObjects = 0;
			minLength = 0;
		}

		PDFLinearizedMainHintObject.BitWriter w = new PDFLinearizedMainHintObject.BitWriter();
		// The header fields have fixed widths. Items 3, 5, 9, 10 and 11 declare 32 bits for the
		// per-page fields that follow.
		w.put(minObjects, 32);			// 1
		w.put(fFirstPageObjOffset, 32);	// 2
		w.put(BITS, 16);				// 3
		w.put(minLength, 32);			// 4
		w.put(BITS, 16);				// 5
		// Item 7 gives the content offset 0 bits, so no per-page content offset is written. Item
		// 12 gives the numerator 0 bits, so no numerator field is written either.
		w.put(0, 32);					// 6 コンテンツの位置はページの先頭
		w.put(0, 16);					// 7
		w.put(minLength, 32);			// 8
		w.put(BITS, 16);				// 9
		w.put(BITS, 16);				// 10
		w.put(BITS, 16);				// 11
		w.put(0, 16);					// 12 分子は書きません
		w.put(1, 16);					// 13
		// Each per-page section is written as deltas from the minimum and is followed by align.
		// For example, lengths of 300, 120 and 500 give a minimum of 120 and deltas of 180, 0 and
		// 380.
		for(int i = 0; i < pages; i++) {
			w.put(objects[i] - minObjects, BITS);
		}
		w.align();
		for(int i = 0; i < pages; i++) {
			w.put(lengths[i] - minLength, BITS);
		}
		w.align();
		for(int i = 0; i < pages; i++) {
			w.put(shared.get(i).size(), BITS);
		}
		w.align();
		for(int i = 0; i < pages; i++) {
			for(int id : shared.get(i)) {
				w.put(id, BITS);
			}
		}
		w.align();
		// The content stream length is taken as the whole page length, measured from the same
		// minimum that item 8 carries.
		for(int i = 0; i < pages; i++) {
			w.put(lengths[i] - minLength, BITS);
		}
		return w.toByteArray();
	}

	/**
	 * 一覧の最初の (null でない) オブジェクト。
	 */
	private static PDFObject firstObject(ArrayList list) {
		if(list != null) {
			for(Object o : list) {
				if(o != null) {
					return (PDFObject)o;
				}
			}
		}
		return null;
	}
}
