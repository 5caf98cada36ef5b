/*
 * Wraps a slice of raw big-endian bytes and supplies static helpers that decode and encode signed
 * and unsigned big-endian integers and format values as hex. Subclasses either copy a byte slice
 * through setRawData or keep a decoded value and rebuild fRaw lazily by overriding getBytes. size,
 * equals, isSetBit and toString all go through getBytes, so they see the lazily built bytes too.
 * Error text accumulates in fError.
 */
package jp.galnovo.documentparser.fonts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import jp.galnovo.documentparser.fonts.opentype.type.Fixed;
import jp.galnovo.documentparser.util.DocumentParserImplements;

public class BaseType
{
    protected static final int BYTE_LENGTH = 8;

    /**
     * Null until setRawData runs or a subclass's getBytes builds it, so calling getBytes-based
     * methods on a plain instance before that fails.
     */
    protected byte[] fRaw=null;
    public String fError = "";

    protected BaseType()
    {
    }

    public BaseType(byte[] ba, int i, int length)
    {
		setRawData(ba, i, length);
	}

	public void setRawData(byte[] ba, int i, int length)
	{
		// Copies the range, so later writes to ba do not change this value; a range past the array
		// end throws from System.arraycopy.
		fRaw = readBytes(ba, i, length);
	}

	public byte[] getBytes()
	{
		return fRaw;
    }

    public String toString()
    {
        // Decodes with the platform default charset.
        return new String(getBytes());
    }

	public double toFixed16DOT16()
	{
		// Only a 4-byte value is read as 16.16 fixed; any other size yields the marker -1.0.
		if(getBytes().length!=4){
			return -1.0D;
		}else{
			return Fixed.getFixed16Dot16VersionValue(fRaw,0);
		}
	}

	public int size()
	{
		return getBytes().length;
	}

	public boolean equals(byte[] byteArray)
	{
		return Arrays.equals(byteArray,getBytes());
	}

	public boolean isSetBit(int bitNo)
	{
		byte[] bytes = getBytes();
		// Bit 0 is the lowest bit of the last byte; for 2 bytes and bitNo 9 it reads byte index
		// 2-1-1=0, bit 1.
		return DocumentParserImplements.isSetBit(bytes[bytes.length - 1 - bitNo / BYTE_LENGTH],bitNo % BYTE_LENGTH);
	}

	public static byte[] readBytes(byte[] byteArray, int index, int pieceLength)
	{
		byte[] result = new byte[pieceLength];
		java.lang.System.arraycopy(byteArray,index, result, 0, result.length);
		return result;
	}

	/**
	 * データの内容からlongとしての数値を得ます。
	 *
	 * @throws NumberFormatException データバイト数が0又は9以上の場合。
	 * @return 数値
	 */
	protected static long getSignedValue(byte[] data)
		throws NumberFormatException
	{
		// バイト数が範囲外の場合は例外を発生させる。
		if (data.length < 0x01 || 0x08 < data.length) {
			throw new NumberFormatException();
		}
		int size = data.length;

		int whichSlideNo = size - 1;

		if (size == 2) {
			return getBE2Signed(data, 0);
		} else if (size == 4) {
			return getBE4Signed(data, 0);
		} else {
			// Sizes 1, 3 and 5 to 8 come here; the first byte is not masked so its sign spreads
			// up, e.g. FF FF FE gives (-1<<16)|0xFF00|0xFE = -2.
			long result = (long) data[0] << (whichSlideNo << 3); // 1バイト左へシフト. 先頭バイトはsigned
			for (int j = 1; j < size; j++) {
				result |= ((data[j] & 0xFFL) << ((whichSlideNo - j) << 3)); // 1バイト左へシフト
			}
			return result;
		}
	}

	protected static long getUnsignedValue(byte[] data)
		throws NumberFormatException
	{
		// Unsigned values are limited to 1 to 4 bytes so that every result fits in a long without
		// a sign.
		if (data.length < 0x01 || 0x04 < data.length) {
			throw new NumberFormatException();
		}
		int size = data.length;

		int whichSlideNo = size - 1;
		if (size == 2)
		{
			return getBE2Unsigned(data, 0);
		}
		else if (size == 4)
		{
			return getBE4Unsigned(data, 0);
		}
		else
		{
			long result = 0L;
			for (int j = 0; j < size; j++) {
				// Used for 1 or 3 bytes; e.g. 01 02 03 gives 0x010203 = 66051.
				result |= ((data[j] & 0xFF) << ((whichSlideNo - j) << 3)); // 1バイト左へシフト
			}
			return result;
		}
	}

	public void setError(String s)
	{
		fError = fError + "\r\n" + s;
	}

	public String getError()
	{
		return fError;
    }

	public static short getBE2Signed(byte[] bytes,int offset){
		// The high byte keeps its sign and the cast to short trims it back, so FF FE gives -2.
		return (short)( bytes[offset]<<8 | bytes[offset+1]&0xFF);
	}
	public static int getBE2Unsigned(byte[] bytes,int offset){
    	return ((bytes[offset] & 0xFF)<<8 | bytes[offset+1]&0xFF);
	}

	public static int getBE4Signed(byte[] bytes,int offset){
    	return ( bytes[offset]<<24 | (bytes[offset+1]&0xFF)<<16 | (bytes[offset+2]&0xFF)<<8 | bytes[offset+3]&0xFF);
	}
	public static long getBE4Unsigned(byte[] bytes,int offset){
    	// Masking the first byte as a long keeps FF FF FF FF as 4294967295 instead of -1.
    	return ((bytes[offset] & 0xFFL)<<24 | (bytes[offset+1]&0xFF)<<16 | (bytes[offset+2]&0xFF)<<8 | bytes[offset+3]&0xFF);
	}
	public static long getBE3Unsigned(byte[] bytes,int offset){
    	return ((bytes[offset] & 0xFFL)<<16 | (bytes[offset+1]&0xFF)<<8 | bytes[offset+2]&0xFF);
	}

	public static void writeBE2Bytes(OutputStream out,int value)
			throws IOException{
		// OutputStream.write(int) writes only the low 8 bits, so no masking is needed.
		out.write(value >>> 8);
		out.write(value);
	}

	public static void writeBE4Bytes(OutputStream out,int value)
			throws IOException{
    	out.write(value >>> 24);
		out.write(value >>> 16);
    	out.write(value >>> 8);
		out.write(value);
	}
	/**
	 * Returns the offset just past the written bytes so successive puts can be chained.
	 */
	public static int putBE2Bytes(byte[] bytes,int offset,int value)
	{
	    bytes[offset++] = (byte)(value >>> 8);
	    bytes[offset++] = (byte)(value);
	    return offset;
	}
	public static int putBE4Bytes(byte[] bytes,int offset,int value)
	{
	    bytes[offset++] = (byte)(value >>> 24);
	    bytes[offset++] = (byte)(value >>> 16);
	    bytes[offset++] = (byte)(value >>> 8);
	    bytes[offset++] = (byte)(value);
	    return offset;
	}

	public static byte[] getBEBytes(long i,int length){
		byte[] result = new byte[length];
		if(length==2){
			putBE2Bytes(result,0,(int)i);
		}else if(length==4){
			putBE4Bytes(result,0,(int)i);
		}else{
			// Other lengths are filled high byte first; getBEBytes(0x010203, 3) gives 01 02 03.
			for (int loop = 0; loop < length; loop++)
				result[loop] = (byte)(i >>> ((length - 1 - loop) << 3));
		}
		return result;
	}

	public static void appendAsHex(StringBuffer out, boolean lowerCase, long value, int byteCount) {
		int digitCount = byteCount << 1;
		// ASCII offsets: nibble 10 plus 87 is 'a', plus 55 is 'A'; digits add 48 to reach '0'.
		int letterBase = lowerCase ? 87 : 55;
		for (int digitNo = 1; digitNo <= digitCount; digitNo++) {
			// Takes nibbles from the most significant one down; value 0x1F with byteCount 1 and
			// lowerCase gives "1f".
			int nibble = (int) (value >>> ((digitCount - digitNo) << 2)) & 0xf;
			out.append((char) (nibble + (nibble < 10 ? 48 : letterBase)));
		}

	}
}
