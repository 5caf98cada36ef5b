/*
 * Resolves a glyph's class from a class definition table by choosing a format-specific reader from
 * the format word at the table start. getClassType hands off to whichever of
 * ClassDefinitionFormat1 or ClassDefinitionFormat2 matches. setTableData must be called first. A
 * new format reader is built on every call rather than kept.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub.ClassDefinitionFormat;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub.ClassDefinitionFormat1;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.classDefSub.ClassDefinitionFormat2;

public class    ClassDefinition
        extends LayoutCommonBase
{
    public int getClassType (
        int target_glyph_id
    )
    {
        int     ret;

        // -1 comes back both when no table data is set and when the format word matches neither
        // known format.
        ret = -1;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {処理実行}
        //------------------------------------------------------------
        {
            ClassDefinitionFormat   class_def;

            class_def = this.getClassDefinitionFormat ();
            if (class_def != null)
            {
                ret = class_def.getClassType (target_glyph_id);
            }
        }

        return ret;
    }

    /**
     * Format 1 is tried before format 2, and the first whose EqualsFormat accepts the table wins;
     * null means neither matched. The new reader is pointed at the same array and offset as this
     * object, so it reads the table where it lies.
     */
    protected ClassDefinitionFormat getClassDefinitionFormat ()
    {
        ClassDefinitionFormat   
                    ret;

        ret = null;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {チェック}
        //------------------------------------------------------------
        if (ClassDefinitionFormat1.EqualsFormat (this.tableData, this.offset) == true)
        {
            ClassDefinitionFormat1
                    format1;

            format1 = new ClassDefinitionFormat1 ();

            format1.setTableData (this.tableData, this.offset);

            ret = format1;
        }
        else
        if (ClassDefinitionFormat2.EqualsFormat (this.tableData, this.offset) == true)
        {
            ClassDefinitionFormat2
                    format2;

            format2 = new ClassDefinitionFormat2 ();

            format2.setTableData (this.tableData, this.offset);

            ret = format2;
        }

        return ret;
    }
}
