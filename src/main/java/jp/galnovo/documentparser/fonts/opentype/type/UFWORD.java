/*
 * Reads an unsigned 16-bit value exactly as USHORT does, and adds no behaviour of its own.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

/**
 * OpenType UFWORD：FUnit単位の符号なし16bit整数 (USHORT と同じ表現)
 */
public class UFWORD extends USHORT
{
    public UFWORD(byte[] bytes,int offset)
    {
        super(bytes,offset);
    }
}
