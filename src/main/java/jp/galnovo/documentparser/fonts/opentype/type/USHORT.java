/*
 * Reads an unsigned big-endian 16-bit value into an int in the range 0 to 65535. getBytes lazily
 * rebuilds its two bytes and caches them in the inherited fRaw.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType USHORT (uint16)：符号なし16bit整数（ビッグエンディアン）
 */
public class USHORT extends BaseType
{
    private int fValue;

    public USHORT(byte[] bytes,int offset)
    {
        super();
        fValue = getBE2Unsigned(bytes,offset);
    }
	public int get()
    {
        return fValue;
	}
	public static int length()
    {
        return 2;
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
