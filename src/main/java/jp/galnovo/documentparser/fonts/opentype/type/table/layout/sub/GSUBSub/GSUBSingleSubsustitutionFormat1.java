/*
 * Reads a single-substitution subtable whose format field is 1, where every covered glyph maps to
 * itself plus one signed delta. EqualsFormat is a static check on the format word that a caller
 * can run before building an instance. setGSUBData must then be given the same array and offset,
 * because getSubstituteGlyphId reads the coverage offset and the delta relative to that start.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class    GSUBSingleSubsustitutionFormat1
        extends GSUBSingleSubsustitutionFormat
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    /**
     * Byte positions within the subtable: the format word at 0, the coverage offset at 2 and the
     * delta at 4.
     */
    protected static final long
                OFFSET_SUBST_FORMAT             = 0;

    protected static final long
                OFFSET_FORMAT1_COVERAGE_OFFSET  = 2,
                OFFSET_FORMAT1_DELTA_GLYPH_ID   = 4;

    public static final int
                FORMAT_ID = 1;

    public static boolean EqualsFormat (
        byte[] data,
        long   offset
    )
    {
        boolean ret = false;

        if (data == null) return false;
        // Only the format word is compared; no other field of the subtable is checked.
        if (LayoutCommonTableDataType.Uint16ToInt (data, offset + OFFSET_SUBST_FORMAT) == FORMAT_ID)
        {
            ret = true;
        }

        return ret;
    }

    public int getSubstituteGlyphId (
        int target_glyph_id
    )
    {
        int     ret;

        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        ret = target_glyph_id;

        // Without data, and also for a glyph the coverage table does not list, the input glyph id
        // comes back unchanged. A caller therefore cannot tell "no substitution" from "nothing
        // loaded".
        if (this.gsubData == null)
        {
            return ret;
        }

        //------------------------------------------------------------
        //  {Coverage処理}
        //------------------------------------------------------------
        {
            final int   no_match = -1;

            int
                        coverage_offset;
            Coverage    coverage;

            int         coverage_index;

            // The coverage offset is relative to the subtable start, so it is added to this.offset
            // rather than used as a position in the array.
            coverage_offset = LayoutCommonTableDataType.OffsetToInt (this.gsubData, this.offset + OFFSET_FORMAT1_COVERAGE_OFFSET);
            coverage        = new Coverage ();

            coverage.setTableData (this.gsubData, this.offset + coverage_offset);

            coverage_index = coverage.getCoverageIndex (target_glyph_id);
            if (coverage_index >= 0)
            {
                int     delta_glyph_id;

                // The delta is read as signed, so it can lower the id: glyph 40 with delta -3
                // becomes 37. The sum is plain int addition, with no reduction to a 16-bit range.
                delta_glyph_id  = LayoutCommonTableDataType.Int16ToInt (this.gsubData, this.offset + OFFSET_FORMAT1_DELTA_GLYPH_ID);

                ret = target_glyph_id + delta_glyph_id;
            }
        }

        return ret;
    }
}
