/*
 * Reads one ligature table: the ligature glyph, a component count that includes the first glyph,
 * and the remaining component glyph ids. isMatch compares those remaining ids with the glyphs
 * after inputGlyphIndex. The first glyph is not compared here, because the coverage lookup has
 * already selected it.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class GSUBLigatureTable
{
	protected static final long OFFSET_GLYPH_ID = 0;
	protected static final long OFFSET_COMPONENT_COUNT = 2;
	protected static final long OFFSET_COMPONENT = 4;
	
	protected byte[] gsubData = null;
	protected long offset = 0;
	
	
	public void setGSUBData(byte[] gsubData, long offset)
	{
		this.gsubData = gsubData;
		this.offset = offset;
	}
	
	public boolean isMatch(int[] glyphList, int inputGlyphIndex)
	{
		boolean bRet = true;
		
		if (gsubData == null){
			bRet = false;
			return bRet;
		}

		int ligationMatchCount = 0;
		int componentGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_COMPONENT_COUNT);
		// Rejects runs that don't fit: with 4 glyphs, an index of 2 and a count of 3, only 2
		// glyphs remain.
		if (glyphList.length - inputGlyphIndex < componentGlyphCount){
			bRet = false;
			return bRet;
		}
		
		long currentOffset = offset + OFFSET_COMPONENT;
		// Starting at 1 skips the first glyph; array entry k, counted from 0, is compared with
		// glyphList[inputGlyphIndex + k + 1], so a count of 3 at index 2 tests indexes 3 and 4.
		for (int idx = 1; idx < componentGlyphCount; idx++){
			int componentGlyphId = LayoutCommonTableDataType.Uint16ToInt(gsubData, currentOffset);
			
			if (inputGlyphIndex + idx < glyphList.length){
				if (glyphList[inputGlyphIndex + idx] != componentGlyphId){
					// Component Glyph Id と、glyphListのglyphが異なる場合は不一致
					bRet = false;
					break;
				}
			} else {
				bRet = false;
				break;
			}

			currentOffset += 2;
		}
		
		return bRet;
	}
	
	/**
	 * Returns -1 when no data is set; otherwise the stored count, first glyph included.
	 */
	public int getComponentCount()
	{
		int componentCount = -1;
		
		if (gsubData != null){
			componentCount = LayoutCommonTableDataType.GlyphIdToInt(gsubData, offset + OFFSET_COMPONENT_COUNT);
		}
		
		return componentCount;
	}
	
	public int getLigatureGlyphId()
	{
		// -1 marks that no data is set.
		int glyphId = -1;
		
		if (gsubData != null){
			glyphId = LayoutCommonTableDataType.GlyphIdToInt(gsubData, offset + OFFSET_GLYPH_ID);
		}
		
		return glyphId;
	}
}
