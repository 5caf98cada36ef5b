package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

/**
 * Mark-to-base format 1 is a uint16 format followed by five 2-byte fields at bytes 2 to 10. Every
 * offset read from them is relative to this subtable's start, so each is added to offset before
 * use.
 */
public class GPOSMarkToBaseAttachmentFormat1 extends GPOSMarkToBaseAttachmentFormat{

	/*****************************************/
	/** Constant.
	 */
	/*****************************************/
	/***************** Table Format ******************/

	/** Format byte offset. */
	protected static final long OFFSET_FORMAT = 0;
	/** MarkCoverage byte offset. */
	protected static final long OFFSET_MARK_COVERAGE = 2;
	/** BaseCoverage byte offset. */
	protected static final long OFFSET_BASE_COVERAGE = 4;
	/** classCount byte offset. */
	protected static final long OFFSET_CLASS_COUNT = 6;
	/** MarkArray byte offset. */
	protected static final long OFFSET_MARK_ARRAY = 8;
	/** BaseArray byte offset. */
	protected static final long OFFSET_BASE_ARRAY = 10;


	/** ID for checking format 1. */
	protected static final int FORMAT_ID = 1;

	/*****************************************/
	/** Check GPOSMarkToBaseAttachmentFormat Format 1.
	 */
	/*****************************************/
	/** Check GPOSMarkToBaseAttachmentFormat Format 1.
	 *
	 * Check GPOSMarkToBaseAttachmentFormat[1] using GPOS data.
	 *
	 * @param parGPOSData	GPOS table data.
	 * @param parOffset		GPOS table data offset.
	 *
	 * @return true		If the data match the GPOSMarkToBaseAttachmentFormat format 1.
	 * 			false	If the data does not match the GPOSMarkToBaseAttachmentFormat format 1.
	 */
	public static boolean EqualsFormat( byte[] parGPOSData, long parOffset ){

		// Format result.
		boolean resultFormat = false;

		// Check for table data.
		if ( parGPOSData == null ) {
			// Invalid gpos data.
			return false;
		}

		/***********************************/
		// Check GPOSMarkToBaseAttachmentFormat format 1.
		/***********************************/
		// GPOSMarkToBaseAttachmentFormat Format.
		int format = LayoutCommonTableDataType.Uint16ToInt( parGPOSData, parOffset + OFFSET_FORMAT);

		// Only the format value is compared. The other header fields are read later by getAdjust.
		if ( format == FORMAT_ID ) {
			// Format match
			resultFormat = true;
		}

		return resultFormat;
	}

	/** Get adjust.
	 *
	 * @param baseGlyphId
	 * @param markGlyphId
	 *
	 * @return GPOSMarkToBaseAttachmentFormat1 adjust informaiton.
	 *  { x, y }
	 */
	@Override
	public int[] getAdjust( int baseGlyphId, int markGlyphId ) {

		/**********************************/
		// Check Argument.
		/**********************************/
		if ( gposData == null ) {
			// Invalid gpos data.
			return null;
		}

		// Adjust.
		int[] adjust = null;
		// Base Coverage field offset. [table data offset]
		long baseCoverageField = 0;
		// Base Coverage offset. [absolutely offset]
		long baseCoverageOffset = 0;
		// Base Coverage
		Coverage baseCoverage = null;
		// Base Coverage Index.
		int baseCoverageIndex = -1;
		// Mark Coverage field offset. [table data offset]
		long markCoverageField = 0;
		// Mark Coverage offset. [absolutely offset]
		long markCoverageOffset = 0;
		// Mark Coverage
		Coverage markCoverage = null;
		// Mark Coverage Index.
		int markCoverageIndex = -1;
		// Mark Array table.
		GPOSMarkArrayTable markArrayTable = null;
		// Mark Record.
		GPOSMarkRecord markRecord = null;
		// Mark Anchor.
		int markAnchor[] = null;
		// Class count field offset. [table data offset]
		long classCountField = 0;
		// Class count.
		int classCount = 0;
		// Mark Array field offset. [table data offset]
		long markArrayField = 0;
		// Mark Array offset. [absolutely offset]
		long markArrayOffset = 0;
		// Base Array field offset. [table data offset]
		long baseArrayField = 0;
		// Base Array offset. [absolutely offset]
		long baseArrayOffset = 0;
		// Base Array table.
		GPOSBaseArrayTable baseArrayTable = null;
		// Base Record.
		GPOSBaseRecord baseRecord = null;
		// Base Anchor.
		int baseAnchor[] = null;


		// Mark coverage field offset.
		markCoverageField = offset + OFFSET_MARK_COVERAGE;
		// Get Mark coverage offset.
		markCoverageOffset = LayoutCommonTableDataType.OffsetToInt( gposData, markCoverageField );
		// Get Mark coverage.
		markCoverage = new Coverage();
		// getCoverageIndex gives the glyph's position in the mark coverage. The check below treats
		// a negative value as not covered.
		markCoverage.setTableData( gposData, offset + markCoverageOffset );
		// Get Mark index.
		markCoverageIndex = markCoverage.getCoverageIndex( markGlyphId );

		// Base coverage field offset.
		baseCoverageField = offset + OFFSET_BASE_COVERAGE;
		// Get Base coverage offset.
		baseCoverageOffset = LayoutCommonTableDataType.OffsetToInt( gposData, baseCoverageField );
		// Get Base coverage.
		baseCoverage = new Coverage();
		// The base coverage index is used as the base record index, so the coverage order and the
		// base array order must agree.
		baseCoverage.setTableData( gposData, offset + baseCoverageOffset );
		// Get Base index.
		baseCoverageIndex = baseCoverage.getCoverageIndex( baseGlyphId );

		// Matching check.
		/**********************************************/
		// There is no base or mark.
		/**********************************************/
		if ( baseCoverageIndex < 0
			|| markCoverageIndex < 0 ) {
			// There is no match.
			return null;
		}

		/**********************************************/
		// Get class count.
		/**********************************************/
		// Get class count.
		classCount = LayoutCommonTableDataType.Uint16ToInt( gposData, offset + OFFSET_CLASS_COUNT );

		/**********************************************/
		// Get mark anchor attachment.
		/**********************************************/
		// Mark Array field offset.
		markArrayField = offset + OFFSET_MARK_ARRAY;
		// Get Mark Array offset.
		markArrayOffset = LayoutCommonTableDataType.OffsetToInt( gposData, markArrayField );
		// Get Mark Array.
		markArrayTable =	new GPOSMarkArrayTable();
		// The mark coverage index is used directly as the mark record index, and the record's
		// anchor offset is relative to the mark array.
		markArrayTable.setGPOSData( gposData, offset + markArrayOffset );
		// Get Mark Record.
		markRecord = markArrayTable.getMarkRecord( markCoverageIndex );
		// Get Mark anchor info.
		markAnchor = markArrayTable.getAnchorInfo( markRecord.getAnchorOffset() );

		/**********************************************/
		// Get Base Array.  [Base]
		/**********************************************/
		// Base Array field offset.
		baseArrayField = offset + OFFSET_BASE_ARRAY;
		// Get Base Array offset.
		baseArrayOffset = LayoutCommonTableDataType.OffsetToInt( gposData, baseArrayField );
		// Get Base Array.
		baseArrayTable = new GPOSBaseArrayTable();
		// classCount must be read before this point because it sets each base record's length. The
		// mark's class picks the anchor within the base record, so class 2 reads the third offset.
		baseArrayTable.setGPOSData( gposData, offset + baseArrayOffset );
		// Get Base Record.
		baseRecord = baseArrayTable.getBaseRecord( classCount, baseCoverageIndex );
		// Get Base anchor info.
		baseAnchor = baseArrayTable.getAnchorInfo( baseRecord.getAnchorOffset( markRecord.getClassType() )  );

		/**********************************************/
		// Get adjust value.
		/**********************************************/
		if ( (baseAnchor != null)
				&& (markAnchor != null) ) {
			// The adjust is the base anchor minus the mark anchor, the shift that lays the mark's
			// anchor on the base's. For example, base (500, 700) and mark (250, 0) give (250,
			// 700).
			adjust = new int[2];
			adjust[ 0 ] = baseAnchor[ 0 ] - markAnchor[ 0 ];
			adjust[ 1 ] = baseAnchor[ 1 ] - markAnchor[ 1 ];
		}

		// Null when either glyph is missing from its coverage or no data is set.
		return adjust;
	}

}
