/*
 * Tests one chaining rule given as literal glyph IDs against a glyph array around indexFirstGLyph.
 * Backtrack IDs are compared backwards from the preceding glyph, input IDs from the second input
 * glyph on, and lookahead IDs after the input. On a match it returns the rule's substitution
 * lookup records. inputGlyphCount holds the input length read from the rule, first glyph included.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class GSUBChainingSubRule {
	protected static final long   OFFSET_BACKTRACK_GLYPH_COUNT = 0;
	protected static final long   OFFSET_BACKTRACK_GLYPH_ARRAY = 2;
	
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
	
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphIndicies, int indexFirstGLyph) {
		GSUBSubstLookupRecord[] substLookRecords = null;
		
		if(gsubData == null) return null;
		
		long offsetTable = 0;
		
		//BacktrackGlyphCountを取得
		int backtrackGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset+OFFSET_BACKTRACK_GLYPH_COUNT); 
		boolean boolMatch = true;
		
		// Backward reads need indexFirstGLyph glyphs before the start, so two backtrack IDs with
		// index 1 give null.
		if(indexFirstGLyph < backtrackGlyphCount) {
			return null;
		}
		
		//BacktrackGlyphCountの後に、BacktrackGlyph（実際Glyphではなく、
		//          GlyphsIDを持っています。）がある。
		//BacktrackGlyphCountでBacktrackGlyphを確認しないと、
		//            取得できない。
		
		//開始位置
		offsetTable = offset + OFFSET_BACKTRACK_GLYPH_ARRAY ;
		
		
		for(int indexBacktrackGlyph=0;indexBacktrackGlyph< backtrackGlyphCount ;indexBacktrackGlyph++){
			// ID i is compared with the glyph i+1 places before the first, so the nearest glyph
			// comes first in the stored array.
			if(LayoutCommonTableDataType.GlyphIdToInt(gsubData, offsetTable) !=  glyphIndicies[indexFirstGLyph-(indexBacktrackGlyph+1)]  ){
				boolMatch = false;
				break;
			}
			
			//２バイトあるから、次のGlyphIDを確認します。
			offsetTable += 2;
		}
		
		if(!boolMatch) {
			return null;
		}
		
		
		//GlyphCountを得たら、
		//InputGlyphの数があったりなかったりすることを前提し、
		//        glyphIndiciesの内の範囲を越えていないかを確認します。
		inputGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offsetTable);
		// The count includes the first glyph, so 3 input glyphs starting at index 4 need an array
		// length of at least 7.
		if(glyphIndicies.length < indexFirstGLyph + inputGlyphCount) {
			return null;
		}
		
		offsetTable += 2;
		
		
			// The stored input array holds count-1 IDs, so the first glyph is not checked here.
			for(int i=1; i < inputGlyphCount; i++,offsetTable+=2){
				if(LayoutCommonTableDataType.GlyphIdToInt(gsubData, offsetTable) !=  glyphIndicies[indexFirstGLyph+ i] ){
					boolMatch = false;
					break;
				}
			}
		
		if(!boolMatch) {
			return null;
		}
		
		
		int lookaheadGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData,offsetTable);
		
		// The lookahead starts just past the input, at indexFirstGLyph + inputGlyphCount, for
		// example 4 + 3 = 7.
		if(glyphIndicies.length < (indexFirstGLyph  + inputGlyphCount) + lookaheadGlyphCount) {
			return null;
		}
		
		offsetTable += 2;
		
		for(int i=0; i < lookaheadGlyphCount; i++,offsetTable+=2 ){
			if(LayoutCommonTableDataType.GlyphIdToInt(gsubData, offsetTable) !=  glyphIndicies[(indexFirstGLyph  + inputGlyphCount) + i]  ){
				boolMatch = false;
				break;
			}
		}
		
		if(!boolMatch) {
			return null;
		}
		
		//GSUBChainingSubFormat1テーブルのLookupRecordGlyphっていう文字列が
		//        捜したい文字列と一致する場合、生成されるレコードの数を取得します。
		int substCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offsetTable);
		//レコード数によって、substLookRecordsのサイズを設定します。
		substLookRecords = new GSUBSubstLookupRecord[substCount];
		offsetTable += 2;

		// Records lie back to back, GetRecordLength bytes each. A zero count returns an empty,
		// non-null array, which callers take as a match.
		for(int i=0;i<substCount;i++){
			GSUBSubstLookupRecord substLookRecord = new GSUBSubstLookupRecord();
			substLookRecord.setGSUBData(gsubData, offsetTable);
			substLookRecords[i] = substLookRecord;
			offsetTable += GSUBSubstLookupRecord.GetRecordLength();
		}

		return substLookRecords;
	}
}
