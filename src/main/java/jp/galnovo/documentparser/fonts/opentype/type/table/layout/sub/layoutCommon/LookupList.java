/*
 * Turns lookup indexes into the array positions of their subtables, keeping only lookups of one
 * type. It comes after FeatureList in the chain from script to feature to lookup. The list holds a
 * count at offset 0 and, from offset 2, two-byte offsets to each lookup, each relative to the list
 * start. getLookupSubTableOffsetList re-points a single Lookup object for every index, while
 * getLookup hands out a new one for the caller to inspect.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    LookupList
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    protected static final long
                OFFSET_LOOKUP_COUNT = 0,
                OFFSET_LOOKUP_OFFSET= 2;


    /**
     * Returns null when the data or the index list is null. Otherwise it returns a list of Long
     * positions, possibly empty, in the order the indexes were given.
     */
    public ArrayList getLookupSubTableOffsetList (
        ArrayList   lookup_indexes,
        int         lookup_type
    )
    {
        ArrayList   ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return null;
        }

        if (lookup_indexes == null)
        {
            return null;
        }

        ret = new ArrayList ();

        //------------------------------------------------------------
        //  {Lookup情報収集}
        //------------------------------------------------------------
        {
            int
                        lookup_count;
            long
                        lookup_list_start;
            int
                        lookup_index;
            long
                        lookup_offset_start;
            long        lookup_offset;

            ArrayList   subtable_offset_list    = null;

            Lookup      lookup;

            int         dummy_data;
            Integer     last_lookup_index;

            lookup_count        = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_LOOKUP_COUNT);
            // Evaluates to this.offset + 2, the start of the lookup offset array.
            lookup_list_start   = this.offset + OFFSET_LOOKUP_COUNT + OFFSET_LOOKUP_OFFSET;
            lookup              = new Lookup ();

            lookup_offset       = 0;
            subtable_offset_list= null;

            dummy_data      = 0;

            last_lookup_index   = null;
            for (
                    lookup_index = 0;
                    lookup_index < lookup_indexes.size ();
                    lookup_index++
            )
            {
                Integer target_lookup_index;

                target_lookup_index = (Integer) lookup_indexes.get (lookup_index);
                // consecutive duplicate indexes are processed only once
                if (
                        (target_lookup_index.intValue () < lookup_count)
                    &&  ((last_lookup_index == null) || (last_lookup_index.intValue () != target_lookup_index.intValue ()))
                )
                {
                    int     ref_subtable_offset_index;
                    // last_lookup_index is updated before the type check, so an index whose lookup
                    // has the wrong type still counts as the previous index. Only an immediate
                    // repeat is skipped: [3, 4, 3] still yields lookup 3's subtables twice.
                    last_lookup_index   = target_lookup_index;

                    // Index 5 reads its offset at list start + 2 + 10, that is +12; the lookup
                    // itself lies at list start plus the value found there.
                    lookup_offset_start = lookup_list_start + target_lookup_index.intValue () * 2;

                    lookup_offset   = LayoutCommonTableDataType.OffsetToInt (this.tableData, lookup_offset_start);

                    lookup.setTableData (this.tableData, this.offset + lookup_offset);

                    // A lookup of another type is passed over; continue moves to the next index
                    // without touching ret.
                    if (lookup.isEqualsType (lookup_type) == false)
                    {
                        continue;
                    }

                    subtable_offset_list    = lookup.getSubTableOffsetList ();

                    if ((subtable_offset_list != null) && (subtable_offset_list.size () > 0))
                    {
                        int ref_data_index;

                        for (
                                ref_data_index = 0;
                                ref_data_index < subtable_offset_list.size ();
                                ref_data_index++
                        )
                        {
                            ret.add (subtable_offset_list.get (ref_data_index));
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns null only when no data is set. For an index at or beyond the count, the returned
     * Lookup has no data, so its methods give their empty defaults: false, null and 0.
     */
    public Lookup getLookup (
        int lookup_index
    )
    {
        Lookup      ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return null;
        }

        //------------------------------------------------------------
        //  {Lookup情報収集}
        //------------------------------------------------------------
        {
            int
                        lookup_count;
            long
                        lookup_list_start;
            long
                        lookup_offset_start;
            long        lookup_offset;

            Lookup      lookup;


            lookup_count        = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_LOOKUP_COUNT);
            lookup_list_start   = this.offset + OFFSET_LOOKUP_COUNT + OFFSET_LOOKUP_OFFSET;

            lookup              = new Lookup ();
            ret                 = lookup;

            lookup_offset       = 0;

            if (lookup_index < lookup_count)
            {
                lookup_offset_start = lookup_list_start + lookup_index * 2;

                lookup_offset   = LayoutCommonTableDataType.OffsetToInt (this.tableData, lookup_offset_start);

                lookup.setTableData (this.tableData, this.offset + lookup_offset);
            }
        }

        return ret;
    }
}
