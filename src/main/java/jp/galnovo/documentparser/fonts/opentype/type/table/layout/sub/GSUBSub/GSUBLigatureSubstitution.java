/*
 * Entry point for a ligature substitution subtable: it inspects the format field at offset, hands
 * the data to the matching format class and forwards the lookup to it. Only format 1 is
 * recognized; for any other format no format object is made and the lookup yields null.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBLigatureSubstitution
{
	protected byte[] tableData = null;
	protected long offset = 0;
	
	public void setTableData(byte[] tableData, long offset)
	{
		this.tableData = tableData;
		this.offset = offset;
	}
	
	public GSUBLigatureResult getSubstituteGlyphId(int[] glyphList, int inputGlyphIndex)
	{
		GSUBLigatureResult ligatureResult = null;
		
		if (tableData == null){
			return ligatureResult;
		}
		
		// The format object is rebuilt on every lookup from the stored data, so setTableData must
		// be called first.
		GSUBLigatureSubstitutionFormat gsubLigatureSubstitutionFormat = getGSUBLigatureSubstitutionFormat();
		if (gsubLigatureSubstitutionFormat != null){
			ligatureResult = gsubLigatureSubstitutionFormat.getSubstituteGlyphId(glyphList, inputGlyphIndex);
		}
		
		return ligatureResult;
	}
	
	protected GSUBLigatureSubstitutionFormat getGSUBLigatureSubstitutionFormat()
	{
		GSUBLigatureSubstitutionFormat gsubLigatureSubstitutionFormat = null;
		
		if (tableData == null){
			return gsubLigatureSubstitutionFormat;
		}
		
		if (GSUBLigatureSubstitutionFormat1.EqualsFormat(tableData, offset) == true){
			GSUBLigatureSubstitutionFormat1 format1 = new GSUBLigatureSubstitutionFormat1();
			format1.setGSUBData(tableData, offset);
			
			gsubLigatureSubstitutionFormat = format1;
		}
		
		return gsubLigatureSubstitutionFormat;
	}
}
