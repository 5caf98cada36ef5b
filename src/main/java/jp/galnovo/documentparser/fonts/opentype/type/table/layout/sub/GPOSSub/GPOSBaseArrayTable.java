package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOS Base Array Table.
 *
 *
 */
public class GPOSBaseArrayTable {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;

	/** Base count byte offset. */
	protected static final long OFFSET_BASE_COUNT = 0;

	/** Base record start byte offset. */
	protected static final long OFFSET_BASE_RECORD_START = 2;

	/** Set GPOS data.
	 *
	 * Set GPOS table data.
	 *
	 * @param parGposData	GPOSTable Data.
	 * @param parOffset GPOS table offset.
	 */
	public void setGPOSData( byte[] parGposData, long parOffset ){
		// parOffset is the absolute start of the base array within the GPOS data. Record and
		// anchor offsets are added to it.
		this.gposData = parGposData;
		this.offset = parOffset;
	}

	/** Get Base record.
	 * @param parClassCount
	 *
	 *
	 * @param parBaseIndex
	 * @return instance of base record.
	 */
	public GPOSBaseRecord getBaseRecord( int parClassCount, int parBaseIndex ) {

		// Base Record.
		GPOSBaseRecord baseRecord = null;

		if ( gposData == null ) {
			// Invalid gpos data.
			return null;
		}

		// Get base count.
		int baseCount = LayoutCommonTableDataType.Uint16ToInt( gposData, offset + OFFSET_BASE_COUNT );

		/********************************************/
		// Check base index.
		/*******************************************/
		if ( parBaseIndex < baseCount ) {

			// Base record offset.
			long baseRecordOffset = offset + OFFSET_BASE_RECORD_START
										+ ( GPOSBaseRecord.GetDataLength( parClassCount ) * parBaseIndex );

			// Base Record set.
			baseRecord = new GPOSBaseRecord();
			// Records follow the 2-byte base count, and each is classCount anchor offsets long.
			// With a 2-byte offset and classCount 3, index 4 starts at offset + 2 + 6 * 4 = offset
			// + 26.
			baseRecord.setGPOSData( gposData, baseRecordOffset );
		}

		// Null when parBaseIndex is not below the stored base count.
		return baseRecord;
	}

	/** Get anchor information.
	 *
	 * @param parAnchorOffset
	 *
	 * @return anchor information.
	 */
	public int[] getAnchorInfo( int parAnchorOffset ) {

		// Anchor info.
		int[] anchorInfo = null;

		// parAnchorOffset is relative to this base array, not to the GPOS data start.
		if ( gposData == null ) {
			// Invalid gpos data.
			return null;
		}

		/***********************************************/
		// Get anchor info.
		/***********************************************/
		// Anchor Info [ x, y ]
		anchorInfo = new int[ 2 ];

		// Get anchor table format offset.
		GPOSAnchorTableFormat	AnchorTableFormat = GPOSAnchorTableFormat.GetAnchorTableFormat( gposData, offset + parAnchorOffset );

		// If no anchor format matches, the array stays {0, 0} and is still returned.
		if ( AnchorTableFormat != null ) {
			// Set anchor info.
			anchorInfo[ 0 ] = AnchorTableFormat.getCordinateX();
			anchorInfo[ 1 ] = AnchorTableFormat.getCordinateY();
		}

		return anchorInfo;
	}
}
