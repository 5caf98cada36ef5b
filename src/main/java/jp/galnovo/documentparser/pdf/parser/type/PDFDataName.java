package jp.galnovo.documentparser.pdf.parser.type;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import jp.galnovo.documentparser.pdf.parser.PDFImplements;

/**
 * PDF の名前オブジェクト /Name (ISO 32000-1 7.3.5) です。
 * 通常文字以外のバイトは #xx で出力します。
 */
public class PDFDataName extends PDFData {

	/** 名前のバイト列 (先頭の / と #xx エスケープを除いたもの)。 */
	private byte[] fName;
	/** 文字列との変換に使うエンコーディング。 */
	private Charset fEncoding;

	/**
	 * @param name "/Type" のように / から始まる名前。
	 */
	public PDFDataName(String name) {
		this(name, PDFImplements.DEFAULT_PDF_ENCODING);
	}

	/**
	 * @param name "/Type" のように / から始まる名前。
	 * @param encoding 名前をバイト列にするエンコーディング。
	 */
	public PDFDataName(String name, String encoding) {
		fEncoding = Charset.forName(encoding);
		fName = (name.startsWith("/") ? name.substring(1) : name).getBytes(fEncoding);
	}

	/**
	 * @param token "/F1" のような PDF 構文の名前トークン。
	 */
	public PDFDataName(byte[] token) {
		fEncoding = Charset.forName(PDFImplements.DEFAULT_PDF_ENCODING);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int i = (token.length > 0 && token[0] == '/') ? 1 : 0; i < token.length; i++) {
			int hi, lo;
			if(token[i] == '#' && i + 2 < token.length
					&& (hi = Character.digit(token[i + 1], 16)) >= 0
					&& (lo = Character.digit(token[i + 2], 16)) >= 0) {
				out.write(hi * 16 + lo);
				i += 2;
			}
			else {
				out.write(token[i]);
			}
		}
		fName = out.toByteArray();
	}

	/**
	 * PDF 構文 (/ と #xx エスケープ付き) で返します。
	 */
	@Override
	public byte[] getRawData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('/');
		for(byte b : fName) {
			int c = b & 0xFF;
			if(c < 0x21 || c > 0x7E || "#()<>[]{}/%".indexOf(c) >= 0) {
				out.write('#');
				out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				out.write(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
			}
			else {
				out.write(c);
			}
		}
		return out.toByteArray();
	}

	/**
	 * "/Type" のように / 付きの名前を返します。
	 */
	@Override
	public String toString() {
		return "/" + new String(fName, fEncoding);
	}
}
