/*
 * Tests one chaining class rule against a glyph array, with each part checked through its own
 * ClassDefinition. Backtrack classes are checked backwards from the glyph before indexFirstGLyph,
 * input classes from the second input glyph on, and lookahead classes right after the input. On a
 * full match it returns the rule's substitution lookup records and leaves the input length in
 * inputGlyphCount. The rule is read in order: count and class array for backtrack, input and
 * lookahead, then the lookup record count and records.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ClassDefinition;

public class GSUBChainingSubClassRule {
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
	
	public GSUBSubstLookupRecord[] getLookupSequence(int[] glyphIndicies, int indexFirstGLyph,  ClassDefinition dcBacktrack, ClassDefinition dcInput, ClassDefinition dcLookahead ) {
		if(gsubData == null) return null;
		
		long offsetTable = 0;
		 
		int backtrackGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_BACKTRACK_GLYPH_COUNT);
		
		boolean boolMatch = true;


		// BacktrackClassCount

		int glyphArrayCount =backtrackGlyphCount; 

		// The first glyph index must be at least the backtrack count so that backward reads stay
		// inside the array; index 1 with two backtrack classes gives null.
		if (indexFirstGLyph >= glyphArrayCount)
		{
			if ((0 >= glyphArrayCount)||(dcBacktrack!=null))
			{}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}


		offsetTable = offset + OFFSET_BACKTRACK_GLYPH_ARRAY ;

		for(int indexBacktrackGlyph=0;indexBacktrackGlyph< backtrackGlyphCount ;indexBacktrackGlyph++){

			// Backtrack entry i is compared with the glyph i+1 places before the first, nearest
			// first: from index 5, entries 0 and 1 check glyphs 4 and 3.
			if(LayoutCommonTableDataType.Uint16ToInt(gsubData, offsetTable) !=  dcBacktrack.getClassType(glyphIndicies[indexFirstGLyph-(indexBacktrackGlyph+1)])  ){
				boolMatch = false;
				break;
			}


			//次のクラス値を確認します。

			offsetTable += 2;
		} 
		if(!boolMatch)
		{
			return null;
		}


		//入力開始に移します。
		//捜したい文字列が終わることを確認します。

		int glyphCount = LayoutCommonTableDataType.Uint16ToInt( gsubData,offsetTable);

		// The input count includes the first glyph, so 3 input glyphs starting at index 5 need an
		// array of at least 8 glyphs.
		if (glyphIndicies.length >= indexFirstGLyph+glyphCount)
		{}
		else
		{
			return null;
		}

		if (0 >= glyphCount)
		{
		}
		else if(dcInput==null)
		{
			return null;
		}

		// The input class array holds count-1 values, so the loop starts at 1; the first glyph's
		// class is not checked here.
		offsetTable += 2;

		//残る文字列が開始したい文字列に一致することを確認します。

		for(int indexInputGlyph = 1; indexInputGlyph < glyphCount; indexInputGlyph++,offsetTable+=2){

			if(LayoutCommonTableDataType.Uint16ToInt(gsubData, offsetTable) != dcInput.getClassType(glyphIndicies[indexFirstGLyph+ (indexInputGlyph)] ) ) {
				boolMatch = false;
				break;
			}

		} 

		if(!boolMatch)
		{
			return null;
		}

		inputGlyphCount = glyphCount;
		// From here on glyphCount is the index just past the input, where the lookahead starts: 5
		// + 3 = 8.
		glyphCount += indexFirstGLyph;
		//配置する文字列が終わることを確認します。

		glyphArrayCount = LayoutCommonTableDataType.Uint16ToInt(gsubData,offsetTable );
		
		offsetTable += 2;

		if (glyphIndicies.length >=  + glyphCount  + glyphArrayCount)
		{}
		else
		{
			return null;
		}


		if (0 >= glyphArrayCount)
		{}
		else if(dcLookahead==null)
		{
			return null;
		}


		//配置する文字列が開始したい文字列に一致することを確認します。

		for (int indexLookAhead = 0; indexLookAhead < glyphArrayCount; indexLookAhead++)
		{

			if ( dcLookahead.getClassType(glyphIndicies[ glyphCount + (indexLookAhead )])!=LayoutCommonTableDataType.Uint16ToInt(gsubData, offsetTable ))
			{
				boolMatch = false;
				break;
			}

			
			offsetTable+=2;
		}

		if(!boolMatch)
		{
			return null;
		}

		

		int substCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offsetTable);
		offsetTable += 2;
		
		// A zero count gives an empty array, which is still non-null and so counts as a match for
		// the caller.
		GSUBSubstLookupRecord[] substLookRecords = new GSUBSubstLookupRecord[substCount];
		
		for(int i=0;i<substCount;i++){
			GSUBSubstLookupRecord substLookRecord = new GSUBSubstLookupRecord();
			substLookRecord.setGSUBData(gsubData, offsetTable);
			substLookRecords[i] = substLookRecord;
			offsetTable += GSUBSubstLookupRecord.GetRecordLength();
		}
		
		return substLookRecords;
	}

}
