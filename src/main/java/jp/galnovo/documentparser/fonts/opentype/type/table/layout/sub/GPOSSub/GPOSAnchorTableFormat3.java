package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOSAnchorTableFormat3
 *
 * Class for GPOSAnchorTableFormat3.
 *
 */
public class GPOSAnchorTableFormat3 extends GPOSAnchorTableFormat {

	/*****************************************/
	/** Constant.
	 */
	/*****************************************/
	/***************** Table Format ******************/

	/** Format byte offset. */
	protected static final long OFFSET_FORMAT = 0;
	/** X Cordinate byte offset. */
	protected static final long OFFSET_X_COORDINATE = 2;
	/** Y Cordinate byte offset. */
	protected static final long OFFSET_Y_COORDINATE = 4;
	/** X device table byte offset. */
	protected static final long OFFSET_X_DEVICE_TABLE = 6;
	/** Y device table byte offset. */
	protected static final long OFFSET_Y_DEVICE_TABLE = 8;


	/** ID for checking format 3. */
	protected static final int FORMAT_ID = 3;

	/*****************************************/
	/** Check Anchor Format 3.
	 */
	/*****************************************/
	/** Check Anchor Format 3.
	 *
	 * Check anchor format[3] using GPOS data.
	 *
	 * @param parGPOSData	GPOS table data.
	 * @param parOffset		Anchor table data offset.
	 *
	 * @return true		If the data match the anchor format 3.
	 * 			false	If the data does not match the anchor format 3.
	 */
	public static boolean EqualsFormat( byte[] parGPOSData, long parOffset ){

		// Format result.
		boolean resultFormat = false;

		// Check for table data.
		if ( parGPOSData == null ) {
			// Invalid gpos data.
			return false;
		}

		/***********************************/
		// Check Anchor format 3.
		/***********************************/
		// Anchor Format.
		int format = LayoutCommonTableDataType.Uint16ToInt( parGPOSData, parOffset + OFFSET_FORMAT);

		// A format value of 3 selects this class. The check reads nothing beyond the format field.
		if ( format == FORMAT_ID ) {
			// Format match
			resultFormat = true;
		}

		return resultFormat;
	}

	/*****************************************/
	/** Get Cordinate.
	 */
	/*****************************************/
	/** Get Cordinate X.
	 *
	 * Get cordinate X.
	 *
	 * @return Cordinate X
	 */
	@Override
	public int getCordinateX(){
		// X and Y use the same byte positions 2 and 4 as formats 1 and 2 and are read as signed
		// int16, so a stored -50 stays -50. At anchor offset 8, X is at 10 and Y at 12.
		int cordinateX = 0;

		// With no data set, 0 is returned.
		if ( gposData == null ) {
			// Error gpos data.
			return 0;
		}

		// Get cordinate X
		cordinateX = LayoutCommonTableDataType.Int16ToInt( gposData, offset + OFFSET_X_COORDINATE);

		return cordinateX;
	}

	/** Get Cordinate Y.
	 *
	 * Get cordinate Y.
	 *
	 * @return Cordinate Y
	 */
	@Override
	public int getCordinateY(){
		int cordinateY = 0;

		// With no data set, 0 is returned for Y too.
		if ( gposData == null ) {
			// Error gpos data.
			return 0;
		}

		// Get cordinate Y
		cordinateY = LayoutCommonTableDataType.Int16ToInt( gposData, offset + OFFSET_Y_COORDINATE);

		return cordinateY;
	}
}
