/*
 * Base type for ligature substitution formats; it stores the data array and subtable offset, and
 * its lookup returns null, which callers treat as no ligature.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBLigatureSubstitutionFormat
{
	protected byte[] gsubData = null;
	protected long offset = 0;
	
	public void setGSUBData(byte[] gsubData, long offset)
	{
		this.gsubData = gsubData;
		this.offset = offset;
	}
	
	public GSUBLigatureResult getSubstituteGlyphId(int[] glyphList, int inputGlyphIndex)
	{
		GSUBLigatureResult ligatureResult = null;
		
		return ligatureResult;
	}
	
}
