package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType FWORD：FUnit単位の符号付き16bit整数
 */
public class FWORD extends BaseType
{
    private int fValue;

    public FWORD(byte[] bytes,int offset)
    {
        super();
        fValue = getBE2Signed(bytes,offset);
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
