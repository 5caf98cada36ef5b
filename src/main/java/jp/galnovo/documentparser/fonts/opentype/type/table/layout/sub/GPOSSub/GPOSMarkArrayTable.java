package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOS Mark array Table.
 *
 *
 */
public class GPOSMarkArrayTable {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;

	/** Mark count byte offset. */
	protected static final long OFFSET_MARK_COUNT = 0;

	/** Mark record start byte offset. */
	protected static final long OFFSET_MARK_RECORD_START = 2;

	/** Set GPOS data.
	 *
	 * Set GPOS table data.
	 *
	 * @param parGposData	GPOSTable Data.
	 * @param parOffset GPOS table offset.
	 */
	public void setGPOSData( byte[] parGposData, long parOffset ){
		// parOffset is the absolute start of the mark array. Record and anchor offsets are added
		// to it.
		this.gposData = parGposData;
		this.offset = parOffset;
	}

	/** Get Mark record.
	 *
	 *
	 * @param parMarkIndex
	 * @return instance of GPOSMarkRecord.
	 */
	public GPOSMarkRecord getMarkRecord( int parMarkIndex ) {

		// Mark Record.
		GPOSMarkRecord markRecord = null;

		if ( gposData == null ) {
			// Invalid gpos data.
			return null;
		}

		// Get mark count.
		int markCount = LayoutCommonTableDataType.Uint16ToInt( gposData, offset + OFFSET_MARK_COUNT );

		/********************************************/
		// Check mark index.
		/*******************************************/
		if ( parMarkIndex < markCount ) {

			// Mark record offset.
			long markRecordOffset = offset + OFFSET_MARK_RECORD_START
										+ ( GPOSMarkRecord.GetDataLength() * parMarkIndex );

			// Mark Record set.
			markRecord = new GPOSMarkRecord();
			// Mark records have a fixed length that does not depend on class count. At 4 bytes per
			// record, index 5 starts at offset + 2 + 4 * 5 = offset + 22.
			markRecord.setGPOSData( gposData, markRecordOffset );
		}

		// Null when parMarkIndex is not below the stored mark count.
		return markRecord;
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

		// parAnchorOffset is relative to this mark array, as read from a mark record.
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
