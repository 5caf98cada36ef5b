package jp.galnovo.documentparser.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * BMP画像. ヘッダとカラーテーブルを解析し, PDF に埋め込む画素列を作ります.<br>
 * 1 ビット画像は格納されたビットをそのまま使い, それ以外 (全ビット数, RLE, BITFIELDS, V4/V5 ヘッダ) は
 * javax.imageio の BMP リーダで復号します.
 */
public class BitmapImage extends AbstractImage
{
    /** BITMAPFILEHEADER の大きさ */
    private static final int FILE_HEADER_SIZE = 14;

    private final int width;
    private final int height;
    private final int bitCount;
    private final int compression;
    private final int offBits;
    /** 高さが負 (上の行から格納) のとき true */
    private final boolean topDown;
    private final RGBQuad[] rgbQuad;

    public BitmapImage(byte[] imageBytes) throws IOException
    {
        super(imageBytes);

        if (!isBitmap(image) || image.length < FILE_HEADER_SIZE + 12)
            throw new UnsupportedImageFormatException();

        offBits = readInt(10);
        final int infoSize = readInt(14);
        final int signedHeight;
        final int colorsUsed;
        final int entrySize;

        if (infoSize == 12)
        {
            // BITMAPCOREHEADER: 幅と高さは 16 ビット, カラーテーブルは 3 バイト (RGBTRIPLE)
            width = readShort(18);
            signedHeight = readShort(20);
            bitCount = readShort(24);
            compression = 0;
            colorsUsed = 0;
            entrySize = 3;
        }
        else
        {
            if (infoSize < 40 || image.length < FILE_HEADER_SIZE + 40)
                throw new UnsupportedImageFormatException();

            width = readInt(18);
            signedHeight = readInt(22);
            bitCount = readShort(28);
            compression = readInt(30);
            colorsUsed = readInt(46);
            entrySize = 4;
        }
        topDown = signedHeight < 0;
        height = Math.abs(signedHeight);

        // カラーテーブルは情報ヘッダの直後から画素データの前まで
        final int tableOffset = FILE_HEADER_SIZE + infoSize;
        int count = bitCount > 8 ? 0 : colorsUsed != 0 ? colorsUsed : 1 << bitCount;
        count = Math.max(0, Math.min(count,
            (Math.min(offBits, image.length) - tableOffset) / entrySize));
        rgbQuad = new RGBQuad[count];

        for (int i = 0; i < count; i++)
        {
            final int p = tableOffset + i * entrySize;
            rgbQuad[i] = new RGBQuad(image[p] & 0xff, image[p + 1] & 0xff,
                image[p + 2] & 0xff);
        }
    }

    /** @return 先頭が "BM" のとき true */
    public static boolean isBitmap(byte[] bytes)
    {
        return bytes.length >= 2 && bytes[0] == 'B' && bytes[1] == 'M';
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    /** @return 1画素のビット数 (biBitCount) */
    public int getBitCount()
    {
        return bitCount;
    }

    /** @return カラーテーブル (格納順) */
    public RGBQuad[] getRGBQuad()
    {
        return rgbQuad;
    }

    /**
     * 画素を 1 画素 3 バイトの列にします. すべて false で PDF の /DeviceRGB 8 ビット画像の並びです.
     * @param bottomUp true: 下の行から並べる (BMP の順)
     * @param padded true: 各行を 4 バイト境界まで詰める
     * @param bgr true: B, G, R の順 (BMP の順)
     * @return 画素列
     * @throws IOException 復号できないとき
     */
    public byte[] get24bitImageBits(boolean bottomUp, boolean padded, boolean bgr)
        throws IOException
    {
        // ImageIO.read は渡したストリームを閉じます
        final BufferedImage decoded = ImageIO.read(
            new MemoryCacheImageInputStream(new ByteArrayInputStream(image)));

        if (decoded == null)
            throw new UnsupportedImageFormatException();

        final int w = decoded.getWidth();
        final int h = decoded.getHeight();
        final int[] argb = decoded.getRGB(0, 0, w, h, null, 0, w);
        final int rowBytes = padded ? (w * 3 + 3) / 4 * 4 : w * 3;
        final byte[] bits = new byte[rowBytes * h];

        for (int y = 0; y < h; y++)
        {
            int dst = rowBytes * (bottomUp ? h - 1 - y : y);

            for (int x = 0; x < w; x++)
            {
                final int p = argb[y * w + x];
                bits[dst++] = (byte) (bgr ? p : p >> 16);
                bits[dst++] = (byte) (p >> 8);
                bits[dst++] = (byte) (bgr ? p >> 16 : p);
            }
        }
        return bits;
    }

    /**
     * 1 ビット画像のビット列を返します (行ごとに MSB から). PDF の /ImageMask は 0 のビットを塗るため,
     * カラーテーブルの 0 番が白の画像ではビットを反転します.
     * @param bottomUp true: 下の行から並べる (BMP の順)
     * @param padded true: 各行を 4 バイト境界まで詰める
     * @param zeroIsInk true: 0 番の色が白以外 (0 のビットが描く色) なのでビットをそのまま使う
     * @return ビット列
     * @throws IOException 1 ビット非圧縮の画像でないとき
     */
    public byte[] get1bitImageBits(boolean bottomUp, boolean padded, boolean zeroIsInk)
        throws IOException
    {
        final int stored = (width + 31) / 32 * 4;

        if (bitCount != 1 || compression != 0
            || offBits < 0 || offBits + (long) stored * height > image.length)
            throw new UnsupportedImageFormatException();

        final int rowBytes = padded ? stored : (width + 7) / 8;
        final byte[] bits = new byte[rowBytes * height];

        for (int y = 0; y < height; y++)
        {
            // 格納行 y は高さが正なら下から y 行目
            final int src = offBits + stored * y;
            final int dst = rowBytes * (topDown != bottomUp ? y : height - 1 - y);

            for (int x = 0; x < rowBytes; x++)
                bits[dst + x] = zeroIsInk ? image[src + x] : (byte) ~image[src + x];
        }
        return bits;
    }

    private int readShort(int pos)
    {
        return (image[pos] & 0xff) | (image[pos + 1] & 0xff) << 8;
    }

    private int readInt(int pos)
    {
        return readShort(pos) | readShort(pos + 2) << 16;
    }
}
