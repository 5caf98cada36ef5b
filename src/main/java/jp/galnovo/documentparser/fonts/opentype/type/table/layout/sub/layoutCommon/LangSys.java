/*
 * Reads a language-system table and lists the feature indexes it enables. Script places an
 * instance with setTableData and calls getFeatureIndexList. The result is passed to the index-list
 * overload of FeatureList.getLookupIndexList.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    LangSys
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";
    /**
     * Layout: lookup order at 0 and required-feature index at 2, neither read here, then the
     * feature count at 4 and two-byte feature indexes from 6.
     */
    protected static final long
                OFFSET_LOOKUP_ORDER     = 0,
                OFFSET_REQ_FEATURE_INDEX= 2,
                OFFSET_FEATURE_COUNT    = 4,
                OFFSET_FEATURE_INDEX    = 6;

    public ArrayList getFeatureIndexList ()
    {
        ArrayList   ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return null;
        }

		// A zero count gives an empty list, not null; null only means no data was set.
		ret = new ArrayList ();

        //------------------------------------------------------------
        //  {Feature情報収集}
        //------------------------------------------------------------
        {
            int
                        feature_count;
            int
                        offset_index;
            long
                        feature_index_offset = 0;

            feature_count       = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_FEATURE_COUNT);
            offset_index        = 0;

            feature_index_offset    = this.offset + OFFSET_FEATURE_INDEX;


            // Feature index i is read at table start + 6 + 2i and stored as an Integer in table
            // order.
            for (
                    offset_index = 0;
                    offset_index < feature_count;
                    offset_index++
            )
            {
                int     feature_index;

                feature_index   = LayoutCommonTableDataType.Uint16ToInt (this.tableData, feature_index_offset);
                ret.add (new Integer (feature_index));

                feature_index_offset += 2;
            }
        }

        return ret;
    }
}
