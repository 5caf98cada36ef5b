package jp.galnovo.documentparser.fonts.opentype.type.table.layout;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub.GPOSMarkToBaseAttachment;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub.GPOSMarkToMarkAttachment;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.TableBase;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.FeatureList;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.LookupList;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ScriptList;

/**
 * OpenType Specification
 * O T F   G P O S   T A B L E
 *
 */
public class GPOS extends TableBase {
  // CVS Revision
  public static final String cvsid = "$Revision: 1.1 $";

  // Table Name
  public static String GetTagName() {
    return "GPOS";
  }


  /*
   GPOS TABLE FORMAT
  */
  // Version of the GPOS table- 0x00010000
  // Fixed : 4-bytes
  protected static final long OFFSET_VERSION = 0;

  // Offset to ScriptList table, from beginning of GPOS table
  // Offset16 : 2-bytes
  protected static final long OFFSET_SCRIPT_LIST = 4;


  // Offset to FeatureList table, from beginning of GPOS table
  // Offset16 : 2-bytes
  protected static final long OFFSET_FEATURE_LIST = 6;


  // Offset to LookupList table, from beginning of GPOS table
  // Offset16 : 2-bytes
  protected static final long OFFSET_LOOKUP_LIST = 8;


  // Single adjustment for a glyph1 or an array of glyphs
  // Format 1: applies the same adjustment data (ValueRecord)
  //                to every glyph listed in the Coverage table.
  // Format 2: An array of ValueRecords-one for
  //           each glyph in the Coverage table.
  // see : SinglePositioningSubtable
  // type : 2-bytes
  protected static final int GPOS_LOOKUP_TYPE_SINGLE_ADJUSTMENT = 1;

  // pairs of glyph1 and glyph2, adjustments to their placement
  // In a specific sequence.
  // Format 1: PairValueRecord lists, comprising glyph IDs and
  //        pairs of ValueRecords for each encoded glyph pair.
  // Format 2: For each glyph, a Class is assigned, and a 2D array.
  // is indexed by Class, with each entry being a pair of ValueRecords.
  protected static final int GPOS_LOOKUP_TYPE_PAIR_ADJUSTMENT = 2;


  // Subtable for cursive attachment
  protected static final int GPOS_LOOKUP_TYPE_CURSIVE_ATTACHMENT = 3;


  // Subtable for mark-to-base attachment
  protected static final int GPOS_LOOKUP_TYPE_MARK_TO_BASE_ATTACHMENT = 4;


  // Subtable for mark-to-ligature attachment
  protected static final int GPOS_LOOKUP_TYPE_MARK_TO_LIGUATURE_ATTACHMENT = 5;


  // Subtable for mark-to-mark attachment
  protected static final int GPOS_LOOKUP_TYPE_MARK_TO_MARK_ATTACHMENT = 6;

  protected static final int GPOS_LOOKUP_TYPE_CONTEXT_POSITIONING = 7;

  protected static final int GPOS_LOOKUP_TYPE_CHAINED_CONTEXT_POSITIONING = 8;

  protected static final int GPOS_LOOKUP_TYPE_EXTENSION_POSITIONING = 9;


  /**
   * get Mark-to-Base Attachment
   *
   * @param targetScript
   * @param targetLanguage
   * @param targetFeature
   * @param secondGlyphID
   * @param firstGlyphID
   * @return adjustment from the first matching subtable, or null if none matches
   */
  public int[] getMarkToBaseAdjustment(String targetScript, String targetLanguage,
                                         String targetFeature,
                                         int secondGlyphID, int firstGlyphID) {
    int[] adjustment = null;
    if (tableData == null) {
      return adjustment;
    }
    ArrayList subTableOffsetList = getLookupSubtableOffsetList(
      targetScript, targetLanguage, targetFeature,
      GPOS_LOOKUP_TYPE_MARK_TO_BASE_ATTACHMENT);
    if (subTableOffsetList != null) {
      int[] ret = null;
      Long lookupSubTableOffset = null;
      GPOSMarkToBaseAttachment GPOSTableData = null;
      for (int count = 0; count < subTableOffsetList.size(); count++) {
        lookupSubTableOffset = (Long) subTableOffsetList.get(count);
        GPOSTableData = new GPOSMarkToBaseAttachment();
        GPOSTableData.setGPOSData(tableData, lookupSubTableOffset);
        ret = GPOSTableData.getAdjust(secondGlyphID, firstGlyphID);
        if (ret != null) {
          adjustment = ret;
          break;
        }
      }
    }
    return adjustment;
  }


  /**
   * get Mark-to-Mark Attachment
   *
   * @param targetScript
   * @param targetLanguage
   * @param targetFeature
   * @param secondGlyphID
   * @param firstGlyphID
   * @return adjustment from the first matching subtable, or null if none matches
   */
  public int[] getMarkToMarkAdjustment(String targetScript, String targetLanguage,
                                         String targetFeature,
                                         int secondGlyphID, int firstGlyphID) {
    int[] adjustment = null;
    if (tableData == null) {
      return adjustment;
    }
    ArrayList subTableOffsetList = getLookupSubtableOffsetList(
      targetScript, targetLanguage, targetFeature,
      GPOS_LOOKUP_TYPE_MARK_TO_MARK_ATTACHMENT);
    if (subTableOffsetList != null) {
      int[] ret = null;
      Long lookupSubTableOffset = null;
      GPOSMarkToMarkAttachment GPOSTableData = null;
      for (int count = 0; count < subTableOffsetList.size(); count++) {
        lookupSubTableOffset = (Long) subTableOffsetList.get(count);
        GPOSTableData = new GPOSMarkToMarkAttachment();
        GPOSTableData.setGPOSData(tableData, lookupSubTableOffset);
        ret = GPOSTableData.getAdjust(secondGlyphID, firstGlyphID);
        if (ret != null) {
          adjustment = ret;
          break;
        }
      }
    }
    return adjustment;
  }


  /**
   * @param targetScript
   * @param targetLanguage
   * @param targetFeature
   * @param subTableType   GPOS table subtable type
   * @return GPOS subtable offset list
   */
  protected ArrayList getLookupSubtableOffsetList(String targetScript, String targetLanguage,
                                                  String targetFeature, int subTableType) {
    ArrayList offsetList = null;

    // ScriptListを取得
    int scriptListOffsetAdress = OpenTypeDataType.UshortToInt(tableData, OFFSET_SCRIPT_LIST);
    ScriptList scriptList = new ScriptList();
    scriptList.setTableData(tableData, scriptListOffsetAdress);

    // FeatureListを取得
    int featureListOffsetAdress = OpenTypeDataType.UshortToInt(tableData, OFFSET_FEATURE_LIST);
    FeatureList featureList = new FeatureList();
    featureList.setTableData(tableData, featureListOffsetAdress);

    // LookupListを取得
    int lookupListOffsetAdress = OpenTypeDataType.UshortToInt(tableData, OFFSET_LOOKUP_LIST);
    LookupList lookupList = new LookupList();
    lookupList.setTableData(tableData, lookupListOffsetAdress);

    ArrayList featureIndexList = null;
    ArrayList lookupIndexList = null;

    // featureIndexListを取得
    featureIndexList = scriptList.
      getFeatureIndexList(targetScript, targetLanguage);
    // lookupのindex一覧を取得
    lookupIndexList = featureList.
      getLookupIndexList(featureIndexList, targetFeature);

    // subTableのoffset一覧を取得
    offsetList = lookupList.getLookupSubTableOffsetList(lookupIndexList,
      subTableType);

    return offsetList;
  }//getLookupSubtableOffset

}
