package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub;

/**
 * {@link OpenTypeDataType}
 * <pre>
 * ・Lengths and conversions of the OpenType font file data types.
 * </pre>
 */
public class OpenTypeDataType {

	public static final String cvsid = "\u0024Revision: 1.1 $";

	// Fundamental Data Types
	public static final int LENGTH_BYTE        = 1;  // unsigned 8bits
	public static final int LENGTH_CHAR        = 1;  // signed   8bits
	public static final int LENGTH_USHORT      = 2;  // unsigned 16bits
	public static final int LENGTH_SHORT       = 2;  // signed   16bits
	public static final int LENGTH_UINT24      = 3;  // unsigned 24bits
	public static final int LENGTH_ULONG       = 4;  // unsigned 32bits
	/**
	 * GSUB also uses this as the size of its version field, which comes before the script list
	 * offset.
	 */
	public static final int LENGTH_LONG        = 4;  // signed   32bits
	public static final int LENGTH_FIXED       = 4;  // 16.16 floating fix  Value, 16 bit upper digits, 16 bits lower digits
	public static final int LENGTH_FIXED_UPPER = 2;  // fixed upper position
	public static final int LENGTH_FIXED_LOWER = 2;  // fixed lower position
	public static final int LENGTH_FUNIT       = 2;  // currently the same as short
	public static final int LENGTH_FWORD       = 2;  // currently the same as short
	public static final int LENGTH_UFWORD      = 2;  // currently the same as ushort
	public static final int LENGTH_F2DOT14     = 2;  // 2 bit integer, 14 bit decimal
	public static final int LENGTH_LONGDATETIME = 8; // signed   64bits
	public static final int LENGTH_TAG       	= 4;
	public static final int LENGTH_GLYPHID   	= 2;
	public static final int LENGTH_OFFSET    	= 2;

	/** 
	 * Returns the exponent of the largest power of 2 not exceeding the value
	 *
	 * @param value
	 *            Numerical
	 * @return Number of times the value could be halved, returns 0 for values below 2
	 */
	public static int PowerOf2(int value){
		// Example: 100 gives 6, since 64 <= 100 < 128. The values 0 and 1 and negative values give
		// 0.
		int result = 0;
		int val = value;
		// halve repeatedly until the value is less than 2
		while (val >= 2) {
			val = val / 2;
			result++;
		}
		return result;
	}
	/*
	 * BytesToString functions
	 */

  /**
   * Change the byte string to a character string in the given charset
   *
   * @param data
   *            Byte sequence
   * @param offset
   *            Offset
   * @param nbytes
   *            Length of bytes
   * @param charset
   *            Charset name
   * @return Converted character string, returns null if an error occurs
   */
  public static String BytesToString(byte[] data, long offset, int nbytes, String charset){
    // Retries with the platform default charset if the named one is rejected. A null result then
    // means the range does not fit.
    String text = ByteOperator.BytesToString(data, offset, nbytes, charset);
    if (text == null) {
      text = ByteOperator.BytesToString(data, offset, nbytes, null);
    }
    return text;
  }

  /**
   * Converts the 4-byte data to the ASCII (US-ASCII) character string
   *
   * @param data
   *            Byte sequence
   * @param offset
   *            Offset
   * @return Converted character string, null is returned if an error occurs
   */
	public static String UlongToAsciiString(byte[] data, long offset){
		String result = null;
		String charset = "ASCII";
		// check the lack of bytes range,
		if (data == null)
			return result;

		// A tag is four bytes, so it is read with the length of a ULONG.
		result = ByteOperator.BytesToString(data, offset, LENGTH_ULONG, charset);
		if (result == null) {
			result = ByteOperator.BytesToString(data, offset, LENGTH_ULONG, null);
		}
		return result;
	}

  /**
   * Converts the whole byte data to the ASCII character strings
   *
   * @param data
   *            Byte sequence
   * @return Converted character string, null is returned if an error occurs
   */
	public static String FixedToAsciiString(byte[] data ){
		String result = null;
		String charset = "ASCII";
		// check the lack of bytes range,
		if (data == null)
			return result;
		// Converts the whole array from position 0; there is no offset.
		result = ByteOperator.BytesToString(data ,0 ,data.length, charset);
		if (result == null) {
			result = ByteOperator.BytesToString(data ,0 ,data.length , null);
		}
		return result;
	}

  /**
   * Convert PascalString to ASCII (US-ASCII) character string
   *
   * @param values
   *            Byte sequence
   * @param offset
   *            Offset
   * @return Converted character string, null is returned if an error occurs
   */
	public static String PascalStringToAsciiString(byte[] values, long offset){
		String result = null;
		String charset = "ASCII";

		result = ByteOperator.PascalStringToString(values, offset, charset);
		if (result == null) {
			result = ByteOperator.PascalStringToString(values, offset, null);
		}
		return result;
	}


	/*
	 * BytesToUint functions
	 */

	/**
	 * Change the byte sequence to UInt8
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted integer, 0 is returned if an error occurs
	 */
	public static int ByteToInt(byte[] values, long offset){
		// Unsigned read, so the result is 0 to 255.
		return ByteOperator.BEBytesToUint(values, offset, LENGTH_BYTE);
	}

	/** 
	 * Change the byte sequence to Int8
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted signed integer, 0 is returned if an error occurs
	 */
	public static int CharToInt(byte[] values, long offset){
		// Signed read, so the result is -128 to 127.
		return ByteOperator.BEBytesToInt(values, offset, LENGTH_CHAR);
	}

	/**
	 * Change the byte sequence to UInt16
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted integer, 0 is returned if an error occurs
	 */
	public static int UshortToInt(byte[] values, long offset){
		return ByteOperator.BEBytesToUint(values, offset, LENGTH_USHORT);
	}

	/** 
	 * Change the byte sequence to Int16
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted signed integer, 0 is returned if an error occurs
	 */
	public static int ShortToInt(byte[] values, long offset){
		return ByteOperator.BEBytesToInt(values, offset, LENGTH_SHORT);
	}

	/** 
	 * Change the byte sequence to Int16
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted signed integer, 0 is returned if an error occurs
	 */
	public static int FwordToInt(byte[] values, long offset){
		return ByteOperator.BEBytesToInt(values, offset, LENGTH_FWORD);
	}



	/**
	 * Change the byte sequence to UInt32
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted long, 0 is returned if an error occurs
	 */
	public static long UlongToLong(byte[] values, long offset){
		// The result is a long so values at or above 2^31 stay positive.
		return ByteOperator.BEBytesToUlong(values, offset, LENGTH_ULONG);
	}

	/**
	 * Change the byte sequence to Fixed type
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @return Converted decimal, 0.0 is returned if an error occurs
	 */
	public static double FixedToDouble(byte[] values, long offset){
		// Uses the layout of BEBytesToDouble, so values round-trip with DoubleToFixed. 00 01 50 00
		// gives 1.5.
		return ByteOperator.BEBytesToDouble(values, offset, LENGTH_FIXED_UPPER,
				LENGTH_FIXED_LOWER);
	}

	/*
	 * IntToBytes functions
	 */
  /**
   * Store Int8 type in a byte sequence
   *
   * @param iivalue
   *            Integer value
   * @param targets
   *            Storage destination
   * @param offset
   *            Storage starting position
   */
	public static void IntToCharBytes(int iivalue, byte[] targets, long offset){
		ByteOperator.BEIntToBytes(iivalue, targets, offset, LENGTH_CHAR);
	}

  /**
   * Store Int16 type in a byte sequence (big-endian order)
   *
   * @param iivalue
   *            Integer value
   * @param targets
   *            Storage destination
   * @param offset
   *            Storage starting position
   */
	public static void IntToShortBytes(int iivalue, byte[] targets, long offset){
		ByteOperator.BEIntToBytes(iivalue, targets, offset, LENGTH_SHORT);
	}

  /**
   * Store UInt16 type in a byte sequence (big-endian order)
   *
   * @param iivalue
   *            Integer value
   * @param targets
   *            Storage destination
   * @param offset
	 *            Storage starting position
	 */
	public static void IntToUshortBytes(int iivalue, byte[] targets, long offset){
		ByteOperator.BEIntToBytes(iivalue, targets, offset, LENGTH_USHORT);
	}


	/**
	 * Store Fixed type in a byte sequence of Double type (big-endian order)
	 *
	 * @param ddvalue
	 *            Real number value
	 * @param targets
	 *            Storage destination
	 * @param offset
	 *            Storage starting position
	 */
	public static void DoubleToFixed(double ddvalue, byte[] targets, long offset){
		// Writes four bytes in the layout read back by FixedToDouble. 1.5 becomes 00 01 50 00.
		ByteOperator.BEDoubleToBytes(ddvalue, targets, offset, LENGTH_FIXED_UPPER,
				LENGTH_FIXED_LOWER);
	}

	/** 
	 * Store Long type in a byte sequence (big-endian order)
	 *
	 * @param llvalue
	 *            Long integer value
	 * @param targets
	 *            Storage destination
	 * @param offset 
	 *            Storage start position
	 */
	public static void LongToUlongBytes(long llvalue, byte[] targets, long offset){
		ByteOperator.BELongToBytes(llvalue, targets, offset, LENGTH_ULONG);
	}

	public static void StringToUlongBytes(String tag,
			byte[] targets, long offset){
		// check the lack of bytes range,
		if (targets == null)
			return;
		// Nothing is written when fewer than four bytes fit at offset.
		if (offset + LENGTH_ULONG > targets.length)
			return;
		byte[] chars = null;
		try {
			// getBytes with a charset name can throw UnsupportedEncodingException, and the
			// fallback uses the platform default.
			chars = tag.getBytes("ASCII");
		} catch (Exception ee) {
			chars = tag.getBytes();
		}
		// Exactly four bytes are copied, so tag must be non-null and encode to at least four bytes
		// or arraycopy throws. Bytes after the fourth are ignored.
		System.arraycopy(chars, 0, targets, (int)offset, LENGTH_ULONG);
	}

	/**
	 * calculate the check sum flag ment
	 *
	 * @param data
	 *            Byte Sequence
	 * @return Check Sum Value
	 */
	public static long CalcCheckSum(byte[] data){
		// Sum of big-endian 32-bit words. The sum is reduced to 32 bits, matching the stored
		// table checksum.
		long result = 0;
		if (data == null)
			return result;
		// get CheckSum by every 4 bytes
		for (long ii = 0; ii < data.length; ii = ii + LENGTH_ULONG) {
			// A word that runs past the end reads as 0 here. The last partial word therefore adds
			// nothing in this loop and is handled below.
			result = result + UlongToLong(data, ii);
		}
		// in case not at around 4 bytes
		if (data.length % LENGTH_ULONG != 0) {
			// The trailing bytes are padded with zeros on the right. For 6 bytes, bytes 4 and 5
			// form the word d4 d5 00 00.
			byte[] tmpDatas = new byte[LENGTH_ULONG];
			int startpos = data.length % LENGTH_ULONG;
			for (int ii = 0; ii < startpos; ii++) {
				tmpDatas[ii] = data[data.length - (startpos - ii)];
			}
			result = result + UlongToLong(tmpDatas, 0);
		}
		return result & 0xFFFFFFFFL;
	}


}
