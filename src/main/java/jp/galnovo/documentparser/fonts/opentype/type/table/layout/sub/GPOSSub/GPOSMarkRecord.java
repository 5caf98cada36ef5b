package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/** Class for GPOS Mark Record.
 *
 *
 */
public class GPOSMarkRecord {

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;

	/** Class byte offset. */
	protected static final long OFFSET_CLASS = 0;
	/** Mark Anchor byte offset. */
	protected static final long OFFSET_MARK_ANCHOR = 2;

	/** Get Mark Record length.
	 *
	 * Static method to get a mark record length.
	 *
	 * @return	Mark record length.
	 */
	public static int GetDataLength(){

		// Mark Record length.
		int markLength = 0;

		/*****************************************/
		// Class
		/*****************************************/
		markLength += LayoutCommonTableDataType.UINT16_LEN;

		/*****************************************/
		// MarkAnchor offset
		/*****************************************/
		markLength += GPOSAnchorTableOffsetType.ANCHOR_OFFSET_LEN;

		// The record holds the class, then the anchor offset. With 2 bytes each this is 4, which
		// matches OFFSET_MARK_ANCHOR = 2 for the second field.
		return markLength;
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

	/** Get class type.
	 *
	 * @return class type.
	 */
	public int getClassType() {

		// class.
		int classType = -1;

		// -1 is returned when no data is set, a value outside the uint16 range of a stored class.
		if ( gposData != null ) {
			classType = LayoutCommonTableDataType.Uint16ToInt( gposData, offset + OFFSET_CLASS );
		}

		return classType;
	}

	/** Get mark anchor offset.
	 *
	 * @return Mark anchor offset.
	 */
	public int getAnchorOffset() {

		// Mark anchor offset.
		int markAnchorOffset = -1;

		// The anchor offset is relative to the mark array table. -1 is returned when no data is
		// set.
		if ( gposData != null ) {
			// Get mark anchor offset.
			markAnchorOffset = LayoutCommonTableDataType.Uint16ToInt( gposData, offset + OFFSET_MARK_ANCHOR );
		}

		return markAnchorOffset;
	}
}
