package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOS Mark2 Record.
 *
 *
 */
public class GPOSMark2Record {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;

	/** Mark2 Anchor byte offset. */
	protected static final long OFFSET_MARK2_ANCHOR = 0;

	/** Get Mark2 Record length.
	 *
	 * Static method to get a mark2 record length.
	 *
	 * @param parClassCount	Class count.
	 *
	 * @return	Mark2 record length.
	 */
	public static int GetDataLength( int parClassCount ){

		// Mark2 Record length.
		int mark2Length = 0;

		/*******************************/
		// Mark2 Anchor offset * classCount
		/*******************************/
		mark2Length += GPOSAnchorTableOffsetType.ANCHOR_OFFSET_LEN*parClassCount;

		// There is one anchor offset per mark class. If ANCHOR_OFFSET_LEN is 2, classCount 4 gives
		// 8 bytes.
		return mark2Length;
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
		long anchorArrayOffset = offset + OFFSET_MARK2_ANCHOR
									+ ( GPOSAnchorTableOffsetType.ANCHOR_OFFSET_LEN*parMarkClass );

		// Anchor array offset.
		anchorOffset = LayoutCommonTableDataType.OffsetToInt( gposData, anchorArrayOffset );

		// parMarkClass selects the entry, so class 1 reads at offset + ANCHOR_OFFSET_LEN. The
		// result is relative to the mark2 array, which GPOSMark2ArrayTable.getAnchorInfo adds.
		return anchorOffset;
	}
}
