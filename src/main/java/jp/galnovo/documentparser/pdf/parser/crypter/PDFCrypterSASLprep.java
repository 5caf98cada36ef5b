package jp.galnovo.documentparser.pdf.parser.crypter;

import java.io.IOException;

/**
 *
 * 【ファイル名】					PDFCrypterSASLprep
 *<P>
 * 【クラス概要】					PDFCrypterSASLprepクラス
 *<P>
 * PDF暗号化処理のためのSASLprepをおこなうためのクラス。<br>
 * SASLprepのRFCである RFC4013を参考にした<font size="4">http://tools.ietf.org/html/rfc4013</font><br>
 * このRFC とは、SASL (Simple Authentication and Security Layer) において、UNICODE文字列をクリーニングする方法についてかかれたもの。<br>
 * RFC4013を注意深く読むと、ユーザーIDとパスワードに分けてかかれているのだが、<br>
 * 今回暗号化で使用するのは、パスワードの方である。<br>
 * 参考にしたRFCとも違うがこのクラスを呼び出す呼び出し元でパスワードバージョンを使用するようにして下さい。<br>
 *<P>
 */
public class PDFCrypterSASLprep {

	/**
	 * PDF暗号化処理のSASLprepを行う。
	 * @param subject
	 *            暗号化する対象の文字列
	 * @return 暗号変換した文字列
	 * @throws IOException 入出力例外が発生したときに通知
	 */
	public static StringBuffer mapFromSASLprep(StringBuffer subject)
			throws IOException {
		StringBuffer mapbSB = mapNonASCI_SpaceChar(subject);
		return deleteCommonly(mapbSB);
	}

	/**
	 * PDF暗号化処理のSASLprepを行う。
	 * @param subject
	 *            暗号化する対象の文字列（UTF-8のバイト列）
	 * @return 暗号変換した文字列
	 * @throws IOException 入出力例外が発生したときに通知
	 */
	public static StringBuffer mapFromSASLprep(byte[] subject)
			throws IOException {

		StringBuffer inputSB = new StringBuffer(new String(subject,0,subject.length,"UTF-8"));
		StringBuffer mapbSB = mapNonASCI_SpaceChar(inputSB);
		return deleteCommonly(mapbSB);
	}

	/**
	 * PDF暗号化処理を行う前の文字列のチェック
	 *
	 * @param strSB
	 *            チェックする対象の文字列
	 * @return チェック結果　true　NG false OK
	 * @throws IOException 入出力例外が発生したときに通知
	 */
	public static boolean CheckProhibitedOutput(StringBuffer strSB)
			throws IOException {

		// チェック２
		if(checkNonASCI_SpaceChar(strSB)){
			return true;
		}
		// チェック３
		if(checkASCI_ControlChar(strSB)){
			return true;
		}
		// チェック４
		if(checkNonASCI_ControlChar(strSB)){
			return true;
		}
		// チェック５
		if(checkPrivateUsecharacters(strSB)){
			return true;
		}
		// チェック６
		if(checkNonCharacterCodePoint(strSB)){
			return true;
		}
		// チェック７
		if(checkSurrogateCode(strSB)){
			return true;
		}
		// チェック８
		if(checkInappropriateForPlainTextChar(strSB)){
			return true;
		}
		// チェック９
		if(checkInappropriateForCanonicalRepresentation(strSB)){
			return true;
		}
		// チェック１０
		if(checkChangeDisplayPropertiesOrDeprecatedChar(strSB)){
			return true;
		}
		// チェック１１
		if(checkTaggingChar(strSB)){
			return true;
		}

		return false;
	}


/**
	 * 双方向文字のチェック
	 *
	 * @param strSB
	 *            チェックする対象の文字列
	 * @return チェック結果　true　NG false OK

	 * @throws IOException 入出力例外が発生したときに通知
	 */
	public static boolean CheckBidirectionalChar(StringBuffer strSB)
		throws IOException {

		// チェック２
		if(checkBidirectional_RorAL(strSB)){
			//1つ目がtrueなら、あとはtrueじゃないとだめ
			// チェック２－２
			if(checkBi_Directional(strSB)){
				return true;
			}
			// チェック２－３
			if(checkBidirectional_L(strSB)){
				return true;
			}
			// チェック２－４
			if(checkStartEnd(strSB)){
				return true;
			}

		}else{

			return false;
		}

		return false;

	}



	/**
	 * PDFバージョンのSASLprepを行う。
	 * @param subject
	 *            暗号化する対象の文字列（UTF-8のバイト列）
	 * @return 暗号変換した文字列
	 * @throws IOException 入出力例外が発生したときに通知
	 */
	public static StringBuffer mapFromSASLprepPDFVersion(byte[] subject)
			throws IOException {

		StringBuffer inputSB = new StringBuffer(new String(subject,0,subject.length,"UTF-8"));


		// 127文字を超える分は切り捨てる(127バイトへの切り詰めは呼び出し側がUTF-8にした後で行う)
		if(inputSB.length()>127){
			inputSB.delete(127, inputSB.length());
		}

		inputSB = mapNonASCI_SpaceChar(inputSB);
		return deleteCommonly(inputSB);
	}

	/**
	 * PDF暗号化処理を行う前の文字列のチェック
	 *
	 * @param strSB
	 *            チェックする対象の文字列
	 * @return チェック結果　true　NG false OK
	 * @throws IOException 入出力例外が発生したときに通知
	 */
	public static boolean CheckProhibitedOutputPDFVersion(StringBuffer strSB)
			throws IOException {

		// チェック２
		if(checkNonASCI_SpaceChar(strSB)){
			return true;
		}
		// チェック３
		if(checkASCI_ControlChar(strSB)){
			return true;
		}
		// チェック４
		if(checkNonASCI_ControlChar(strSB)){
			return true;
		}
		// チェック５
		if(checkPrivateUsecharacters(strSB)){
			return true;
		}
		// チェック６
		if(checkPDFDocEncodingCharacterSet(strSB)){
			return true;
		}
		// チェック７
		if(checkInappropriateForCanonicalRepresentation(strSB)){
			return true;
		}
		// チェック８
		if(checkChangeDisplayPropertiesOrDeprecatedChar(strSB)){
			return true;
		}

		return false;
	}

    /**
	 * 追加問題文字 チェック2  ->半角スペースに置換
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return StringBuffer 置換後の文字列
	 */

	private static StringBuffer mapNonASCI_SpaceChar(StringBuffer strSB)
		{
//		NonASCII space characters
//		U+00A0 -> NO-BREAK_SPACE
//		U+1680 -> OGHAM_SPACE_MARK
//		U+2000 -> EN_QUAD
//		U+2001 -> EM_QUAD
//		U+2002 -> EN_SPACE
//		U+2003 -> EM_SPACE
//		U+2004 -> THREE-PER-EM_SPACE
//		U+2005 -> FOUR-PER-EM_SPACE
//		U+2006 -> SIX-PER-EM_SPACE
//		U+2007 -> FIGURE_SPACE
//		U+2008 -> PUNCTUATION_SPACE
//		U+2009 -> THIN_SPACE
//		U+200A -> HAIR_SPACE
//		U+200B -> ZERO_WIDTH_SPACE
//		U+202F -> NARROW NO-BREAK SPACE
//		U+205F -> MEDIUM MATHEMATICAL SPACE
//		U+3000 -> IDEOGRAPHIC_SPACE


		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);
			switch (c) {
			case '\u00A0':
			case '\u1680':
			case '\u2000':
			case '\u2001':
			case '\u2002':
			case '\u2003':
			case '\u2004':
			case '\u2005':
			case '\u2006':
			case '\u2007':
			case '\u2008':
			case '\u2009':
			case '\u200A':
			case '\u200B':
			case '\u202F':
			case '\u205F':
			case '\u3000':
				// マッチ
				strSB.replace(i, i + 1, " ");
				break;
			default:
				break;
			}
		}

		return strSB;
	}

    /**
	 * チェックする   ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkNonASCI_SpaceChar(StringBuffer strSB) {
//		(C.1.2)
//		NonASCII space characters
//		U+00A0 -> NO-BREAK_SPACE
//		U+1680 -> OGHAM_SPACE_MARK
//		U+2000 -> EN_QUAD
//		U+2001 -> EM_QUAD
//		U+2002 -> EN_SPACE
//		U+2003 -> EM_SPACE
//		U+2004 -> THREE-PER-EM_SPACE
//		U+2005 -> FOUR-PER-EM_SPACE
//		U+2006 -> SIX-PER-EM_SPACE
//		U+2007 -> FIGURE_SPACE
//		U+2008 -> PUNCTUATION_SPACE
//		U+2009 -> THIN_SPACE
//		U+200A -> HAIR_SPACE
//		U+200B -> ZERO_WIDTH_SPACE
//		U+202F -> NARROW NO-BREAK SPACE
//		U+205F -> MEDIUM MATHEMATICAL SPACE
//		U+3000 -> IDEOGRAPHIC_SPACE


		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);
			switch (c) {
			case '\u00A0':
			case '\u1680':
			case '\u2000':
			case '\u2001':
			case '\u2002':
			case '\u2003':
			case '\u2004':
			case '\u2005':
			case '\u2006':
			case '\u2007':
			case '\u2008':
			case '\u2009':
			case '\u200A':
			case '\u200B':
			case '\u202F':
			case '\u205F':
			case '\u3000':
				// マッチ
				return true;
			default:
				break;
			}
		}

		return false;

	}

    /**
	 * チェック3 ->該当文字を削除
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return StringBuffer 削除後の文字列
	 */

	private static StringBuffer deleteCommonly(StringBuffer strSB) {

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);
			switch (c) {
			// Commonly mapped to nothing
			case '\u00AD':
			case '\u034F':
			case '\u1806':
			case '\u180B':
			case '\u180C':
			case '\u180D':
			case '\u200B':
			case '\u200C':
			case '\u200D':
			case '\u2060':
			case '\uFE00':
			case '\uFE01':
			case '\uFE02':
			case '\uFE03':
			case '\uFE04':
			case '\uFE05':
			case '\uFE06':
			case '\uFE07':
			case '\uFE08':
			case '\uFE09':
			case '\uFE0A':
			case '\uFE0B':
			case '\uFE0C':
			case '\uFE0D':
			case '\uFE0E':
			case '\uFE0F':
			case '\uFEFF':
				// 存在したら削除し、詰めた位置をもう一度見る
				strSB.deleteCharAt(i);
				i--;
				break;
			default:
				break;
			}
		}

		return strSB;

	}

    /**
	 * チェック4 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkNonASCI_ControlChar(StringBuffer strSB) {

//		\x0080-\x009F
//		U+06DD
//		U+070F
//		U+180E
//		U+200c
//		U+200d
//		U+2028
//		U+2029
//		U+2060
//		U+2061
//		U+2062
//		U+2063
//		\x206A-\x206F
//		\xFFF9-\xFFFC
//		U+FEFF

		for (int i = 0; i < strSB.length(); i++) {
			char c = strSB.charAt(i);
			// \x0080-\x009F
			if (c >= '\u0080' && c <= '\u009F') {
				return true;
			}/*\xFFF9-\xFFFC*/
			else if (c >= '\uFFF9' && c <= '\uFFFC') {
				return true;
			}/*\x206A-\x206F*/
			else if (c >= '\u206A' && c <= '\u206F') {
				return true;
			}

			switch (c) {
			// 存在したらtrue
			case '\u06DD':
			case '\u070F':
			case '\u180E':
			case '\u200c':
			case '\u200d':
			case '\u2028':
			case '\u2029':
			case '\u2060':
			case '\u2061':
			case '\u2062':
			case '\u2063':
			case '\uFEFF':
				return true;
			default:
				break;
			}
		}

		return false;

	}

    /**
	 * チェック5 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkASCI_ControlChar(StringBuffer strSB) {
//		[\x00-\x1F\x7f]

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			if( (c>= '\u0000' && '\u001F' >= c) ||  (c== '\u007F' )){
				return true;
			}
		}

		return false;

	}

    /**
	 * チェック6 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkPrivateUsecharacters(StringBuffer strSB) {
//		\xE000-\xF8FF
//		\xF0000-\xFFFFD
//		\x100000-\x10FFFD

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			if( (c >= '\uE000' && '\uF8FF' >= c )){
				return true;
			}

		}

		char chArray[] = strSB.toString().toCharArray();
		int nCharCount = strSB.length();
		for (int nIndex = 0,codePoint; nIndex < nCharCount; nIndex += Character.charCount(codePoint)) {
			codePoint = Character.codePointAt(chArray, nIndex);

			//\xF0000-\xFFFFD, \x100000-\x10FFFD (10進数で比較)
			if( (codePoint >= 983040 && codePoint <= 1048573)){
				return true;
			}else if((codePoint >= 1048576 && codePoint <= 1114109)) {
				return true;
			}
		}
		return false;

	}

    /**
	 * チェック7 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkNonCharacterCodePoint(StringBuffer strSB) {
//		U+FDD0-FDEF
//		FFFE - FFFF
//		1FFFE - 1FFFF
//		2FFFE - 2FFFF
//		3FFFE - 3FFFF
//		4FFFE - 4FFFF
//		5FFFE - 5FFFF
//		6FFFE - 6FFFF
//		7FFFE - 7FFFF
//		8FFFE - 8FFFF
//		9FFFE - 9FFFF
//		AFFFE - AFFFF
//		BFFFE - BFFFF
//		CFFFE - CFFFF
//		DFFFE - DFFFF
//		EFFFE - EFFFF
//		FFFFE - FFFFF
//		10FFFE - 10FFFF

		for (int i = 0; i < strSB.length(); i++) {
			char c = strSB.charAt(i);

			if (c >= '\uFDD0' && '\uFDEF' >= c) {
				return true;
			} else if (c >= '\uFFFE' && '\uFFFF' >= c) {
				return true;
			}
		}

		char chArray[] = strSB.toString().toCharArray();
		int nCharCount = strSB.length();
		for (int nIndex = 0,codePoint; nIndex < nCharCount; nIndex += Character.charCount(codePoint)) {
			codePoint = Character.codePointAt(chArray, nIndex);

			//1FFFE - 10FFFF (10進数で比較)

			if (codePoint >= 131070 && codePoint <= 131071) {
				return true;
			} else if ((codePoint >= 196606 && codePoint <= 196607)) {
				return true;
			} else if ((codePoint >= 262142 && codePoint <= 262143)) {
				return true;
			} else if ((codePoint >= 327678 && codePoint <= 327679)) {
				return true;
			} else if ((codePoint >= 393214 && codePoint <= 393215)) {
				return true;
			} else if ((codePoint >= 458750 && codePoint <= 458751)) {
				return true;
			} else if ((codePoint >= 524286 && codePoint <= 524287)) {
				return true;
			} else if ((codePoint >= 589822 && codePoint <= 589823)) {
				return true;
			} else if ((codePoint >= 655358 && codePoint <= 655359)) {
				return true;
			} else if ((codePoint >= 720894 && codePoint <= 720895)) {
				return true;
			} else if ((codePoint >= 786430 && codePoint <= 786431)) {
				return true;
			} else if ((codePoint >= 851966 && codePoint <= 851967)) {
				return true;
			} else if ((codePoint >= 917502 && codePoint <= 917503)) {
				return true;
			} else if ((codePoint >= 983038 && codePoint <= 983039)) {
				return true;
			}else if ((codePoint >= 1048574 && codePoint <= 1048575)) {
				return true;
			}else if ((codePoint >= 1114110 && codePoint <= 1114111)) {
				return true;
			}
		}
		return false;

	}

    /**
	 * チェック8 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkSurrogateCode(StringBuffer strSB) {
//		U+D800 - U+DFFF

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			if (c >= '\uD800' && c <= '\uDFFF') {
				return true;
			}
		}

		return false;

	}

    /**
	 * チェック9 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkInappropriateForPlainTextChar(
			StringBuffer strSB) {
//		U+FFF9 - U+FFFD

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			if ((c >= '\uFFF9' && c <= '\uFFFD')) {
				return true;
			}

		}

		return false;

	}

    /**
	 * チェック10 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkInappropriateForCanonicalRepresentation(
			StringBuffer strSB) {
//[\U+2FF0 - \U+2FFB]
		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			if ((c >= '\u2FF0' && c <= '\u2FFB')) {
				return true;
			}

		}

		return false;

	}

    /**
	 * チェック11 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkChangeDisplayPropertiesOrDeprecatedChar(
			StringBuffer strSB) {
//		U+0340
//		U+0341
//		U+200E
//		U+200F
//		U+202a
//		U+202b
//		U+202c
//		U+202d
//		U+202e
//		U+206a
//		U+206b
//		U+206c
//		U+206d
//		U+206e
//		U+206f

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			switch (c) {
			case '\u0340':
			case '\u0341':
			case '\u200E':
			case '\u200F':
			case '\u202a':
			case '\u202b':
			case '\u202c':
			case '\u202d':
			case '\u202e':
			case '\u206a':
			case '\u206b':
			case '\u206c':
			case '\u206d':
			case '\u206e':
			case '\u206f':
				return true;
			default:
				break;
			}
		}

		return false;

	}

    /**
	 * チェック12-1 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkBi_Directional(StringBuffer strSB) {
//		U+0340
//		U+0341
//		U+200E
//		U+200F
//		U+202a
//		U+202b
//		U+202c
//		U+202d
//		U+202e
//		U+206a
//		U+206b
//		U+206c
//		U+206d
//		U+206e
//		U+206f

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);

			switch (c) {
			case '\u0340':
			case '\u0341':
			case '\u200E':
			case '\u200F':
			case '\u202a':
			case '\u202b':
			case '\u202c':
			case '\u202d':
			case '\u202e':
			case '\u206a':
			case '\u206b':
			case '\u206c':
			case '\u206d':
			case '\u206e':
			case '\u206f':
				return true;
			default:
				break;
			}
		}

		return false;

	}

    /**
	 * チェック11 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */
	private static boolean checkTaggingChar(StringBuffer strSB) {
//		U+E0020 - U+E007F
//		U+E00FF より大きいもの

		char chArray[] = strSB.toString().toCharArray();
		int nCharCount = strSB.length();
		for (int nIndex = 0,codePoint; nIndex < nCharCount; nIndex += Character.charCount(codePoint)) {
			codePoint = Character.codePointAt(chArray, nIndex);

			if( codePoint > 917759 ){
				return true;
			}

			//E0020 - E007F (10進数で比較)
			if( (codePoint >= 917536 && codePoint <= 917631)){
				return true;
			}

		}
		return false;

	}

	/**
	 * チェック6 ->PDFDocEncodingにない文字が一つでもあればtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */

	private static boolean checkPDFDocEncodingCharacterSet(StringBuffer strSB) {

		for (int i = 0; i < strSB.length(); i++) {

			char c = strSB.charAt(i);
			// 0-255
			if (c >= '\u0000' && c <= '\u00ff') {
				continue;
			}

			switch (c) {
			case '\u0152':
			case '\u0153':
			case '\u0160':
			case '\u0161':
			case '\u0178':
			case '\u017D':
			case '\u017E':
			case '\u0192':
			case '\u02C6':
			case '\u02C7':
			case '\u02D8':
			case '\u02D9':
			case '\u02DA':
			case '\u02DB':
			case '\u02DC':
			case '\u02DD':
			case '\u2022':
			case '\u2020':
			case '\u2021':
			case '\u2026':
			case '\u2013':
			case '\u2014':
			case '\u0131':
			case '\u0141':
			case '\u0142':
			case '\u2044':
			case '\u20AC':
			case '\u2039':
			case '\u203A':
			case '\u2212':
			case '\u2030':
			case '\u201E':
			case '\u201D':
			case '\u2018':
			case '\u2019':
			case '\u201A':
			case '\u2122':
			case '\uFB01':
			case '\uFB02':
				continue;
			default:
				return true;
			}
		}

		return false;

	}

    /**
	 * チェック12-2 ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */
	private static boolean checkBidirectional_RorAL(StringBuffer strSB) {

		boolean isBidirectional =false;
		for (int i = 0; i < strSB.length(); i++) {
			isBidirectional = checkbidirectional_RorAL(strSB.charAt(i));
			if(isBidirectional){
				return isBidirectional;
			}
		}

			return isBidirectional;

	}

	private static boolean checkbidirectional_RorAL(int code) {

		int c = code;

		if (c == 1470 || c==1472 || c==1475 || c==1563 || c==1567 || c==1757 ||
				c==1808 || c==1969 || c==64285 || c==8207 || c==64318) {
			return true;
		} else if (c >= 1488 && c <= 1514) {
			return true;
		} else if (c >= 1520 && c <= 1524) {
			return true;
		} else if (c >= 1569 && c <= 1594) {
			return true;
		} else if (c >= 1600 && c <= 1610) {
			return true;
		} else if (c >= 1645 && c <= 1647) {
			return true;
		} else if (c >= 1649 && c <= 1749) {
			return true;
		} else if (c >= 1765 && c <= 1766) {
			return true;
		} else if (c >= 1786 && c <= 1790) {
			return true;
		} else if (c >= 1792 && c <= 1805) {
			return true;
		} else if (c >= 1810 && c <= 1836) {
			return true;
		} else if (c >= 1920 && c <= 1957) {
			return true;
		} else if (c >= 64287 && c <= 64296) {
			return true;
		} else if (c >= 64298 && c <= 64310) {
			return true;
		} else if (c >= 64312 && c <= 64316) {
			return true;
		} else if (c >= 64320 && c <= 64321) {
			return true;
		} else if (c >= 64323 && c <= 64324) {
			return true;
		} else if (c >= 64326 && c <= 64433) {
			return true;
		} else if (c >= 64467 && c <= 64829) {
			return true;
		} else if (c >= 64848 && c <= 64911) {
			return true;
		} else if (c >= 64914 && c <= 64967) {
			return true;
		} else if (c >= 65008 && c <= 65020) {
			return true;
		} else if (c >= 65136 && c <= 65140) {
			return true;
		} else if (c >= 65142 && c <= 65276) {
			return true;
		}

		return false;
	}

 /**
	 * チェック12  ->一つでも該当したらtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */
	private static boolean checkBidirectional_L(StringBuffer strSB) {


		boolean isBidirectional =false;
		for (int i = 0; i < strSB.length(); i++) {
			isBidirectional = checkbidirectional_L(strSB.codePointAt(i));
			if(isBidirectional){
				return isBidirectional;
			}
		}

		return isBidirectional;


	}

	private static boolean checkbidirectional_L(int code) {

		int c = code;

		if (c >= 65 && c <= 90) {
			return true;
		} else if (c >= 97 && c <= 122) {
			return true;
		} else if (c >= 192 && c <= 214) {
			return true;
		} else if (c >= 216 && c <= 246) {
			return true;
		} else if (c >= 248 && c <= 544) {
			return true;
		} else if (c >= 546 && c <= 563) {
			return true;
		} else if (c >= 592 && c <= 685) {
			return true;
		} else if (c >= 688 && c <= 696) {
			return true;
		} else if (c >= 699 && c <= 705) {
			return true;
		} else if (c >= 720 && c <= 721) {
			return true;
		} else if (c >= 736 && c <= 740) {
			return true;
		} else if (c >= 750 && c <= 750) {
			return true;
		} else if (c >= 890 && c <= 890) {
			return true;
		} else if (c >= 902 && c <= 902) {
			return true;
		} else if (c >= 904 && c <= 906) {
			return true;
		} else if (c >= 908 && c <= 908) {
			return true;
		} else if (c >= 910 && c <= 929) {
			return true;
		} else if (c >= 931 && c <= 974) {
			return true;
		} else if (c >= 976 && c <= 1013) {
			return true;
		} else if (c >= 1024 && c <= 1154) {
			return true;
		} else if (c >= 1162 && c <= 1230) {
			return true;
		} else if (c >= 1232 && c <= 1269) {
			return true;
		} else if (c >= 1272 && c <= 1273) {
			return true;
		} else if (c >= 1280 && c <= 1295) {
			return true;
		} else if (c >= 1329 && c <= 1366) {
			return true;
		} else if (c >= 1369 && c <= 1375) {
			return true;
		} else if (c >= 1377 && c <= 1415) {
			return true;
		} else if (c >= 1417 && c <= 1417) {
			return true;
		} else if (c >= 2307 && c <= 2307) {
			return true;
		} else if (c >= 2309 && c <= 2361) {
			return true;
		} else if (c >= 2365 && c <= 2368) {
			return true;
		} else if (c >= 2377 && c <= 2380) {
			return true;
		} else if (c >= 2384 && c <= 2384) {
			return true;
		} else if (c >= 2392 && c <= 2401) {
			return true;
		} else if (c >= 2404 && c <= 2416) {
			return true;
		} else if (c >= 2434 && c <= 2435) {
			return true;
		} else if (c >= 2437 && c <= 2444) {
			return true;
		} else if (c >= 2447 && c <= 2448) {
			return true;
		} else if (c >= 2451 && c <= 2472) {
			return true;
		} else if (c >= 2474 && c <= 2480) {
			return true;
		} else if (c >= 2482 && c <= 2482) {
			return true;
		} else if (c >= 2486 && c <= 2489) {
			return true;
		} else if (c >= 2493 && c <= 2493) {
			return true;
		} else if (c >= 2494 && c <= 2496) {
			return true;
		} else if (c >= 2503 && c <= 2504) {
			return true;
		} else if (c >= 2507 && c <= 2508) {
			return true;
		} else if (c >= 2519 && c <= 2519) {
			return true;
		} else if (c >= 2524 && c <= 2525) {
			return true;
		} else if (c >= 2527 && c <= 2529) {
			return true;
		} else if (c >= 2534 && c <= 2545) {
			return true;
		} else if (c >= 2548 && c <= 2554) {
			return true;
		} else if (c >= 2565 && c <= 2570) {
			return true;
		} else if (c >= 2575 && c <= 2576) {
			return true;
		} else if (c >= 2579 && c <= 2600) {
			return true;
		} else if (c >= 2602 && c <= 2608) {
			return true;
		} else if (c >= 2610 && c <= 2611) {
			return true;
		} else if (c >= 2613 && c <= 2614) {
			return true;
		} else if (c >= 2616 && c <= 2617) {
			return true;
		} else if (c >= 2622 && c <= 2624) {
			return true;
		} else if (c >= 2649 && c <= 2652) {
			return true;
		} else if (c >= 2654 && c <= 2654) {
			return true;
		} else if (c >= 2662 && c <= 2671) {
			return true;
		} else if (c >= 2674 && c <= 2676) {
			return true;
		} else if (c >= 2691 && c <= 2691) {
			return true;
		} else if (c >= 2693 && c <= 2699) {
			return true;
		} else if (c >= 2701 && c <= 2701) {
			return true;
		} else if (c >= 2703 && c <= 2705) {
			return true;
		} else if (c >= 2707 && c <= 2728) {
			return true;
		} else if (c >= 2730 && c <= 2736) {
			return true;
		} else if (c >= 2738 && c <= 2739) {
			return true;
		} else if (c >= 2741 && c <= 2745) {
			return true;
		} else if (c >= 2749 && c <= 2752) {
			return true;
		} else if (c >= 2761 && c <= 2761) {
			return true;
		} else if (c >= 2763 && c <= 2764) {
			return true;
		} else if (c >= 2768 && c <= 2768) {
			return true;
		} else if (c >= 2784 && c <= 2784) {
			return true;
		} else if (c >= 2790 && c <= 2799) {
			return true;
		} else if (c >= 2818 && c <= 2819) {
			return true;
		} else if (c >= 2821 && c <= 2828) {
			return true;
		} else if (c >= 2831 && c <= 2832) {
			return true;
		} else if (c >= 2835 && c <= 2856) {
			return true;
		} else if (c >= 2858 && c <= 2864) {
			return true;
		} else if (c >= 2866 && c <= 2867) {
			return true;
		} else if (c >= 2870 && c <= 2873) {
			return true;
		} else if (c >= 2877 && c <= 2878) {
			return true;
		} else if (c >= 2880 && c <= 2880) {
			return true;
		} else if (c >= 2887 && c <= 2888) {
			return true;
		} else if (c >= 2891 && c <= 2892) {
			return true;
		} else if (c >= 2903 && c <= 2903) {
			return true;
		} else if (c >= 2908 && c <= 2909) {
			return true;
		} else if (c >= 2911 && c <= 2913) {
			return true;
		} else if (c >= 2918 && c <= 2928) {
			return true;
		} else if (c >= 2947 && c <= 2947) {
			return true;
		} else if (c >= 2949 && c <= 2954) {
			return true;
		} else if (c >= 2958 && c <= 2960) {
			return true;
		} else if (c >= 2962 && c <= 2965) {
			return true;
		} else if (c >= 2969 && c <= 2970) {
			return true;
		} else if (c >= 2972 && c <= 2972) {
			return true;
		} else if (c >= 2974 && c <= 2975) {
			return true;
		} else if (c >= 2979 && c <= 2980) {
			return true;
		} else if (c >= 2984 && c <= 2986) {
			return true;
		} else if (c >= 2990 && c <= 2997) {
			return true;
		} else if (c >= 2999 && c <= 3001) {
			return true;
		} else if (c >= 3006 && c <= 3007) {
			return true;
		} else if (c >= 3009 && c <= 3010) {
			return true;
		} else if (c >= 3014 && c <= 3016) {
			return true;
		} else if (c >= 3018 && c <= 3020) {
			return true;
		} else if (c >= 3031 && c <= 3031) {
			return true;
		} else if (c >= 3047 && c <= 3058) {
			return true;
		} else if (c >= 3073 && c <= 3075) {
			return true;
		} else if (c >= 3077 && c <= 3084) {
			return true;
		} else if (c >= 3086 && c <= 3088) {
			return true;
		} else if (c >= 3090 && c <= 3112) {
			return true;
		} else if (c >= 3114 && c <= 3123) {
			return true;
		} else if (c >= 3125 && c <= 3129) {
			return true;
		} else if (c >= 3137 && c <= 3140) {
			return true;
		} else if (c >= 3168 && c <= 3169) {
			return true;
		} else if (c >= 3174 && c <= 3183) {
			return true;
		} else if (c >= 3202 && c <= 3203) {
			return true;
		} else if (c >= 3205 && c <= 3212) {
			return true;
		} else if (c >= 3214 && c <= 3216) {
			return true;
		} else if (c >= 3218 && c <= 3240) {
			return true;
		} else if (c >= 3242 && c <= 3251) {
			return true;
		} else if (c >= 3253 && c <= 3257) {
			return true;
		} else if (c >= 3262 && c <= 3262) {
			return true;
		} else if (c >= 3264 && c <= 3268) {
			return true;
		} else if (c >= 3271 && c <= 3272) {
			return true;
		} else if (c >= 3274 && c <= 3275) {
			return true;
		} else if (c >= 3285 && c <= 3286) {
			return true;
		} else if (c >= 3294 && c <= 3294) {
			return true;
		} else if (c >= 3296 && c <= 3297) {
			return true;
		} else if (c >= 3302 && c <= 3311) {
			return true;
		} else if (c >= 3330 && c <= 3331) {
			return true;
		} else if (c >= 3333 && c <= 3340) {
			return true;
		} else if (c >= 3342 && c <= 3344) {
			return true;
		} else if (c >= 3346 && c <= 3368) {
			return true;
		} else if (c >= 3370 && c <= 3385) {
			return true;
		} else if (c >= 3390 && c <= 3392) {
			return true;
		} else if (c >= 3398 && c <= 3400) {
			return true;
		} else if (c >= 3402 && c <= 3404) {
			return true;
		} else if (c >= 3415 && c <= 3415) {
			return true;
		} else if (c >= 3424 && c <= 3425) {
			return true;
		} else if (c >= 3430 && c <= 3439) {
			return true;
		} else if (c >= 3458 && c <= 3459) {
			return true;
		} else if (c >= 3461 && c <= 3478) {
			return true;
		} else if (c >= 3482 && c <= 3505) {
			return true;
		} else if (c >= 3507 && c <= 3515) {
			return true;
		} else if (c >= 3517 && c <= 3517) {
			return true;
		} else if (c >= 3520 && c <= 3526) {
			return true;
		} else if (c >= 3535 && c <= 3537) {
			return true;
		} else if (c >= 3544 && c <= 3551) {
			return true;
		} else if (c >= 3570 && c <= 3572) {
			return true;
		} else if (c >= 3585 && c <= 3632) {
			return true;
		} else if (c >= 3634 && c <= 3635) {
			return true;
		} else if (c >= 3648 && c <= 3654) {
			return true;
		} else if (c >= 3663 && c <= 3675) {
			return true;
		} else if (c >= 3713 && c <= 3714) {
			return true;
		} else if (c >= 3716 && c <= 3716) {
			return true;
		} else if (c >= 3719 && c <= 3720) {
			return true;
		} else if (c >= 3722 && c <= 3722) {
			return true;
		} else if (c >= 3725 && c <= 3725) {
			return true;
		} else if (c >= 3732 && c <= 3735) {
			return true;
		} else if (c >= 3737 && c <= 3743) {
			return true;
		} else if (c >= 3745 && c <= 3747) {
			return true;
		} else if (c >= 3749 && c <= 3749) {
			return true;
		} else if (c >= 3751 && c <= 3751) {
			return true;
		} else if (c >= 3754 && c <= 3755) {
			return true;
		} else if (c >= 3757 && c <= 3760) {
			return true;
		} else if (c >= 3762 && c <= 3763) {
			return true;
		} else if (c >= 3773 && c <= 3773) {
			return true;
		} else if (c >= 3776 && c <= 3780) {
			return true;
		} else if (c >= 3782 && c <= 3782) {
			return true;
		} else if (c >= 3792 && c <= 3801) {
			return true;
		} else if (c >= 3804 && c <= 3805) {
			return true;
		} else if (c >= 3840 && c <= 3863) {
			return true;
		} else if (c >= 3866 && c <= 3892) {
			return true;
		} else if (c >= 3894 && c <= 3894) {
			return true;
		} else if (c >= 3896 && c <= 3896) {
			return true;
		} else if (c >= 3902 && c <= 3911) {
			return true;
		} else if (c >= 3913 && c <= 3946) {
			return true;
		} else if (c >= 3967 && c <= 3967) {
			return true;
		} else if (c >= 3973 && c <= 3973) {
			return true;
		} else if (c >= 3976 && c <= 3979) {
			return true;
		} else if (c >= 4030 && c <= 4037) {
			return true;
		} else if (c >= 4039 && c <= 4044) {
			return true;
		} else if (c >= 4047 && c <= 4047) {
			return true;
		} else if (c >= 4096 && c <= 4129) {
			return true;
		} else if (c >= 4131 && c <= 4135) {
			return true;
		} else if (c >= 4137 && c <= 4138) {
			return true;
		} else if (c >= 4140 && c <= 4140) {
			return true;
		} else if (c >= 4145 && c <= 4145) {
			return true;
		} else if (c >= 4152 && c <= 4152) {
			return true;
		} else if (c >= 4160 && c <= 4183) {
			return true;
		} else if (c >= 4256 && c <= 4293) {
			return true;
		} else if (c >= 4304 && c <= 4344) {
			return true;
		} else if (c >= 4347 && c <= 4347) {
			return true;
		} else if (c >= 4352 && c <= 4441) {
			return true;
		} else if (c >= 4447 && c <= 4514) {
			return true;
		} else if (c >= 4520 && c <= 4601) {
			return true;
		} else if (c >= 4608 && c <= 4614) {
			return true;
		} else if (c >= 4616 && c <= 4678) {
			return true;
		} else if (c >= 4680 && c <= 4680) {
			return true;
		} else if (c >= 4682 && c <= 4685) {
			return true;
		} else if (c >= 4688 && c <= 4694) {
			return true;
		} else if (c >= 4696 && c <= 4696) {
			return true;
		} else if (c >= 4698 && c <= 4701) {
			return true;
		} else if (c >= 4704 && c <= 4742) {
			return true;
		} else if (c >= 4744 && c <= 4744) {
			return true;
		} else if (c >= 4746 && c <= 4749) {
			return true;
		} else if (c >= 4752 && c <= 4782) {
			return true;
		} else if (c >= 4784 && c <= 4784) {
			return true;
		} else if (c >= 4786 && c <= 4789) {
			return true;
		} else if (c >= 4792 && c <= 4798) {
			return true;
		} else if (c >= 4800 && c <= 4800) {
			return true;
		} else if (c >= 4802 && c <= 4805) {
			return true;
		} else if (c >= 4808 && c <= 4814) {
			return true;
		} else if (c >= 4816 && c <= 4822) {
			return true;
		} else if (c >= 4824 && c <= 4846) {
			return true;
		} else if (c >= 4848 && c <= 4878) {
			return true;
		} else if (c >= 4880 && c <= 4880) {
			return true;
		} else if (c >= 4882 && c <= 4885) {
			return true;
		} else if (c >= 4888 && c <= 4894) {
			return true;
		} else if (c >= 4896 && c <= 4934) {
			return true;
		} else if (c >= 4936 && c <= 4954) {
			return true;
		} else if (c >= 4961 && c <= 4988) {
			return true;
		} else if (c >= 5024 && c <= 5108) {
			return true;
		} else if (c >= 5121 && c <= 5750) {
			return true;
		} else if (c >= 5761 && c <= 5786) {
			return true;
		} else if (c >= 5792 && c <= 5872) {
			return true;
		} else if (c >= 5888 && c <= 5900) {
			return true;
		} else if (c >= 5902 && c <= 5905) {
			return true;
		} else if (c >= 5920 && c <= 5937) {
			return true;
		} else if (c >= 5941 && c <= 5942) {
			return true;
		} else if (c >= 5952 && c <= 5969) {
			return true;
		} else if (c >= 5984 && c <= 5996) {
			return true;
		} else if (c >= 5998 && c <= 6000) {
			return true;
		} else if (c >= 6016 && c <= 6070) {
			return true;
		} else if (c >= 6078 && c <= 6085) {
			return true;
		} else if (c >= 6087 && c <= 6088) {
			return true;
		} else if (c >= 6100 && c <= 6106) {
			return true;
		} else if (c >= 6108 && c <= 6108) {
			return true;
		} else if (c >= 6112 && c <= 6121) {
			return true;
		} else if (c >= 6160 && c <= 6169) {
			return true;
		} else if (c >= 6176 && c <= 6263) {
			return true;
		} else if (c >= 6272 && c <= 6312) {
			return true;
		} else if (c >= 7680 && c <= 7835) {
			return true;
		} else if (c >= 7840 && c <= 7929) {
			return true;
		} else if (c >= 7936 && c <= 7957) {
			return true;
		} else if (c >= 7960 && c <= 7965) {
			return true;
		} else if (c >= 7968 && c <= 8005) {
			return true;
		} else if (c >= 8008 && c <= 8013) {
			return true;
		} else if (c >= 8016 && c <= 8023) {
			return true;
		} else if (c >= 8025 && c <= 8025) {
			return true;
		} else if (c >= 8027 && c <= 8027) {
			return true;
		} else if (c >= 8029 && c <= 8029) {
			return true;
		} else if (c >= 8031 && c <= 8061) {
			return true;
		} else if (c >= 8064 && c <= 8116) {
			return true;
		} else if (c >= 8118 && c <= 8124) {
			return true;
		} else if (c >= 8126 && c <= 8126) {
			return true;
		} else if (c >= 8130 && c <= 8132) {
			return true;
		} else if (c >= 8134 && c <= 8140) {
			return true;
		} else if (c >= 8144 && c <= 8147) {
			return true;
		} else if (c >= 8150 && c <= 8155) {
			return true;
		} else if (c >= 8160 && c <= 8172) {
			return true;
		} else if (c >= 8178 && c <= 8180) {
			return true;
		} else if (c >= 8182 && c <= 8188) {
			return true;
		} else if (c >= 8206 && c <= 8206) {
			return true;
		} else if (c >= 8305 && c <= 8305) {
			return true;
		} else if (c >= 8319 && c <= 8319) {
			return true;
		} else if (c >= 8450 && c <= 8450) {
			return true;
		} else if (c >= 8455 && c <= 8455) {
			return true;
		} else if (c >= 8458 && c <= 8467) {
			return true;
		} else if (c >= 8469 && c <= 8469) {
			return true;
		} else if (c >= 8473 && c <= 8477) {
			return true;
		} else if (c >= 8484 && c <= 8484) {
			return true;
		} else if (c >= 8486 && c <= 8486) {
			return true;
		} else if (c >= 8488 && c <= 8488) {
			return true;
		} else if (c >= 8490 && c <= 8493) {
			return true;
		} else if (c >= 8495 && c <= 8497) {
			return true;
		} else if (c >= 8499 && c <= 8505) {
			return true;
		} else if (c >= 8509 && c <= 8511) {
			return true;
		} else if (c >= 8517 && c <= 8521) {
			return true;
		} else if (c >= 8544 && c <= 8579) {
			return true;
		} else if (c >= 9014 && c <= 9082) {
			return true;
		} else if (c >= 9109 && c <= 9109) {
			return true;
		} else if (c >= 9372 && c <= 9449) {
			return true;
		} else if (c >= 12293 && c <= 12295) {
			return true;
		} else if (c >= 12321 && c <= 12329) {
			return true;
		} else if (c >= 12337 && c <= 12341) {
			return true;
		} else if (c >= 12344 && c <= 12348) {
			return true;
		} else if (c >= 12353 && c <= 12438) {
			return true;
		} else if (c >= 12445 && c <= 12447) {
			return true;
		} else if (c >= 12449 && c <= 12538) {
			return true;
		} else if (c >= 12540 && c <= 12543) {
			return true;
		} else if (c >= 12549 && c <= 12588) {
			return true;
		} else if (c >= 12593 && c <= 12686) {
			return true;
		} else if (c >= 12688 && c <= 12727) {
			return true;
		} else if (c >= 12784 && c <= 12828) {
			return true;
		} else if (c >= 12832 && c <= 12867) {
			return true;
		} else if (c >= 12896 && c <= 12923) {
			return true;
		} else if (c >= 12927 && c <= 12976) {
			return true;
		} else if (c >= 12992 && c <= 13003) {
			return true;
		} else if (c >= 13008 && c <= 13054) {
			return true;
		} else if (c >= 13056 && c <= 13174) {
			return true;
		} else if (c >= 13179 && c <= 13277) {
			return true;
		} else if (c >= 13280 && c <= 13310) {
			return true;
		} else if (c >= 13312 && c <= 19893) {
			return true;
		} else if (c >= 19968 && c <= 40869) {
			return true;
		} else if (c >= 40960 && c <= 42124) {
			return true;
		} else if (c >= 44032 && c <= 55203) {
			return true;
		} else if (c >= 55296 && c <= 64045) {
			return true;
		} else if (c >= 64048 && c <= 64106) {
			return true;
		} else if (c >= 64256 && c <= 64262) {
			return true;
		} else if (c >= 64275 && c <= 64279) {
			return true;
		} else if (c >= 65313 && c <= 65338) {
			return true;
		} else if (c >= 65345 && c <= 65370) {
			return true;
		} else if (c >= 65382 && c <= 65470) {
			return true;
		} else if (c >= 65474 && c <= 65479) {
			return true;
		} else if (c >= 65482 && c <= 65487) {
			return true;
		} else if (c >= 65490 && c <= 65495) {
			return true;
		} else if (c >= 65498 && c <= 65500) {
			return true;
		} else if (c >= 66304 && c <= 66334) {
			return true;
		} else if (c >= 66336 && c <= 66339) {
			return true;
		} else if (c >= 66352 && c <= 66378) {
			return true;
		} else if (c >= 66560 && c <= 66597) {
			return true;
		} else if (c >= 66600 && c <= 66637) {
			return true;
		} else if (c >= 118784 && c <= 119029) {
			return true;
		} else if (c >= 119040 && c <= 119078) {
			return true;
		} else if (c >= 119082 && c <= 119142) {
			return true;
		} else if (c >= 119146 && c <= 119154) {
			return true;
		} else if (c >= 119171 && c <= 119172) {
			return true;
		} else if (c >= 119180 && c <= 119209) {
			return true;
		} else if (c >= 119214 && c <= 119261) {
			return true;
		} else if (c >= 119808 && c <= 119892) {
			return true;
		} else if (c >= 119894 && c <= 119964) {
			return true;
		} else if (c >= 119966 && c <= 119967) {
			return true;
		} else if (c >= 119970 && c <= 119970) {
			return true;
		} else if (c >= 119973 && c <= 119974) {
			return true;
		} else if (c >= 119977 && c <= 119980) {
			return true;
		} else if (c >= 119982 && c <= 119993) {
			return true;
		} else if (c >= 119995 && c <= 119995) {
			return true;
		} else if (c >= 119997 && c <= 120000) {
			return true;
		} else if (c >= 120002 && c <= 120003) {
			return true;
		} else if (c >= 120005 && c <= 120069) {
			return true;
		} else if (c >= 120071 && c <= 120074) {
			return true;
		} else if (c >= 120077 && c <= 120084) {
			return true;
		} else if (c >= 120086 && c <= 120092) {
			return true;
		} else if (c >= 120094 && c <= 120121) {
			return true;
		} else if (c >= 120123 && c <= 120126) {
			return true;
		} else if (c >= 120128 && c <= 120132) {
			return true;
		} else if (c >= 120134 && c <= 120134) {
			return true;
		} else if (c >= 120138 && c <= 120144) {
			return true;
		} else if (c >= 120146 && c <= 120483) {
			return true;
		} else if (c >= 120488 && c <= 120777) {
			return true;
		} else if (c >= 131072 && c <= 173782) {
			return true;
		} else if (c >= 194560 && c <= 195101) {
			return true;
		} else if (c >= 983040 && c <= 1048573) {
			return true;
		} else if (c >= 1048576 && c <= 1114109) {
			return true;
		}

		return false;
	}

  /**
	 * チェック12-3 ->先頭か末尾がRandALCatでなければtrue
	 *
	 * @param strSB
	 *            テストをする文字列
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */
	private static boolean checkStartEnd(StringBuffer strSB) {

		boolean isBidirectionalStart =checkbidirectional_RorAL(strSB.codePointAt(0));
		boolean isBidirectionalEnd =checkbidirectional_RorAL(strSB.codePointAt(strSB.length() - 1));

		if(!isBidirectionalStart || !isBidirectionalEnd){
			return true;
		}

		return false;


	}


 /**
	 * チェック1 ->未割り当てのコードポイントならtrue
	 *
	 * @param UTF32
	 *            テストをするコードポイント
	 * @return boolean 結果  trueで該当あり falseで該当無し。
	 */
	private static boolean checkUnassignedCodePoints(int UTF32) {

		int c = UTF32;

		if (c == 545 || c==907 || c==909 || c==930 || c==975 || c==1159 ||
				c==1231 || c==1376 || c==1416 || c==1442 || c==1466 ||
				c==1568 || c==1791 || c==1806 || c==2308 || c==2436 || c==2473 ||
				c==2481 || c==2493 || c==2526 || c==2601 || c==2609 || c==2612 ||
				c==2615 || c==2621 || c==2653 || c==2692 || c==2700 || c==2702 ||
				c==2706 || c==2729 || c==2737 || c==2740 || c==2758 || c==2762 ||
				c==2820 || c==2857 || c==2865 || c==2910 || c==2948 || c==2961 ||
				c==2971 || c==2973 || c==2998 || c==3017 || c==3076 || c==3085 ||
				c==3089 || c==3113 || c==3124 || c==3141 || c==3145 || c==3204 ||
				c==3213 || c==3217 || c==3241 || c==3252 || c==3269 || c==3273 ||
				c==3295 || c==3332 || c==3341 || c==3345 || c==3369 || c==3401 ||
				c==3460 || c==3506 || c==3516 || c==3541 || c==3543 || c==3715 ||
				c==3721 || c==3736 || c==3744 || c==3748 || c==3750 || c==3756 ||
				c==3770 || c==3781 || c==3783 || c==3912 || c==3992 || c==4029 ||
				c==4130 || c==4136 || c==4139 || c==4615 || c==4679 || c==4681 ||
				c==4695 || c==4697 || c==4743 || c==4745 || c==4783 || c==4785 ||
				c==4799 || c==4801 || c==4815 || c==4823 || c==4847 || c==4879 ||
				c==4881 || c==4895 || c==4935 || c==5901 || c==5997 || c==6001 ||
				c==6159 || c==8024 || c==8026 || c==8028 || c==8030 || c==8117 ||
				c==8133 || c==8156 || c==8181 || c==8191 || c==9471 || c==9752 ||
				c==9989 || c==10024 || c==10060 || c==10062 || c==10071 || c==10160 ||
				c==11930 || c==12352 || c==12687 || c==13055 || c==13311 || c==64311 ||
				c==64317 || c==64319 || c==64322 || c==64325 || c==65107 || c==65127 ||
				c==65141 || c==65280 || c==65511 || c==66335 || c==119893 || c==119965 ||
				c==119981 || c==119994 || c==119996 || c==120001 || c==120004 || c==120070 ||
				c==120085 || c==120093 || c==120122 || c==120127 || c==120133 || c==120145 ||
				c==917504) {
			return true;
		} else if (c >= 564 && c <= 591) {
			return true;
		} else if (c >= 686 && c <= 687) {


			return true;
		} else if (c >= 751 && c <= 767) {
			return true;
		} else if (c >= 848 && c <= 863) {
			return true;
		} else if (c >= 880 && c <= 883) {
			return true;
		} else if (c >= 886 && c <= 889) {
			return true;
		} else if (c >= 891 && c <= 893) {
			return true;
		} else if (c >= 895 && c <= 899) {
			return true;
		} else if (c >= 1015 && c <= 1023) {
			return true;
		} else if (c >= 1270 && c <= 1271) {
			return true;
		} else if (c >= 1274 && c <= 1279) {
			return true;
		} else if (c >= 1296 && c <= 1328) {
			return true;
		} else if (c >= 1367 && c <= 1368) {
			return true;
		} else if (c >= 1419 && c <= 1424) {
			return true;
		} else if (c >= 1477 && c <= 1487) {
			return true;
		} else if (c >= 1515 && c <= 1519) {
			return true;
		} else if (c >= 1525 && c <= 1547) {
			return true;
		} else if (c >= 1549 && c <= 1562) {
			return true;
		} else if (c >= 1564 && c <= 1566) {
			return true;
		} else if (c >= 1595 && c <= 1599) {
			return true;
		} else if (c >= 1622 && c <= 1631) {
			return true;
		} else if (c >= 1774 && c <= 1775) {
			return true;
		} else if (c >= 1837 && c <= 1839) {
			return true;
		} else if (c >= 1867 && c <= 1919) {
			return true;
		} else if (c >= 1970 && c <= 2304) {
			return true;
		} else if (c >= 2362 && c <= 2363) {
			return true;
		} else if (c >= 2382 && c <= 2383) {
			return true;
		} else if (c >= 2389 && c <= 2391) {
			return true;
		} else if (c >= 2417 && c <= 2432) {
			return true;
		} else if (c >= 2445 && c <= 2446) {
			return true;
		} else if (c >= 2449 && c <= 2450) {
			return true;
		} else if (c >= 2483 && c <= 2485) {
			return true;
		} else if (c >= 2490 && c <= 2491) {
			return true;
		} else if (c >= 2501 && c <= 2502) {
			return true;
		} else if (c >= 2505 && c <= 2506) {
			return true;
		} else if (c >= 2510 && c <= 2518) {
			return true;
		} else if (c >= 2520 && c <= 2523) {
			return true;
		} else if (c >= 2532 && c <= 2533) {
			return true;
		} else if (c >= 2555 && c <= 2561) {
			return true;
		} else if (c >= 2563 && c <= 2564) {
			return true;
		} else if (c >= 2571 && c <= 2574) {
			return true;
		} else if (c >= 2577 && c <= 2578) {
			return true;
		} else if (c >= 2618 && c <= 2619) {
			return true;
		} else if (c >= 2627 && c <= 2630) {
			return true;
		} else if (c >= 2633 && c <= 2634) {
			return true;
		} else if (c >= 2638 && c <= 2648) {
			return true;
		} else if (c >= 2655 && c <= 2661) {
			return true;
		} else if (c >= 2677 && c <= 2688) {
			return true;
		} else if (c >= 2746 && c <= 2747) {
			return true;
		} else if (c >= 2766 && c <= 2767) {
			return true;
		} else if (c >= 2769 && c <= 2783) {
			return true;
		} else if (c >= 2785 && c <= 2789) {
			return true;
		} else if (c >= 2800 && c <= 2816) {
			return true;
		} else if (c >= 2829 && c <= 2830) {
			return true;
		} else if (c >= 2833 && c <= 2834) {
			return true;
		} else if (c >= 2868 && c <= 2869) {
			return true;
		} else if (c >= 2874 && c <= 2875) {
			return true;
		} else if (c >= 2884 && c <= 2886) {
			return true;
		} else if (c >= 2889 && c <= 2890) {
			return true;
		} else if (c >= 2894 && c <= 2901) {
			return true;
		} else if (c >= 2904 && c <= 2907) {
			return true;
		} else if (c >= 2914 && c <= 2917) {
			return true;
		} else if (c >= 2929 && c <= 2945) {
			return true;
		} else if (c >= 2955 && c <= 2957) {
			return true;
		} else if (c >= 2966 && c <= 2968) {
			return true;
		} else if (c >= 2976 && c <= 2978) {
			return true;
		} else if (c >= 2981 && c <= 2983) {
			return true;
		} else if (c >= 2987 && c <= 2989) {
			return true;
		} else if (c >= 3002 && c <= 3005) {
			return true;
		} else if (c >= 3011 && c <= 3013) {
			return true;
		} else if (c >= 3022 && c <= 3030) {
			return true;
		} else if (c >= 3032 && c <= 3046) {
			return true;
		} else if (c >= 3059 && c <= 3072) {
			return true;
		} else if (c >= 3130 && c <= 3133) {
			return true;
		} else if (c >= 3150 && c <= 3156) {
			return true;
		} else if (c >= 3159 && c <= 3167) {
			return true;
		} else if (c >= 3170 && c <= 3173) {
			return true;
		} else if (c >= 3184 && c <= 3201) {
			return true;
		} else if (c >= 3258 && c <= 3261) {
			return true;
		} else if (c >= 3278 && c <= 3284) {
			return true;
		} else if (c >= 3287 && c <= 3293) {
			return true;
		} else if (c >= 3298 && c <= 3301) {
			return true;
		} else if (c >= 3312 && c <= 3329) {
			return true;
		} else if (c >= 3386 && c <= 3389) {
			return true;
		} else if (c >= 3396 && c <= 3397) {
			return true;
		} else if (c >= 3406 && c <= 3414) {
			return true;
		} else if (c >= 3416 && c <= 3423) {
			return true;
		} else if (c >= 3426 && c <= 3429) {
			return true;
		} else if (c >= 3440 && c <= 3457) {
			return true;
		} else if (c >= 3479 && c <= 3481) {
			return true;
		} else if (c >= 3518 && c <= 3519) {
			return true;
		} else if (c >= 3527 && c <= 3529) {
			return true;
		} else if (c >= 3531 && c <= 3534) {
			return true;
		} else if (c >= 3552 && c <= 3569) {
			return true;
		} else if (c >= 3573 && c <= 3584) {
			return true;
		} else if (c >= 3643 && c <= 3646) {
			return true;
		} else if (c >= 3676 && c <= 3712) {
			return true;
		} else if (c >= 3717 && c <= 3718) {
			return true;
		} else if (c >= 3723 && c <= 3724) {
			return true;
		} else if (c >= 3726 && c <= 3731) {
			return true;
		} else if (c >= 3752 && c <= 3753) {
			return true;
		} else if (c >= 3774 && c <= 3775) {
			return true;
		} else if (c >= 3790 && c <= 3791) {
			return true;
		} else if (c >= 3802 && c <= 3803) {
			return true;
		} else if (c >= 3806 && c <= 3839) {
			return true;
		} else if (c >= 3947 && c <= 3952) {
			return true;
		} else if (c >= 3980 && c <= 3983) {
			return true;
		} else if (c >= 4045 && c <= 4046) {
			return true;
		} else if (c >= 4048 && c <= 4095) {
			return true;
		} else if (c >= 4147 && c <= 4149) {
			return true;
		} else if (c >= 4154 && c <= 4159) {
			return true;
		} else if (c >= 4186 && c <= 4255) {
			return true;
		} else if (c >= 4294 && c <= 4303) {
			return true;
		} else if (c >= 4345 && c <= 4346) {
			return true;
		} else if (c >= 4348 && c <= 4351) {
			return true;
		} else if (c >= 4442 && c <= 4446) {
			return true;
		} else if (c >= 4515 && c <= 4519) {
			return true;
		} else if (c >= 4602 && c <= 4607) {
			return true;
		} else if (c >= 4686 && c <= 4687) {
			return true;
		} else if (c >= 4702 && c <= 4703) {
			return true;
		} else if (c >= 4750 && c <= 4751) {
			return true;
		} else if (c >= 4790 && c <= 4791) {
			return true;
		} else if (c >= 4806 && c <= 4807) {
			return true;
		} else if (c >= 4886 && c <= 4887) {
			return true;
		} else if (c >= 4955 && c <= 4960) {
			return true;
		} else if (c >= 4989 && c <= 5023) {
			return true;
		} else if (c >= 5109 && c <= 5120) {
			return true;
		} else if (c >= 5751 && c <= 5759) {
			return true;
		} else if (c >= 5789 && c <= 5791) {
			return true;
		} else if (c >= 5873 && c <= 5887) {
			return true;
		} else if (c >= 5909 && c <= 5919) {
			return true;
		} else if (c >= 5943 && c <= 5951) {
			return true;
		} else if (c >= 5972 && c <= 5983) {
			return true;
		} else if (c >= 6004 && c <= 6015) {
			return true;
		} else if (c >= 6109 && c <= 6111) {
			return true;
		} else if (c >= 6122 && c <= 6143) {
			return true;
		} else if (c >= 6170 && c <= 6175) {
			return true;
		} else if (c >= 6264 && c <= 6271) {
			return true;
		} else if (c >= 6314 && c <= 7679) {
			return true;
		} else if (c >= 7836 && c <= 7839) {
			return true;
		} else if (c >= 7930 && c <= 7935) {
			return true;
		} else if (c >= 7958 && c <= 7959) {
			return true;
		} else if (c >= 7966 && c <= 7967) {
			return true;
		} else if (c >= 8006 && c <= 8007) {
			return true;
		} else if (c >= 8014 && c <= 8015) {
			return true;
		} else if (c >= 8062 && c <= 8063) {
			return true;
		} else if (c >= 8148 && c <= 8149) {
			return true;
		} else if (c >= 8176 && c <= 8177) {
			return true;
		} else if (c >= 8275 && c <= 8278) {
			return true;
		} else if (c >= 8280 && c <= 8286) {
			return true;
		} else if (c >= 8292 && c <= 8297) {
			return true;
		} else if (c >= 8306 && c <= 8307) {
			return true;
		} else if (c >= 8335 && c <= 8351) {
			return true;
		} else if (c >= 8370 && c <= 8399) {
			return true;
		} else if (c >= 8427 && c <= 8447) {
			return true;
		} else if (c >= 8507 && c <= 8508) {
			return true;
		} else if (c >= 8524 && c <= 8530) {
			return true;
		} else if (c >= 8580 && c <= 8591) {
			return true;
		} else if (c >= 9167 && c <= 9215) {
			return true;
		} else if (c >= 9255 && c <= 9279) {
			return true;
		} else if (c >= 9291 && c <= 9311) {
			return true;
		} else if (c >= 9748 && c <= 9749) {
			return true;
		} else if (c >= 9854 && c <= 9855) {
			return true;
		} else if (c >= 9866 && c <= 9984) {
			return true;
		} else if (c >= 9994 && c <= 9995) {
			return true;
		} else if (c >= 10067 && c <= 10069) {
			return true;
		} else if (c >= 10079 && c <= 10080) {
			return true;
		} else if (c >= 10133 && c <= 10135) {
			return true;
		} else if (c >= 10175 && c <= 10191) {
			return true;
		} else if (c >= 10220 && c <= 10223) {
			return true;
		} else if (c >= 11008 && c <= 11903) {
			return true;
		} else if (c >= 12020 && c <= 12031) {
			return true;
		} else if (c >= 12246 && c <= 12271) {
			return true;
		} else if (c >= 12284 && c <= 12287) {
			return true;
		} else if (c >= 12439 && c <= 12440) {
			return true;
		} else if (c >= 12544 && c <= 12548) {
			return true;
		} else if (c >= 12589 && c <= 12592) {
			return true;
		} else if (c >= 12728 && c <= 12783) {
			return true;
		} else if (c >= 12829 && c <= 12831) {
			return true;
		} else if (c >= 12868 && c <= 12880) {
			return true;
		} else if (c >= 12924 && c <= 12926) {
			return true;
		} else if (c >= 13004 && c <= 13007) {
			return true;
		} else if (c >= 13175 && c <= 13178) {
			return true;
		} else if (c >= 13278 && c <= 13279) {
			return true;
		} else if (c >= 19894 && c <= 19967) {
			return true;
		} else if (c >= 40870 && c <= 40959) {
			return true;
		} else if (c >= 42125 && c <= 42127) {
			return true;
		} else if (c >= 42183 && c <= 44031) {
			return true;
		} else if (c >= 55204 && c <= 55295) {
			return true;
		} else if (c >= 64046 && c <= 64047) {
			return true;
		} else if (c >= 64107 && c <= 64255) {
			return true;
		} else if (c >= 64263 && c <= 64274) {
			return true;
		} else if (c >= 64280 && c <= 64284) {
			return true;
		} else if (c >= 64434 && c <= 64466) {
			return true;
		} else if (c >= 64832 && c <= 64847) {
			return true;
		} else if (c >= 64912 && c <= 64913) {
			return true;
		} else if (c >= 64968 && c <= 64975) {
			return true;
		} else if (c >= 65021 && c <= 65023) {
			return true;
		} else if (c >= 65040 && c <= 65055) {
			return true;
		} else if (c >= 65060 && c <= 65071) {
			return true;
		} else if (c >= 65095 && c <= 65096) {
			return true;
		} else if (c >= 65132 && c <= 65135) {
			return true;
		} else if (c >= 65277 && c <= 65278) {
			return true;
		} else if (c >= 65471 && c <= 65473) {
			return true;
		} else if (c >= 65480 && c <= 65481) {
			return true;
		} else if (c >= 65488 && c <= 65489) {
			return true;
		} else if (c >= 65496 && c <= 65497) {
			return true;
		} else if (c >= 65501 && c <= 65503) {
			return true;
		} else if (c >= 65519 && c <= 65528) {
			return true;
		} else if (c >= 65536 && c <= 66303) {
			return true;
		} else if (c >= 66340 && c <= 66351) {
			return true;
		} else if (c >= 66379 && c <= 66559) {
			return true;
		} else if (c >= 66598 && c <= 66599) {
			return true;
		} else if (c >= 66638 && c <= 118783) {
			return true;
		} else if (c >= 119030 && c <= 119039) {
			return true;
		} else if (c >= 119079 && c <= 119081) {
			return true;
		} else if (c >= 119262 && c <= 119807) {
			return true;
		} else if (c >= 119968 && c <= 119969) {
			return true;
		} else if (c >= 119971 && c <= 119972) {
			return true;
		} else if (c >= 119975 && c <= 119976) {
			return true;
		} else if (c >= 120075 && c <= 120076) {
			return true;
		} else if (c >= 120135 && c <= 120137) {
			return true;
		} else if (c >= 120484 && c <= 120487) {
			return true;
		} else if (c >= 120778 && c <= 120781) {
			return true;
		} else if (c >= 120832 && c <= 131069) {
			return true;
		} else if (c >= 173783 && c <= 194559) {
			return true;
		} else if (c >= 195102 && c <= 196605) {
			return true;
		} else if (c >= 196608 && c <= 262141) {
			return true;
		} else if (c >= 262144 && c <= 327677) {
			return true;
		} else if (c >= 327680 && c <= 393213) {
			return true;
		} else if (c >= 393216 && c <= 458749) {
			return true;
		} else if (c >= 458752 && c <= 524285) {
			return true;
		} else if (c >= 524288 && c <= 589821) {
			return true;
		} else if (c >= 589824 && c <= 655357) {
			return true;
		} else if (c >= 655360 && c <= 720893) {
			return true;
		} else if (c >= 720896 && c <= 786429) {
			return true;
		} else if (c >= 786432 && c <= 851965) {
			return true;
		} else if (c >= 851968 && c <= 917501) {
			return true;
		} else if (c >= 917506 && c <= 917535) {
			return true;
		} else if (c >= 917632 && c <= 983037) {
			return true;
		}
		return false;

	}

    /**
	 * 動作確認用のメイン
	 *
	 * 【メソッド概要】
	 *<P>
	 * 第1引数の文字列をSASLprepしてチェック結果を表示する。
	 */
	public static void main(String[] args) throws IOException {

		System.out.println("引数をチェックします。");

		if (args.length < 1) {
			if (args.length == 0) {
				System.exit(-1); // 引数が一つもない場合は終了
			}
		}

		StringBuffer str = new StringBuffer(args[0]);

		StringBuffer strChk = PDFCrypterSASLprep.mapFromSASLprep(str);
		System.out.println(strChk.toString());


		if( PDFCrypterSASLprep.CheckProhibitedOutput(strChk) ){
			System.out.println("NG");
		}else{
			System.out.println("OK");
		}


		if(PDFCrypterSASLprep.CheckBidirectionalChar(strChk)){
			System.out.println("NG");
		}else{
			System.out.println("OK");
		}

	}
}
