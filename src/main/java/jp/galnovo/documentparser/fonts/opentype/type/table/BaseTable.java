/*
 * Holds a table's tag and the raw bytes that BaseType copies, and offers static checksum helpers
 * that hand the summing to OpenTypeDataType.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import java.util.Arrays;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;

/**
 * sfntテーブルの基底クラス。解析しないテーブルはこのクラスでタグとバイト列のみ保持する。
 */
public class BaseTable extends BaseType {
	public Tag _tag;

	public BaseTable() {
	}

	/**
	 * @param data フォントファイル
	 * @param offset テーブルの位置
	 * @param length テーブルの長さ
	 * @param tag テーブルのタグ
	 */
	public BaseTable(byte[] data, int offset, int length, Tag tag) {
		super(data, offset, length);
		_tag = tag;
	}

	/** フィールドを解析して保持するテーブルか（それ以外はバイト列のみ保持する） */
	public boolean needParse() {
		// Only instances of head, hhea, hmtx or cmap answer true; a plain BaseTable, an OS_2 or a
		// CFF answers false.
		return this instanceof head || this instanceof hhea || this instanceof hmtx || this instanceof cmap;
	}

	/** チェックサム（ビッグエンディアンULONGの合計、末尾は0埋め、2^32を法とする） */
	public static int calcSum(byte[] data) {
		return (int)OpenTypeDataType.CalcCheckSum(data);
	}

	/** pad(0～3)バイトの0を付けて4バイト境界に揃えたデータのチェックサム */
	public static int calcSum(byte[] data, int pad) {
		// Arrays.copyOf fills the extra bytes with zeros, so a 6-byte table with pad 2 is summed
		// as 8 bytes.
		return calcSum(Arrays.copyOf(data, data.length + pad));
	}
}
