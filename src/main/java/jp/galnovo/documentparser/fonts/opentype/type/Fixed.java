/*
 * Reads a signed big-endian 32-bit word and exposes it as a 16.16 fixed-point double. getBytes
 * re-encodes the stored word lazily, and the static version helper hands its decoding to
 * OpenTypeDataType.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;

/**
 * OpenType Fixed：符号付き16.16固定小数点数
 */
public class Fixed extends BaseType
{
    private int fValue;

    public Fixed(byte[] bytes,int offset)
    {
        super();
        fValue = getBE4Signed(bytes,offset);
    }
	/** 数値としての値（例：0xFFF48000 → -11.5） */
	public double get()
    {
        // Dividing by 65536 moves the binary point 16 bits left: 0x00018000 is 98304, which gives
        // 1.5.
        return fValue / 65536.0;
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
	/** バージョン番号としての値（例：00 00 50 00 → 0.5、00 01 10 00 → 1.1） */
	public static double getFixed16Dot16VersionValue(byte[] bytes,int offset)
	{
		return OpenTypeDataType.FixedToDouble(bytes,offset);
	}
}
