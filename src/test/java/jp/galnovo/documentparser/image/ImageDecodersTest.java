/*
 * Tests the image decoders on pictures written by ImageIO and on hand-built TIFF files. rgb fills
 * a 301 by 3 image with a position-based pattern, encode writes it in one format, and rgbRows
 * yields the top-down R, G, B bytes the decoders are compared with. The cases cover format
 * detection, PNG to BMP conversion, paletted and 1-bit BMPs in both palette and row orders, and
 * the TIFF directory chain in both byte orders.
 */
package jp.galnovo.documentparser.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageDecodersTest
{
    /** 幅 301 (1 バイトに収まらず, 行が 4 バイト境界で終わらない), 高さ 3 の画素 */
    private static final int W = 301, H = 3;

    private static byte[] encode(BufferedImage img, String format) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(img, format, out));
        return out.toByteArray();
    }

    private static BufferedImage rgb(int type)
    {
        BufferedImage img = new BufferedImage(W, H, type);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                img.setRGB(x, y, (x * 7 & 0xff) << 16 | (y * 90 & 0xff) << 8 | (x + y) & 0xff);
        return img;
    }

    @Test
    void identifiesEachFormatAndReadsItsSize() throws IOException
    {
        for (String format : new String[] {"bmp", "jpeg", "png", "gif"})
        {
            ImageManager m = new ImageManager(encode(rgb(BufferedImage.TYPE_3BYTE_BGR), format));
            assertEquals(format, m.isBITMAP() ? "bmp" : m.isJPEG() ? "jpeg" : m.isPNG() ? "png" : m.isGIF() ? "gif" : "");
            assertEquals(W, m.getImage().getWidth(), format);
            assertEquals(H, m.getImage().getHeight(), format);
        }
        // Bytes II, 42 and offset 8 form a TIFF header, which ImageManager is expected to reject.
        assertThrows(UnsupportedImageFormatException.class, () -> new ImageManager(new byte[] {'I', 'I', 42, 0, 8, 0, 0, 0}));
    }

    @Test
    void pngConvertedToBitmapGivesTopDownRgbRows() throws Exception
    {
        byte[] bmp = new ImageManager(encode(rgb(BufferedImage.TYPE_INT_RGB), "png")).convertToBITMAP();
        // A 54-byte header plus rows padded to four bytes: 301 * 3 = 903 rounds up to 904, times 3
        // rows, giving 2766.
        assertEquals(54 + (W * 3 + 3) / 4 * 4 * H, bmp.length);
        BitmapImage bitmap = (BitmapImage) new ImageManager(bmp).getImage();
        assertArrayEquals(rgbRows(rgb(BufferedImage.TYPE_INT_RGB)), bitmap.get24bitImageBits(false, false, false));
    }

    @Test
    void palettedBitmapDecodesToRgb() throws IOException
    {
        BufferedImage indexed = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED);
        // Drawing into the indexed image reduces its colours to the palette, so the expected rows
        // come from indexed, not from the source.
        indexed.getGraphics().drawImage(rgb(BufferedImage.TYPE_INT_RGB), 0, 0, null);
        assertArrayEquals(rgbRows(indexed), new BitmapImage(encode(indexed, "bmp")).get24bitImageBits(false, false, false));
    }

    @Test
    void oneBitMaskPaintsTheBlackPixelsWithEitherPaletteOrderAndRowOrder() throws IOException
    {
        for (int run = 0; run < 4; run++)
        {
            // Runs 0 to 3 put black or white as palette entry 0, each stored bottom-up and then
            // top-down.
            boolean blackFirst = run % 2 == 0, topDown = run >= 2;
            byte[] pal = blackFirst ? new byte[] {0, -1} : new byte[] {-1, 0};
            BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, pal, pal, pal));
            for (int y = 0; y < H; y++)
                for (int x = 0; x < W; x++)
                    img.setRGB(x, y, (x + 3 * y) % 5 == 0 ? 0 : 0xffffff);
            ImageWriter writer = ImageIO.getImageWritersByFormatName("bmp").next();
            BMPImageWriteParam param = (BMPImageWriteParam) writer.getDefaultWriteParam();
            param.setTopDown(topDown);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
            {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(img, null, null), param);
            }
            BitmapImage bmp = new BitmapImage(out.toByteArray());
            assertEquals(1, bmp.getBitCount());
            assertEquals(H, bmp.getHeight());
            RGBQuad q = bmp.getRGBQuad()[0];
            assertEquals(blackFirst ? 0 : 255, q.getRed());
            // PDFUtilPlugin.getImageXObject と同じ判定
            boolean flag = q.getBlue() != 255 || q.getGreen() != 255 || q.getRed() != 255;
            byte[] mask = bmp.get1bitImageBits(false, false, flag);
            // One bit per pixel with no four-byte padding: (301 + 7) / 8 = 38 bytes per row.
            int rowBytes = (W + 7) / 8;
            assertEquals(rowBytes * H, mask.length);
            for (int y = 0; y < H; y++)
                for (int x = 0; x < W; x++)
                {
                    // Bits run most significant first, and in every run a 0 bit is expected
                    // exactly at the black pixels.
                    boolean painted = (mask[y * rowBytes + x / 8] >> (7 - x % 8) & 1) == 0;
                    assertEquals((x + 3 * y) % 5 == 0, painted, "run=" + run + " x=" + x + " y=" + y);
                }
        }
    }

    @Test
    void tiffWalksTheDirectoryChainInBothByteOrders(@TempDir Path dir) throws IOException
    {
        for (ByteOrder order : new ByteOrder[] {ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN})
        {
            ByteBuffer b = ByteBuffer.allocate(600).order(order);
            byte mark = (byte) (order == ByteOrder.BIG_ENDIAN ? 'M' : 'I');
            // Byte order mark, magic 42, then the first IFD's offset 8, all in the buffer's byte
            // order.
            b.put(mark).put(mark).putShort((short) 42).putInt(8);
            // IFD0 (8): 40x30, 2 ストリップ (オフセットは LONG 配列, バイト数は SHORT 2 個をその場に), 解像度は RATIONAL
            b.putShort((short) 8);
            entry(b, 256, 3, 1, 40); entry(b, 257, 4, 1, 30); entry(b, 259, 3, 1, 1);
            entry(b, 273, 4, 2, 300); entry(b, 278, 3, 1, 15);
            // 75 | 75 << 16 has equal halves, so both inline SHORTs read 75 in either byte order.
            entry(b, 279, 3, 2, 75 | 75 << 16); entry(b, 282, 5, 1, 308); entry(b, 283, 5, 1, 316);
            // Eight 12-byte entries after the 2-byte count end at 106, where this next-IFD offset
            // points to 200.
            b.putInt(200);
            // IFD1 (200): 8x8, 圧縮 32946, FillOrder 2, ストリップ 1 つ
            b.position(200).putShort((short) 6);
            entry(b, 256, 3, 1, 8); entry(b, 257, 3, 1, 8); entry(b, 259, 3, 1, 32946);
            entry(b, 266, 3, 1, 2); entry(b, 273, 4, 1, 500); entry(b, 279, 4, 1, 8);
            // A zero next offset ends the chain, so exactly two images are found.
            b.putInt(0);
            // At 300 the strip offsets 400 and 475, at 308 the X resolution 300/1, at 316 the Y
            // resolution 600/2 = 300; strip data itself is never written.
            b.position(300).putInt(400).putInt(475).putInt(300).putInt(1).putInt(600).putInt(2);
            Path file = dir.resolve(order + ".tif");
            Files.write(file, b.array());

            TiffImage tiff = new TiffImage(file.toString());
            assertEquals(2, tiff.numberOfImages());
            TiffImage.IFD first = tiff.getIFD(0);
            assertArrayEquals(new int[] {40, 30}, new int[] {first.getWidth(), first.getHeight()});
            assertArrayEquals(new int[] {400, 475}, first.getStripOffset());
            assertArrayEquals(new int[] {75, 75}, first.getStripByteCount());
            // Tag 296 is absent, so the given default 2 is expected back.
            assertArrayEquals(new int[] {15, 2}, new int[] {first.getValue(278, 0), first.getValue(296, 2)});
            assertArrayEquals(new double[] {300, 300}, new double[] {first.getXResolution(), first.getYResolution()});
            TiffImage.IFD second = tiff.getIFD(1);
            // 32946 does not fit a signed short; read as -32590, adding 65536 and taking the
            // remainder restores 32946.
            assertEquals(32946, (second.getCompressionType() + 65536) % 65536);
            assertEquals(2, second.getFillOrder());
            assertArrayEquals(new int[] {500}, second.getStripOffset());
            // The second IFD has no resolution tags.
            assertTrue(second.getXResolution() <= 1);
        }
    }

    private static void entry(ByteBuffer b, int tag, int type, int count, int value)
    {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        // A single SHORT fills the first two bytes of the value field and zero pads the rest, so
        // it reads alike in both byte orders; anything else is written as a 4-byte int, an offset
        // when the values do not fit.
        if (type == 3 && count == 1)
            b.putShort((short) value).putShort((short) 0);
        else
            b.putInt(value);
    }

    /** 画像の画素を上の行から R, G, B の順に並べます */
    private static byte[] rgbRows(BufferedImage img)
    {
        byte[] rgb = new byte[W * H * 3];
        for (int y = 0, i = 0; y < H; y++)
            for (int x = 0; x < W; x++, i += 3)
            {
                int p = img.getRGB(x, y);
                rgb[i] = (byte) (p >> 16); rgb[i + 1] = (byte) (p >> 8); rgb[i + 2] = (byte) p;
            }
        return rgb;
    }
}
