package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

/**
 * Base for mark-to-base formats. GPOSMarkToBaseAttachmentFormat1 overrides getAdjust.
 */
public class GPOSMarkToBaseAttachmentFormat{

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

		// The base form always returns null, meaning no adjustment.
		return adjust;

	}

}
