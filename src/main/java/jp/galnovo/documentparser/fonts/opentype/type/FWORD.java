/*
 * Reads a signed 16-bit value exactly as SHORT does, and adds no behaviour of its own.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

/**
 * OpenType FWORD：FUnit単位の符号付き16bit整数 (SHORT と同じ表現)
 */
public class FWORD extends SHORT
{
    public FWORD(byte[] bytes,int offset)
    {
        super(bytes,offset);
    }
}
