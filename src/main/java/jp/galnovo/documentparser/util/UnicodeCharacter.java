/*
 * Decides whether a character takes a single byte in a given charset. One shared instance per
 * encoding name is kept in a static map.
 */
package jp.galnovo.documentparser.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 文字コードに依存した Unicode 文字の判定クラス.<br>
 */
public class UnicodeCharacter {

	/** 文字コードごとのインスタンス */
	private static final Map<String, UnicodeCharacter> INSTANCES = new HashMap<>();

	/** 文字コード名 */
	private final String fEncodingName;

	/** 判定に使う文字コード */
	private final Charset fCharset;

	/**
	 * 文字コードを指定して生成します。
	 *
	 * @param encodingName 文字コード名
	 */
	public UnicodeCharacter(String encodingName) {
		fEncodingName = encodingName;
		fCharset = Charset.forName(encodingName);
	}

	/**
	 * この文字コードで使うインスタンスを返します。
	 *
	 * @return 文字コードごとに共有されるインスタンス
	 */
	public UnicodeCharacter getEncodingDependence() {
		synchronized (INSTANCES) {
			// The first instance registered for a name is returned to every later caller. The
			// receiver comes back only if it was first.
			return INSTANCES.computeIfAbsent(fEncodingName, k -> this);
		}
	}

	/**
	 * 半角文字(この文字コードで1バイトになる文字)かどうかを判定します。
	 *
	 * @param codePoint コードポイント
	 * @return 半角なら true
	 */
	public boolean isHalfWidth(int codePoint) {
		// Supplementary or invalid code points give false, since they cannot fit in one char.
		if (!Character.isValidCodePoint(codePoint) || Character.isSupplementaryCodePoint(codePoint)) {
			return false;
		}
		CharsetEncoder encoder = fCharset.newEncoder();
		char c = (char) codePoint;
		if (!encoder.canEncode(c)) {
			return false;
		}
		// In UTF-8, 'A' encodes to 1 byte and 'あ' to 3, so only 'A' counts as half width.
		return new String(new char[] { c }).getBytes(fCharset).length == 1;
	}
}
