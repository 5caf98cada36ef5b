/*
 * Tries the chaining rules of one rule set in stored order and returns the lookup records of the
 * first match, with that rule's input length copied into inputGlyphCount. The set holds a uint16
 * rule count, then 16-bit rule offsets relative to the set's start.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class GSUBChainingSubRuleSet {
	protected static final long OFFSET_CHAIN_SUB_RULE_COUNT = 0;
	protected static final long OFFSET_CHAIN_SUB_RULE = 2;
	
	protected byte[] gsubData = null;
	protected long offset = 0;
	
	/** 最後に一致した入力列の長さ(先頭グリフを含む) */
	protected int inputGlyphCount = 0;
	
	public int getInputGlyphCount() {
		return inputGlyphCount;
	}
	
	public void setGSUBData(byte[] tableData, long offset) {
		this.gsubData = tableData;
		this.offset = offset;
	}
	
		
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphIndicies, int indexFirstGLyph){
		GSUBSubstLookupRecord[] substLookRecords = null;
		
		if(gsubData == null) return null;
		
		//対応するルール
		//へのオフセットの配列を持っています。
		//その配列の個数を得る。
		
		int ruleCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_CHAIN_SUB_RULE_COUNT);
		
		long offsetToRuleArray = offset + OFFSET_CHAIN_SUB_RULE;
		long offsetToRule = 0;
		
		for(int indexRule = 0; indexRule < ruleCount; indexRule++){
			//いずれか１種類のlookuplistGlyphsにマッチするかをチェックします。
			offsetToRule = LayoutCommonTableDataType.OffsetToInt(gsubData, offsetToRuleArray);
			long handleRule = offset + offsetToRule;
			GSUBChainingSubRule gsubRule = new GSUBChainingSubRule();
			gsubRule.setGSUBData(gsubData, handleRule);
			
			substLookRecords = gsubRule.getLookupSequence(glyphIndicies, indexFirstGLyph);
						
			if(substLookRecords!=null) {
				inputGlyphCount = gsubRule.getInputGlyphCount();
				break;
			}
			
			offsetToRuleArray += 2;
		}
		
		// The result is null when the set has no rules or none match, and inputGlyphCount is then
		// left unchanged.
		return substLookRecords;
		
	} 
	
}
