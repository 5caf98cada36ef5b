/*
 * Gathers lookup indexes for one feature tag from a feature list: a count followed by six-byte
 * records, each a tag and an offset to a feature table. One overload scans only the records named
 * by a list of feature indexes, as produced by LangSys through Script and ScriptList; the other
 * scans every record. Both reuse one FeatureRecord and one Feature object, re-pointed with
 * setTableData for each record. Each matching feature's lookup indexes are appended in order, so
 * an index shared by two matching features appears twice.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    FeatureList
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    /**
     * The feature count is at offset 0; the records start at 2.
     */
    protected static final long
                OFFSET_FEATURE_COUNT    = 0,
                OFFSET_FEATURE_RECORD   = 2;


    /**
     * Returns null, not an empty list, in three cases: no data is set, the index list is null, or
     * no matching feature had any lookups.
     */
    public ArrayList getLookupIndexList (
        ArrayList   feature_indexes,
        String      feature_tag
    )
    {
        ArrayList   ret;

        //------------------------------------------------------------
        //  {{初期化}
        //------------------------------------------------------------
        ret = null;

        if (this.tableData == null)
        {
            return ret;
        }

        if (feature_indexes == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {{チェック}
        //------------------------------------------------------------
        {
            long
                        check_offset;

            int
                        feature_count;
            int
                        offset_index;
            long
                        feature_offset;

            ArrayList   check_lookup_list   = null;

            FeatureRecord
                        feature_record;
            Feature     feature;

            feature_count   = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_FEATURE_COUNT);
            feature_record  = new FeatureRecord ();
            feature         = new Feature ();

            check_offset    = 0;
            feature_offset  = 0;

            for (
                    offset_index = 0;
                    offset_index < feature_indexes.size ();
                    offset_index++
            )
            {
                Integer target_index;

                target_index = (Integer) feature_indexes.get (offset_index);
                // An index at or beyond the stored count is skipped without notice instead of
                // reading past the record array.
                if (target_index.intValue () < feature_count)
                {
                    // Records are GetDataLength() = 6 bytes each, so feature index 2 reads its
                    // record at list start + 2 + 12, that is +14.
                    check_offset = this.offset + OFFSET_FEATURE_RECORD + FeatureRecord.GetDataLength () * target_index.intValue ();

                    feature_record.setTableData (this.tableData, check_offset);
                    // equalsTag ignores case, so a tag given in either case matches.
                    if (feature_record.equalsTag (feature_tag) == true)
                    {
                        // The record's offset is relative to the feature list start, not to the
                        // record, so this.offset is added.
                        feature_offset  = this.offset + feature_record.getOffset ();

                        feature.setTableData (this.tableData, feature_offset);

                        check_lookup_list   = feature.getLookupIndexList ();
                        if ((check_lookup_list != null) && (check_lookup_list.size () > 0))
                        {
                            int ref_lookup_index;

                            // ret is created only on the first match that has lookups. That is why
                            // callers get null rather than an empty list when nothing applies.
                            if (ret == null)
                            {
                                ret = new ArrayList ();
                            }

                            for (
                                    ref_lookup_index = 0;
                                    ref_lookup_index < check_lookup_list.size ();
                                    ref_lookup_index++
                            )
                            {
                                ret.add (check_lookup_list.get (ref_lookup_index));
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Walks every feature record in table order instead of a caller-chosen subset. Null and match
     * handling are the same as in the overload above.
     */
    public ArrayList getLookupIndexList (
        String              feature_tag
    )
    {
        ArrayList   ret;

        //------------------------------------------------------------
        //  {{初期化}
        //------------------------------------------------------------
        ret = null;

        if (this.tableData == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {{チェック}
        //------------------------------------------------------------
        {
            long
                        check_offset;

            int
                        feature_count;
            int
                        offset_index;
            long
                        feature_offset;

            ArrayList   check_lookup_list   = null;

            FeatureRecord
                        feature_record;
            Feature     feature;

            feature_count   = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_FEATURE_COUNT);
            feature_record  = new FeatureRecord ();
            feature         = new Feature ();

            check_offset    = 0;
            feature_offset  = 0;

            // check_offset moves by the record length after each pass, so record i is read at list
            // start + 2 + 6i.
            for (
                    offset_index    = 0,
                    check_offset    = this.offset + OFFSET_FEATURE_RECORD;
                    offset_index < feature_count; 
                    offset_index++,
                    check_offset += feature_record.getDataLength ()
            )
            {
                feature_record.setTableData (this.tableData, check_offset);
                if (feature_record.equalsTag (feature_tag) == true)
                {
                    feature_offset = this.offset + feature_record.getOffset ();
                    feature.setTableData (this.tableData, feature_offset);

                    check_lookup_list   = feature.getLookupIndexList ();
                    if ((check_lookup_list != null) && (check_lookup_list.size () > 0))
                    {
                        int ref_lookup_index;

                        if (ret == null)
                        {
                            ret = new ArrayList ();
                        }

                        for (
                                ref_lookup_index = 0;
                                ref_lookup_index < check_lookup_list.size ();
                                ref_lookup_index++
                        )
                        {
                            ret.add (check_lookup_list.get (ref_lookup_index));
                        }
                    }
                }
            }
        }

        return ret;
    }
}
