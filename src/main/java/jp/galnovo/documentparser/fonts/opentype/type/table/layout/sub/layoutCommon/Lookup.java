/*
 * Reads a lookup table: its type word and the offsets of its subtables. LookupList places an
 * instance for each lookup, filters on isEqualsType and then calls getSubTableOffsetList. That
 * list's entries are already converted to positions in the byte array, so a subtable reader can be
 * pointed at them directly.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

public class    Lookup
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    /**
     * Layout: type at 0, flag at 2 (not read here), subtable count at 4 and two-byte subtable
     * offsets from 6.
     */
    protected static final long
                OFFSET_LOOKUP_TYPE          = 0,
                OFFSET_LOOKUP_FLAG          = 2,
                OFFSET_SUB_TABLE_COUNT      = 4,
                OFFSET_SUB_TABLE_OFFSET     = 6;


    /**
     * Returns false when no data is set; otherwise it compares the type word directly with the
     * argument.
     */
    public boolean isEqualsType (
        int type
    )
    {
        boolean ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return false;
        }

        ret = false;

        //------------------------------------------------------------
        //  {チェック}
        //------------------------------------------------------------
        if (LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_LOOKUP_TYPE) == type) ret = true;

        return ret;
    }

    public ArrayList getSubTableOffsetList ()
    {
        ArrayList   ret;
        int			subtable_count;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return null;
        }

		//------------------------------------------------------------
        //  {SubTable Count 取得}
        //------------------------------------------------------------
		{
			subtable_count	= LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_SUB_TABLE_COUNT);
			// A count of zero gives null rather than an empty list, so callers must check for
			// null.
			if (subtable_count <= 0)
			{
				return null;
			}

			ret	= new ArrayList ();

		}

        //------------------------------------------------------------
        //  {SubTable Offset取得}
        //------------------------------------------------------------
		{
			int			subtable_offset_index;

			int			subtable_offset;
			long		offset_data;

			for (
					subtable_offset_index	= 0,
					offset_data				= this.offset + OFFSET_SUB_TABLE_OFFSET;
					subtable_offset_index 	< subtable_count;
					subtable_offset_index++,
					offset_data			   += 2
			)
			{
				// Each offset is relative to the lookup table, so it is added to this.offset and
				// stored as a Long. With the lookup at 1000 and stored offsets 8 and 20, the list
				// holds 1008 and 1020.
				subtable_offset	= LayoutCommonTableDataType.OffsetToInt (this.tableData, offset_data);
				ret.add (new Long (this.offset + subtable_offset));
			}
		}


        return ret;
    }

    /**
     * 0 is returned when no data is set; otherwise the type word as read.
     */
    public int getLookupType ()
    {
        int     ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        ret = 0;

        if (this.tableData == null)
        {
            return ret;
        }

        ret = LayoutCommonTableDataType.Uint16ToInt (this.tableData, this.offset + OFFSET_LOOKUP_TYPE);

        return ret;
    }
}
