/*
 * Keeps the eight raw bytes of a timestamp through the BaseType constructor, without converting
 * them to seconds.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType LONGDATETIME：1904/01/01 00:00 UTCからの秒数（符号付き64bit）
 */
public class LONGDATETIME extends BaseType
{
    public LONGDATETIME(byte[] bytes,int offset)
    {
        super(bytes,offset,length());
    }
	public static int length()
    {
        return 8;
    }
}
