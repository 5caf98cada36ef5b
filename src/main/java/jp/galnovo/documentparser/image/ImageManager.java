/*
 * Loads image bytes from a file or takes them directly, then identifies the format by testing the
 * bitmap, JPEG, PNG and GIF signatures in that order and wraps the bytes in the first matching
 * AbstractImage subclass. Input that matches none of them raises UnsupportedImageFormatException.
 * The is* queries report which subclass was chosen. convertToBITMAP decodes a JPEG, GIF or PNG
 * through Swing/AWT and re-encodes its pixels in memory as an uncompressed 24-bit BMP.
 */
package jp.galnovo.documentparser.image;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

public class ImageManager
{
    /**
     * File name given to the constructor, or empty for byte input; used only in the exception
     * raised by convertToBITMAP.
     */
    private String fName;

    private AbstractImage fImage;

    public ImageManager(String fName) throws IOException
    {
        this.fName = fName;

        byte[] fileImage = getFileImage(fName);

        // The first signature that matches wins, so the order of these checks decides the type
        // when more than one test would accept the bytes.
        if (BitmapImage.isBitmap(fileImage))
        {
            fImage = new BitmapImage(fileImage);
        }
        else if (JpegImage.isJpeg(fileImage))
        {
            fImage = new JpegImage(fileImage);
        }
        else if (PngImage.isPng(fileImage))
        {
            fImage = new PngImage(fileImage);
        }
        else if (GifImage.isGif(fileImage))
        {
            fImage = new GifImage(fileImage);
        }
        else
        {
            throw new UnsupportedImageFormatException(fName);
        }
    }

    public ImageManager(byte[] imageBytes) throws IOException
    {
        fName = "";

        if (BitmapImage.isBitmap(imageBytes))
        {
            fImage = new BitmapImage(imageBytes);
        }
        else if (JpegImage.isJpeg(imageBytes))
        {
            fImage = new JpegImage(imageBytes);
        }
        else if (PngImage.isPng(imageBytes))
        {
            fImage = new PngImage(imageBytes);
        }
        else if (GifImage.isGif(imageBytes))
        {
            fImage = new GifImage(imageBytes);
        }
        else
        {
            throw new UnsupportedImageFormatException();
        }
    }

    /**
     * Reads the whole file into memory in 16 KiB chunks; the inner finally closes the file even
     * when a read fails.
     */
    private static byte[] getFileImage(final String fileName)
        throws IOException
    {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        try
        {
            final BufferedInputStream input = new BufferedInputStream(
                new FileInputStream(fileName));

            try
            {
                final byte[] buffer = new byte[16384];
                int read;

                while ((read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }
            }
            finally
            {
                input.close();
            }
        }
        finally
        {
            output.close();
        }

        return output.toByteArray();
    }

    public boolean isBITMAP()
    {
        return fImage instanceof BitmapImage;
    }

    public boolean isJPEG()
    {
        return fImage instanceof JpegImage;
    }

    public boolean isPNG()
    {
        return fImage instanceof PngImage;
    }

    public boolean isGIF()
    {
        return fImage instanceof GifImage;
    }

    /**
     * Only JPEG, GIF and PNG are re-encoded; bitmap input is rejected rather than returned as is,
     * and grabPixels may throw InterruptedException.
     */
    public byte[] convertToBITMAP() throws IOException, InterruptedException
    {
        if (isJPEG() || isGIF() || isPNG())
        {
            final Image image =
                new ImageIcon(fImage.toByteArray()).getImage();

            final int width = image.getWidth(null);
            final int height = image.getHeight(null);
            final int[] pixels = new int[width * height];

            PixelGrabber pg =
                new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
            pg.grabPixels();

            // Each row is padded to a multiple of 4 bytes
            final int rowSize = (width * 3 + 3) / 4 * 4;
            // For width 5, the 15 pixel bytes round up to (15 + 3) / 4 * 4 = 16, and the padding
            // byte keeps the zero the new array starts with.
            final byte[] pix = new byte[rowSize * height];

            // Rows are stored bottom-up in BGR order
            for (int i = 0; i < height; i++)
            {
                final int a = width * i;
                // Source row i (top-down) goes to destination row height - 1 - i, so with height
                // 3, row 0 lands in the last row of pix.
                final int b = rowSize * (height - 1 - i);

                for (int j = 0; j < width; j++)
                {
                    // Each grabbed int holds alpha, red, green and blue from the high byte down,
                    // so blue is written first, then green, then red, and alpha is dropped.
                    pix[b + j * 3 + 0] =
                        (byte) ((pixels[a + j] & 0xff) >>> 0);
                    pix[b + j * 3 + 1] =
                        (byte) ((pixels[a + j] & 0xff00) >>> 8);
                    pix[b + j * 3 + 2] =
                        (byte) ((pixels[a + j] & 0xff0000) >>> 16);
                }
            }

            // 54 = 14-byte file header + 40-byte info header; the pixel data follows directly,
            // with no palette for 24-bit colour.
            final int bfOffBits = 54;
            final int fileSize = bfOffBits + pix.length;

            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            // BMP header fields are little-endian multi-byte values.
            final LittleEndianDataOutputStream out =
                new LittleEndianDataOutputStream(
                    new BufferedOutputStream(output));

            try
            {
                // Create bitmapImage file header
                out.write(new byte[] {'B', 'M'});

                // File size [bytes]
                out.writeInt(fileSize);

                // Reserved
                out.writeShort(0);
                out.writeShort(0);

                // bmp offset
                out.writeInt(bfOffBits);

                // bitmapInfo header size
                out.writeInt(40);

                // Width + Height (signed)
                out.writeInt(width);
                // A positive height marks bottom-up row order, which matches the layout built in
                // pix.
                out.writeInt(height);

                // Plane count
                out.writeShort(1);

                // Bits per pixel
                out.writeShort(24);

                // Compression (0 => none)
                out.writeInt(0);

                // Size of BitmapImage data
                out.writeInt(0);

                // Horizontal print matrix resolution
                out.writeInt(0);

                // Vertical print matrix resolution
                out.writeInt(0);

                // Colour number (0=full colour spectrum)
                out.writeInt(0);

                // Intermediary colours
                out.writeInt(0);

                out.write(pix);
            }
            finally
            {
                // toByteArray runs only after this close, which has to push the buffered header
                // and pixel bytes through to output.
                out.close();
            }

            return output.toByteArray();
        }
        else
        {
            // Reached only for bitmap input, since the constructors accept nothing but the four
            // recognised formats.
            throw new UnsupportedImageFormatException(fName);
        }
    }

    /**
     * Returns the wrapped image object itself, not a copy.
     */
    public AbstractImage getImage()
    {
        return fImage;
    }
}
