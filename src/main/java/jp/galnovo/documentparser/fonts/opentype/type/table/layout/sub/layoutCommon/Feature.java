/*
 * Lists the lookup indexes that a feature table refers to. FeatureList points one instance at each
 * matching feature table in turn with setTableData and calls getLookupIndexList, gathering the
 * results.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    Feature
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    /**
     * Feature table layout: a params offset at 0 (not read here), the lookup count at 2 and
     * two-byte lookup indexes from 4.
     */
    protected static final long OFFSET_FEATURE_PARAMS = 0;
    protected static final long OFFSET_LOOKUP_COUNT   = 2;
    protected static final long OFFSET_LOOKUP_INDEX   = 4;

    public ArrayList getLookupIndexList ()
    {
        ArrayList   ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        ret = null;

        // null means no data was set. A table whose count is zero gives an empty list instead,
        // which FeatureList skips.
        if (this.tableData == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {Lookup情報収集}
        //------------------------------------------------------------
        ret = new ArrayList ();

        {
            int
                        lookup_count;
            int
                        offset_index;
            long
                        lookup_index_offset = 0;

            lookup_count    = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_LOOKUP_COUNT);
            offset_index    = 0;

            lookup_index_offset = this.offset + OFFSET_LOOKUP_INDEX;

            // Indexes are stored as Integer in table order; with a count of 3 they are read at +4,
            // +6 and +8 from the table start.
            for (
                    offset_index = 0;
                    offset_index < lookup_count;
                    offset_index++
            )
            {
                int     lookup_index;

                lookup_index    = LayoutCommonTableDataType.Uint16ToInt (this.tableData, lookup_index_offset);
                ret.add (new Integer (lookup_index));

                lookup_index_offset += 2;
            }
        }

        return ret;
    }
}
