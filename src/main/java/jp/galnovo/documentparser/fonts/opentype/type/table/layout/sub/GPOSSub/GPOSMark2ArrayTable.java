package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOS Mark2 array Table.
 *
 *
 */
public class GPOSMark2ArrayTable {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;

	/** Mark2 count byte offset. */
	protected static final long OFFSET_MARK2_COUNT = 0;

	/** Mark2 record start byte offset. */
	protected static final long OFFSET_MARK2_RECORD_START = 2;

	/** Set GPOS data.
	 *
	 * Set GPOS table data.
	 *
	 * @param parGposData	GPOSTable Data.
	 * @param parOffset GPOS table offset.
	 */
	public void setGPOSData( byte[] parGposData, long parOffset ){
		// parOffset is the absolute start of the mark2 array in the GPOS data. All record and
		// anchor offsets are added to it.
		this.gposData = parGposData;
		this.offset = parOffset;
	}

	/** Get Mark2 record.
	 * @param parClassCount
	 *
	 *
	 * @param parMark2Index
	 * @return instance of GPOSMark2Record.
	 */
	public GPOSMark2Record getMark2Record( int parClassCount, int parMark2Index ) {

		// Mark2 Record.
		GPOSMark2Record mark2Record = null;

		if ( gposData == null ) {
			// Invalid gpos data.
			return null;
		}

		// Get mark2 count.
		int mark2Count = LayoutCommonTableDataType.Uint16ToInt( gposData, offset + OFFSET_MARK2_COUNT );

		/********************************************/
		// Check mark2 index.
		/*******************************************/
		if ( parMark2Index < mark2Count ) {

			// Mark2 record offset.
			long mark2RecordOffset = offset + OFFSET_MARK2_RECORD_START
										+( GPOSMark2Record.GetDataLength( parClassCount ) * parMark2Index );

			// Mark2 Record set.
			mark2Record = new GPOSMark2Record();
			// Records follow the 2-byte mark2 count, and each is classCount anchor offsets long.
			// With a 2-byte offset and classCount 2, index 3 starts at offset + 2 + 4 * 3 = offset
			// + 14.
			mark2Record.setGPOSData( gposData, mark2RecordOffset );
		}

		// Null when parMark2Index is not below the stored mark2 count.
		return mark2Record;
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

		// parAnchorOffset is relative to this mark2 array.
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

		// With no matching anchor format, {0, 0} is returned rather than null.
		if ( AnchorTableFormat != null ) {
			// Set anchor info.
			anchorInfo[ 0 ] = AnchorTableFormat.getCordinateX();
			anchorInfo[ 1 ] = AnchorTableFormat.getCordinateY();
		}

		return anchorInfo;
	}
}
