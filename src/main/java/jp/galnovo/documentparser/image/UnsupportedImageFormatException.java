/*
 * IOException subtype the image classes throw when bytes fail a format check. The optional message
 * carries a file name or URI.
 */
package jp.galnovo.documentparser.image;

import java.io.IOException;

/**
 * 対応しない画像形式を表す例外. メッセージはファイル名です.
 */
public class UnsupportedImageFormatException extends IOException
{
    private static final long serialVersionUID = 1L;

    public UnsupportedImageFormatException()
    {
        super();
    }

    public UnsupportedImageFormatException(String fileName)
    {
        super(fileName);
    }
}
