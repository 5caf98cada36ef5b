/*
 * Default chaining substitution behaviour: no first glyph is accepted, no sequence matches, and
 * inputGlyphCount stays 0 unless a subclass such as Format1 sets it.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBChainingSubstitutionFormat {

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
	
	//文字列のはじめは書いてあるかを判定します。
	public boolean isInputFirstGlyph(int glyphs){
		return false;
	}
	
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphs, int indexFirstGLyph) {
		return null;
	}
}
