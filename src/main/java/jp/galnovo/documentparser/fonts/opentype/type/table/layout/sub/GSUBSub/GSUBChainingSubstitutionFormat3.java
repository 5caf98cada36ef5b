/*
 * Handles the chained-context substitution subtable in its coverage-based layout, where each
 * backtrack, input and lookahead position has its own coverage table. The header is variable in
 * length: a backtrack count and offsets, then an input count and offsets, then a lookahead count
 * and offsets, and finally the substitution lookup records. Because of this, each method walks
 * currentOffset forward field by field instead of using fixed positions. getLookupSequence checks
 * the glyphs before the input position, then the input run, then the glyphs after it, and returns
 * the records only when every position is covered.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class GSUBChainingSubstitutionFormat3 extends GSUBChainingSubstitutionFormat
{
	/**
	 * Only these two fields sit at fixed positions; everything after the backtrack coverage array
	 * is located by counting.
	 */
	protected static final long OFFSET_SUBST_FORMAT = 0;
	protected static final long OFFSET_BACKTRACK_GLYPH_COUNT = 2;
	protected static final long OFFSET_BACKTRACK_COVERAGE_ARRAY = 4;
	
	public static final int FORMAT_ID = 3;
	
	/**
	 * Reads the 16-bit format field at offset and reports whether it equals 3; a null array gives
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

		if (gsubData == null){
			return bRet;
		}
		
		Coverage coverage = null;
		long coverageOffset = 0;
		Coverage inputCoverage = null;
		long inputCoverageOffset = 0;
		
		// backtrackGlyphCountフィールドを取得
		int backtrackGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_BACKTRACK_GLYPH_COUNT);
		// Skips the backtrack offsets: with 2 backtrack glyphs, the input count is read at offset
		// + 4 + 4 = offset + 8.
		long currentOffset = offset + OFFSET_BACKTRACK_COVERAGE_ARRAY + (2*backtrackGlyphCount);
		
		// inputGlyphCountフィールドを取得
		int inputGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, currentOffset);
		currentOffset += 2;
		
		// 指定したglyphIdが、inputCoverageの配列のいずれかの
		// 位置に属していたらtrue
		for (int idx = 0; idx < inputGlyphCount; idx++){
			// inputCoverageを取得
			inputCoverageOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, currentOffset);
			inputCoverage = new Coverage();
			// Coverage offsets are relative to the subtable start, not to the array entry.
			inputCoverage.setTableData(gsubData, offset + inputCoverageOffset);
			
			// Any input position counts, not only the first, so a glyph covered only at a later
			// position also returns true.
			if (0 <= inputCoverage.getCoverageIndex(inputFirstGlyphId)){
				bRet = true;
				break;
			}
			// Advancing only after a miss is enough, because a hit leaves the loop.
			currentOffset += 2;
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
		GSUBSubstLookupRecord[] subLookupRecords = null;
		Coverage coverage = null;
		long coverageOffset = 0;
		Coverage inputCoverage = null;
		long inputCoverageOffset = 0;
		Coverage lookaheadCoverage = null;
		long lookaheadCoverageOffset = 0;
		
		if (gsubData == null){
			return subLookupRecords;
		}
		
		boolean bMatch = true;
		
		// backtrackGlyphCountフィールドを取得
		int backtrackGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, offset + OFFSET_BACKTRACK_GLYPH_COUNT);
		// With 2 backtrack glyphs, an input at index 1 has only one glyph before it, so returning
		// here keeps the backtrack loop from reading glyphList[-1].
		if (inputGlyphIndex < backtrackGlyphCount){
			// inputGlyphIndexが、backtrackGlyphCountよりも小さい場合は、取得不可
			return subLookupRecords;
		}
		// Starts at the first backtrack coverage offset.
		long currentOffset = offset + OFFSET_BACKTRACK_COVERAGE_ARRAY;
		
		for (int covIndex = 0; covIndex < backtrackGlyphCount; covIndex++){
			coverageOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, currentOffset);
			coverage = new Coverage();
			coverage.setTableData(gsubData, offset + coverageOffset);
			
			// Backtrack coverages run backwards from the input: the first coverage tests the glyph
			// just before inputGlyphIndex, so an index of 5 tests glyphs 4, 3 and so on in turn.
			int backtrackGlyphId = glyphList[inputGlyphIndex - (covIndex+1)];
			
			if (coverage.getCoverageIndex(backtrackGlyphId) < 0){
				// このbacktrack Coverage tableに、backtrackGlyphIdのGlyphが
				// 属さない場合はNG
				bMatch = false;
				break;
			}
			
			// Coverage Offsetの次のOffsetに進む。
			currentOffset += 2;
		}
		
		if (bMatch == false){
			return subLookupRecords;
		}
		
		// inputGlyphCountフィールドを取得
		inputGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, currentOffset);
		// E.g. 6 glyphs, an input at 4 and an input count of 3 would need index 6, so null is
		// returned.
		if (glyphList.length < (inputGlyphIndex + inputGlyphCount)){
			// glyphListのサイズが、inputGlyphIndex + inputGlyphCount よりも小さい場合は判定不可
			return subLookupRecords;
		}
		// currentOffsetをinputCoverageのオフセットアドレスに進める
		currentOffset += 2;
		
		for (int covIndex = 0; covIndex < inputGlyphCount; covIndex++){
			// inputCoverageを取得
			inputCoverageOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, currentOffset);
			inputCoverage = new Coverage();
			inputCoverage.setTableData(gsubData, offset + inputCoverageOffset);
			
			// Input coverage k tests glyphList[inputGlyphIndex + k], so the input run starts at
			// the given index itself.
			if (0 <= inputCoverage.getCoverageIndex(glyphList[inputGlyphIndex + covIndex])){
				// 処理続行
			} else {
				// このinputCoverage mappingに属さない場合は、判定失敗
				bMatch = false;
				break;
			}
			
			// Coverage Array Offsetの次のOffsetに進む。
			currentOffset += 2;
		}
		
		if (bMatch == false){
			return subLookupRecords;
		}
		
		// lookaheadGlyphCountフィールドを取得
		int lookaheadGlyphCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, currentOffset);
		if (glyphList.length < (inputGlyphIndex + inputGlyphCount + lookaheadGlyphCount)){
			// glyphListのサイズが、inputGlyphIndex + inputGlyphCount + lookaheadGlyphCount よりも小さい場合は判定不可
			return subLookupRecords;
		}
		// currentOffsetをlookaheadCoverageのオフセットアドレスに進める
		currentOffset += 2;

		for (int covIndex = 0; covIndex < lookaheadGlyphCount; covIndex++){
			
			lookaheadCoverageOffset = LayoutCommonTableDataType.OffsetToInt(gsubData, currentOffset);
			lookaheadCoverage = new Coverage();
			lookaheadCoverage.setTableData(gsubData, offset + lookaheadCoverageOffset);
			
			// Lookahead glyphs start right after the input run: with the input at 2 and a count of
			// 3, the first lookahead glyph is at index 5.
			int lookaheadGlyphId = glyphList[inputGlyphIndex + inputGlyphCount + covIndex];
			
			if (0 <= lookaheadCoverage.getCoverageIndex(lookaheadGlyphId)){
				// 処理続行
			} else {
				// このlookaheadCoverageに、lookaheadGlyphIdのGlyphが
				// 属さない場合はNG
				bMatch = false;
				break;
			}
			
			// Coverage Offsetの次のOffsetに進む。
			currentOffset += 2;
		}
		
		if (bMatch == false){
			return subLookupRecords;
		}
		
		// SubstLookupRecordCountフィールドを取得
		int recordCount = LayoutCommonTableDataType.Uint16ToInt(gsubData, currentOffset);
		// A record count of 0 yields an empty array rather than null, which still signals a
		// successful match.
		subLookupRecords = new GSUBSubstLookupRecord[recordCount];
		
		// currentOffsetをGSUBLookupRecordのオフセットアドレスに進める
		currentOffset += 2;
		
		GSUBSubstLookupRecord record = null;
		
		for (int idx = 0; idx < recordCount; idx++){
			record = new GSUBSubstLookupRecord();
			// Records are read in place at currentOffset, unlike the coverage tables, which are
			// reached through offsets.
			record.setGSUBData(gsubData, currentOffset);
			
			subLookupRecords[idx] = record;
			
			// Subst Lookup Recordの次のエントリに進む。
			currentOffset += GSUBSubstLookupRecord.GetRecordLength();
		}
		
		return subLookupRecords;
	}
}
