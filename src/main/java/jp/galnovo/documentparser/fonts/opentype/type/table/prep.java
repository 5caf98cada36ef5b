/*
 * Wraps the 'prep' table bytes in a BaseTable tagged 'prep', decoding no fields.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

/**
 * 'prep'テーブル。バイト列のみ保持する。
 */
public class prep extends BaseTable {
	public prep(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("prep")));
	}
}
