package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

/**
 * Entry for a mark-to-mark subtable at offset. It picks the format subclass from the format field
 * and hands getAdjust to it.
 */
public class GPOSMarkToMarkAttachment{

	/** GPOS Data */
	protected byte[] gposData = null;
	/** GPOS Data Offset */
	protected long offset = 0;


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


	/** Get adjust using baseGlyphId and markGlyphId.
	 *
	 * @param baseGlyphId
	 * @param markGlyphId
	 *
	 * @return baseGlyphId and markGlyphId adjust. Format is { x, y }
	 * 	or return null.
	 */
	public int[] getAdjust( int baseGlyphId, int markGlyphId ) {

		// Adjust.
		int[] adjust = null;

		// A format object is built anew on each call.
		GPOSMarkToMarkAttachmentFormat gposMarkToMarkAttachmentFormat =
			getGPOSMarkToMarkAttachmentFormat();

		// Attachment format exist.
		if( gposMarkToMarkAttachmentFormat != null ) {
			// Null when no data is set, the format is not recognised, or the format returns null.
			adjust = gposMarkToMarkAttachmentFormat.getAdjust( baseGlyphId, markGlyphId );
		}

		// return.
		return adjust;
	}

	/** Get GPOSMarkToMarkAttachmentFormat
	 *
	 *
	 * @return Specified by format GPOSMarkToMarkAttachmentFormat return,
	 * 	if it does not match any format, it return null.
	 */
	protected GPOSMarkToMarkAttachmentFormat getGPOSMarkToMarkAttachmentFormat() {

		// GPOSMarkToMarkAttachmentFormat.
		GPOSMarkToMarkAttachmentFormat gposMarkToMarkAttachmentFormat =
			null;

		if ( gposData == null ) {
			// gpos data is null.
			return null;
		}

		/********************************************/
		// Matching various GPOSMarkToMarkAttachmentFormat
		/********************************************/
		if ( GPOSMarkToMarkAttachmentFormat1.EqualsFormat( gposData, offset ) ) {
			// Only format 1 is recognised, and any other format value gives null.
			gposMarkToMarkAttachmentFormat = new GPOSMarkToMarkAttachmentFormat1();
		}

		if ( gposMarkToMarkAttachmentFormat != null ) {
			// Data set.
			gposMarkToMarkAttachmentFormat.setGPOSData( gposData, offset );
		}

		return gposMarkToMarkAttachmentFormat;
	}
}
