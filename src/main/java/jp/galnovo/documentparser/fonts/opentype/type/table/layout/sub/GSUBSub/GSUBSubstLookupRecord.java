/*
 * Reads one four-byte record that pairs a sequence index with a lookup-list index. setGSUBData
 * places the reader at the record's own start. Callers stepping through an array of such records
 * advance by GetRecordLength, which is fixed at 4.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    GSUBSubstLookupRecord
{
    protected static final long
                OFFSET_SEQUENCE_INDEX       = 0,
                OFFSET_LOOKUP_LIST_INDEX    = 2;

    public static int GetRecordLength ()
    {
        int     ret;

        ret = 4;

        return ret;
    }

    protected byte[]
                gsubData = null;
    protected long
                offset = 0;

    public void setGSUBData (
        byte[] data,
        long   current_offset
    )
    {
        this.gsubData   = data;
        this.offset     = current_offset;
    }

    /**
     * Returns -1 when no data is set. Otherwise it returns the field at offset 0, read through
     * OffsetToInt; getLookupIndex works the same way on the field at 2.
     */
    public int getSequenceIndex ()
    {
        int     ret;

        ret = -1;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.gsubData == null)
        {
            return ret;
        } 

        ret = LayoutCommonTableDataType.OffsetToInt (this.gsubData, this.offset + OFFSET_SEQUENCE_INDEX);

        return ret;
    }

    public int getLookupIndex ()
    {
        int     ret;

        ret = -1;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.gsubData == null)
        {
            return ret;
        } 

        ret = LayoutCommonTableDataType.OffsetToInt (this.gsubData, this.offset + OFFSET_LOOKUP_LIST_INDEX);

        return ret;
    }
}
