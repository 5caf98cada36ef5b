/*
 * Finds a glyph's index in a coverage table; both single-substitution readers use it to decide
 * whether a glyph is affected at all. Like ClassDefinition, it reads the format word at the table
 * start, builds a CoverageFormat1 or CoverageFormat2 reader over the same bytes and hands the
 * lookup to it. setTableData must be called beforehand.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.CoverageSub.CoverageFormat;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.CoverageSub.CoverageFormat1;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.CoverageSub.CoverageFormat2;

public class    Coverage
        extends LayoutCommonBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";


    public int  getCoverageIndex (
        int target_glyph_id
    )
    {
        int     ret;

        // -1 means the glyph is not covered. It is also returned when no data is set or the format
        // is unknown. Both substitution formats treat any negative index as "leave the glyph
        // unchanged".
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
            CoverageFormat  coverage;

            coverage = this.getCoverageFormat ();
            if (coverage != null) 
            {
                ret = coverage.getCoverageIndex (target_glyph_id);
            }
        }

        return ret;
    }

    /**
     * Format 1 is checked before format 2. A fresh reader is made on each call, so every lookup
     * repeats the format test.
     */
    protected CoverageFormat getCoverageFormat ()
    {
        CoverageFormat  
                    ret;

        ret = null;
        //------------------------------------------------------------
        //  {初期化}
        //------------------------------------------------------------
        if (this.tableData == null)
        {
            return null;
        }

        //------------------------------------------------------------
        //  {フォーマット取得}
        //------------------------------------------------------------
        if (CoverageFormat1.EqualsFormat (this.tableData, this.offset) == true)
        {
            CoverageFormat1
                    cov_format1;

            cov_format1 = new CoverageFormat1 ();

            cov_format1.setTableData (this.tableData, this.offset);
            ret = cov_format1;
        }
        else
        if (CoverageFormat2.EqualsFormat (this.tableData, this.offset) == true)
        {
            CoverageFormat2
                    cov_format2;

            cov_format2 = new CoverageFormat2 ();

            cov_format2.setTableData (this.tableData, this.offset);
            ret = cov_format2;
        }

        return ret;
    }
}
