/*
 * Checks the GIF87a/GIF89a signature and reads the logical screen size as little-endian 16-bit
 * values from header bytes 6 to 9.
 */
package jp.galnovo.documentparser.image;

import java.io.IOException;

/**
 * GIF画像. 大きさは論理スクリーンの幅と高さです (AWT の復号結果と同じ).
 */
public class GifImage extends AbstractImage
{
    public GifImage(byte[] imageBytes) throws IOException
    {
        super(imageBytes);

        // Requiring 10 bytes keeps the width and height reads at bytes 6 to 9 within the array.
        if (!isGif(image) || image.length < 10)
            throw new UnsupportedImageFormatException();
    }

    /** @return 先頭が GIF87a / GIF89a のとき true */
    public static boolean isGif(byte[] bytes)
    {
        return bytes.length >= 6 && bytes[0] == 'G' && bytes[1] == 'I'
            && bytes[2] == 'F' && bytes[3] == '8'
            && (bytes[4] == '7' || bytes[4] == '9') && bytes[5] == 'a';
    }

    @Override
    public int getWidth()
    {
        return (image[6] & 0xff) | (image[7] & 0xff) << 8;
    }

    @Override
    public int getHeight()
    {
        return (image[8] & 0xff) | (image[9] & 0xff) << 8;
    }
}
