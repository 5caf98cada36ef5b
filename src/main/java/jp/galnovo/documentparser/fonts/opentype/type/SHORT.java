/*
 * Signed 16-bit big-endian value, decoded once when constructed and kept as an int. Raw bytes are
 * not copied; getBytes builds them from the value on first use and caches them in fRaw.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

public class SHORT extends BaseType
{
    private int fValue;

    public SHORT(byte[] bytes,int offset)
    {
        super();
        // fRaw stays null here; getBytes rebuilds it.
        fValue = getBE2Signed(bytes,offset);
    }
    public SHORT(byte[] bytes)
    {
        this(bytes,0);
	}
	public int get()
    {
        return fValue;
	}
	public static int length()
    {
        return 2;
    }
	public boolean isSigned()
    {
        return true;
	}
	public byte[] getBytes()
    {
        if(fRaw==null)
        {
			fRaw = getBEBytes(fValue,2);
        }
        return fRaw;
    }
}
