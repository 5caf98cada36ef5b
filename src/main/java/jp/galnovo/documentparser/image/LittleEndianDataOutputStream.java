/*
 * Filter stream that writes shorts and ints low byte first to the wrapped stream.
 */
package jp.galnovo.documentparser.image;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 数値をリトルエンディアンで書き出す出力ストリーム.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream
{
    public LittleEndianDataOutputStream(OutputStream out)
    {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        // Passes the whole range straight to the underlying stream instead of FilterOutputStream's
        // byte-at-a-time loop.
        out.write(b, off, len);
    }

    /** 下位 16 ビットを 2 バイトで書き出します. */
    public void writeShort(int v) throws IOException
    {
        // out.write keeps only the low 8 bits, so 0x1234 writes 0x34 and then 0x12.
        out.write(v);
        out.write(v >>> 8);
    }

    /** 4 バイトで書き出します. */
    public void writeInt(int v) throws IOException
    {
        writeShort(v);
        writeShort(v >>> 16);
    }
}
