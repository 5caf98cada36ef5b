package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub;

/**
 * ClassDefinitionFormat Class<br>
 * <b>概要:</b> the base class for ClassDefinitionFormat1 and ClassDefinitionFormat2.
 */
public class ClassDefinitionFormat
{
	/**
	 * The caller's array is kept as is; offset is the class table start that subclass reads add
	 * to.
	 */
	protected byte[] tableData = null;
	protected long offset = 0;

	/**
	 * テーブルデータを設定する処理<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   byte[] _data	: TTCから読み込んだbyte列	<br>
	 *   long _offset	: 読み込み先のOffset値      <br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *    なし	<br>
 	 *  </dd></dl>
 	 * @param _data	byte列
 	 * @param _offset	読み込み先のOffset値
	 */
	public void setTableData(byte[] _data, long _offset)
	{
		tableData = _data;
		offset = _offset;
	}

	/**
	 * get class type
	 *
	 *@param glyphID  glyph id
	 *@return int class type
	 */
	public int getClassType(int glyphID)
	{
		// -1 means no class was found; subclasses return the same value on a miss.
		return(-1);
	}


}
