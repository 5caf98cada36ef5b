/*
 * Handles the chained-context substitution subtable in its class-based layout. The first input
 * glyph must be in the subtable's coverage, and its class in the input class definition selects a
 * chain sub-class set. That set then matches the backtrack, input and lookahead glyphs by class
 * and yields the lookup records to apply. Each method re-reads the coverage and class-definition
 * tables from gsubData at offset on every call, so the data must be set before any query.
 * getLookupSequence also leaves the matched set's input glyph count in the inherited
 * inputGlyphCount field.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ClassDefinition;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class GSUBChainingSubstitutionFormat2 extends GSUBChainingSubstitutionFormat
{
	/**
	 * Byte positions of the header fields relative to offset; each is 16 bits wide, and the
	 * class-set offset array starts at 12.
	 */
	protected static final long OFFSET_SUBST_FORMAT = 0;
	protected static final long OFFSET_COVERAGE = 2;
	protected static final long OFFSET_BACKTRACK_CLASS_DEF = 4;
	protected static final long OFFSET_INPUT_CLASS_DEF = 6;
	protected static final long OFFSET_LOOKAHEAD_CLASS_DEF = 8;
	protected static final long OFFSET_CHAIN_SUB_CLASS_SET_COUNT = 10;
	protected static final long OFFSET_CHAIN_SUB_CLASS_SET = 12;
	
	public static final int FORMAT_ID = 2;
	
	/**
	 * Reads the 16-bit format field at offset and reports whether it equals 2; a null array gives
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
	
	/**
	 * 指定したinput glyph列の最初のglyphが
	 * このSubTableで処理するinput coverageに
	 * 属するかを返す
	 * @param inputFirstGlyphId
	 * @return
	 */
	@Override
	public boolean isInputFirstGlyph(int inputFirstGlyphId)
	{
		boolean bRet = false;
		
		// A negative index, including the -1 returned when no data is set, means the glyph is not
		// covered.
		int idx = getInputFirstGlyphCoverageIndex(inputFirstGlyphId);
		
		if (0 <= idx){
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * 指定したglyphListおよび、inputGlyphIndexで示される
	 * input glyphに対して適用すべきSubst Lookup Recordの
	 * 配列を取得
	 * @param glyphList
	 * @param inputGlyphIndex
	 * @return
	 */
	@Override
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphList, int inputGlyphIndex)
	{
		GSUBSubstLookupRecord[] subLookupRecordList = null;
		
		if (gsubData == null){
			return subLookupRecordList;
		}
		
		// inputGlyphIndexにあるglyphがinput coverage tableに
		// 属さない場合は処理しない。
		int idx = getInputFirstGlyphCoverageIndex(glyphList[inputGlyphIndex]);
		if (idx < 0){
			return subLookupRecordList;
		}
		
		// inputClassDefテーブルを取得
		long inputClassDefOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_INPUT_CLASS_DEF);
		// Class-definition and coverage offsets are relative to the subtable start, so each is
		// added to offset before use.
		ClassDefinition inputClassDef = new ClassDefinition();
		inputClassDef.setTableData(gsubData, offset + inputClassDefOffset);
		
		// inputClassDefテーブルから、inputの最初のGlyphのclassTypeから
		// ChainSubClassSetテーブルを取得。
		GSUBChainingSubClassSet gsubChainSubClassSet = getGSUBChainSubClassSet(inputClassDef.getClassType(glyphList[inputGlyphIndex]));
		// A null set means the class is outside the class-set array, so the result stays null and
		// inputGlyphCount is left unchanged.
		if (gsubChainSubClassSet != null){
			// backtrackClassDefテーブルを取得
			long backtrackClassDefOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_BACKTRACK_CLASS_DEF);
			ClassDefinition backtrackClassDef = new ClassDefinition();
			backtrackClassDef.setTableData(gsubData, offset + backtrackClassDefOffset);

			// lookaheadClassDefテーブルを取得。
			long lookaheadClassDefOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_LOOKAHEAD_CLASS_DEF);
			ClassDefinition lookaheadClassDef = new ClassDefinition();
			lookaheadClassDef.setTableData(gsubData, offset + lookaheadClassDefOffset);

			// The class set receives all three class definitions and does the per-rule matching;
			// the backtrack and lookahead tables are only built once a set exists.
			subLookupRecordList = gsubChainSubClassSet.getLookupSequence(
				glyphList,
				inputGlyphIndex,
				backtrackClassDef,
				inputClassDef,
				lookaheadClassDef);
			// Recorded whenever a class set was found, even if that set returned no records.
			inputGlyphCount = gsubChainSubClassSet.getInputGlyphCount();
		}
		
		return subLookupRecordList;
	}
	
	protected int getInputFirstGlyphCoverageIndex(int inputFirstGlyphId)
	{
		int coverageIndex = -1;
		
		if (gsubData == null){
			return coverageIndex;
		}
		
		// Coverageテーブルを取得。
		long coverageOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_COVERAGE);
		Coverage coverage = new Coverage();
		coverage.setTableData(gsubData, offset + coverageOffset);
		
		// Callers treat a negative value as "not covered".
		coverageIndex = coverage.getCoverageIndex(inputFirstGlyphId);
		
		return coverageIndex;
	}
	
	public GSUBChainingSubClassSet getGSUBChainSubClassSet(int inputClass)
	{
		GSUBChainingSubClassSet gsubChainSubClassSet = null;

		if (gsubData == null){
			return gsubChainSubClassSet;
		}
		
		int chainSubClassSetCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_CHAIN_SUB_CLASS_SET_COUNT);
		
		// A negative class, or a class at or beyond the stored set count, gets no set; e.g. class
		// 3 with a count of 5 reads the offset at offset + 12 + 6 = offset + 18.
		if ((0 <= inputClass) && (inputClass < chainSubClassSetCount)){
			long chainSubClassSetOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_CHAIN_SUB_CLASS_SET + (2*inputClass));
			
			// The set offset is relative to this subtable, so the set is placed at offset plus
			// that value.
			gsubChainSubClassSet = new GSUBChainingSubClassSet();
			gsubChainSubClassSet.setGSUBData(gsubData, offset + chainSubClassSetOffset);
		}

		return gsubChainSubClassSet;
	}
}
