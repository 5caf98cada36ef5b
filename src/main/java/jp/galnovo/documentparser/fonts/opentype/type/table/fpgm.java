/*
 * Wraps the 'fpgm' table bytes in a BaseTable tagged 'fpgm', decoding no fields.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

/**
 * 'fpgm'テーブル。バイト列のみ保持する。
 */
public class fpgm extends BaseTable {
	public fpgm(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("fpgm")));
	}
}
