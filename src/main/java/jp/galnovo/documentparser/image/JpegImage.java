/*
 * Wraps JPEG bytes and reads header details by walking the marker segments that follow the
 * two-byte start marker. A walk starts at offset 2 and steps over non-FF bytes one at a time. At
 * each FF byte it either stops on the wanted marker or jumps past the segment using its two-byte
 * big-endian length. The start-of-frame and APP2 segments are found lazily and cached on first
 * lookup, while the frame type is recomputed on every call. The constructors accept only input
 * that begins with FF D8 and has a recognised, complete start-of-frame segment, so the width,
 * height and component getters can rely on that segment.
 */
package jp.galnovo.documentparser.image;

import java.io.IOException;

public class JpegImage extends AbstractImage
{
    /**
     * Frame-type codes returned by getFrameType, each tied to one SOF marker constant below; the
     * values 4 and 8 are not used.
     */
    public final static int FRAME_UNKNOWN = -1;
    public final static int FRAME_HUFFMAN_CODING_BASELINE_DCT = 0;
    public final static int FRAME_HUFFMAN_CODING_EXTENDED_SEQUENTIAL_DCT = 1;
    public final static int FRAME_HUFFMAN_CODING_PROGRESSIVE_DCT = 2;
    public final static int FRAME_HUFFMAN_CODING_SPATIAL_DCT = 3;
    public final static int FRAME_HUFFMAN_CODING_DIFFERENTIAL_SEQUENTIAL_DCT =
        5;
    public final static int FRAME_HUFFMAN_CODING_DIFFERENTIAL_PROGRESSIVE_DCT =
        6;
    public final static int FRAME_HUFFMAN_CODING_DIFFERENTIAL_SPATIAL_DCT = 7;

    public final static int FRAME_ARITHMETRIC_CODING_EXTENDED_SEQUENTIAL_DCT =
        9;
    public final static int FRAME_ARITHMETRIC_CODING_PROGRESSIVE_DCT = 10;
    public final static int FRAME_ARITHMETRIC_CODING_SPATIAL_LOSSLESS = 11;
    public final static int FRAME_ARITHMETRIC_DIFFERENTIAL_SEQUENTIAL_DCT = 12;
    public final static int FRAME_ARITHMETRIC_DIFFERENTIAL_PROGRESSIVE_DCT = 13;
    public final static int FRAME_ARITHMETRIC_DIFFERENTIAL_SPATIAL_DCT = 14;

    /**
     * These values equal component counts, which is what getJpegColorType returns.
     */
    public final static int COLOR_GRAYSCALE = 1;
    public final static int COLOR_YCBCR_OR_YIQ = 3;
    public final static int COLOR_CMYK = 4;

    /**
     * Held as signed bytes so they compare directly with elements of the image array.
     */
    private final static byte MARKER_IDENTIFIER = (byte) 0xFF;
    private final static byte MARKER_SOI = (byte) 0xD8;
    private final static byte MARKER_SOF0 = (byte) 0xC0;
    private final static byte MARKER_SOF1 = (byte) 0xC1;
    private final static byte MARKER_SOF2 = (byte) 0xC2;
    private final static byte MARKER_SOF3 = (byte) 0xC3;
    private final static byte MARKER_SOF5 = (byte) 0xC5;
    private final static byte MARKER_SOF6 = (byte) 0xC6;
    private final static byte MARKER_SOF7 = (byte) 0xC7;
    private final static byte MARKER_SOF9 = (byte) 0xC9;
    private final static byte MARKER_SOF10 = (byte) 0xCA;
    private final static byte MARKER_SOF11 = (byte) 0xCB;
    private final static byte MARKER_SOF12 = (byte) 0xCD;
    private final static byte MARKER_SOF13 = (byte) 0xCE;
    private final static byte MARKER_SOF14 = (byte) 0xCF;

    private final static byte MARKER_APP2 = (byte) 0xE2;

    /**
     * The two bytes that every accepted input must begin with.
     */
    private final static byte[] HEADER = new byte[] {
        MARKER_IDENTIFIER, MARKER_SOI
    };

    /**
     * Both caches are null until the first lookup, and they stay null when no matching segment
     * exists, in which case each call scans again.
     */
    private StartOfFrameSegment startOfFrameSegment;
    private ApplicationSegment applicationType1Segment;

    public JpegImage(String fileName)
        throws IOException
    {
        super(fileName);

        // The header test runs first and short-circuits, so the segment walk only runs on data
        // that starts with FF D8.
        if (!isJpeg(image) || !isFormatSupported())
            throw new UnsupportedImageFormatException(fileName);
    }

    public JpegImage(byte[] imageBytes)
        throws IOException
    {
        super(imageBytes);

        if (!isJpeg(imageBytes) || !isFormatSupported())
            throw new UnsupportedImageFormatException();
    }

    /**
     * The input must be strictly longer than the header, so input consisting of only FF D8 is
     * rejected.
     */
    public static boolean isJpeg(byte[] bytes)
    {
        boolean result = false;

        // Check the file header
        if (bytes.length > HEADER.length)
        {
            result = true;

            for (int index = 0; index < HEADER.length; index++)
            {
                if (bytes[index] != HEADER[index])
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Requires a recognised SOF marker, a segment that fits inside the array, and a length field
     * of at least 8, which covers the length bytes, precision, height, width and component count,
     * so that data[7] in the SOF getters stays in bounds.
     */
    private boolean isFormatSupported()
    {
        if (getFrameType() == FRAME_UNKNOWN)
            return false;

        StartOfFrameSegment segment = getStartOfFrameSegment();

        return segment != null
            && segment.isComplete()
            && segment.getDataLength() >= 8;
    }

    /**
     * Finds the first segment whose marker is any SOF variant; other segments are skipped whole
     * using their length field.
     */
    private StartOfFrameSegment getStartOfFrameSegment()
    {
        if (startOfFrameSegment == null)
        {
            int pos = 2;

            while (pos + 1 < image.length)
            {
                if (image[pos] == MARKER_IDENTIFIER)
                {
                    if (image[pos + 1] == MARKER_SOF0
                        || image[pos + 1] == MARKER_SOF1
                        || image[pos + 1] == MARKER_SOF2
                        || image[pos + 1] == MARKER_SOF3
                        || image[pos + 1] == MARKER_SOF5
                        || image[pos + 1] == MARKER_SOF6
                        || image[pos + 1] == MARKER_SOF7
                        || image[pos + 1] == MARKER_SOF9
                        || image[pos + 1] == MARKER_SOF10
                        || image[pos + 1] == MARKER_SOF11
                        || image[pos + 1] == MARKER_SOF12
                        || image[pos + 1] == MARKER_SOF13
                        || image[pos + 1] == MARKER_SOF14)
                    {
                        startOfFrameSegment = new StartOfFrameSegment(image, pos);
                        break;
                    }
                    else
                    {
                        // Stops when the length bytes would lie past the end of the array.
                        if (pos + 3 >= image.length)
                        {
                            break;
                        }

                        // The length counts its own two bytes but not the marker, so a segment at
                        // pos 2 with length bytes 00 10 (16) moves pos to 2 + 2 + 16 = 20.
                        pos += (2 + (((image[pos + 2] & 0xFF) << 8) + ((image[pos + 3] & 0xFF))));
                    }
                }
                else
                {
                    pos++;
                }
            }
        }

        return startOfFrameSegment;
    }

    /**
     * Same walk as the SOF search, but it stops on the first APP2 (0xE2) marker.
     */
    private ApplicationSegment getApplicationType1Segment()
    {
        if (applicationType1Segment == null)
        {
            int pos = 2;

            while (pos + 1 < image.length)
            {
                if (image[pos] == MARKER_IDENTIFIER)
                {
                    if (image[pos + 1] == MARKER_APP2)
                    {
                        applicationType1Segment = new ApplicationSegment(image, pos);
                        break;
                    }
                    else
                    {
                        if (pos + 3 >= image.length)
                        {
                            break;
                        }

                        pos += (2 + (((image[pos + 2] & 0xFF) << 8) + ((image[pos + 3] & 0xFF))));
                    }
                }
                else
                {
                    pos++;
                }
            }
        }

        return applicationType1Segment;
    }

    /**
     * Same walk again, uncached, mapping the first SOF marker found to its code; FRAME_UNKNOWN
     * means no SOF marker appeared before the walk ran out of data.
     */
    public int getFrameType()
    {
        int frameType = FRAME_UNKNOWN;

        int pos = 2;

        while (pos + 1 < image.length)
        {
            if (image[pos] == MARKER_IDENTIFIER)
            {
                if (image[pos + 1] == MARKER_SOF0)
                {
                    frameType = FRAME_HUFFMAN_CODING_BASELINE_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF1)
                {
                    frameType = FRAME_HUFFMAN_CODING_EXTENDED_SEQUENTIAL_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF2)
                {
                    frameType = FRAME_HUFFMAN_CODING_PROGRESSIVE_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF3)
                {
                    frameType = FRAME_HUFFMAN_CODING_SPATIAL_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF5)
                {
                    frameType =
                        FRAME_HUFFMAN_CODING_DIFFERENTIAL_SEQUENTIAL_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF6)
                {
                    frameType =
                        FRAME_HUFFMAN_CODING_DIFFERENTIAL_PROGRESSIVE_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF7)
                {
                    frameType = FRAME_HUFFMAN_CODING_DIFFERENTIAL_SPATIAL_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF9)
                {
                    frameType =
                        FRAME_ARITHMETRIC_CODING_EXTENDED_SEQUENTIAL_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF10)
                {
                    frameType = FRAME_ARITHMETRIC_CODING_PROGRESSIVE_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF11)
                {
                    frameType = FRAME_ARITHMETRIC_CODING_SPATIAL_LOSSLESS;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF12)
                {
                    frameType =
                        FRAME_ARITHMETRIC_DIFFERENTIAL_SEQUENTIAL_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF13)
                {
                    frameType =
                        FRAME_ARITHMETRIC_DIFFERENTIAL_PROGRESSIVE_DCT;
                    break;
                }
                else if (image[pos + 1] == MARKER_SOF14)
                {
                    frameType = FRAME_ARITHMETRIC_DIFFERENTIAL_SPATIAL_DCT;
                    break;
                }
                else
                {
                    if (pos + 3 >= image.length)
                    {
                        break;
                    }

                    pos += (2 + (((image[pos + 2] & 0xFF) << 8) + ((image[pos + 3] & 0xFF))));
                }
            }
            else
            {
                pos++;
            }
        }

        return frameType;
    }

    /**
     * The SOF segment is never null here, because the constructors reject data without a complete
     * one.
     */
    @Override
    public int getWidth()
    {
        return getStartOfFrameSegment().getImageWidth();
    }

    @Override
    public int getHeight()
    {
        return getStartOfFrameSegment().getImageHeight();
    }

    public int getNumberOfComponents()
    {
        return getStartOfFrameSegment().getNumberOfComponents();
    }

    /**
     * The component count is returned as the colour type, to be compared with the COLOR_*
     * constants.
     */
    public int getJpegColorType()
    {
        return getNumberOfComponents();
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getJpegImage()
    {
        return image;
    }

    /**
     * The second lookup reuses the cached segment rather than rescanning; the result is null when
     * there is no APP2 segment or it does not carry an ICC profile.
     */
    public byte[] getICCProfile()
    {
        if (getApplicationType1Segment() == null)
        {
            return null;
        }
        else
        {
            return getApplicationType1Segment().getICCProfile();
        }
    }

    /**
     * View over the shared image array, with offset pointing at the FF byte of a segment marker.
     */
    private class Segment
    {
        private byte[] image;
        private int offset;

        public Segment(byte[] sourceImage, int offset)
        {
            this.image = sourceImage;
            this.offset = offset;
        }

        public byte[] getMarker()
        {
            byte[] marker = new byte[2];

            System.arraycopy(image, offset, marker, 0, 2);

            return marker;
        }

        /**
         * Big-endian 16-bit length that follows the marker and includes its own two bytes; the
         * bytes 01 2C give 300.
         */
        public int getDataLength()
        {
            return ((image[offset + 2] & 0xFF) << 8)
                + ((image[offset + 3] & 0xFF) << 0);
        }

        /**
         * True when the length bytes are present and the declared segment ends within the array.
         */
        public boolean isComplete()
        {
            return offset + 3 < image.length
                && offset + 2 + getDataLength() <= image.length;
        }

        /**
         * Copies from offset + 2, so the result begins with the two length bytes and payload
         * fields start at index 2.
         */
        public byte[] getData()
        {
            int dataLength = getDataLength();

            byte[] result = new byte[dataLength];

            System.arraycopy(image, offset + 2, result, 0, dataLength);

            return result;
        }
    }

    private class StartOfFrameSegment extends Segment
    {
        public StartOfFrameSegment(byte[] bytes, int offset)
        {
            super(bytes, offset);
        }

        public int getSamplePrecision()
        {
            // data[2] is the first byte after the length field.
            return getData()[2] & 0xFF;
        }

        /**
         * Height occupies data[3..4] and width data[5..6], both big-endian, with height stored
         * before width.
         */
        public int getImageHeight()
        {
            byte[] data = getData();

            return ((data[3] & 0xFF) << 8)
                + ((data[4] & 0xFF) << 0);
        }

        public int getImageWidth()
        {
            byte[] data = getData();

            return ((data[5] & 0xFF) << 8)
                + ((data[6] & 0xFF) << 0);
        }

        public int getNumberOfComponents()
        {
            return getData()[7] & 0xFF;
        }
    }

    private class ApplicationSegment extends Segment
    {
        public ApplicationSegment(byte[] bytes, int offset)
        {
            super(bytes, offset);
        }

        /**
         * Returns the profile bytes carried by this one segment; the minimum length of 16 ensures
         * the identifier copy and the profile offset both fit inside data.
         */
        public byte[] getICCProfile()
        {
            if (!isComplete() || getDataLength() < 16)
            {
                return null;
            }

            byte[] data = getData();
            int dataLength = getDataLength();
            byte[] profile = null;

            byte[] header = new byte[11];

            // The 11 identifier bytes sit right after the two length bytes.
            System.arraycopy(data, 2, header, 0, 11);

            if ("ICC_PROFILE".equals(new String(header)))
            {
                // Payload bytes after index 15 are taken as the profile, so a segment length of
                // 100 yields 100 - 16 = 84 profile bytes.
                int dataStart = 16;
                int profileLength = dataLength - dataStart;

                profile = new byte[profileLength];

                System.arraycopy(data, dataStart, profile, 0, profileLength);
            }

            return profile;
        }
    }
}
