/*
 * Accepts bytes with a PNG signature followed by an IHDR chunk header, then reads the width and
 * height as big-endian 32-bit values at bytes 16 and 20.
 */
package jp.galnovo.documentparser.image;

import java.io.IOException;

/**
 * PNG画像. 大きさは IHDR チャンクから読みます.
 */
public class PngImage extends AbstractImage
{
    public PngImage(byte[] imageBytes) throws IOException
    {
        super(imageBytes);

        // 署名の直後は IHDR チャンク (長さ 4, 型 4, 幅 4, 高さ 4)
        if (!isPng(image) || image.length < 24 || image[12] != 'I'
            || image[13] != 'H' || image[14] != 'D' || image[15] != 'R')
            throw new UnsupportedImageFormatException();
    }

    /** @return 先頭が PNG の 8 バイト署名のとき true */
    public static boolean isPng(byte[] bytes)
    {
        // The signature check is delegated to the PngImage in the xaml image package.
        return jp.galnovo.documentparser.xaml.image.PngImage.isPNG(bytes);
    }

    @Override
    public int getWidth()
    {
        return readInt(16);
    }

    @Override
    public int getHeight()
    {
        return readInt(20);
    }

    private int readInt(int pos)
    {
        // The result is an int, so a stored value above 0x7FFFFFFF comes out negative.
        return (image[pos] & 0xff) << 24 | (image[pos + 1] & 0xff) << 16
            | (image[pos + 2] & 0xff) << 8 | (image[pos + 3] & 0xff);
    }
}
