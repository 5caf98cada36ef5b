package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * ClassDefinitionFormat2 Class<br>
 * <b>概要:</b>
 * ClassDefinitionSubTable Format 2  データを扱うクラス.
 */
public class ClassDefinitionFormat2 extends ClassDefinitionFormat
{
	//Format2 data reference information
	protected static final long OFFSET_CLASS_FORMAT = 0;
	/**
	 * The header is format and range count, 2 bytes each; range records follow from byte 4.
	 */
	protected static final long OFFSET_CLASS_RANGE_COUNT = OFFSET_CLASS_FORMAT + 2;
	protected static final long OFFSET_CLASS_RANGE_ARRAY_START = OFFSET_CLASS_RANGE_COUNT + 2;

	//format id
	public static final int FORMAT_ID = 2;

	/**
	 * check format
	 *
	 *@param _data	byte列
	 *@param _offset	TTC内のOffset値
	 *@return boolean 指定フォーマットであればtrue、それ以外はfalse.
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
		if(iFormatId == ClassDefinitionFormat2.FORMAT_ID)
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

		if(tableData == null)
		{
			return -1;
		}

		//count
		int iDataLength = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_CLASS_RANGE_COUNT);

		//setting offset
		long lOffset = offset + OFFSET_CLASS_RANGE_ARRAY_START;

		// One record object is re-pointed at each entry instead of allocating one per range.
		ClassDefinitionRangeRecord rangeRecord = new ClassDefinitionRangeRecord();

		// The first range whose inclusive start and end hold the glyph decides; no match or a
		// count of 0 keeps -1.
		for(int i = 0; i < iDataLength; i++)
		{
			//detect
			rangeRecord.setTableData(tableData, lOffset);

			if((rangeRecord.getStartGid() <= glyphID) && (glyphID <= rangeRecord.getEndGid()))
			{
				classType = rangeRecord.getClassType();
				break;
			}

			// Advances by the fixed record size, so the loop steps in 6-byte units.
			lOffset += rangeRecord.getRecordLength();
		}

		return classType;
	}
}
