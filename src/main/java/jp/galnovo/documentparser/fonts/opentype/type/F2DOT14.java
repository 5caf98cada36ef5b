/*
 * Keeps the two bytes at an offset through the BaseType constructor, without decoding them into a
 * number.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType F2DOT14：符号付き2.14固定小数点数（2バイト）
 */
public class F2DOT14 extends BaseType
{
    public F2DOT14(byte[] bytes,int offset)
    {
        super(bytes,offset,2);
    }
}
