/*
 * Reads a single-substitution subtable whose format field is 2, which maps each covered glyph to a
 * glyph stored in an explicit array. The coverage index of the input glyph is also the index into
 * that array, so the order of glyphs in the coverage table decides the mapping. As in format 1,
 * EqualsFormat tests the format word, and setGSUBData must be called before getSubstituteGlyphId.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class    GSUBSingleSubsustitutionFormat2
        extends GSUBSingleSubsustitutionFormat
{
    public static final String
                cvsid = "$Revision: 1.1 $";

    protected static final long
                OFFSET_SUBST_FORMAT             = 0;

    /**
     * After the format word come the coverage offset at 2 and the glyph count at 4, then two-byte
     * substitute glyph ids from 6.
     */
    protected static final long
                OFFSET_FORMAT2_COVERAGE_OFFSET  = 2,
                OFFSET_FORMAT2_GLYPH_COUNT      = 4,
                OFFSET_FORMAT2_SUBSTITUTE       = 6;

    public static final int
                FORMAT_ID = 2;

    public static boolean EqualsFormat (
        byte[] data,
        long   offset
    )
    {
        boolean ret = false;

        if (data == null) return false;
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

            coverage_offset = LayoutCommonTableDataType.OffsetToInt (this.gsubData, this.offset + OFFSET_FORMAT2_COVERAGE_OFFSET);
            coverage        = new Coverage ();

            coverage.setTableData (this.gsubData, this.offset + coverage_offset);

            coverage_index = coverage.getCoverageIndex (target_glyph_id);
            {
                int     glyph_count;

                glyph_count = LayoutCommonTableDataType.Uint16ToInt (this.gsubData, this.offset + OFFSET_FORMAT2_GLYPH_COUNT);
                // The index is used only when it is non-negative and below the stored count. A
                // coverage table that lists more glyphs than the array holds leaves the extra
                // glyphs unchanged instead of reading past the array.
                if ((coverage_index >= 0) && (coverage_index < glyph_count))
                {
                    long
                            subst_offset;

                    // Each substitute is two bytes, so coverage index 3 reads at subtable start +
                    // 6 + 6, that is +12.
                    subst_offset    = this.offset + OFFSET_FORMAT2_SUBSTITUTE + coverage_index * 2;
                    ret             = LayoutCommonTableDataType.GlyphIdToInt (this.gsubData, subst_offset);
                }
            }
        }

        return ret;
    }
}
