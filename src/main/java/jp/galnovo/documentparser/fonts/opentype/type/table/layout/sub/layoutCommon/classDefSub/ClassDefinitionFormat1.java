package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * ClassDefinitionFormat1 Class<br>
 * <b>概要:</b>
 * ClassDefinitionSubTable Format 1 データを扱うクラス.
 */
public class ClassDefinitionFormat1 extends ClassDefinitionFormat
{
	//Format1 data reference information
	protected static final long OFFSET_CLASS_FORMAT = 0;
	/**
	 * Layout: format at byte 0, start glyph at 2, glyph count at 4, 2-byte class values from byte
	 * 6.
	 */
	protected static final long OFFSET_START_GLYPH = OFFSET_CLASS_FORMAT + 2;
	protected static final long OFFSET_GLYPH_COUNT = OFFSET_START_GLYPH + 2;
	protected static final long OFFSET_CLASS_VALUE_ARRAY = OFFSET_GLYPH_COUNT + 2;

	//format id
	public static final int FORMAT_ID = 1;

	/**
	 * check format
	 *
	 *@param _data	byte列
	 *@param _offset	TTC内のOffset値
	 *@return 指定フォーマットであればtrue, それ以外はfalse.
	 */
	public static boolean EqualsFormat(byte[] _data, long _offset)
	{
		boolean result = false;

		//data length check
		if(_data == null)
		{
			return false;
		}

		//format id
		int iFormatId = LayoutCommonTableDataType.Uint16ToInt(_data, _offset + OFFSET_CLASS_FORMAT);
		if(iFormatId == ClassDefinitionFormat1.FORMAT_ID)
		{
			result = true;
		}

		return result;
	}

	/**
	 * get class type
	 *
	 *@param glyphID glyph id
	 *@see ClassDefinitionFormat#getClassType(int)
	 */
	public int getClassType(int glyphID)
	{
		int classType = -1;

		// Without data set, every glyph gets -1.
		if(tableData == null)
		{
			return -1;
		}

		//startGlyphID
		int startGlyphID = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_START_GLYPH);
		int glyphCount = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_GLYPH_COUNT);

		// Half-open range: start 50 with count 3 covers glyphs 50 to 52; any other glyph keeps -1.
		if(startGlyphID <= glyphID && glyphID < startGlyphID + glyphCount)
		{
			// In that example glyph 52 reads the value at offset + 6 + 4.
			long valueOffset = offset + OFFSET_CLASS_VALUE_ARRAY + (glyphID - startGlyphID) * 2;
			classType = LayoutCommonTableDataType.Uint16ToInt(tableData, valueOffset);
		}

		return classType;
	}
}
