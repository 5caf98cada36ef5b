/*
 * Entry point for a single substitution subtable: it checks the format field at offset, builds the
 * format 1 or format 2 reader over the same data, and asks it for the replacement of one glyph.
 * Unlike the ligature and multiple lookups, it has no null result for a miss. The input glyph id
 * comes back unchanged when no data is set or the format is unrecognized.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBSingleSubstitution
{
	public static final String cvsid = "$Revision: 1.1 $";
	
	protected byte[] tableData = null;
	protected long offset = 0;
	
	public void setTableData(byte[] tableData, long offset)
	{
		this.tableData = tableData;
		this.offset = offset;
	}
	
	public int getSubstituteGlyphId(int inputGlyphId)
	{
		// Defaults to the input glyph, so a miss leaves the glyph as it is.
		int substGlyphId = inputGlyphId;
		
		if (tableData == null){
			return substGlyphId;
		}
		
		GSUBSingleSubsustitutionFormat gsubSingleSubsustitutionFormat = getGSUBSingleSubsustitutionFormat();
		if (gsubSingleSubsustitutionFormat != null){
			substGlyphId = gsubSingleSubsustitutionFormat.getSubstituteGlyphId(inputGlyphId);
		}
		
		return substGlyphId;
	}
	
	protected GSUBSingleSubsustitutionFormat getGSUBSingleSubsustitutionFormat()
	{
		GSUBSingleSubsustitutionFormat gsubSingleSubsustitutionFormat = null;
		
		if (tableData == null){
			return gsubSingleSubsustitutionFormat;
		}
		
		// Format 1 is tested before format 2; both checks read the same field, so at most one of
		// them applies.
		if (GSUBSingleSubsustitutionFormat1.EqualsFormat(tableData, offset) == true){
			GSUBSingleSubsustitutionFormat1 format1 = new GSUBSingleSubsustitutionFormat1();
			format1.setGSUBData(tableData, offset);
			
			gsubSingleSubsustitutionFormat = format1;
		} else if (GSUBSingleSubsustitutionFormat2.EqualsFormat(tableData, offset) == true){
			GSUBSingleSubsustitutionFormat2 format2 = new GSUBSingleSubsustitutionFormat2();
			format2.setGSUBData(tableData, offset);
			
			gsubSingleSubsustitutionFormat = format2;
		}
		
		return gsubSingleSubsustitutionFormat;
	}
}
