/*
 * Stores a PDF string as its unescaped bytes, a charset and a flag that chooses hex or literal
 * output. Constructors take Java text, raw bytes, 2-byte codes or a parsed token, and the token
 * path undoes hex digits or literal escapes. getRawData writes hex when the flag is set and an
 * escaped literal otherwise. toString decodes by byte order mark before falling back to the
 * charset.
 */
package jp.galnovo.documentparser.pdf.parser.type;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import jp.galnovo.documentparser.pdf.parser.PDFImplements;

/**
 * PDF の文字列 (ISO 32000-1 7.3.4) です。リテラル文字列 ( ... ) と 16 進文字列 &lt; ... &gt; を扱います。
 */
public class PDFDataString extends PDFData {

	/** 値 (エスケープを解いたバイト列)。 */
	private byte[] fValue;
	/** 文字列との変換に使うエンコーディング。 */
	private Charset fEncoding;
	/** 16 進文字列で出力するか。 */
	private boolean fHex;

	/**
	 * @param text 文字列 (既定のエンコーディングでバイト列にします)。
	 */
	public PDFDataString(String text) {
		this(text, PDFImplements.DEFAULT_PDF_ENCODING);
	}

	/**
	 * @param text 文字列。
	 * @param encoding エンコーディング ("UTF-16" なら BOM 付き)。
	 */
	public PDFDataString(String text, String encoding) {
		fEncoding = Charset.forName(encoding);
		// For "UTF-16", Java's encoder prepends a big-endian byte order mark, which toString later
		// strips.
		fValue = text.getBytes(fEncoding);
	}

	/**
	 * @param value 値のバイト列 (ファイル ID や暗号鍵など)。16 進文字列で出力します。
	 * @param encoding 文字列との変換に使うエンコーディング。
	 */
	public PDFDataString(byte[] value, String encoding) {
		fEncoding = Charset.forName(encoding);
		fValue = value;
		fHex = true;
	}

	/**
	 * @param codes 各文字を 2 バイト (ビッグエンディアン) にします (Identity-H のグリフ ID など)。
	 */
	public PDFDataString(char[] codes) {
		fEncoding = StandardCharsets.UTF_16BE;
		fValue = new byte[codes.length * 2];
		for(int i = 0; i < codes.length; i++) {
			// Each char becomes two bytes, high byte first, so 0x0123 gives 01 23.
			fValue[i * 2] = (byte)(codes[i] >> 8);
			fValue[i * 2 + 1] = (byte)codes[i];
		}
		fHex = true;
	}

	/**
	 * @param token PDF 構文の文字列トークン ( ... ) または &lt; ... &gt; 。
	 */
	public PDFDataString(byte[] token) {
		fEncoding = Charset.forName(PDFImplements.DEFAULT_PDF_ENCODING);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if(token.length > 0 && token[0] == '<') {
			fHex = true;
			int hi = -1;
			for(int i = 1; i < token.length && token[i] != '>'; i++) {
				int d = Character.digit(token[i], 16);
				// Non-hex characters such as whitespace are skipped.
				if(d < 0) {
					continue;
				}
				if(hi < 0) {
					hi = d;
				}
				else {
					out.write(hi * 16 + d);
					hi = -1;
				}
			}
			// An odd final digit is padded with 0, so <ABC> gives AB C0.
			if(hi >= 0) {
				out.write(hi * 16);
			}
		}
		else if(token.length > 0 && token[0] == '(') {
			// The closing parenthesis is dropped only when the token is longer than one byte and
			// ends with one.
			int end = token[token.length - 1] == ')' && token.length > 1 ? token.length - 1 : token.length;
			for(int i = 1; i < end; i++) {
				int c = token[i] & 0xFF;
				if(c == '\r') {
					// 行末 (CR / CR LF) は LF として読みます。
					if(i + 1 < end && token[i + 1] == '\n') {
						i++;
					}
					out.write('\n');
				}
				else if(c != '\\' || i + 1 >= end) {
					out.write(c);
				}
				else {
					c = token[++i] & 0xFF;
					int p = "nrtbf".indexOf(c);
					if(p >= 0) {
						out.write("\n\r\t\b\f".charAt(p));
					}
					else if(c >= '0' && c <= '7') {
						int v = c - '0';
						// An octal escape takes at most three digits, so backslash 101 gives byte
						// 65.
						for(int k = 0; k < 2 && i + 1 < end && token[i + 1] >= '0' && token[i + 1] <= '7'; k++) {
							v = v * 8 + token[++i] - '0';
						}
						out.write(v);
					}
					else if(c == '\r') {
						// 行継続: バックスラッシュと行末は値に含めません。
						if(i + 1 < end && token[i + 1] == '\n') {
							i++;
						}
					}
					else if(c != '\n') {
						// Any other escaped byte, such as a parenthesis or backslash, is kept as
						// itself, while a backslash before LF adds nothing.
						out.write(c);
					}
				}
			}
		}
		else {
			// A token that is neither hex nor literal is kept as the given bytes.
			out.writeBytes(token);
		}
		fValue = out.toByteArray();
	}

	/**
	 * @return 値のバイト列。
	 */
	public byte[] get() {
		return fValue;
	}

	/**
	 * @param value 値のバイト列。
	 */
	public void set(byte[] value) {
		fValue = value;
	}

	/**
	 * 16 進文字列 &lt;...&gt; を返します (16 バイトなら 34 バイト)。
	 * @return 16 進文字列。
	 */
	public byte[] getHexValue() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('<');
		for(byte b : fValue) {
			// Masking after the shift keeps negative bytes from producing wrong digits.
			out.write(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			out.write(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		out.write('>');
		return out.toByteArray();
	}

	/**
	 * リテラル文字列用に ( ) \ と CR をエスケープします。
	 * @param value バイト列。
	 * @return エスケープしたバイト列。
	 */
	public static byte[] escapeBytes(byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(byte b : value) {
			// Only parentheses, backslash and CR are escaped. LF and all other bytes pass through,
			// and the token constructor reads them back unchanged.
			if(b == '(' || b == ')' || b == '\\') {
				out.write('\\');
			}
			else if(b == '\r') {
				out.write('\\');
				b = 'r';
			}
			out.write(b);
		}
		return out.toByteArray();
	}

	@Override
	public byte[] getRawData() {
		if(fHex) {
			return getHexValue();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('(');
		out.writeBytes(escapeBytes(fValue));
		out.write(')');
		return out.toByteArray();
	}

	/**
	 * 値を文字列にして返します。バイトオーダーマークがあれば UTF-16 / UTF-8 として読みます。
	 */
	@Override
	public String toString() {
		int n = fValue.length;
		// FE FF selects UTF-16 big-endian, FF FE little-endian and EF BB BF UTF-8, each with the
		// mark skipped. Otherwise the stored charset decodes all the bytes.
		if(n >= 2 && (fValue[0] & 0xFF) == 0xFE && (fValue[1] & 0xFF) == 0xFF) {
			return new String(fValue, 2, n - 2, StandardCharsets.UTF_16BE);
		}
		if(n >= 2 && (fValue[0] & 0xFF) == 0xFF && (fValue[1] & 0xFF) == 0xFE) {
			return new String(fValue, 2, n - 2, StandardCharsets.UTF_16LE);
		}
		if(n >= 3 && (fValue[0] & 0xFF) == 0xEF && (fValue[1] & 0xFF) == 0xBB && (fValue[2] & 0xFF) == 0xBF) {
			return new String(fValue, 3, n - 3, StandardCharsets.UTF_8);
		}
		return new String(fValue, fEncoding);
	}
}
