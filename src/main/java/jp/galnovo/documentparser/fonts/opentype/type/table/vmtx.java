package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;

/**
 * OpenType Specification
 * O T F   VERTICAL  METRICS  T A B L E
 *
 */
public class vmtx extends BaseTable {
  // CVS Revision
  public static final String cvsid = "$Revision: 1.1 $";

  // Table Name
  public static String GetTagName() {
    return "vmtx";
  }

  public vmtx(byte[] data, int offset, int length) {
    super(data, offset, length, new Tag(Tag.get("vmtx")));
  }


  /*
   * VERTICAL METRICS TABLE FORMAT
   */
  // Paired advance height and top side bearing values for each glyph.
  // The value numOfLongVerMetrics comes from the vertical header table ('vhea').
  // If the font is monospaced, only one entry need be in the array, but that
  // entry is required. The last runs of glyphs may have the same advance
  // heights and top side bearings; these particular values can be omitted.
  // LongVMetric[numOfLongVerMetrics]

  protected static final long OFFSET_V_METRICS = 0;
  // ByteOrder : byteOrder : LongVMetric[0]
  // Type : USHORT : advanceHeight
  // Note : The advance height, in font design units.
  protected static final long OFFSET_V_METRICS_ADVANCE_WIDTH = 0;
  // ByteOrder : byteOrder : LongVMetric[0]
  // Type : SHORT : topSideBearing
  // Note : The top sidebearing, in font design units.
  protected static final long OFFSET_V_METRICS_LSB = 2;
  // LongVMetric : 4-bytes
  protected static final int LENGTH_V_METRICS = 4;


  /**
   * Get the advance height of a glyph.
   *
   * @param numOfLongVerMetrics
   * @param glyphID
   * @return advance height in font design units
   */
  public int getAdvanceHeight(int numOfLongVerMetrics, int glyphID) {
    int calclength;
    int advanceHeight = 0;
    long offset = 0;
    long offset_temp = offset + OFFSET_V_METRICS;

    // numOfLongVerMetrics個までは advance Height  と top side bearing
    if( glyphID < numOfLongVerMetrics ) {
      // 先頭からnumOfLongVerMetrics個までは長い幅+topSideBearingの配列になっている。
      calclength = glyphID * LENGTH_V_METRICS;
      // 長いadvance Heightを読み出す。
      advanceHeight = OpenTypeDataType.UshortToInt(fRaw, offset_temp + calclength + OFFSET_V_METRICS_ADVANCE_WIDTH);
    } else {
      // glyphIDがnumOfLongVerMetrics以上の場合、最後のadvance Heightを参照する。
      calclength = (numOfLongVerMetrics - 1) * LENGTH_V_METRICS;
      // 長いadvance Heightを読み出す。
      advanceHeight = OpenTypeDataType.UshortToInt(fRaw, offset_temp + calclength + OFFSET_V_METRICS_ADVANCE_WIDTH );
    }
    return advanceHeight;
  }

  public int getTopSideBearing(int numOfLongVerMetrics, int glyphID) {
    int calcOffset;
    int topSideBearing = 0;
    long offset = 0 ;
    long offset_temp = offset + OFFSET_V_METRICS;

    // numOfLongVerMetrics個までは advance Height  と top side bearing
    if( glyphID < numOfLongVerMetrics ) {
      // 先頭からnumOfLongVerMetrics個までは長い幅+topSideBearingの配列になっている。
      calcOffset = glyphID * LENGTH_V_METRICS;
      // 長い高さtopSideBearingを読み出す。
      topSideBearing = OpenTypeDataType.ShortToInt(fRaw, offset_temp + calcOffset + OFFSET_V_METRICS_LSB );
    } else {
      // glyphIDがnumOfLongVerMetrics以上の場合、後続のtopSideBearing配列を参照する。
      calcOffset = numOfLongVerMetrics * LENGTH_V_METRICS + (glyphID - numOfLongVerMetrics) * 2;
      // 該当するtopSideBearingを読み出す。
      topSideBearing = OpenTypeDataType.ShortToInt( fRaw, offset_temp + calcOffset);
    }
    return topSideBearing;
  }

}
