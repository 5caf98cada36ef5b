/*
 * Sorts Java encoding names into Unicode and Shift_JIS families, chooses which of two encodings to
 * use, and wraps String byte conversion. The two lookup tables are built once at class load, with
 * lowercase keys and unused empty values, and lookups lowercase the name they are given.
 * getAppropriateEncoding replaces missing names with the JVM default and keeps the parent encoding
 * only when both names are Shift_JIS variants.
 */
package jp.galnovo.documentparser.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

public class CharacterEncoding{

	/** Unicode encodings. */
	private static final Hashtable UNICODE_ENCODING_NAMES = getUnicodeEncodingNames();

	/** ShiftJIS encodings. */
	private static final Hashtable SHIFTJIS_ENCODING_NAMES = getShiftJISEncodingNames();

	private CharacterEncoding(){
		// do nothing
	}

	private static Hashtable getUnicodeEncodingNames(){
		Hashtable encodings = new Hashtable();
		// Keys must be lowercase, since every lookup lowercases its argument first.
		encodings.put("utf8", "");
		encodings.put("utf-8", "");
		encodings.put("utf16", "");
		encodings.put("utf-16", "");
		encodings.put("utf-16be", "");
		encodings.put("utf-16le", "");
		encodings.put("x-utf-16be", "");
		encodings.put("x-utf-16le", "");
		encodings.put("unicode", "");
		encodings.put("unicodebig", "");
		encodings.put("unicodebigunmarked", "");
		encodings.put("unicodelittle", "");
		encodings.put("unicodelittleunmarked", "");
		encodings.put("unicode-1-1", "");
		encodings.put("unicode-1-1-utf-8", "");
		encodings.put("iso-10646-ucs-2", "");
		return encodings;
	}

	public static boolean isUnicodeEncoding(String encodingName){

		// Locale.US keeps the lowercasing independent of the default locale, for example "UTF-8"
		// becomes "utf-8".
		return UNICODE_ENCODING_NAMES.containsKey(encodingName.toLowerCase(Locale.US));

	}

	private static Hashtable getShiftJISEncodingNames(){
		Hashtable encodings = new Hashtable();
		encodings.put("sjis", "");
		encodings.put("ms932", "");
		encodings.put("cp942", "");
		encodings.put("cp942c", "");
		encodings.put("cp943", "");
		encodings.put("cp943c", "");
		encodings.put("windows-31j", "");
		encodings.put("cswindows31j", "");
		encodings.put("shift_jis", "");
		encodings.put("csshiftjis", "");
		encodings.put("x-sjis", "");
		encodings.put("ms_kanji", "");
		// This key is not ASCII, so lowercasing does not change it and it matches only exactly.
		encodings.put("シフト符号化表現", "");
		encodings.put("pck", "");
		return encodings;
	}

	public static boolean isShiftJISEncoding(String encodingName){

		// Lowercasing uses Locale.JAPAN here, unlike the Unicode check.
		return SHIFTJIS_ENCODING_NAMES.containsKey(encodingName.toLowerCase(Locale.JAPAN));

	}

	/**
	 * 両方のエンコーディングがShiftJIS系の場合trueを返す。
	 */
	public static boolean equalsCodeSystemType(String encoding1,String encoding2){

		// Two Unicode names, or one Shift_JIS name with one other, both give false.
		if(isShiftJISEncoding(encoding1) && isShiftJISEncoding(encoding2)){
			return true;
		}
		else{
			return false;
		}

	}

	/**
	 * 使用するエンコーディングを取得する。
	 * 未指定のものはデフォルトエンコーディングとみなし、
	 * 両方がShiftJIS系ならparentencを、それ以外はchildencを返す。
	 */
	public static String getAppropriateEncoding(String parentenc,String childenc){

		if(parentenc == null || parentenc.length() == 0){
			parentenc = CharacterEncoding.getDefaultEncodingName();
		}

		if(childenc == null || childenc.length() == 0){
			childenc = CharacterEncoding.getDefaultEncodingName();
		}

		// Example: "MS932" with "Shift_JIS" returns "MS932", but "UTF-8" with "MS932" returns
		// "MS932" because the child wins. An empty child becomes the default encoding name first.
		if(equalsCodeSystemType(parentenc,childenc)){
			return parentenc;
		}
		else{
			return childenc;
		}
	}

	public static byte[] encode(String s){
		// Without a name, bytes come from the platform default charset.
		return s.getBytes();
	}

	public static byte[] encode(String s,String encodingName)throws UnsupportedEncodingException{
		return s.getBytes(encodingName);
	}

	public static String decode(byte[] b){
		return new String(b);
	}

	public static String decode(byte[] b,String encodingName)throws UnsupportedEncodingException{
		return new String(b,encodingName);
	}

	public static String getDefaultEncodingName(){
		// The writer uses the default charset, and getEncoding gives that charset's historical
		// name, such as "UTF8", which is the form the tables are matched against.
		OutputStreamWriter writer = new OutputStreamWriter(new ByteArrayOutputStream());
		return writer.getEncoding();
	}

}
