/*
 * Shared constants and big-endian field readers for the OpenType layout tables. It holds tag names
 * used to select scripts, languages and features, byte lengths of the common field types, and
 * readers that hand each field to ByteOperator with the matching length. Each reader returns 0, or
 * null for tags, when the data is null or the field runs past the end.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub;

/**
 * {@link LayoutCommonTableDataType}
 * <pre>
 * ・Layout Common Table Data Type
 * </pre>
 */
public class LayoutCommonTableDataType {

	public static final String cvsid = "\u0024Revision: 1.1 $";

  /**
   * The NONE tags stand for no particular script, language system or feature; GSUB passes the
   * script and language ones for its default vertical lookup.
   */
  public static final String SCRIPT_TAG_NONE                  = "";
  public static final String LANGUAGE_SYS_TAG_NONE            = "";
  public static final String FEATURE_TAG_NONE                 = "";
  public static final String FEATURE_TAG_VERTICAL_WRITING     = "vert";
  public static final String FEATURE_TAG_HORIZONTAL_KERNING   = "kern";
  public static final String FEATURE_TAG_VERTICAL_KERNING     = "vkrn";
  public static final int LENGTH_UNIT8    = 1;
  public static final int LENGTH_UINT16   = 2;
  public static final int UINT16_LEN      = LENGTH_UINT16;
  public static final int LENGTH_INT16    = 2;
  public static final int LENGTH_UINT32   = 4;
  public static final int LENGTH_FIXED32  = 4;
  public static final int LENGTH_TAG      = 4;
  public static final int LENGTH_GLYPH_ID = 2;
  public static final int LENGTH_OFFSET   = 2;

  /**
   * Signed read in which the top byte keeps its sign, so FF FE gives -2, while Uint16ToInt gives
   * 65534 for the same bytes.
   */
  public static int Int16ToInt(byte[] data, long offset) {
    return ByteOperator.BEBytesToInt(data, offset, LENGTH_INT16);
  }

  public static int Uint16ToInt(byte[] data, long offset) {
    return ByteOperator.BEBytesToUint(data, offset, LENGTH_UINT16);
  }
  public static int GlyphIdToInt(byte[] data, long offset) {
    return ByteOperator.BEBytesToUint(data, offset, LENGTH_GLYPH_ID);
  }

  public static int OffsetToInt(byte[] data, long offset) {
    return ByteOperator.BEBytesToUint(data, offset, LENGTH_OFFSET);
  }

  /**
   * Returned as long so the full unsigned range fits; FF FF FF FF gives 4294967295.
   */
  public static long Uint32ToLong(byte[] data, long offset) {
    return ByteOperator.BEBytesToUlong(data, offset, LENGTH_UINT32);
  }
  /**
   * A tag is four bytes decoded as ASCII, with a retry in the platform default charset when the
   * ASCII call returns null.
   */
  public static String TagToAsciiString(byte[] data, long offset) {
    String text = ByteOperator.BytesToString(data, offset, LENGTH_TAG,
                                                        "ASCII");
    if (text == null) {
      text = ByteOperator.BytesToString(data, offset, LENGTH_TAG, null);
    }
    return text;
  }

}
