/*
 * Reads the six-byte tag-plus-offset records used by the script, language-system and feature
 * lists, which share this layout. Callers set the record position with setTableData and compare
 * its tag with equalsTag. They then resolve getOffset against the start of the list or table that
 * owns the record, since the value is not an array position on its own.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    LayoutCommonRecordBase
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    protected static final long
                OFFSET_LANG_SYS_TAG     = 0,
                OFFSET_LANG_SYS_OFFSET  = 4;

    /**
     * Fixed at 6: a four-byte tag at 0 and a two-byte offset at 4. The instance method
     * getDataLength lets loops step through records by calling it on an object.
     */
    public static int GetDataLength ()
    {
        int     ret;

        ret = 6;

        return ret;
    }

    public int getDataLength ()
    {
        return GetDataLength ();
    }

    /**
     * The comparison ignores case, so "LATN" matches a stored "latn". It returns false when no
     * data is set or when the tag reader yields null.
     */
    public boolean equalsTag (
        String tag
    )
    {
        boolean     ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return false;
        }

        ret = false;

        //------------------------------------------------------------
        //  {タグ比較}
        //------------------------------------------------------------
        {
            String      tag_data;

            tag_data    = LayoutCommonTableDataType.TagToAsciiString (this.tableData, this.offset + OFFSET_LANG_SYS_TAG);
            if ((tag_data != null) && (tag_data.equalsIgnoreCase (tag) == true)) ret = true;
        }

        return ret;
    }

    /**
     * Returns -1 when no data is set; otherwise it returns the raw stored offset, to which the
     * caller adds its own base.
     */
    public long getOffset ()
    {
        long    ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return -1;
        }

        //------------------------------------------------------------
        //  {Offset情報取得}
        //------------------------------------------------------------
        ret = LayoutCommonTableDataType.OffsetToInt (this.tableData, this.offset + OFFSET_LANG_SYS_OFFSET);

        return ret;
    }
}
