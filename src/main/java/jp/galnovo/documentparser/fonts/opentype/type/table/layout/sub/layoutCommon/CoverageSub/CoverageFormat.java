/*
 * Holds the bytes and start offset of one coverage table for glyph lookups. setTableData stores
 * both, and CoverageFormat1 and CoverageFormat2 override getCoverageIndex to read from them, so
 * each lookup reads whatever setTableData last stored.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.CoverageSub;

/*******************************************************************************
 * <h3>CoverageFormat Class</h3> <b>概要: </b>
 * JSTFテーブルCoverageFormatベース.
 * 
 ******************************************************************************/
public class CoverageFormat
{
	final public static String cvsid = "$Revision: 1.1 $";

	protected byte[] tableData = null;
	/**
	 * Position of the coverage table's first byte within tableData; the subclasses add their field
	 * offsets to it.
	 */
	protected long offset = 0;

	/*******************************************************************************
	 * フォーマットを設定します.
	 * 
	 *@param _data byte型配列データ
	 *@param _offset TTCファイル内のオフセット値
	 ******************************************************************************/
	public void setTableData(byte[] _data, long _offset)
	{
		tableData = _data;
		offset = _offset;
	}

	/*******************************************************************************
	 * glyphIDに対するCoverageIndexを取得します
	 * 
	 *@param glyphID glyphID
	 *@return CoverageIndex
	 ******************************************************************************/
	public int getCoverageIndex(int glyphID)
	{
		// The base result is -1, the same value the format subclasses return for a glyph that is
		// not covered.
		return(-1);
	}
}
