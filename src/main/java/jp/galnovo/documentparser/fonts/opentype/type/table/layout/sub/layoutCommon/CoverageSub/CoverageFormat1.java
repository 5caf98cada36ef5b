package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.CoverageSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * CoverageFormat1 Class
 * 概要:
 *    JSTFテーブルCoverageFormat1フォーマットデータを扱うクラス.
 */
public class CoverageFormat1 extends CoverageFormat
{
	final public static String cvsid = "$Revision: 1.1 $";

	// Format1 data reference information
	protected static final long OFFSET_COVERAGE_FORMAT = 0;                       // Format id
	/**
	 * Layout from the table start: format at byte 0, glyph count at 2, then 2-byte glyph IDs from
	 * byte 4.
	 */
	protected static final long OFFSET_FORMAT1_GLYPH_COUNT = OFFSET_COVERAGE_FORMAT + 2;    // number of glyphs
	protected static final long OFFSET_FORMAT1_GLYPH_ARRAY = OFFSET_FORMAT1_GLYPH_COUNT + 2; // glyph id array

	// format id
	public static final int FORMAT_ID = 1;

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
		if (iFormatId == CoverageFormat1.FORMAT_ID)
		{
			result = true;
		}
		return(result);
	}

	/**
	 * glyphID を元にCoverageIndexを取得します.
	 *
	 *@param glyphID GlyphID
	 *@return glyphIDに対するCoverageIndex
	 *@see CoverageFormat#getCoverageIndex(int)
	 */
	public int getCoverageIndex(int glyphID)
	{
		int result = -1;

		int dataLength = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_FORMAT1_GLYPH_COUNT);
		int iGlyph = 0;
		long lOffset = offset + OFFSET_FORMAT1_GLYPH_ARRAY;
		// Linear scan in array order; the first equal entry gives the index, so with offset 100 a
		// match at byte 108 returns 2. A count of 0 leaves -1.
		for (int i = 0; i < dataLength; i++)
		{
			iGlyph = LayoutCommonTableDataType.GlyphIdToInt(tableData, lOffset);
			// CoverageIndexの検索処理
			if (iGlyph == glyphID)
			{
				result = i;
				break;
			}
			// The step must equal the 2-byte entry size or later indices drift.
			lOffset += 2;
		}
		return(result);
	}
}
