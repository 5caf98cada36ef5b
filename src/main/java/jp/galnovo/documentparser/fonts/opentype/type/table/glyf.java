/*
 * Answers per-glyph offset, length and byte-copy queries by indexing a caller-supplied offset
 * array into the glyf table bytes. Glyph n spans offsets[n] up to offsets[n+1], so the array needs
 * one entry more than there are glyphs.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

public class glyf extends BaseTable {
	
	private int[] fOffsets;
	
	public glyf(byte[] data, int offset, int length, int[] offsets) {
		_tag = new Tag(Tag.get("glyf"));
		fOffsets = offsets;
		// Raw bytes are stored here only when needParse() returns false.
		if(needParse() == false) {
			setRawData(data, offset, length);
			return;
		}
	}
	
	public int getOffset(char glyphId) {
		try {
			return fOffsets[glyphId];
		} catch (Exception e) {
		}
		return 0;
	}
	
	public int getOffsetEx(char glyphId) {
		try {
			int offset = fOffsets[glyphId];
			// Equal neighbouring offsets mean an empty glyph: with offsets {0,12,12,40}, glyph 1
			// gives -1 and glyph 2 gives 12. Any exception, such as an index past the end, yields
			// 0.
			if(offset == fOffsets[glyphId + 1]) {
				return -1;
			} else {
				return offset;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public int getLength(char glyphId) {
		// Unlike the two offset getters, this method and getGlyphData catch nothing, so an index
		// past the end throws.
		return fOffsets[glyphId + 1] - fOffsets[glyphId];
	}

	public byte[] getGlyphData(char glyphId) {
		int offset = fOffsets[glyphId];
		byte[] data = new byte[fOffsets[glyphId + 1] - fOffsets[glyphId]];
		System.arraycopy(fRaw, offset, data, 0, data.length);
		return data;
	}
	
}
