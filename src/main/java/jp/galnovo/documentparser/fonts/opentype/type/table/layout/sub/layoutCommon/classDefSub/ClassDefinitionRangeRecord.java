package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * ClassDefinitionRangeRecord <br>
 * <b>概要:</b>
 * ClassDefinitionRangeRecord data
 */
public class ClassDefinitionRangeRecord
{
	/**
	 * Record layout: start glyph, end glyph, class value, 2 bytes each.
	 */
	protected static final long OFFSET_START_GID = 0;
	protected static final long OFFSET_END_GID = OFFSET_START_GID + 2;
	protected static final long OFFSET_CLASS_ID = OFFSET_END_GID + 2;

	protected byte[] tableData = null;
	protected long offset = 0;

	/**
	 * Static so a caller can step through records without an instance; it must stay equal to the
	 * sum of the three field sizes.
	 */
	public static int GetRecordLength()
	{
		return 6;
	}

	/**
	 * set table data
	 *
	 *@param _data byte列
	 *@param _offset	TTC内offset値
	 */
	public void setTableData(byte[] _data, long _offset)
	{
		tableData = _data;
		offset = _offset;
	}

	/**
	 * getRecordLength
	 *@return RangleRecordの長さ.6 byte (3 unsigned value)  固定値
	 */
	public int getRecordLength()
	{
		return GetRecordLength();
	}

	/**
	 * get start gid
	 *@return start gid
	 */
	public int getStartGid()
	{
		// Returns -1 until setTableData supplies data; the other getters behave the same way.
		int gid = -1;

		if(tableData != null)
		{
			gid = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_START_GID);
		}

		return gid;
	}

	/**
	 * get end gid
	 *@return end gid
	 */
	public int getEndGid()
	{
		int gid = -1;

		if(tableData != null)
		{
			gid = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_END_GID);
		}

		return gid;
	}

	/**
	 * get class type
	 *@return class type
	 */
	public int getClassType()
	{
		int classType = -1;

		if(tableData != null)
		{
			classType = LayoutCommonTableDataType.Uint16ToInt(tableData, offset + OFFSET_CLASS_ID);
		}

		return classType;
	}
}
