/*
 * Reads an unsigned big-endian 32-bit value into a long, because values from 2^31 to 2^32-1 do not
 * fit an int. getBytes re-encodes it lazily and caches the result.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType ULONG (uint32)：符号なし32bit整数（ビッグエンディアン）
 */
public class ULONG extends BaseType
{
    private long fValue;

    public ULONG(byte[] bytes,int offset)
    {
        super();
        fValue = getBE4Unsigned(bytes,offset);
    }
	public long get()
    {
        return fValue;
	}
	public static int length()
    {
        return 4;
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
