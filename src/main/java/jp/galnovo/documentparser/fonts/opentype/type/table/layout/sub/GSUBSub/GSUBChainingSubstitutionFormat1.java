/*
 * Handles format 1 chaining substitution, where rules are grouped by their first glyph. The first
 * glyph's coverage index selects a rule-set offset from the array after the header. That rule set
 * then tries its rules against the glyph array. Header offsets are relative to the subtable start,
 * so each one is added to offset.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class GSUBChainingSubstitutionFormat1 extends GSUBChainingSubstitutionFormat{
	protected static final long  OFFSET_SUBST_FORMAT = 0;
	protected static final long  OFFSET_COVERAGE = 2;
	protected static final long  OFFSET_CHAIN_SUB_RULE_SET_COUNT = 4;
	protected static final long  OFFSET_CHAIN_SUB_RULE_SET = 6; 
	
	public static final int FORMAT_ID = 1;
	
	public static boolean EqualsFormat(byte[] tableData, long offset) {
		if(tableData == null) return false;
		if(LayoutCommonTableDataType.Uint16ToInt(tableData,offset+ OFFSET_SUBST_FORMAT ) == FORMAT_ID) return true;
		else return false;
	}
	//文字列のはじめは書いてあるかを判定します。
	public boolean isInputFirstGlyph(int glyphs){
		boolean b = false;
		if(getInputFirstGlyphCoverageIndex(glyphs) >= 0) b = true;
		return b;
	}
	
	
	/**
	 * glyphIndicies[indexFirstGLyph] is read directly, so indexFirstGLyph must lie inside the
	 * array.
	 */
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphIndicies, int indexFirstGLyph) {
		
		//先頭グリフに対応するルールセットを取得し、その中から一致するルールを捜します。
		GSUBChainingSubRuleSet gsubChainSubRuleSet = getGSUBChainSubRuleSet(glyphIndicies[indexFirstGLyph]);
		
		GSUBSubstLookupRecord[] substLookupRecords = null;
		
		if(gsubChainSubRuleSet!= null) {
			
			substLookupRecords =  gsubChainSubRuleSet.getLookupSequence(glyphIndicies, indexFirstGLyph);
			// A new rule set is made on each call, so a miss inside it resets this to 0; when no
			// set is found, the old value is kept.
			inputGlyphCount = gsubChainSubRuleSet.getInputGlyphCount();
		}
		
		return substLookupRecords;
	}
	
	/**
	 * Returns the glyph's index in this subtable's coverage, or -1 when there is no data;
	 * isInputFirstGlyph treats any negative result as not covered.
	 */
	protected int getInputFirstGlyphCoverageIndex(int glyphIndicies) {
		
		int coverageIndex = -1;
		
		if( gsubData == null) return -1;
		
		//coverage 表捜させる
		// The coverage offset is relative to the subtable start.
		long offsetToCoverate = LayoutCommonTableDataType.OffsetToInt( gsubData, offset + OFFSET_COVERAGE);
		
		Coverage coverage = new Coverage();
		coverage.setTableData(gsubData, offset + offsetToCoverate);
		
		coverageIndex = coverage.getCoverageIndex(glyphIndicies);
		return coverageIndex;
		
	}
	
	
	
	public GSUBChainingSubRuleSet getGSUBChainSubRuleSet(int glyphIndicies) {
		GSUBChainingSubRuleSet chainingSubRuleSet = null;
		if( gsubData == null) return null;

		int coverageIndex = getInputFirstGlyphCoverageIndex(glyphIndicies) ;
		
		int ruleSetCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_CHAIN_SUB_RULE_SET_COUNT);
		
		// The index must also fall below the rule-set count: with 3 sets, index 3 gives null.
		if ((0 <= coverageIndex) && (coverageIndex < ruleSetCount))
		{
			// Rule-set offsets are 2 bytes each and start at byte 6, so index 2 reads bytes 10 and
			// 11.
			long offsetRuleSet = LayoutCommonTableDataType.OffsetToInt(gsubData, offset + OFFSET_CHAIN_SUB_RULE_SET + (2 * coverageIndex));

			chainingSubRuleSet = new GSUBChainingSubRuleSet();
			chainingSubRuleSet.setGSUBData(gsubData, offset + offsetRuleSet);
		}
		else
		{
			return null;
		}
		
		return chainingSubRuleSet;
	}
}
