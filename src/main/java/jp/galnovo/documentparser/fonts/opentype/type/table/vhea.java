package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;

/**
 * OpenType Specification
 * O T F   V E R T I C A L   H E A D E R   T A B L E
 *
 */
public class vhea extends BaseTable {
  // CVS Revision
  public static final String cvsid = "$Revision: 1.1 $";

  // Table Name
  public static String GetTagName() {
    return "vhea";
  }

  public vhea(byte[] data, int offset, int length) {
    super(data, offset, length, new Tag(Tag.get("vhea")));
  }


  /*
   VERTICAL HEADER TABLE FORMAT
   */
  // Version (0x00010000 for version 1.0).
  // Fixed : 4-bytes
  protected static final long OFFSET_VERSION = 0;


  // Typographic ascent.
  // FWORD :2-bytes
  protected static final long OFFSET_VER10_ASCENT = 4;


  // Typographic descent.
  // FWORD :2-bytes
  protected static final long OFFSET_VER10_DESCENT = 6;


  // Typographic lineGap.
  // FWORD : 2-bytes
  protected static final long OFFSET_VER10_LINE_GAP = 8;


  // The maximum advance height measurement in FUnits found in the font.
  // This value must be consistent with the entries in the vertical metrics
  // table.
  // UFWORD : 2-bytes
  protected static final long OFFSET_VER10_ADVANCE_HEIGHT_MAX = 10;


  // The minimum top sidebearing measurement in FUnits found in the font.
  // This value must be consistent with the entries in the vertical metrics
  // table.
  // FWORD : 2-bytes
  protected static final long OFFSET_VER10_MIN_TOP_SIDE_BEARING = 12;


  // The minimum bottom sidebearing measurement in FUnits found in the font.
  // This value must be consistent with the entries in the vertical metrics
  // table.
  // FWORD : 2-bytes
  protected static final long OFFSET_VER10_MIN_BOTTOM_SIDE_BEARING = 14;


  // Defined as yMaxExtent = topSideBearing + (yMax - yMin).
  // FWORD : 2-bytes
  protected static final long OFFSET_VER10_Y_MAX_EXTENT = 16;


  // Defined extract as 1 for a non-vertical font.
  // caretSlopeRise / caretSlopeRun
  // SHORT: 2-bytes
  protected static final long OFFSET_VER10_CARET_SLOPE_RISE = 18;


  // see OFFSET_VER10_CARET_SLOPE_RISE
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_CARET_SLOPE_RUN = 20;


  // The amount of by which a slanted highlight on a glyph needs to be shifted
  // to produce the best appearance. Set to 0 for non-sloped fonts.
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_CARET_OFFSET = 22;


  // 0 For future use set to zero
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_RESERVE_1 = 24;

  // 1 For future use set to zero
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_RESERVE_2 = 26;

  // 2 For future use set to zero
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_RESERVE_3 = 28;

  // 3 For future use set to zero
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_RESERVE_4 = 30;


  // 0 for current format.
  // SHORT : 2-bytes
  protected static final long OFFSET_VER10_METRIC_DATA_FORMAT = 32;


  // Number of advance heights in the vertical metrics table.
  // USHORT : 2-bytes
  protected static final long OFFSET_VER10_NUM_OF_LONG_VER_METRICS = 34;


  // TT 1.1
  protected static final long OFFSET_VER11_VERT_TYPO_ASCENDER = 4;
  protected static final long OFFSET_VER11_VERT_TYPO_DESCENDER = 6;
  protected static final long OFFSET_VER11_VERT_TYPO_LINE_GAP = 8;
  protected static final long OFFSET_VER11_ADVANCE_HEIGHT_MAX = 10;
  protected static final long OFFSET_VER11_MIN_TOP_SIDE_BEARING = 12;
  protected static final long OFFSET_VER11_MIN_BOTTOM_SIDE_BEARING = 14;
  protected static final long OFFSET_VER11_Y_MAX_EXTENT = 16;
  protected static final long OFFSET_VER11_CARET_SLOPE_RISE = 18;
  protected static final long OFFSET_VER11_CARET_SLOPE_RUN = 20;
  protected static final long OFFSET_VER11_CARET_OFFSET = 22;
  protected static final long OFFSET_VER11_RESERVE_1 = 24;
  protected static final long OFFSET_VER11_RESERVE_2 = 26;
  protected static final long OFFSET_VER11_RESERVE_3 = 28;
  protected static final long OFFSET_VER11_RESERVE_4 = 30;
  protected static final long OFFSET_VER11_METRIC_DATA_FORMAT = 32;
  protected static final long OFFSET_VER11_NUM_OF_LONG_VER_METRICS = 34;


  protected static final double VERSION_1_0 = 1.0;
  protected static final double VERSION_1_1 = 1.1;


  /**
   * Get the table version (see OFFSET_VERSION)
   *
   * @return version, or 0 if no data
   */
  public double getVersion() {
    double version = 0;
    if( fRaw != null ) {
      version = OpenTypeDataType.FixedToDouble(fRaw, OFFSET_VERSION);
    }
    return version;
  }


  /**
   * Get advanceHeightMax (see OFFSET_VER10_ADVANCE_HEIGHT_MAX)
   *
   * @return advanceHeightMax, or 0 if no data
   */
  public int getAdvanceHeightMax() {
    int advanceHeightMax = 0;
    if( fRaw != null ) {
      if( getVersion() == VERSION_1_1 ) {  // TT 1.1
        advanceHeightMax = OpenTypeDataType.UshortToInt(fRaw, OFFSET_VER11_ADVANCE_HEIGHT_MAX);
      } else {
        advanceHeightMax = OpenTypeDataType.UshortToInt(fRaw, OFFSET_VER10_ADVANCE_HEIGHT_MAX);
      }
    }//if
    return advanceHeightMax;
  }


  /**
   * Get numOfLongVerMetrics (see OFFSET_VER10_NUM_OF_LONG_VER_METRICS)
   *
   * @return numOfLongVerMetrics, or 0 if no data
   */
  public int getNumOfLongVerMetrics() {
    int numOfLongVerMetrics = 0;

    if( fRaw != null ) {
      if( getVersion() == VERSION_1_1 ) {  // TT 1.1
        numOfLongVerMetrics =
          OpenTypeDataType.UshortToInt(fRaw, OFFSET_VER11_NUM_OF_LONG_VER_METRICS);
      } else {
        numOfLongVerMetrics =
          OpenTypeDataType.UshortToInt(fRaw, OFFSET_VER10_NUM_OF_LONG_VER_METRICS);
      }
    }// end of if
    return numOfLongVerMetrics;
  }

}
