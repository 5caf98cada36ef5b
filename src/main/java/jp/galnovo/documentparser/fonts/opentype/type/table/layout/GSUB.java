/*
 * Looks up glyph substitutions in a GSUB table held as raw bytes in the inherited tableData. After
 * a null check on tableData, the lookup methods call getLookupSubtableOffsetList, which follows
 * the header offsets through the script, feature and lookup lists to collect subtable offsets for
 * one script, language, feature and lookup type. They then build a fresh substitution reader over
 * the same bytes for each subtable. The single and multiple queries stop at the first subtable
 * that gives a result. The chaining query rewrites a glyph sequence by running nested lookups
 * through getSubstitutionGid, which may lengthen or shorten the array.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub.GSUBChainingSubstitution;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub.GSUBLigatureResult;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub.GSUBLigatureSubstitution;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub.GSUBMultipleSubstitution;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub.GSUBSingleSubstitution;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub.GSUBSubstLookupRecord;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.TableBase;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.FeatureList;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Lookup;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.LookupList;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ScriptList;

/**
 * OpenType GSUB TableClass
 * <pre>
 * ・This class focuses on single substitution, multiple substitution, and ligature substitution.
 * </pre>
 */
public class GSUB extends TableBase{

	public static final String cvsid = "\u0024Revision: 1.1 $";

  /**
   * Header layout is a 4-byte version followed by three 2-byte offsets, so the ScriptList,
   * FeatureList and LookupList offsets are read at bytes 4, 6 and 8.
   */
  protected static final long OFFSET_VERSION = 0;
  protected static final long OFFSET_SCRIPT_LIST = OFFSET_VERSION + OpenTypeDataType.LENGTH_LONG;
  protected static final long OFFSET_FEATURE_LIST = OFFSET_SCRIPT_LIST + OpenTypeDataType.LENGTH_OFFSET;
  protected static final long OFFSET_LOOKUP_LIST = OFFSET_FEATURE_LIST + OpenTypeDataType.LENGTH_OFFSET;
  /**
   * Lookup type numbers as stored in each Lookup table. Only types 1, 2, 4 and 6 are acted on
   * here.
   */
  protected static final int GSUB_LOOKUP_TYPE_SINGLE = 1;
  protected static final int GSUB_LOOKUP_TYPE_MULTI = 2;
  protected static final int GSUB_LOOKUP_TYPE_ALTERNATE = 3;
  protected static final int GSUB_LOOKUP_TYPE_LIGATURE = 4;
  protected static final int GSUB_LOOKUP_TYPE_CONTEXT = 5;
  protected static final int GSUB_LOOKUP_TYPE_CHAINING_CONTEXT = 6;
  protected static final int GSUB_LOOKUP_TYPE_EXTENSION_SUBSUTITUTION = 7;
  protected static final int GSUB_LOOKUP_TYPE_REVERSE_CHAINING_CONTEXT_SINGLE = 8;

	
	/**
	 * Table tag that identifies this table.
	 */
	public static String GetTagName(){
		return "GSUB";
	}
	/**
	 * Returns Decomposition GSUB Glyph ID
	 * 
	 * @param scriptTag
	 *            Script Tag Name
	 * @param languageTag
	 *            Language Tag Name
	 * @param featureTag
	 *            Feature Tag Name
	 * @param inGlyphId
	 *            In Glyph ID
	 * @return Decomposition GSUB Glyph ID  substitution if this exists
	 */
  public int[] getDecompositionMultiSubstitutionGid(String scriptTag, String languageTag, String featureTag, int  inGlyphId){
    // With no table bytes there is nothing to search, so null means no decomposition, the same
    // answer as when no subtable maps the glyph.
    if (tableData == null)
      return null;
    ArrayList LookupSubTableOffsetList
        = getLookupSubtableOffsetList(scriptTag, languageTag, featureTag,
                                       GSUB_LOOKUP_TYPE_MULTI);
    if (LookupSubTableOffsetList != null) {
      GSUBMultipleSubstitution multiSub = null;
      Long subTableOffset = null;
      // Subtables are tried in list order and the first non-null sequence wins; later subtables
      // are not read.
      for (int ii=0; ii<LookupSubTableOffsetList.size(); ii++) {
        subTableOffset = (Long)LookupSubTableOffsetList.get(ii);
        multiSub = new GSUBMultipleSubstitution();
        multiSub.setTableData(tableData, subTableOffset);
        int[] result = multiSub.getSubstituteGlyphIds(inGlyphId);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }
  
  /**
   * Applies each chaining-context subtable of the matching lookups to the whole sequence in turn.
   * At each position whose glyph starts a subtable's input sequence, the matched records run their
   * nested lookups at that position plus the record's sequence index. The returned array may be
   * the caller's array changed in place, or a new array of another length after a multiple or
   * ligature substitution. It is null only when tableData is null.
   */
  public int[] getDecompositionChainingContextSubstitutionGid(String scriptTag, String languageTag, String featureTag, int[] inGlyphIds){
    if (tableData == null)
      return null;
    ArrayList LookupSubTableOffsetList
        = getLookupSubtableOffsetList(scriptTag, languageTag, featureTag,
                                       GSUB_LOOKUP_TYPE_CHAINING_CONTEXT);
    // Starts as the caller's array and is replaced whenever a nested lookup changes the length, so
    // each later subtable and record sees the result of the earlier ones.
    int[] outGlyphIds = inGlyphIds;
    if (LookupSubTableOffsetList != null) {
      GSUBChainingSubstitution   chainingSub = null;
      GSUBSubstLookupRecord[]    substLookupRecord = null;
      Long subTableOffset = null;
      int subLookupIndex = 0;
      int sequenceIndex = 0;
      for (int ii=0; ii<LookupSubTableOffsetList.size(); ii++) {
        subTableOffset = (Long)LookupSubTableOffsetList.get(ii);
        chainingSub = new GSUBChainingSubstitution();
        chainingSub.setTableData(tableData, subTableOffset);
        // The bound is re-read on every pass because outGlyphIds can grow or shrink inside the
        // loop.
        for (int jj=0; jj<outGlyphIds.length; jj++) {
          if (chainingSub.isInputFirstGlyph(outGlyphIds[jj])) {
            substLookupRecord = chainingSub.getLookupSequence(outGlyphIds, jj);
            if (substLookupRecord != null) {
              for (int kk=0; kk<substLookupRecord.length; kk++) {
                sequenceIndex = substLookupRecord[kk].getSequenceIndex();
                subLookupIndex = substLookupRecord[kk].getLookupIndex();
                // Record positions count from jj, the first input glyph; with jj 3 and sequence
                // index 1 the nested lookup works on position 4.
                outGlyphIds = getSubstitutionGid(subLookupIndex, outGlyphIds, jj+sequenceIndex);
              }
              // Scanning goes on after the matched input sequence, whatever the number of records.
              jj = jj + Math.max(chainingSub.getInputGlyphCount() - 1, 0);
            }
          }
        }
      }//end of for() loop of SubTableOffset
    }
    return outGlyphIds;
  }

	/** Returns vertical substitution Glyph ID
	 *
	 * @param inGlyphId
	 *            In Glyph ID
	 * @return Vertical Substitution Glyph ID if exists
	 */
  public int getVerticalSubstitutionGid(int inGlyphId){
    // Uses the vertical-writing feature with the package's no-script and no-language tag
    // constants.
    String vertical = LayoutCommonTableDataType.FEATURE_TAG_VERTICAL_WRITING;
    String defScriptTag = LayoutCommonTableDataType.SCRIPT_TAG_NONE;
    String defLangTag = LayoutCommonTableDataType.LANGUAGE_SYS_TAG_NONE;
    return getVerticalSubstitutionGid(defScriptTag, defLangTag, vertical, inGlyphId);
  }


	/**
	 * Returns vertical character of vertical substitution Glyph ID
	 *
	 * @param scriptTag
	 *            Script Tag Name
	 * @param languageTag
	 *            Language Tag Name
	 * @param featureTag
	 *            Feature Tag Name
	 * @param inGlyphId
	 *            In Glyph ID
	 * @return Vertical Substitution Glyph ID if exists
	 */
  public int getVerticalSubstitutionGid(String scriptTag, String languageTag, String featureTag, int  inGlyphId){
    // Unlike the array-returning lookups, a missing table gives the input glyph back unchanged
    // rather than a null marker.
    if (tableData == null)
      return inGlyphId;

    ArrayList LookupSubTableOffsetList
        = getLookupSubtableOffsetList(scriptTag, languageTag, featureTag,
                                        GSUB_LOOKUP_TYPE_SINGLE);
    if (LookupSubTableOffsetList != null) {
      GSUBSingleSubstitution singleSub = null;
      Long subTableOffset = null;
      for (int ii=0; ii<LookupSubTableOffsetList.size(); ii++) {
        subTableOffset = (Long)LookupSubTableOffsetList.get(ii);
        singleSub = new GSUBSingleSubstitution();
        singleSub.setTableData(tableData, subTableOffset);
        int result = singleSub.getSubstituteGlyphId(inGlyphId);
        // Only a result that differs from the input counts as a substitution. The first one found
        // is returned; otherwise inGlyphId comes back.
        if (result != inGlyphId) {
          return result;
        }
      }
      return inGlyphId;
    }
    return inGlyphId;
  }

	/**
	 * Returns SubTable Offset List of Features
	 * 
	 * @param scriptTag
	 *            Script Tag Name 
	 * @param languageTag
	 *            Language Tag Name 
	 * @param featureTag
	 *            Feature Tag Name 
	 * @param gsubType
	 *            GSUB Lookup Type
	 * @return SubTable Offset List of Features
	 */
  protected ArrayList getLookupSubtableOffsetList(String scriptTag, String languageTag, String featureTag, int gsubType){
    ScriptList scriptList = null;
    FeatureList featureList = null;
    LookupList lookupList = null;
    ArrayList featureIndexList = null;
    ArrayList lookupIndexList = null;
    // The three header offsets are read as unsigned 16-bit values. If tableData is too short to
    // hold them, UshortToInt yields 0.
    int scriptListOffset = OpenTypeDataType.UshortToInt(tableData, OFFSET_SCRIPT_LIST);

    scriptList = new ScriptList();
    scriptList.setTableData(tableData, scriptListOffset);
    int featureListOffset = OpenTypeDataType.UshortToInt(tableData, OFFSET_FEATURE_LIST);
    featureList = new FeatureList();
    featureList.setTableData(tableData, featureListOffset);

    int lookupListOffset = OpenTypeDataType.UshortToInt(tableData, OFFSET_LOOKUP_LIST);
    lookupList = new LookupList();
    lookupList.setTableData(tableData, lookupListOffset);

    ArrayList LookupSubTableOffsetList = null;
    // The feature indices of this script and language system narrow the feature search in the else
    // branch below.
    featureIndexList = scriptList.getFeatureIndexList( scriptTag, languageTag);
    // A null or empty script tag skips the script's feature indices and looks the feature up by
    // its tag alone.
    if ((scriptTag == null) || (scriptTag.length() <= 0)
                             || ("".equalsIgnoreCase(scriptTag))) {
      lookupIndexList = featureList.getLookupIndexList(featureTag);
    } else {
      lookupIndexList = featureList.getLookupIndexList(featureIndexList, featureTag);
    }
    LookupSubTableOffsetList = lookupList.getLookupSubTableOffsetList(lookupIndexList, gsubType);
    return LookupSubTableOffsetList;
}
	/**
	 * Returns Glyph IDs based on lookup index
	 * 
	 * @param lookupIndex
	 *            Lookup list index
	 * @param inGlyphIds
	 *            IN glyphIDs
	 * @param index
	 *            Index that needs substitution
	 * @return Glyph IDs
	 */
  protected int[] getSubstitutionGid(int lookupIndex, int[] inGlyphIds, int index){
    // Null input or an index outside the array returns the input as is, so a record whose sequence
    // index runs past the end does nothing.
    int[] outGlyphIds = inGlyphIds;
    if (inGlyphIds == null || index < 0 || index >= inGlyphIds.length) {
      return outGlyphIds;
    }
    int offset = OpenTypeDataType.UshortToInt(tableData, OFFSET_LOOKUP_LIST);
    LookupList lookupList = new LookupList();
    lookupList.setTableData(tableData, offset);
    // The lookup is fetched directly by its index in the LookupList, not through a feature.
    Lookup lookup = lookupList.getLookup(lookupIndex);

    int lookuType = 0;
    if (lookup != null) {
      // The type comes from the Lookup table itself, so the same nested index can do a single,
      // multiple or ligature substitution.
      lookuType = lookup.getLookupType();
      ArrayList subTableList = lookup.getSubTableOffsetList();
      Long subTableOffset = null;;
      GSUBSingleSubstitution singleSub = null;
      GSUBMultipleSubstitution multiSub = null;
      GSUBLigatureSubstitution ligatrueSub = null;
      for (int ii=0; ii< subTableList.size(); ii++) {
        subTableOffset = (Long)subTableList.get(ii);
        switch(lookuType) {
          case GSUB_LOOKUP_TYPE_SINGLE:
            singleSub = new GSUBSingleSubstitution();
            singleSub.setTableData(tableData, subTableOffset);
            int result = singleSub.getSubstituteGlyphId(inGlyphIds[index]);
            // A single substitution is written into the array in place and ends the search. A
            // result of 0, or the unchanged glyph, counts as no match and the next subtable is
            // tried.
            if (result > 0 && result != inGlyphIds[index] && index < outGlyphIds.length) {
              outGlyphIds[index] = result;
              return outGlyphIds;
            }
            break;
          case GSUB_LOOKUP_TYPE_MULTI:
            multiSub = new GSUBMultipleSubstitution();
            multiSub.setTableData(tableData, subTableOffset);
            int[] resultMulti = multiSub.getSubstituteGlyphIds(inGlyphIds[index]);
            if (resultMulti != null) {
              // A sequence longer than one glyph widens the array. For input {a, b, c}, index 1
              // and result {x, y}, the new array of length 4 is {a, x, y, c}.
              if (resultMulti.length != 1) {
                outGlyphIds = new int[inGlyphIds.length+(resultMulti.length-1)];
                for (int jj=0; jj<index; jj++) {//Enter up to the index-1 position
                  outGlyphIds[jj] = inGlyphIds[jj];
                }
                for (int jj=0; jj<resultMulti.length; jj++) {//Enter SubstituteGlyph
                  outGlyphIds[index+jj] = resultMulti[jj];
                }
                for (int jj=index+1; jj<inGlyphIds.length; jj++) {//Enter from next index to the end
                  outGlyphIds[jj+(resultMulti.length-1)] = inGlyphIds[jj];
                }
              } else if (index < outGlyphIds.length) {
                // A one-glyph sequence replaces the glyph in place without reallocating.
                outGlyphIds[index] = resultMulti[0];
              }
            }
            break;
          case GSUB_LOOKUP_TYPE_LIGATURE:
            ligatrueSub = new GSUBLigatureSubstitution();
            ligatrueSub.setTableData(tableData, subTableOffset);
            GSUBLigatureResult ligatureResult
                = ligatrueSub.getSubstituteGlyphId(inGlyphIds, index);
            // The component count must cover at least the glyph at index and fit in the glyphs
            // left from it, which keeps the copy loops below inside both arrays.
            if (ligatureResult != null
                && ligatureResult.getComponentCount() >= 1
                && ligatureResult.getComponentCount() <= inGlyphIds.length - index) {
              if (ligatureResult.getComponentCount() != 1) {
                // A ligature of n components shrinks the array by n - 1. For {a, f, i, b}, index 1
                // and a 2-component ligature L, the result is {a, L, b}.
                outGlyphIds = new int[inGlyphIds.length-(ligatureResult.getComponentCount()-1)];
                for (int jj=0; jj<index; jj++) {//Enter up to the index-1 position
                  outGlyphIds[jj] = inGlyphIds[jj];
                }
                outGlyphIds[index] = ligatureResult.getLigatureGlyphId();
                for (int jj=index+ligatureResult.getComponentCount(); jj<inGlyphIds.length; jj++) {//Enter from next index to the end
                  outGlyphIds[jj-(ligatureResult.getComponentCount()-1)] = inGlyphIds[jj];
                }
              } else if (index < outGlyphIds.length) {
                outGlyphIds[index] = ligatureResult.getLigatureGlyphId();
              }
            }
            break;
          // Alternate, context, extension and reverse chaining lookups are not applied here; their
          // glyphs pass through unchanged.
          default:
            break;
        }
      }
    }
    return outGlyphIds;
  }

}
