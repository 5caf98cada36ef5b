/*
 * Tries the chaining class rules of one set in stored order and returns the lookup records of the
 * first rule that matches. That rule's input length is copied into inputGlyphCount. The set starts
 * with a uint16 rule count, followed by 16-bit offsets that are each relative to the set's own
 * start.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ClassDefinition;

public class GSUBChainingSubClassSet {
	protected static final long OFFSET_CHAIN_SUB_CLASS_RULE_COUNT = 0;
	protected static final long OFFSET_CHAIN_SUB_CLASS_RULE = 2;
	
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
	
		
	public GSUBSubstLookupRecord[] getLookupSequence( int[] glyphIndicies, int indexFirstGLyph, ClassDefinition dcBacktrack, ClassDefinition dcInput, ClassDefinition dcLookahead){
		GSUBSubstLookupRecord[] substLookRecords = null;
		
		if(gsubData == null) return null;
		
		//対応するクラスルール
		//へのオフセットの配列を持っています。
		//その配列の個数を得る。

		int classSetCount = LayoutCommonTableDataType.Uint16ToInt( gsubData, offset +OFFSET_CHAIN_SUB_CLASS_RULE_COUNT);
		
		long offsetToClassSetArray = offset + OFFSET_CHAIN_SUB_CLASS_RULE;
		
		long offsetToClassSet = 0;
		
		// Every rule is tested against the same glyph array and class definitions, and later rules
		// are not tried once one matches.
		for(int indexClassSet = 0; indexClassSet < classSetCount; indexClassSet++){
			//いずれか１種類のlookuplistGlyphsにマッチするかをチェックします。
			offsetToClassSet = LayoutCommonTableDataType.OffsetToInt(gsubData, offsetToClassSetArray);
			long handleClassSet = offset + offsetToClassSet;
			GSUBChainingSubClassRule gsubClassRule = new GSUBChainingSubClassRule();
			
			gsubClassRule.setGSUBData(gsubData, handleClassSet);
			
			substLookRecords = gsubClassRule.getLookupSequence(glyphIndicies, indexFirstGLyph, dcBacktrack, dcInput, dcLookahead);  
			if(substLookRecords!=null) {
				inputGlyphCount = gsubClassRule.getInputGlyphCount();
				break;
			}
			
			offsetToClassSetArray += 2;
		}
		
		// The result is null when the count is zero or no rule matches, and inputGlyphCount then
		// keeps its earlier value.
		return substLookRecords;
		
	} 
	
}
