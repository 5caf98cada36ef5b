/*
 * Holds the byte array and subtable start offset that the single-substitution readers read from.
 * Its own getSubstituteGlyphId returns -1; the format 1 and format 2 subclasses replace it.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class    GSUBSingleSubsustitutionFormat
{
    public static final String
                cvsid = "$Revision: 1.1 $";
    protected byte[]
                gsubData = null;
    protected long
                offset = 0;

    public void setGSUBData (
        byte[] data,
        long   offset
    )
    {
        this.gsubData = data;
        this.offset   = offset;
    }

    public int getSubstituteGlyphId (
        int target_glyph_id
    )
    {
        return -1;
    }
}
