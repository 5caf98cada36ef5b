/*
 * Decodes the loca table into per-glyph byte offsets into glyf, reading 2-byte or 4-byte entries
 * according to the format value passed in.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

/**
 * locaテーブル（Index to Location）
 */
public class loca extends BaseTable {
	private int[] fOffsets;

	/**
	 * @param numGlyphs maxp.numGlyphs
	 * @param locFormat head.indexToLocFormat（0:short(オフセット/2), 1:long）
	 */
	public loca(byte[] data, int offset, int length, int numGlyphs, int locFormat) {
		super(data, offset, length, new Tag(Tag.get("loca")));
		int entrySize = (locFormat == 0) ? 2 : 4;
		// The array is clipped to what the table holds: numGlyphs 9 with short entries and length
		// 10 gives min(10, 5) = 5 entries and sets a length error.
		fOffsets = new int[Math.min(numGlyphs + 1, length / entrySize)];
		if (fOffsets.length != numGlyphs + 1) {
			setError("Length mismatch : " + _tag.get() + " table.");
		}
		for (int i = 0; i < fOffsets.length; i++) {
			// Short entries are stored halved, so they are doubled. Any locFormat other than 0 is
			// read as 4-byte entries.
			fOffsets[i] = (locFormat == 0) ? getBE2Unsigned(fRaw, i * 2) * 2 : (int)getBE4Unsigned(fRaw, i * 4);
		}
	}

	/** 各グリフのglyfテーブル内のオフセット（numGlyphs+1個） */
	public int[] getGlyphOffsets() {
		return fOffsets;
	}
}
