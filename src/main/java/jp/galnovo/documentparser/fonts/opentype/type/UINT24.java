/*
 * Unsigned 24-bit big-endian value, read from three bytes at construction and kept as a long so
 * that values up to 0xFFFFFFFF-free 3-byte range stay positive. getBytes rebuilds the three raw
 * bytes lazily and caches them.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

public class UINT24 extends BaseType
{
    private long fValue;

    public UINT24(byte[] bytes,int offset)
    {
        super();
        fValue = getBE3Unsigned(bytes,offset);
    }
    public UINT24(byte[] bytes)
    {
        this(bytes,0);
	}
	public long get()
    {
        return fValue;
	}
	public static int length()
    {
        return 3;
    }
	public boolean isSigned()
    {
        return false;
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
