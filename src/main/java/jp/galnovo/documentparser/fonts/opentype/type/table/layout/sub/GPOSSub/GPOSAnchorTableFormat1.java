package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOSAnchorTableFormat1
 *
 * Class for GPOSAnchorTableFormat1.
 *
 */
public class GPOSAnchorTableFormat1 extends GPOSAnchorTableFormat {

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

	/** ID for checking format 1. */
	protected static final int FORMAT_ID = 1;

	/*****************************************/
	/** Check Anchor Format 1.
	 */
	/*****************************************/
	/** Check Anchor Format 1.
	 *
	 * Check anchor format[1] using GPOS data.
	 *
	 * @param parGPOSData	GPOS table data.
	 * @param parOffset		Anchor table data offset.
	 *
	 * @return true		If the data match the anchor format 1.
	 * 			false	If the data does not match the anchor format 1.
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
		// Check Anchor format 1.
		/***********************************/
		// Anchor Format.
		int format = LayoutCommonTableDataType.Uint16ToInt( parGPOSData, parOffset + OFFSET_FORMAT);

		// A match needs only the uint16 at offset + 0 to equal 1. The coordinate fields are not
		// looked at here.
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
		// Coordinates are OpenType int16 fields, hence Int16ToInt. With the anchor at offset 40, X
		// is read at byte 42 and Y at byte 44.
		int cordinateX = 0;

		// Without data, 0 is returned, which looks the same as a stored coordinate of 0.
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

		// Same rule as for X: no data gives 0.
		if ( gposData == null ) {
			// Error gpos data.
			return 0;
		}

		// Get cordinate Y
		cordinateY = LayoutCommonTableDataType.Int16ToInt( gposData, offset + OFFSET_Y_COORDINATE);

		return cordinateY;
	}
}
