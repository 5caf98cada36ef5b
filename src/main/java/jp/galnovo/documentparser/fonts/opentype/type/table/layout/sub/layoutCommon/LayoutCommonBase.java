/*
 * Keeps the byte array and start offset that the layout table readers here read against.
 * setTableData must come before any read, and calling it again re-points a reader, which the list
 * classes do in their loops.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

public class    LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";
    
    protected byte[]    tableData = null;
    protected long      offset    = 0;

    public void setTableData (
        byte[]  table_data,
        long    current_offset
    )
    {
        this.tableData  = table_data;
        this.offset     = current_offset;
    }
}
