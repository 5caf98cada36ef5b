package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.CoverageSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * <h3>CoverageFormat2 Class</h3> <b>概要:</b>
 * JSTFテーブルCoverageFormat2フォーマットデータを扱うクラス.
 */
public class CoverageFormat2 extends CoverageFormat
{
	final public static String cvsid = "$Revision: 1.1 $";

	// Format2 data reference information
	protected static final long OFFSET_COVERAGE_FORMAT = 0;             // Format id
	/**
	 * Header: format at byte 0, range count at 2, 6-byte range records from byte 4; inside a
	 * record, start glyph at 0, end glyph at 2, first coverage index at 4.
	 */
	protected static final long OFFSET_FORMAT2_RANGE_COUNT = OFFSET_COVERAGE_FORMAT + 2;    // number of glyph range
	protected static final long OFFSET_FORMAT2_RANGE_RECORD = OFFSET_FORMAT2_RANGE_COUNT + 2; // RangeRecord
	protected static final long OFFSET_FORMAT2_RECORD_START = 0;          // StartGlyphID
	protected static final long OFFSET_FORMAT2_RECORD_END = OFFSET_FORMAT2_RECORD_START + 2; // EndGlyphID
	protected static final long OFFSET_FORMAT2_RECORD_START_COVERAGE_INDEX = OFFSET_FORMAT2_RECORD_END + 2; // CoverageIndex

	// format id
	public static final int FORMAT_ID = 2;

	/**
	 * data to format id
	 *
	 *@param _data	byte型配列データ
	 *@param _offset TTCファイル内のオフセット値
	 *@return boolean 指定フォーマットであればtrue, それ以外はfalse.
	 */
	public static boolean EqualsFormat(byte[] _data, long _offset)
	{
		boolean result = false;

		if (_data == null)
		{
			return(false);
		}
		// format id
		int iFormatId = LayoutCommonTableDataType.Uint16ToInt(_data, _offset + OFFSET_COVERAGE_FORMAT);
		if (iFormatId == CoverageFormat2.FORMAT_ID)
		{
			result = true;
		}
		return(result);
	}

	/**
	 * CoverageIndexを取得します.
	 *
	 *@param glyphID Glyph ID
	 *@return CoverageIndex
	 *@see CoverageFormat#getCoverageIndex(int)
	 */
	public int getCoverageIndex(int glyphID)
	{
		int result = -1;

		// count(CoverageFormat2構造体要素数)の取得
		int dataLength = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_FORMAT2_RANGE_COUNT);

		// Offsetの設定
		long lOffset = offset + OFFSET_FORMAT2_RANGE_RECORD;
		// 各変数の初期化
		int iStart = 0;
		int iEnd = 0;
		int iIndex = 0;

		// Ranges are scanned in order and the first whose inclusive start..end holds the glyph
		// wins; no match or a count of 0 returns -1.
		for (int i = 0; i < dataLength; i++)
		{
			// 検索エリアーブロックの取得
			iStart = LayoutCommonTableDataType.GlyphIdToInt(tableData, lOffset + OFFSET_FORMAT2_RECORD_START);
			iEnd = LayoutCommonTableDataType.GlyphIdToInt(tableData, lOffset + OFFSET_FORMAT2_RECORD_END);
			// The index grows by one per glyph from the range start: start 10, end 20, first index
			// 5 gives glyph 13 the index 8.
			iIndex = LayoutCommonTableDataType.Uint16ToInt(tableData, lOffset + OFFSET_FORMAT2_RECORD_START_COVERAGE_INDEX);
			// CoverageIndexの検索処理
			if ((iStart <= glyphID) && (glyphID <= iEnd))
			{
				// CoverageIndexの取得
				result = (iIndex + glyphID - iStart);
				break;
			}
			// 6 is the record size, three 2-byte fields.
			lOffset += 6;
		}
		return(result);
	}
}
