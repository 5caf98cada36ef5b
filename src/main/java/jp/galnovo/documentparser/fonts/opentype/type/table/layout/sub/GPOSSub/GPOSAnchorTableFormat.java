package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

/** Class for GPOSAnchorTable Format
 *
 *
 */
public class GPOSAnchorTableFormat {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;


	/** Get the anchor table format matching the data at the offset.
	 *
	 * @param parGposData	GPOS table data.
	 * @param parOffset		Anchor table offset.
	 *
	 * @return anchor table format, or null if no format matches.
	 */
	public static GPOSAnchorTableFormat GetAnchorTableFormat( byte[] parGposData, long parOffset ){

		// Anchor Table.
		GPOSAnchorTableFormat anchorTableFormat = null;

		// Check for Anchor Table format 1.
		if ( GPOSAnchorTableFormat1.EqualsFormat( parGposData, parOffset ) ) {
			// Formats are tried in the order 1, 2, 3. Each test reads only the uint16 format field
			// at the offset, so at most one can match.
			anchorTableFormat = new GPOSAnchorTableFormat1();
			anchorTableFormat.setGPOSData( parGposData, parOffset );
		}
		// Check for Anchor Table format 2.
		else if ( GPOSAnchorTableFormat2.EqualsFormat( parGposData, parOffset ) ) {
			anchorTableFormat = new GPOSAnchorTableFormat2();
			anchorTableFormat.setGPOSData( parGposData, parOffset );
		}
		// Check for Anchor Table format 3.
		else if ( GPOSAnchorTableFormat3.EqualsFormat( parGposData, parOffset ) ) {
			anchorTableFormat = new GPOSAnchorTableFormat3();
			anchorTableFormat.setGPOSData( parGposData, parOffset );
		}

		// Null when the data is null or the format field is not 1, 2 or 3. The array tables then
		// leave the anchor at {0, 0}.
		return anchorTableFormat;
	}

	/** Set GPOS data.
	 *
	 * Set GPOS table data.
	 *
	 * @param parGposData	GPOSTable Data.
	 * @param parOffset GPOS table offset.
	 */
	public void setGPOSData( byte[] parGposData, long parOffset ){
		this.gposData = parGposData;
		this.offset = parOffset;
	}


	/** Get Cordinate X .
	 *
	 * Get Cordinate X.
	 *
	 * @return Cordinate X.
	 */
	public int getCordinateX(){
		// The base class reports 0 for both coordinates, and each format subclass overrides these.
		int cordinateX = 0;

		return cordinateX;
	}

	/** Get Cordinate Y .
	 *
	 * Get Cordinate Y.
	 *
	 * @return Cordinate Y.
	 */
	public int getCordinateY(){
		int cordinateY = 0;

		return cordinateY;
	}

}
