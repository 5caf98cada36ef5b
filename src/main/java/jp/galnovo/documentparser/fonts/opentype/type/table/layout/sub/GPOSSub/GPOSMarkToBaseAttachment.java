package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

/**
 * Entry for a mark-to-base subtable at offset. It picks the format subclass from the format field
 * and hands getAdjust to it.
 */
public class GPOSMarkToBaseAttachment{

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
		GPOSMarkToBaseAttachmentFormat gposMarkToBaseAttachmentFormat =
			getGPOSMarkToBaseAttachmentFormat();

		// Attachment format exist.
		if( gposMarkToBaseAttachmentFormat != null ) {
			// Null when no data is set, the format is not recognised, or the format returns no
			// adjust.
			adjust = gposMarkToBaseAttachmentFormat.getAdjust( baseGlyphId, markGlyphId );
		}

		// return.
		return adjust;
	}

	/** Get GPOSMarkToBaseAttachmentFormat
	 *
	 *
	 * @return Specified by format GPOSMarkToBaseAttachmentFormat return,
	 * 	if it does not match any format, it return null.
	 */
	protected GPOSMarkToBaseAttachmentFormat getGPOSMarkToBaseAttachmentFormat() {

		// GPOSMarkToBaseAttachmentFormat.
		GPOSMarkToBaseAttachmentFormat gposMarkToBaseAttachmentFormat =
			null;

		if ( gposData == null ) {
			// gpos data is null.
			return null;
		}

		/********************************************/
		// Matching various GPOSMarkToBaseAttachmentFormat
		/********************************************/
		if ( GPOSMarkToBaseAttachmentFormat1.EqualsFormat( gposData, offset ) ) {
			// Only format 1 is recognised, and any other format value gives null.
			gposMarkToBaseAttachmentFormat = new GPOSMarkToBaseAttachmentFormat1();
		}

		if ( gposMarkToBaseAttachmentFormat != null ) {
			// Data set.
			gposMarkToBaseAttachmentFormat.setGPOSData( gposData, offset );
		}

		return gposMarkToBaseAttachmentFormat;
	}
}
