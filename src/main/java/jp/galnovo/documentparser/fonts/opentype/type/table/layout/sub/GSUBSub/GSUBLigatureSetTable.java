/*
 * Reads a ligature set: a 16-bit count followed by that many 16-bit offsets, each relative to the
 * set's start and each pointing at one ligature table. getLigatureGlyphId tries the ligatures in
 * stored order and turns the first one that matches the glyphs at inputGlyphIndex into a result.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class GSUBLigatureSetTable
{
	protected static final long OFFSET_LIGATURE_COUNT = 0;
	protected static final long OFFSET_LIGATURE = 2;
	
	protected byte[] gsubData = null;
	protected long offset = 0;
	
	public void setGSUBData(byte[] gsubData, long offset)
	{
		this.gsubData = gsubData;
		this.offset = offset;
	}
	
	public GSUBLigatureResult getLigatureGlyphId(int[] glyphList, int inputGlyphIndex)
	{
		GSUBLigatureResult ligatureResult = null;
		
		if (gsubData == null){
			return ligatureResult;
		}
		
		int ligatureCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_LIGATURE_COUNT);

		long currentOffset = offset + OFFSET_LIGATURE;
		// One table object is re-pointed at each ligature in turn instead of allocating one per
		// entry.
		GSUBLigatureTable ligatureTable = new GSUBLigatureTable();
		
		for (int idx = 0; idx < ligatureCount; idx++){
			ligatureTable.setGSUBData(gsubData, offset + LayoutCommonTableDataType.Uint16ToInt(gsubData, currentOffset));
			
			if (ligatureTable.isMatch(glyphList, inputGlyphIndex) == true){
				// 指定したglyphList, inputGlyphIndexから始まるglyph配列が、
				// このligatureTableで置き換え可能な場合
				ligatureResult = new GSUBLigatureResult();

				ligatureResult.setLigatureGlyphId(ligatureTable.getLigatureGlyphId());
				// The component count includes the first glyph, so the result captures the whole
				// matched run; e.g. a count of 3 at index 2 copies glyphs 2 to 4.
				ligatureResult.setComponentGlyphs(glyphList, inputGlyphIndex, ligatureTable.getComponentCount());

				// The first matching ligature wins, and later ones are never tested, so their
				// stored order decides the outcome.
				break;
			}
			
			currentOffset += 2;
		}
		
		// Null when no ligature matches or the count is zero.
		return ligatureResult;
	}
}
