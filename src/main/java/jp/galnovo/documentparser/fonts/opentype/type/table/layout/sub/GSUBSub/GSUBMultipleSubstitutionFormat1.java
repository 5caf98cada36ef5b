/*
 * Reads the format 1 multiple substitution subtable: the input glyph's coverage index picks one
 * sequence offset, and that sequence table supplies the replacement glyphs. The coverage and
 * sequence offsets are relative to the subtable start at offset.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class GSUBMultipleSubstitutionFormat1 extends GSUBMultipleSubstitutionFormat
{
	/**
	 * Fixed header positions: the coverage offset at 2, the sequence count at 4 and the sequence
	 * offsets from 6.
	 */
	protected static final long OFFSET_SUBST_FORMAT = 0;
	protected static final long OFFSET_COVERAGE_OFFSET = 2;
	protected static final long OFFSET_SEQUENCE_COUNT = 4;
	protected static final long OFFSET_SEQUENCE = 6;
	
	public static final int FORMAT_ID = 1;
	
	/**
	 * Reads the 16-bit format field at offset and reports whether it equals 1; a null array gives
	 * false.
	 */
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
	
	@Override
	public int[] getSubstituteGlyphIds(int inputGlyphId)
	{
		int[] substGlyphIdList = null;
		
		if (gsubData == null){
			return substGlyphIdList;
		}
		
		// Coverageテーブルを取得。
		int coverageIndex = -1;
		long coverageOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_COVERAGE_OFFSET);
		Coverage coverage = new Coverage();
		coverage.setTableData(gsubData, offset + coverageOffset);
		
		coverageIndex = coverage.getCoverageIndex(inputGlyphId);
		
		// SequenceCountフィールドを取得
		int sequenceCount = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_SEQUENCE_COUNT);
		
		// A covered glyph whose index is not below the sequence count gets no sequence; e.g. index
		// 1 reads the offset at offset + 6 + 2 = offset + 8.
		if ((0 <= coverageIndex) && (coverageIndex < sequenceCount)){
			long sequenceOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_SEQUENCE + (2*coverageIndex));
		
			GSUBMultipleSequenceTable sequenceTable = new GSUBMultipleSequenceTable();
			sequenceTable.setGSUBData(gsubData, offset + sequenceOffset);
		
			substGlyphIdList = sequenceTable.getSubstituteGlyphIds();
		}
		
		// Null when there is no data, the glyph is not covered, or the index is out of range.
		return substGlyphIdList;
	}
	
}
