/*
 * Reads key=value text from bytes or a named file into this Properties map, and converts stored
 * values into typed results. The constructor first rewrites the data, folding each block from a
 * line ending in "{" to a line starting with "}" into one line. It then hands the result to the
 * overridden load, which splits each line at its first '='. The encoding field is shared: it
 * decodes the data, load reads it again, and changeCharacterEncoding re-decodes every stored key
 * and value with it. The typed getters read the raw value through getProperty(key, ""), parse it,
 * and fall back to their default with a logged warning when the value is empty or unparseable.
 */
package jp.galnovo.documentparser.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;

/**
 * プロパティファイル取扱いクラス.<br>
 *
 */
public class PropertyFile extends java.util.Properties {

	/** エンコード変換するフラグ */
	private static final boolean RECONVERT = false;  // デフォルト: false

	/** プロパティファイルのエンコード */
	private static final String IOENCODING = "8859_1"; // ISO Latin-1

	/** 囲い文字 */
	private static final String QUOTECHARS = "\"\'"; // "'

	/** コメント文字 */
	private static final String COMMENTS = "#!";     // #!

	/** キーと値を区切る文字 */
	private static final char SEPARATOR = '=';       // =

	/** プロパティファイルのファイル名 */
	private String fileName = "";

	/** エンコードの設定 */
	private String encoding = null;

	/** プロパティファイルのエンコードの設定読み込み用データ */
	private String propStr = null;

	/**
	 * プロパティファイルを読み込む<br>
	 *
	 * 文字エンコードはデフォルトを使用する
	 *
	 * @param fname プロパティファイル名
	 */
	public PropertyFile(String fname) {
		this(fname, CharacterEncoding.getDefaultEncodingName());
	}

	/**
	 * プロパティファイルを読み込む<br>
	 *
	 * 文字エンコードは指定する
	 *
	 * @param encoding 文字エンコード
	 * @param fname プロパティファイル名
	 */
	public PropertyFile(String fname, String encoding) {
		// Reads the whole file into memory first, so file and byte-array input go through the same
		// parsing constructor.
		this(DocumentParserImplements.loadBytes(fname), encoding);
	}

	/**
	 * プロパティファイルを読み込む<br>
	 *
	 * 文字エンコードはデフォルトを使用する
	 *
	 * @param buff プロパティのデータ
	 */
	public PropertyFile(byte[] buff) {
		this(buff, CharacterEncoding.getDefaultEncodingName());
	}

	/**
	 * プロパティのデータを読み込む<br>
	 *
	 * 「{」で終わる行から「}」で始まる行までは1行に連結して読み込む
	 *
	 * @param buff プロパティのデータ
	 * @param encoding 文字エンコード
	 */
	public PropertyFile(byte[] buff, String encoding) {
		super();
		this.encoding = encoding;
		try {
			// The full decoded text is kept as given, before block folding, and is what toString
			// returns.
			this.propStr = new String(buff, encoding);
			ByteArrayInputStreamEx in = new ByteArrayInputStreamEx(buff);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bline = null;
			while((bline=in.readLine()) != null) {
				String sline = new String(bline, encoding);
				// Trimming first lets a "{" followed by trailing spaces still open a block.
				sline = sline.trim();
				// Block example: the lines "key = {", "  1,", "  2", "}" become the single line
				// "key = 1,2". The "{" is dropped, inner lines are trimmed and joined with no
				// separator, and the "}" line, with anything after the brace, is discarded. If the
				// data ends before a "}" line, the collected block is still written.
				if(sline.endsWith("{")) {
					StringBuffer block = new StringBuffer();
					block.append(sline.substring(0, sline.length()-1));
					while((bline=in.readLine()) != null) {
						sline = new String(bline, encoding);
						sline = sline.trim();
						if(sline.startsWith("}")) {
							break;
						} else {
							block.append(sline);
						}
					}
					block.append("\r\n");
					out.write(block.toString().getBytes(encoding));
				} else {
					// Lines outside a block are copied as their original bytes, untrimmed; load
					// trims them later.
					out.write(bline);
					out.write("\r\n".getBytes(encoding));
				}
			}
			// load(InputStream) decodes with getCharacterEncoding(), so the field must hold this
			// encoding before that call.
			setCharacterEncoding(encoding);
			// Because load is overridden, this parses the simple line format below rather than the
			// standard Properties syntax, so backslash escapes, ':' separators and line
			// continuations are not recognised.
			load(new ByteArrayInputStream(out.toByteArray()));
		} catch(Exception e) {
		}
	}

	/**
	 * プロパティファイルのエンコードの設定読み込み用データを返す
	 *
	 * return プロパティファイルのエンコードの設定読み込み用データ
	 */
	public String toString() {
		// Returns the decoded source text, not the map contents; it is null if decoding in the
		// constructor failed.
		return propStr;
	}

	/**
	 * 文字エンコーディングを返す
	 *
	 * @return 文字エンコーディング名
	 */
	public String getCharacterEncoding() {
		// A missing encoding is replaced by the default name and stored, so every later call
		// reports the same one.
		if(encoding == null) {
			encoding = CharacterEncoding.getDefaultEncodingName();
		}
		return encoding;
	}

	/**
	 * 文字エンコーディングを設定する
	 *
	 * @param encoding 文字エンコーディング名
	 * @exception UnsupportedEncodingException
	 */
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		// Only records the name; entries already in the map stay as they were decoded, unlike with
		// changeCharacterEncoding.
		this.encoding = encoding;
	}

	/**
	 * プロパティを読み込み文字エンコーディングを変更する
	 *
	 * @param encoding 文字エンコーディング名
	 * @exception UnsupportedEncodingException
	 */
	public void changeCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		String newenc = encoding;
		String oldenc = getCharacterEncoding();
		// Equal names mean nothing to convert; a null name throws NullPointerException here.
		if(!newenc.equals(oldenc)) {
			Properties map = new Properties();
			// Converted entries are gathered in a separate map first, so this map is not modified
			// while its own keys are being enumerated.
			Enumeration mapnames = super.keys();
			while(mapnames.hasMoreElements()) {
				String key = String.valueOf(mapnames.nextElement());
				String value = String.valueOf(super.get(key));
				try {
					// Re-encodes with the old name and decodes with the new one; if either step
					// fails, that key or value is kept unchanged. Two keys that convert to the
					// same string collapse into one entry.
					key = new String(key.getBytes(oldenc), newenc);
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					value = new String(value.getBytes(oldenc), newenc);
				} catch(Exception e) {
					e.printStackTrace();
				}
				map.put(key, value);
			}
			super.clear();
			mapnames = map.keys();
			while(mapnames.hasMoreElements()) {
				String key = String.valueOf(mapnames.nextElement());
				String value = String.valueOf(map.get(key));
				super.put(key, value);
			}
			this.encoding = newenc;
		}
	}

	/**
	 * プロパティファイルからプロパティを読み込む
	 *
	 * @param reader ファイル読み込み用リーダー
	 * @param encoding プロパティファイルの文字エンコーディング
	 * @exception IOException
	 */
	private synchronized void load(BufferedReader reader, String encoding) throws IOException {
		// Each line is trimmed; blank lines and lines starting with '#' or '!' are skipped, and
		// lines without '=' are ignored.
		String iLine;
		while((iLine = reader.readLine()) != null) {
			iLine = iLine.trim();
			if(iLine.length() <= 0 || COMMENTS.indexOf(iLine.charAt(0)) >= 0) {
				continue;
			}
			// Splits at the first '=', so values may contain more: "a = x=y" gives key "a" and
			// value "x=y". Both parts are trimmed, a pair with an empty key or empty value is
			// dropped, and a repeated key replaces the earlier value.
			int sPos = iLine.indexOf('=');
			if(sPos >= 0) {
				try {
					String key = iLine.substring(0, sPos).trim();
					String value = iLine.substring(sPos +1).trim();
					if(key.length() > 0 && value.length() > 0) {
						put(key, value);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * プロパティファイルからプロパティを読み込む
	 *
	 * @param inStream ファイル入力ストリーム
	 * @exception IOException
	 */
	public void load(InputStream inStream) throws IOException {
		// Overrides Properties.load, so any caller loading a stream gets this line format, decoded
		// with the held encoding.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
					inStream, getCharacterEncoding()));
		load(reader, getCharacterEncoding());
	}

	/**
	 * プロパティを取得する (値が囲い文字で囲まれている場合は囲い文字を取り除く)<br>
	 *
	 */
	public String getProperty(String key) {
		// Strips one pair of matching quote characters: 'abc' and "abc" both give abc, while "abc'
		// keeps its quotes because the ends differ. Only this overload strips quotes; the
		// two-argument and typed getters see the stored text.
		String pStr = super.getProperty(key);
		if(pStr != null) {
			int pStrLen = pStr.length();
			if(pStrLen >= 2) {
				char qc = pStr.charAt(0);
				if(qc == pStr.charAt(pStrLen - 1) && QUOTECHARS.indexOf(qc) >= 0) {
					pStr = pStr.substring(1, pStrLen - 1);
				}
			}
		}
		return pStr;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * 
	 */
	public String getProperty(String key, String defaultValue) {
		String pStr = super.getProperty(key);
		if(pStr == null) {
			pStr = defaultValue;
			// Warns only for a non-empty default, so the typed getters, which pass "", get no
			// warning here and log their own.
			if(pStr != null && pStr.length() > 0) {
				PDFUtilLogger.warn("pdfutility.errors.requireddefault", new String[] { key, pStr },
						PropertyFile.class);
			}
		}
		return pStr;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * 
	 * @param key プロパティのキー
	 * @param defaultValue プロパティ取得に失敗した場合のデフォルト値
	 * @return 変換したプロパティ(int[]型)
	 */
	public int[] getProperty(String key, int[] defaultValue) {
		int[] tmp = defaultValue;
		// Tokens are split on commas and spaces, with empty tokens skipped: "1, 2,,3" gives {1, 2,
		// 3}. One bad token discards the whole array and returns the default. A value of only
		// separators, such as ",", gives an empty array rather than the default.
		String pStr = getProperty(key, "");
		if(pStr.length() > 0) {
			try {
				tmp = parseIntDimension(pStr);
			} catch(Exception e) {
				PDFUtilLogger.warn("pdfutility.errors.invaliddefault",
						new String[] { key, pStr, arrayToString(defaultValue) }, PropertyFile.class);
			}
		} else {
			PDFUtilLogger.warn("pdfutility.errors.requireddefault",
					new String[] { key, arrayToString(defaultValue) }, PropertyFile.class);
		}
		return tmp;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * 
	 * @param key プロパティのキー
	 * @param defaultValue プロパティの値がnullの場合に使用されるデフォルト値
	 * @return 変換したプロパティ(char[]型)
	 */
	public char[] getProperty(String key, char[] defaultValue) {
		char[] tmp = defaultValue;
		// Each token is a decimal character code, so "65,66" gives {'A', 'B'}. Unlike the int and
		// double versions, a non-numeric token throws NumberFormatException to the caller, and a
		// missing value returns the default without a warning.
		String pStr = getProperty(key, "");
		if(pStr.length() > 0) {
			tmp = parseCharDimension(pStr);
		}
		return tmp;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * 
	 * @param key プロパティのキー
	 * @param defaultValue プロパティの値がnullの場合に使用されるデフォルト値
	 * @return 変換したプロパティ(double[]型)
	 */
	public double[] getProperty(String key, double[] defaultValue) {
		double[] tmp = defaultValue;
		String pStr = getProperty(key, "");
		if(pStr.length() > 0) {
			try {
				tmp = parseDoubleDimension(pStr);
			} catch(Exception e) {
				PDFUtilLogger.warn("pdfutility.errors.invaliddefault",
						new String[] { key, pStr, arrayToString(defaultValue) }, PropertyFile.class);
			}
		} else {
			PDFUtilLogger.warn("pdfutility.errors.requireddefault",
					new String[] { key, arrayToString(defaultValue) }, PropertyFile.class);
		}
		return tmp;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * @param key プロパティのキー
	 * @param defaultValue String[]型のプロパティがnullの場合に使用されるデフォルト値
	 * @return 変換したプロパティの値
	 */
	public String[] getProperty(String key, String[] defaultValue) {

		String[] tmp = defaultValue;
		String pStr = getProperty(key, "");

		if(pStr.length() > 0) {
			// Splits on commas while honouring double quotes: a,"b,c",d gives {a, b,c, d}. An
			// empty field becomes a null element, so "a,,b" gives {"a", null, "b"}. A missing
			// value returns the default without a warning.
			Tokenizer tokenizer = new Tokenizer(pStr);
			Vector devStr = new Vector();
			while(tokenizer.hasMoreTokens()) {
				devStr.addElement(tokenizer.nextToken());
			}
			tmp = new String[devStr.size()];
			devStr.copyInto(tmp);
		}
		return tmp;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 *
	 */
	public int getProperty(String key, int defaultValue) {
		String pStr = "";
		try {
			pStr = getProperty(key, "");
			if(pStr.length() > 0) {
				// The whole trimmed value must be a decimal int; "0x10" or "1.5" logs
				// invaliddefault and returns the default.
				defaultValue = Integer.parseInt(pStr);
			} else {
				PDFUtilLogger.warn("pdfutility.errors.requireddefault",
						new String[] { key, Integer.toString(defaultValue) }, PropertyFile.class);
			}
		} catch(Exception e) {
			PDFUtilLogger.warn("pdfutility.errors.invaliddefault",
					new String[] { key, pStr, Integer.toString(defaultValue) }, PropertyFile.class);
		}
		return defaultValue;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * @param key プロパティのキー
	 * @param defaultValue プロパティの値がnullの場合に使用されるデフォルト値
	 * @return 変換したプロパティ(char型)
	 */
	public char getProperty(String key, char defaultValue) {
		String pStr = "";
		try {
			pStr = getProperty(key, "");
			if(pStr.length() > 0) {
				// The value is a numeric code, not a literal character: "65" gives 'A', while "A"
				// fails and keeps the default. The requireddefault message shows the default as
				// its code, 65 for 'A'.
				defaultValue = (char)Integer.parseInt(pStr);
			} else {
				PDFUtilLogger.warn("pdfutility.errors.requireddefault",
						new String[] { key, Integer.toString(defaultValue) }, PropertyFile.class);
			}
		} catch(Exception e) {
			PDFUtilLogger.warn("pdfutility.errors.invaliddefault", new String[] { key, pStr },
					PropertyFile.class);
		}
		return defaultValue;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 * @param key プロパティのキー
	 * @param defaultValue プロパティの値がnullの場合に使用されるデフォルト値
	 * @return 変換したプロパティの値
	 */
	public double getProperty(String key, double defaultValue) {
		String pStr = "";
		try {
			pStr = getProperty(key, "");
			if(pStr.length() > 0) {
				defaultValue = Double.parseDouble(pStr);
			} else {
				PDFUtilLogger.warn("pdfutility.errors.requireddefault",
						new String[] { key, Double.toString(defaultValue) }, PropertyFile.class);
			}
		} catch(Exception e) {
			PDFUtilLogger.warn("pdfutility.errors.invaliddefault",
					new String[] { key, pStr, Double.toString(defaultValue) }, PropertyFile.class);
		}
		return defaultValue;
	}

	/**
	 * プロパティを取得する (値がnullの場合はdefault値を使用)<br>
	 *
	 */
	public boolean getProperty(String key, boolean defaultValue) {
		String pStr = "";
		try {
			pStr = getProperty(key, "");
			if(pStr.length() > 0) {
				// Only "true", in any case, gives true. Any other text, such as "yes", gives false
				// rather than the default and is logged as invalidboolean with that false.
				defaultValue = Boolean.valueOf(pStr).booleanValue();
				if(!pStr.equalsIgnoreCase("true") && !pStr.equalsIgnoreCase("false")) {
					PDFUtilLogger.warn("pdfutility.errors.invalidboolean",
							new String[] { key, pStr, Boolean.toString(defaultValue) }, PropertyFile.class);
				}
			} else {
				PDFUtilLogger.warn("pdfutility.errors.requireddefault",
						new String[] { key, Boolean.toString(defaultValue) }, PropertyFile.class);
			}
		} catch(Exception e) {
			PDFUtilLogger.warn("pdfutility.errors.invaliddefault", new String[] { key, pStr },
					PropertyFile.class);
		}
		return defaultValue;
	}


	/**
	 * 文字列を数値に変換
	 */
	private double parseDouble(String val) {
		return Double.parseDouble(val);
	}


	private double parseInt(String val) {
		return Integer.parseInt(val);
	}


	/**
	 * double[]型のプロパティを数値に変換<br>
	 */
	private double[] parseDoubleDimension(String sval) {

		// Both ',' and ' ' are delimiters, and the token count sizes the array before parsing:
		// "1.5, 2" gives {1.5, 2.0}. A bad token throws NumberFormatException, which the getter
		// catches.
		StringTokenizer st = new StringTokenizer(sval, ", ");
		double[] dval = new double[st.countTokens()];
		for(int i=0;i<dval.length;i++) {
			dval[i] = parseDouble(st.nextToken());
		}
		return dval;
	}


	/**
	 * int[]型のプロパティを数値に変換<br>
	 */
	private int[] parseIntDimension(String sval) {

		StringTokenizer st = new StringTokenizer(sval, ", ");
		int[] ival = new int[st.countTokens()];
		for(int i=0;i<ival.length;i++) {
			ival[i] = (int)parseInt(st.nextToken());
		}
		return ival;
	}


	/**
	 * char[]型のプロパティを数値に変換<br>
	 */
	private char[] parseCharDimension(String sval) {

		StringTokenizer st = new StringTokenizer(sval, ", ");
		char[] cval = new char[st.countTokens()];
		for(int i=0;i<cval.length;i++) {
			// signedからunsignedなcharに変換
			int ival = (int)parseInt(st.nextToken());
			cval[i] = (char)ival;
		}
		return cval;
	}


	/**
	 * 配列をStringに変換
	 * @param arr 配列
	 * @return Stringに変換した配列
	 */
	private String arrayToString(Object arr) {
		StringBuffer strBuff = new StringBuffer();
		// Joins with commas and no spaces, so {1, 2} gives "1,2"; any other type, including null,
		// gives an empty string.
		if(arr instanceof int[]) {
			int[] iarr = (int[])arr;
			for(int i=0, n=iarr.length;i<n;i++) {
				if(i != 0) {
					strBuff.append(",");
				}
				strBuff.append(iarr[i]);
			}
		} else if(arr instanceof double[]) {
			double[] darr = (double[])arr;
			for(int i=0, n=darr.length;i<n;i++) {
				if(i != 0) {
					strBuff.append(",");
				}
				strBuff.append(darr[i]);
			}
		}
		return strBuff.toString();
	}
}
