/*
 * Loads a TIFF through the xaml TiffImage base, rejects non-TIFF bytes, and keeps one ImageIO TIFF
 * reader over those bytes for every later query. numberOfImages counts the IFDs. getIFD turns one
 * image's metadata into a TIFFDirectory inside an IFD, whose getters read tags by number and fall
 * back to TIFF defaults when a tag is absent. Strip offsets and byte counts are returned as read,
 * so callers can slice the compressed strips out of getBytes().
 */
package jp.galnovo.documentparser.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * 複数ページの TIFF 画像. IFD の連鎖とタグは javax.imageio の TIFF リーダで読みます.
 * ストリップは圧縮されたまま {@link #getBytes()} から切り出して使います.
 */
public class TiffImage extends jp.galnovo.documentparser.xaml.image.TiffImage
{
    private final ImageReader fReader;

    /**
     * @param uri URL またはファイルパス
     * @throws IOException 読めないとき, TIFF でないとき
     */
    public TiffImage(String uri) throws IOException
    {
        super(uri);

        if (!isTIFF(getBytes()))
            throw new UnsupportedImageFormatException(uri);

        // next() throws NoSuchElementException when no TIFF reader is registered.
        fReader = ImageIO.getImageReadersByFormatName("tiff").next();
        // メタデータを無視しない (false) と全タグが読まれます
        fReader.setInput(new MemoryCacheImageInputStream(
            new ByteArrayInputStream(getBytes())), false, false);
    }

    /** @return 主連鎖の IFD 数 (ページ数) */
    public int numberOfImages() throws IOException
    {
        // allowSearch true makes the reader walk the whole IFD chain to count the images, rather
        // than returning -1.
        return fReader.getNumImages(true);
    }

    /**
     * @param index 0 から始まる IFD 番号
     * @return IFD
     */
    public IFD getIFD(int index) throws IOException
    {
        // Each call builds a new TIFFDirectory from the reader's metadata. An index past the last
        // IFD makes the reader throw.
        return new IFD(TIFFDirectory.createFromMetadata(
            fReader.getImageMetadata(index)));
    }

    /**
     * 1 つの画像ファイルディレクトリ. タグが無いときは TIFF の既定値を返します.
     */
    public static class IFD
    {
        private final TIFFDirectory fDirectory;

        private IFD(TIFFDirectory directory)
        {
            fDirectory = directory;
        }

        /** @return タグの最初の値, タグが無いとき dflt */
        public int getValue(int tag, int dflt)
        {
            final TIFFField field = fDirectory.getTIFFField(tag);
            // A tag that is present but has zero values also yields dflt. For example,
            // getCompressionType on an IFD without tag 259 returns 1.
            return field == null || field.getCount() == 0 ? dflt : field.getAsInt(0);
        }

        /** @return タグの全ての値 (タグが無いとき空) */
        public int[] getValues(int tag)
        {
            final TIFFField field = fDirectory.getTIFFField(tag);
            // The length is 0 when the tag is missing, so the loop never dereferences a null
            // field.
            final int[] values = new int[field == null ? 0 : field.getCount()];

            for (int i = 0; i < values.length; i++)
                values[i] = field.getAsInt(i);
            return values;
        }

        /** @return Compression (259) */
        public int getCompressionType()
        {
            return getValue(259, 1);
        }

        /** @return BitsPerSample (258) のサンプルごとの値 */
        public int[] getBitPerPixel()
        {
            final int[] values = getValues(258);
            // A missing BitsPerSample falls back to {1}, one bit for a single sample.
            return values.length == 0 ? new int[] {1} : values;
        }

        /** @return SamplesPerPixel (277) */
        public int getSamplesPerPixel()
        {
            return getValue(277, 1);
        }

        /** @return ImageWidth (256) */
        public int getWidth()
        {
            // Width and height default to 0, so a missing tag reads as 0 rather than throwing.
            return getValue(256, 0);
        }

        /** @return ImageLength (257) */
        public int getHeight()
        {
            return getValue(257, 0);
        }

        /** @return StripOffsets (273) */
        public int[] getStripOffset()
        {
            return getValues(273);
        }

        /** @return StripByteCounts (279) */
        public int[] getStripByteCount()
        {
            return getValues(279);
        }

        /** @return XResolution (282), タグが無いとき 0 */
        public double getXResolution()
        {
            return getRational(282);
        }

        /** @return YResolution (283), タグが無いとき 0 */
        public double getYResolution()
        {
            return getRational(283);
        }

        /** @return FillOrder (266) */
        public int getFillOrder()
        {
            return getValue(266, 1);
        }

        private double getRational(int tag)
        {
            final TIFFField field = fDirectory.getTIFFField(tag);
            // Rationals come back through getAsDouble, so 300/1 gives 300.0. An absent or empty
            // tag gives 0.
            return field == null || field.getCount() == 0 ? 0 : field.getAsDouble(0);
        }
    }
}
