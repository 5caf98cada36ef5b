/*
 * Starting point of the chain from script to feature: finds the script record with a given tag and
 * returns the feature indexes of the chosen language system in that script. A script count at
 * offset 0 is followed by six-byte records from offset 2. The first record whose tag matches,
 * ignoring case, is resolved relative to the list start and handed to Script, and the loop stops
 * there.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    ScriptList
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    protected static final long
                OFFSET_SCRIPT_COUNT     = 0,
                OFFSET_SCRIPT_RECORD    = 2;

    /**
     * Returns null when no data is set or no script tag matches; a null script_tag never matches.
     * A null or empty lang_sys_tag is passed on to Script, which then uses the default language
     * system.
     */
    public ArrayList getFeatureIndexList (
        String  script_tag,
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
            ScriptRecord    script_record;
            Script          script;

            script_record   = null;
            script          = new Script ();

            {
                int         script_count;

                int
                            script_index;
                long
                            script_offset;

                script_count    = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_SCRIPT_COUNT);

                script_record   = new ScriptRecord ();

                // With the list at 100, record 2 is read at 100 + 2 + 12, that is 114.
                for (
                        script_index    = 0,
                        script_offset   = this.offset + OFFSET_SCRIPT_RECORD;
                        script_index    < script_count;
                        script_offset  += script_record.getDataLength (),
                        script_index++
                )
                {
                    script_record.setTableData (this.tableData, script_offset);
                    if (script_record.equalsTag (script_tag) == true)
                    {
                        script.setTableData (this.tableData, this.offset + script_record.getOffset ());

                        ret = script.getFeatureIndexList (lang_sys_tag);

                        break;
                    }
                }
            }
        }

        return ret;
    }
}
