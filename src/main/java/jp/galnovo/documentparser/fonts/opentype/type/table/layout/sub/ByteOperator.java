package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * {@link ByteOperator}
 * <pre>
 * ・Conversion between byte sequences and numbers or character strings.
 * </pre>
 */
public class ByteOperator {

	public static final String cvsid = "\u0024Revision: 1.1 $";

	/*
	 * 			 BytesToUint functions
	 */
	/** 
	 * Convert whole number in WORD byte order to Int
	 *
	 * @param values
	 *            Byte sequence
	 * @param startOffset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-4
	 * @return returns integer, 0 if error occurred
	 */
  public static int BEBytesToUint(byte[] values, long startOffset, int nbytes){
		// A null array or a read past the end gives 0, which callers cannot tell from a stored
		// zero. With nbytes 4 and the top bit set the int result is negative; BEBytesToUlong keeps
		// the full unsigned 32-bit range.
		int result = 0;
		// byte array check
		if (values == null)
			return result;
		if (startOffset + nbytes > values.length)
			return result;
		for (int ii = 0; ii < nbytes; ii++) {
			// Masking with 0xFF stops Java's signed byte from sign-extending. Bytes 0x01 0x02 give
			// 258.
			result |= (values[(int) startOffset + ii] & 0xFF) << (8 * (nbytes - ii - 1));
		}
		return result;
	}

	/** 
	 * Convert whole number in WORD byte order to Int with sign information
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-4
	 * @return Signed integer number
	 */
  public static int BEBytesToInt(byte[] values, long offset, int nbytes){
		int result = 0;
		// バイト配列の範囲不足をチェック
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;
		for (int ii = 0; ii < nbytes; ii++) {
			// Only the first byte is left unmasked, so its sign fills the upper bits. 0xFF 0xFE
			// with nbytes 2 gives -2.
			if (ii == 0) {
				// 最上位バイト(左端)を読み込む際は符号を保持したい
				result |= values[(int) offset + ii] << (8 * (nbytes - ii - 1));
			} else {
				result |= (values[(int) offset + ii] & 0xFF) << (8 * (nbytes - ii - 1));
			}
		}
		return result;
	}

	/** 
	 * Convert whole number in WORD byte order to Long
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-8
	 * @return returns 0 if an error occurs.
	 */
  public static long BEBytesToUlong(byte[] values, long offset, int nbytes){
		long result = 0;
		// バイト配列の範囲不足をチェック
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;
		for (int ii = 0; ii < nbytes; ii++) {
			// Casting to long before the shift keeps shifts of 32 bits or more inside 64 bits.
			// Four 0xFF bytes give 4294967295.
			result |= ((long) values[(int) offset + ii] & 0xFF) << (8 * (nbytes - ii - 1));
		}
		return result;
	}

	/** 
	 * Convert the value of the WORD order to Long including sign
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-8
	 * @return Signed Long Number
	 */
  public static long BEBytesToLong(byte[] values, long offset, int nbytes){
		long result = 0;
		// バイト配列の範囲不足をチェック
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;
		for (int ii = 0; ii < nbytes; ii++) {
			if (ii == 0) {
				// 最上位バイト(左端)を読み込む際は符号を保持したい
				result |= ((long) values[(int) offset + ii]) << (8 * (nbytes - ii - 1));
			} else {
				result |= ((long) values[(int) offset + ii] & 0xFF) << (8 * (nbytes - ii - 1));
			}
		}
		return result;
	}

	/**
	 * Convert value of WORD byte order to Double including decimal point and sign.
	 * This is used to convert Fixed type value.
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytesi
	 *            Length or bytes in integer area, 1-2
	 * @param nbytesf
	 *            Length of bytes in decimal area, 1-2
	 * @return Double formatted value, 0.0 if error occurs
	 */
	public static double BEBytesToDouble(byte[] values, long offset, int nbytesi, int nbytesf){
		// Decodes the layout written by BEDoubleToBytes: the signed integer bytes, then the
		// fraction bytes turned back into decimal digits after the point. For example, 00 01 50 00
		// gives 1.5 and 00 01 05 00 gives 1.05.
		double result = 0;
		// bounds check
		if (values == null)
			return result;
		if (offset + nbytesi + nbytesf > values.length)
			return result;
		int val = 0;
		// integer part
		for (int ii = 0; ii < nbytesi; ii++) {
			if (ii == 0) {
				// 最上位バイト(左端)を読み込む際は符号を保持したい
				val |= values[(int) offset + ii] << (8 * (nbytesi - ii - 1));
			} else {
				val |= (values[(int) offset + ii] & 0xFF) << (8 * (nbytesi - ii - 1));
			}
		}
		StringBuilder sub = new StringBuilder();
		for (int ii = 0; ii < nbytesf; ii++) {
			// Each fraction nibble is one digit, high nibble first, so leading zeros are kept.
			sub.append((values[(int) offset + nbytesi + ii] & 0xF0) >> 4);
			sub.append(values[(int) offset + nbytesi + ii] & 0x0F);
		}
		// sub is used as decimal digits after the point and is not divided by a power of two.
		result = Double.parseDouble(Integer.toString(val) + "." + sub);
		return result;
	}

	/*
	 * IntToBytes functions
	 */

	/**
	 * Storing the integer number in the byte column as Word type
	 *
	 * @param iivalue
	 *            Integer value to store
	 * @param targets
	 *            Storage destination
	 * @param offset
	 *            Storage start position
	 * @param nbytes
	 *            Storing byte length
	 */
	public static void BEIntToBytes(int iivalue, byte[] targets, long offset, int nbytes){
		// range check of byte array
		if (targets == null)
			return;
		if (offset + nbytes > targets.length)
			return;
		int val = 0;
		for (int ii = 0; ii < nbytes; ii++) {
			// Bytes are written most significant first, and bits above nbytes are dropped. 0x12345
			// with nbytes 2 stores 0x23 0x45.
			val = (iivalue & (0xFF << (8 * (nbytes - ii - 1)))) >> (8 * (nbytes - ii - 1));
			targets[(int) offset + ii] = (byte)val;
		}
	}

	/**
	 * Storing the long number in the byte column
	 *
	 * @param llvalue
	 *            Long value to store
	 * @param targets
	 *            Storage destination
	 * @param offset
	 *            Storage start position
	 * @param nbytes
	 *            Storing byte length
	 */
	public static void BELongToBytes(long llvalue, byte[] targets, long offset, int nbytes){
		// range check of byte array
		if (targets == null)
			return;
		if (offset + nbytes > targets.length)
			return;

		int val = 0;
		for (int ii = 0; ii < nbytes; ii++) {
			val = (int) ((llvalue & (0xFFL << (8 * (nbytes - ii - 1)))) >> (8 * (nbytes
					- ii - 1)));
			targets[(int) offset + ii] = (byte)val;
		}
	}

	/**
	 * Store in Fixed type of Double type when Float type
	 *
	 * @param 	dmvalue double value of storage target
	 * @param targets
	 *            Storage Destination
	 * @param offset
	 *            Storage Start Position
	 * @param nbytesi
	 *            Integer part storage length
	 * @param nbytesf
	 *            Decimal part storage length
	 */
	public static void BEDoubleToBytes(double dmvalue,	byte[] targets, long offset,
								int nbytesi,	int nbytesf){
		// range check of byte array
		if (targets == null)
			return;
		if (offset + nbytesi + nbytesf > targets.length)
			return;
		int ival = 0;
		int fval = 0;
		// changing value as temporary to facilitate processing
		String valdtmp = new BigDecimal(Double.toString(dmvalue)).toPlainString();
		// acquiring integer part and decimal part
		if (valdtmp.indexOf(".") >= 0) {
			// The plain decimal text splits the value at the point. 1.5 gives ival 1 and the
			// digits 5000 in fval, which are stored as 00 01 50 00; 1.05 gives 0500.
			fval = Integer.parseInt((valdtmp.substring(valdtmp.indexOf(".") + 1) + "0".repeat(2 * nbytesf))
					.substring(0, 2 * nbytesf), 16);
			ival = new BigInteger(valdtmp.substring(0, valdtmp.indexOf("."))).intValue();
		} else {
			ival = new BigInteger(valdtmp).intValue();
		}
		// storing integer part (nbytesi bytes)
		// Only the low 8 * nbytesi bits of the integer part are kept.
		BEIntToBytes(ival, targets, offset, nbytesi);

		// storing decimal areas (nbytesf bytes)
		BEIntToBytes(fval, targets, offset + nbytesi, nbytesf);
	}

	/*
	 * BytesToUint functions Little-endian specifications
	 */

	/**
	 * Convert value of LITTLE-ENDIAN to Int for Int type
	 *
	 * @param values
	 *            Byte Sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-4
	 * @return Signed integer number 0 occurs when error
	 */
	public static int LEBytesToInt(byte[] values, long offset, int nbytes){
		// In little-endian order the last byte is the most significant, and it is left unmasked to
		// carry the sign. FE FF gives -2.
		int result = 0;
		// check the lack of bytes range,
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;

		for (int ii = 0; ii < nbytes; ii++) {
			if (ii == nbytes - 1) {
				// hold the sign of value when reading MSB (right side)
				result |= values[(int) offset + ii] << (8 * ii);
			} else {
				result |= (values[(int) offset + ii] & 0xFF) << (8 * ii);
			}
		}
		return result;
	}

	/** 
	 * Convert the value of LITTLE-ENDIAN into Int
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-4
	 * @return Returns integer, 0 occurred if an error occurs
	 */
	public static int LEBytesToUint(byte[] values, long offset, int nbytes){
		// In little-endian order the first byte is the least significant. 0x34 0x12 gives 0x1234.
		int result = 0;
		// バイト配列の範囲不足をチェック
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;
		for (int ii = 0; ii < nbytes; ii++) {
			result |= (values[(int) offset + ii] & 0xFF) << (8 * ii);
		}
		return result;
	}

	/** 
	 * Convert the value of LITTLE-ENDIAN into Long
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-8
	 * @return Returns long, 0 occurs when error occurs
	 */
	public static long LEBytesToUlong(byte[] values, long offset, int nbytes){
		long result = 0;
		// バイト配列の範囲不足をチェック
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;
		for (int ii = 0; ii < nbytes; ii++) {
			// Casting to long before the shift keeps bytes past the fourth in their place.
			result |= ((long) values[(int) offset + ii] & 0xFF) << (8 * ii);
		}
		return result;
	}

	/** 
	 * Convert the value of LITTLE-ENDIAN into Long, including sign
	 *
	 * @param values
	 *            Byte sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of bytes, 2-8
	 * @return Returns signed long number,, 0 occurred when error occurs
	 */
	public static long LEBytesToLong(byte[] values, long offset, int nbytes){
		long result = 0;
		// check the lack of bytes range,
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;

		for (int ii = 0; ii < nbytes; ii++) {
			if (ii == nbytes - 1) {
				// hold the sign of value when reading MSB (right side)
				result |= ((long) values[(int) offset + ii]) << (8 * ii);
			} else {
				result |= ((long) values[(int) offset + ii] & 0xFF) << (8 * ii);
			}
		}
		return result;
	}

	/*
	 * BytesToString functions
	 */

	/** 
	 * Convert from byte value to ASCII character string
	 *
	 * @param values
	 *            Byte Sequence
	 * @param offset
	 *            Offset
	 * @param nbytes
	 *            Length of Bytes
	 * @param enc
	 *            Encoding type
	 * @return Converted ASCII character string, null occurs when error occurs
	 */
	public static String BytesToString(byte[] values, long offset, int nbytes, String enc){
		// Returns null when the range does not fit or the charset cannot be used. A null or empty
		// charset name uses the platform default.
		String result = null;
		// range check of byte array insufficien
		if (values == null)
			return result;
		if (offset + nbytes > values.length)
			return result;

		// Build a string from the number of characters specified by nbytes
		if (enc != null && enc.length() > 0) {
			try {
				result = new String(values, (int) offset, nbytes, enc);
			} catch (Exception ee) {
				// The null lets callers retry with the platform default charset, as
				// OpenTypeDataType does.
				result = null;
			}
		} else {
			result = new String(values, (int) offset, nbytes);
		}
		return result;
	}


	/**
	 * Converting pascal string to String
	 *
	 * @param values
	 *            mzTarget bytes
	 * @param offset
	 *            offset
	 * @param enc
	 *            encoding type
	 * @return converted string
	 */
	public static String PascalStringToString(byte[] values, long offset, String enc){
		// The first byte holds the string length and the characters follow it.
		String result = null;
		// the first Pascal string is a length
		int nbytes = BEBytesToUint(values, offset, 1);
		// indicate the actual character area
		result = BytesToString(values, offset + 1,  nbytes, enc);
		return result;
	}

	/**
	 * Search for character strings up to Null in the byte sequence to obtain the byte length
	 *
	 * @param values Byte Sequence
	 * @param offset Start offset
	 * @param maxlength Maximum length
	 * @return returns maxlength if null didn't appear before maxlength
	 */
	public static int LengthBytesToNull(byte[] values,long offset, int maxlength){
		// Gives the index of the first zero byte within maxlength bytes, else maxlength, also when
		// the array ends first. 'A' 'B' 0 with maxlength 10 gives 2.
		int result = maxlength;
		// range check of byte array insufficie
		for (int ii = 0; offset + ii < values.length; ii++) {
			if (ii >= maxlength)
				break;
			if (values[(int) offset + ii] == 0x00) {
				result = ii;
				break;
			}
		}
		return result;
	}

}
