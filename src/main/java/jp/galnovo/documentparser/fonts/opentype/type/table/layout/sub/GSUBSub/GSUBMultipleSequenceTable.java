/*
 * Reads one sequence table of a multiple substitution: a 16-bit glyph count followed by that many
 * 16-bit glyph ids, returned in order as the glyphs that replace one input glyph.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class GSUBMultipleSequenceTable
{
	protected static final long OFFSET_GLYPH_COUNT = 0;
	protected static final long OFFSET_SUBSTITUTE = 2;
	
	protected byte[] gsubData = null;
	protected long offset = 0;
	
	public void setGSUBData(byte[] gsubData, long offset)
	{
		this.gsubData = gsubData;
		this.offset = offset;
	}
	
	public int[] getSubstituteGlyphIds()
	{
		int[] substGlyphIdList = null;
		
		if (gsubData == null){
			return substGlyphIdList;
		}
		
		// glyphCountフィールドを取得
		int glyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_GLYPH_COUNT);
		// A count of 0 yields an empty array, which is distinct from the null returned when no
		// data is set.
		substGlyphIdList = new int[glyphCount];
		
		long currentOffset = offset + OFFSET_SUBSTITUTE;
		
		for (int idx = 0; idx < glyphCount; idx++){
			// GlyphIdを取得
			substGlyphIdList[idx] = LayoutCommonTableDataType.GlyphIdToInt(gsubData, currentOffset);
			
			// 次のGlyphIdエントリに進む。
			currentOffset += 2;
		}
		
		return substGlyphIdList;
	}
}
