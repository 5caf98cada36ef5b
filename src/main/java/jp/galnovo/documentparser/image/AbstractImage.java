package jp.galnovo.documentparser.image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 画像ファイルの共通基底クラス.
 * 符号化されたファイル全体を {@link #image} に保持します.
 */
public abstract class AbstractImage
{
    /** 符号化されたままのファイル全体 */
    protected byte[] image;

    protected AbstractImage(String fileName) throws IOException
    {
        image = Files.readAllBytes(Paths.get(fileName));
    }

    protected AbstractImage(byte[] bytes)
    {
        image = bytes;
    }

    /** @return 幅 [pixel] */
    public abstract int getWidth();

    /** @return 高さ [pixel] */
    public abstract int getHeight();

    /** @return 元のファイルのバイト列 */
    public byte[] toByteArray()
    {
        return image;
    }
}
