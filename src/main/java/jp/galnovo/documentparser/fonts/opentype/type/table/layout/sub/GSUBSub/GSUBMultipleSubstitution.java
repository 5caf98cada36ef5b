/*
 * Entry point for a multiple substitution subtable: it checks the format field at offset and, for
 * format 1, forwards the glyph to that format's lookup. Format 1 is the only format recognized;
 * any other format, or no data, gives null.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBMultipleSubstitution
{
	protected byte[] tableData = null;
	protected long offset = 0;
	
	public void setTableData(byte[] tableData, long offset)
	{
		this.tableData = tableData;
		this.offset = offset;
	}
	
	public int[] getSubstituteGlyphIds(int inputGlyphId)
	{
		int[] substituteGlyphIdList = null;
		
		if (tableData == null){
			return substituteGlyphIdList;
		}
		
		// A fresh format object is made for each lookup from the stored data and offset.
		GSUBMultipleSubstitutionFormat gsubMultipleSubstitutionFormat = getGSUBMultipleSubstitutionFormat();
		if (gsubMultipleSubstitutionFormat != null){
			substituteGlyphIdList = gsubMultipleSubstitutionFormat.getSubstituteGlyphIds(inputGlyphId);
		}
		
		return substituteGlyphIdList;
	}
	
	protected GSUBMultipleSubstitutionFormat getGSUBMultipleSubstitutionFormat()
	{
		GSUBMultipleSubstitutionFormat gsubMultipleSubstitutionFormat = null;
		
		if (tableData == null){
			return gsubMultipleSubstitutionFormat;
		}
		
		if (GSUBMultipleSubstitutionFormat1.EqualsFormat(tableData, offset) == true){
			GSUBMultipleSubstitutionFormat1 format1 = new GSUBMultipleSubstitutionFormat1();
			format1.setGSUBData(tableData, offset);
			
			gsubMultipleSubstitutionFormat = format1;
		}
		
		return gsubMultipleSubstitutionFormat;
	}
	
}
