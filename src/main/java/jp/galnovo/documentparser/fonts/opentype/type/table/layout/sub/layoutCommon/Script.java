/*
 * Picks a language system inside a script table and returns its feature indexes. A null or empty
 * tag selects the default language system. Any other tag is searched for among the six-byte
 * LangSysRecords, and the first match, ignoring case, is used. ScriptList places an instance and
 * calls getFeatureIndexList; the result goes on to FeatureList.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    Script
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";
    /**
     * Layout: default LangSys offset at 0, record count at 2, records from 4.
     */
    protected static final long
                OFFSET_DEFAULT_LANG_SYS = 0,
                OFFSET_LANG_SYS_COUNT   = 2,
                OFFSET_LANG_SYS_OFFSET  = 4;

    public ArrayList getFeatureIndexList (
        String  lang_sys_tag
    )
    {
        ArrayList   ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        ret = null;
        if (this.tableData == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {処理実行}
        //------------------------------------------------------------
        {
            LangSys     lang_sys;

            int         lang_sys_count;
            long        lang_sys_offset;

            int         tag_index;
            long        tag_offset;

            LangSysRecord
                        lang_sys_record;

            lang_sys    = new LangSys ();

            // no tag given: use the default LangSys
            if (lang_sys_tag == null || lang_sys_tag.length () <= 0)
            {
                int     default_lang_sys_offset;

                default_lang_sys_offset = LayoutCommonTableDataType.OffsetToInt (this.tableData, this.offset + OFFSET_DEFAULT_LANG_SYS);
                // A zero offset is treated as "no default" and gives null, rather than reading the
                // script table itself as a LangSys.
                if (default_lang_sys_offset == 0)
                {
                    return ret;
                }
                lang_sys.setTableData (this.tableData, this.offset + default_lang_sys_offset);

                ret = lang_sys.getFeatureIndexList ();

                return ret;
            }

            lang_sys_count  = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_LANG_SYS_COUNT);

            lang_sys_record = new LangSysRecord ();

            // Record i sits at script start + 4 + 6i. A tag that matches no record leaves ret
            // null, as does a zero count.
            for (
                    tag_index    = 0,
                    tag_offset   = this.offset + OFFSET_LANG_SYS_OFFSET;
                    tag_index < lang_sys_count;
                    tag_offset += lang_sys_record.getDataLength (),
                    tag_index++
            )
            {
                lang_sys_record.setTableData (this.tableData, tag_offset);

                if (lang_sys_record.equalsTag (lang_sys_tag) == true)
                {
                    // Record offsets are relative to the script table, not to the record, so
                    // this.offset is added.
                    lang_sys_offset = lang_sys_record.getOffset ();
                    lang_sys.setTableData (this.tableData, this.offset + lang_sys_offset);

                    ret = lang_sys.getFeatureIndexList ();

                    break;
                }
            }
        }

        return ret;
    }
}
