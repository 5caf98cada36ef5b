/*
 * Reads numGlyphs as an unsigned 16-bit value at byte offset 4 of the maxp table, after the 4-byte
 * version field.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * maxpテーブル（Maximum Profile, version 0.5 / 1.0）
 */
public class maxp extends BaseTable {
	public USHORT _numGlyphs;

	public maxp(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("maxp")));
		_numGlyphs = new USHORT(fRaw, 4);
	}
}
