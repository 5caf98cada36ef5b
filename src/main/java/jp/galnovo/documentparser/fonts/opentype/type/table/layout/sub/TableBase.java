package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub;

/** Class for TableBase
 *
 *  Table base class.
 *
 */
public class TableBase {

	/** Class Revision */
	public static final String cvsid = "$Revision: 1.1 $";

	/** Table Tag name */
	public static String GetTagName() { return ""; }

	/** Table data */
	protected byte[] tableData = null;


	/** Set table data.
	 *
	 * @param parTableData
	 */
	public void setTableData( byte[] parTableData ) { this.tableData = parTableData; }

	/** Get table data.
	 *
	 * @return table data.
	 */
	public byte[] getTableData() { return tableData; }

	/** Get table length.
	 *
	 * @return table length.
	 */
	public long getTableLength() {

		// Table length.
		long tableLength = 0;

		// A table with no data set reports length 0 instead of throwing.
		if ( (tableData != null) ) {
			tableLength = tableData.length;
		}

		return tableLength;
	}

	/** Calculate the table check sum.
	 *
	 * @return check sum.
	 */
	public long calcCheckSum() {

		long checkSum = 0;

		// With no data set the check sum is 0, so CalcCheckSum is only ever given a non-null
		// array.
		if ( tableData != null ) {
			checkSum = OpenTypeDataType.CalcCheckSum( tableData );
		}

		return checkSum;
	}
}
