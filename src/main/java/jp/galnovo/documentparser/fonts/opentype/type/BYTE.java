/*
 * Reads one byte at an offset as an unsigned value from 0 to 255. getBytes rebuilds its one-byte
 * form on first call and caches it in the inherited fRaw.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType BYTE (uint8)：符号なし8bit整数
 */
public class BYTE extends BaseType
{
    private int fValue;

    public BYTE(byte[] bytes,int offset)
    {
        super();
        // Masking with 0xFF undoes sign extension, so byte 0x80 yields 128, not -128.
        fValue = bytes[offset]&0xFF;
    }
	public int get()
    {
        return fValue;
	}
	public static int length()
    {
        return 1;
    }
	public byte[] getBytes()
    {
        if(fRaw==null)
        {
			fRaw = getBEBytes(fValue,length());
        }
        return fRaw;
    }
}
