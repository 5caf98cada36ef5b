/*
 * Base type for multiple substitution formats; it keeps the data array and offset, and its lookup
 * returns null to mean no substitution.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBMultipleSubstitutionFormat
{
	protected byte[] gsubData = null;
	protected long offset = 0;
	
	public void setGSUBData(byte[] gsubData, long offset)
	{
		this.gsubData = gsubData;
		this.offset = offset;
	}
	
	public int[] getSubstituteGlyphIds(int inputGlyphId)
	{
		int[] substIdList = null;
		
		return substIdList;
	}
	
}
