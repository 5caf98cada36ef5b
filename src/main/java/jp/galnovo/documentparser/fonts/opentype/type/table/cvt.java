/*
 * Wraps the 'cvt ' table bytes in a BaseTable tagged 'cvt ', decoding no fields.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

/**
 * 'cvt 'テーブル。バイト列のみ保持する。
 */
public class cvt extends BaseTable {
	public cvt(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("cvt ")));
	}
}
