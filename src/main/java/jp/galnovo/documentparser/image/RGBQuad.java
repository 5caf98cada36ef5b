package jp.galnovo.documentparser.image;

import java.awt.Color;

/**
 * BMP カラーテーブルの 1 エントリ (RGBQUAD). 成分は 0..255 です.
 */
public class RGBQuad extends Color
{
    private static final long serialVersionUID = 1L;

    public RGBQuad(int blue, int green, int red)
    {
        super(red, green, blue);
    }
}
