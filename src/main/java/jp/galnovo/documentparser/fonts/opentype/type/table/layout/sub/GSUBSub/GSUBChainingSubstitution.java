/*
 * Wraps one chaining substitution subtable: setTableData reads its format once and keeps a
 * matching format object, and the other methods pass straight through to it. setTableData must be
 * called first. Until then, or for null data or an unrecognised format, isInputFirstGlyph gives
 * false, getLookupSequence gives null and getInputGlyphCount gives 0.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBChainingSubstitution {
	
	protected byte[] tableData = null;
	protected long offset = 0;
	
	GSUBChainingSubstitutionFormat format = null;
	
	public void setTableData(byte[] tableData, long offset) {
		this.tableData = tableData;
		this.offset = offset;

		format = getGSUBChainingSubstitutionFormat();
	}
	
	//文字列のはじめは書いてあるかを判定します。
	public boolean isInputFirstGlyph(int glyphs){
		boolean b = false;
		if(format != null) {
			b = format.isInputFirstGlyph(glyphs);
		}
		return b;
	}
	
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphs, int indexFirstGLyph) {
		
		GSUBSubstLookupRecord[] substLookRecords = null;
		if(format != null) {
			
			substLookRecords = format.getLookupSequence(glyphs, indexFirstGLyph);
		}
		
		return substLookRecords;
	}
	
	/**
	 * Length of the input sequence that the last getLookupSequence matched.
	 */
	public int getInputGlyphCount() {
		return format == null ? 0 : format.getInputGlyphCount();
	}
	
	/**
	 * Formats 1, 2 and 3 are tested in that order by their EqualsFormat checks at the same offset,
	 * and the first one that accepts wins.
	 */
	protected GSUBChainingSubstitutionFormat getGSUBChainingSubstitutionFormat(){
		
		GSUBChainingSubstitutionFormat format = null;
		
		if(tableData == null) { 
			return null;
		}
		
		if(GSUBChainingSubstitutionFormat1.EqualsFormat(tableData, offset)){
			GSUBChainingSubstitutionFormat1 chainingSubFormat1 = new GSUBChainingSubstitutionFormat1();
			chainingSubFormat1.setGSUBData(tableData, offset);
			format = chainingSubFormat1;
		}else if (GSUBChainingSubstitutionFormat2.EqualsFormat(tableData, offset)) {
			GSUBChainingSubstitutionFormat2 chainingSubFormat2 = new GSUBChainingSubstitutionFormat2();
			chainingSubFormat2.setGSUBData(tableData, offset);
			format = chainingSubFormat2;
		}else if (GSUBChainingSubstitutionFormat3.EqualsFormat(tableData, offset)) {
			GSUBChainingSubstitutionFormat3 chainingSubFormat3 = new GSUBChainingSubstitutionFormat3();
			chainingSubFormat3.setGSUBData(tableData, offset);
			format = chainingSubFormat3;
		}
		
		return format;
	}
}
