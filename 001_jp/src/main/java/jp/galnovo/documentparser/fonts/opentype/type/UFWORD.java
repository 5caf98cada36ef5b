package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType UFWORD：FUnit単位の符号なし16bit整数
 */
public class UFWORD extends BaseType
{
    private int fValue;

    public UFWORD(byte[] bytes,int offset)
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
