package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOSAnchorTableFormat2
 *
 * Class for GPOSAnchorTableFormat2.
 *
 */
public class GPOSAnchorTableFormat2 extends GPOSAnchorTableFormat {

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
	/** Anchor point byte offset. */
	protected static final long OFFSET_ANCHOR_POINT = 6;

	/** ID for checking format 2. */
	protected static final int FORMAT_ID = 2;

	/*****************************************/
	/** Check Anchor Format 2.
	 */
	/*****************************************/
	/** Check Anchor Format 2.
	 *
	 * Check anchor format[2] using GPOS data.
	 *
	 * @param parGPOSData	GPOS table data.
	 * @param parOffset		Anchor table data offset.
	 *
	 * @return true		If the data match the anchor format 2.
	 * 			false	If the data does not match the anchor format 2.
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
		// Check Anchor format 2.
		/***********************************/
		// Anchor Format.
		int format = LayoutCommonTableDataType.Uint16ToInt( parGPOSData, parOffset + OFFSET_FORMAT);

		// Only the format field decides the match, and a value of 2 selects this class.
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
		// X and Y sit at the same bytes 2 and 4 as in format 1 and are read as signed int16. With
		// the anchor at offset 100, X is at 102 and Y at 104.
		int cordinateX = 0;

		// Without data, 0 is returned, the same as a stored coordinate of 0.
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

		// No data gives 0 for Y as well.
		if ( gposData == null ) {
			// Error gpos data.
			return 0;
		}

		// Get cordinate Y
		cordinateY = LayoutCommonTableDataType.Int16ToInt( gposData, offset + OFFSET_Y_COORDINATE);

		return cordinateY;
	}
}
