/*
 * Reads the format 1 ligature substitution subtable, working from the data given to setTableData.
 * A coverage table uses the first glyph's coverage index to select one ligature set. That set then
 * tests its ligatures against the following glyphs.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class GSUBLigatureSubstitutionFormat1 extends GSUBLigatureSubstitutionFormat
{
	protected static final long OFFSET_SUBST_FORMAT = 0;
	/**
	 * Fixed header positions: the coverage offset at 2, the set count at 4 and the set offset
	 * array from 6.
	 */
	protected static final long OFFSET_COVERAGE_OFFSET = 2;
	protected static final long OFFSET_LIGATURE_SET_COUNT = 4;
	protected static final long OFFSET_LIGATURE_SET = 6;
	
	public static final int FORMAT_ID = 1;
	
	protected byte[] tableData = null;
	protected long offset = 0;
	
	public static boolean EqualsFormat(byte[] data, long offset)
	{
		boolean flag = false;
		
		if (data == null){
			return false;
		}
		
		int id = LayoutCommonTableDataType.Uint16ToInt(data, offset + OFFSET_SUBST_FORMAT);
		if (id == FORMAT_ID){
			flag = true;
		}
		
		return flag;
	}
	
	public void setTableData(byte[] tableData, long offset)
	{
		this.tableData = tableData;
		this.offset = offset;
	}
	
	public GSUBLigatureResult getLigatureGlyphId(int[] glyphList, int inputGlyphIndex)
	{
		GSUBLigatureResult ligatureResult = null;
		
		if (tableData == null){
			return ligatureResult;
		}
		
		// Coverageテーブルを取得。
		int coverageIndex = -1;
		long coverageOffset = LayoutCommonTableDataType.OffsetToInt(tableData, offset + OFFSET_COVERAGE_OFFSET);
		Coverage coverage = new Coverage();
		coverage.setTableData(tableData, offset + coverageOffset);
		
		// Only the glyph at inputGlyphIndex is checked here; the glyphs after it are left to the
		// ligature tables.
		coverageIndex = coverage.getCoverageIndex(glyphList[inputGlyphIndex]);

		int ligatureSetCount = LayoutCommonTableDataType.OffsetToInt(tableData, offset + OFFSET_LIGATURE_SET_COUNT);
		
		// The index must also be below the set count; e.g. coverage index 2 reads the set offset
		// at offset + 6 + 4 = offset + 10, and the set is placed at offset plus that value.
		if ((0 <= coverageIndex) && (coverageIndex < ligatureSetCount)){
			long ligatureSetOffset = offset + LayoutCommonTableDataType.OffsetToInt(tableData, offset + OFFSET_LIGATURE_SET + (2*coverageIndex));
			
			GSUBLigatureSetTable ligatureSetTable = new GSUBLigatureSetTable();
			ligatureSetTable.setGSUBData(tableData, ligatureSetOffset);
			
			ligatureResult = ligatureSetTable.getLigatureGlyphId(glyphList, inputGlyphIndex);
		}

		// Null when the glyph is not covered, has no set, or no ligature in its set matches.
		return ligatureResult;
	}
	
}
