package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOS Base Record.
 *
 *
 */
public class GPOSBaseRecord {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;

	/** Base Anchor byte offset. */
	protected static final long OFFSET_BASE_ANCHOR = 0;

	/** Get Base Record length.
	 *
	 * Static method to get a base record length.
	 *
	 * @param parClassCount	Class count.
	 *
	 * @return	Base record length.
	 */
	public static int GetDataLength( int parClassCount ){

		// Base Record length.
		int baseLength = 0;

		/*******************************/
		// Base Anchor offset * classCount
		/*******************************/
		baseLength += GPOSAnchorTableOffsetType.ANCHOR_OFFSET_LEN*parClassCount;

		// There is one anchor offset per mark class. If ANCHOR_OFFSET_LEN is 2, classCount 3 gives
		// 6 bytes.
		return baseLength;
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

	/** Get Anchor table offset.
	 *
	 * @param parMarkClass
	 *
	 * @return Anchor table offset.
	 */
	public int getAnchorOffset( int parMarkClass ) {

		// Anchor table offset.
		int anchorOffset = 0;

		// Without data, 0 is returned.
		if ( gposData == null ) {
			// Invalid gpos data.
			return anchorOffset;
		}

		/*******************************************/
		// Get Anchor table array
		/*******************************************/
		// Anchor table array offset.
		long anchorArrayOffset = offset + OFFSET_BASE_ANCHOR
									+ ( GPOSAnchorTableOffsetType.ANCHOR_OFFSET_LEN*parMarkClass );

		// Anchor array offset.
		anchorOffset = LayoutCommonTableDataType.OffsetToInt( gposData, anchorArrayOffset );

		// parMarkClass picks the entry, so class 2 reads at offset + 2 * ANCHOR_OFFSET_LEN. The
		// value is relative to the base array, which GPOSBaseArrayTable.getAnchorInfo adds.
		return anchorOffset;
	}
}
