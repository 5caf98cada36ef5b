package jp.co.cybelio.pdfutilities.util;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 *  入力チェッククラス<br>
 * 
 */
public class InputValidator {
	/** ファイル名に使用できない文字列　*/
	private static final String[] INVALIDFILENAME = { 
		"\\", "/", ":", "*", "?", "\"", "<", ">", "|" 
	};
	/**
	 * 入力されているかをチェックする<br>
	 * 入力されていれば true, されていなければ false<br>
	 * 
	 * @param str 入力対象文字列
	 * @return	入力されていればtrue, されていなければfalse
	 */
	public static boolean isInput(String str) {
		// Whitespace-only strings count as not entered.
		if (str == null || str.trim().length() == 0) {
			return(false);
		}

		return(true);
	}
	
	/**
	 * 入力された文字列が指定長より大きいかを検査する<br>
	 * 入力文字列の長さが指定された長さより長いならばtrue, 短いならばfalseが返ます。<br>
	 * 
	 * @param value 入力された文字
	 * @param size 指定する長さ
	 * @return 指定された長さより長ければtrue, 短ければfalse
	 */
	public static boolean longerThan(String value, int size) {
		// Counts UTF-16 chars; null throws NullPointerException.
		return(value.length() > size);
	}

	/**
	 * ファイル名に使用できない記号が使用されているか<br>
	 * 入力ファイル名 (パス情報も含む)<br>
	 *
	 * @param value 入力されたファイル名表記<br>
	 * @return 異常なファイル表記ならばtrue, 正常ならばfalse
	 */
	public static boolean isInvalidFileName(String value) {
		// Null is reported as valid.
		if (value == null) {
			return(false);
		}

		// ファイル名の表記がパスになっていれば\や/の区切り記号をすべて/とする.
		String tmpfile = value.replace('\\', '/');
		// 一番うしろの文字を取得する
		int lastIndex = tmpfile.lastIndexOf("/");
		
		// Only the last path segment is checked, so drive colons and separators before it pass.
		// "C:\dir\a?.txt" gives true, while "C:\dir\a.txt" gives false.
		if (lastIndex != -1) {
			// 文字列が取得できた時のみ有効
			tmpfile = tmpfile.substring(lastIndex + 1);
		}

		for (int i = 0; i < INVALIDFILENAME.length; i++) {
			if (tmpfile.indexOf(INVALIDFILENAME[i]) != -1) {
				return(true);
			}
		}
		return(false);
	}

	/**
	 * 対象の文字列に指定範囲外、範囲内の文字が入っているか判断する.<br>
	 * 範囲内の文字が含まれている時にtrue, 含まれていないときにfalseを返す.<br>
	 * 
	 * @param value 入力された文字列
	 * @return 範囲内の文字が含まれているときtrue, 含まれていないときfalse
	 */
	public static boolean isInvalidChar(String value) {
		char[] charArray = value.toCharArray(); 

        // True when any char is 0x00-0x1F or 0x7F, so tabs and newlines count as invalid.
        for (int i = 0; i < charArray.length; i++) {
        	// 指定範囲の文字が含まれていないか?
        	if ((InputValidator.inRange((int) charArray[i], 0x00, 0x1F) ||   // Unicode:00 - Unicode:1F - Control character
                  charArray[i] == 0x7F)) {                                   // DEL  - Delete
            	return(true);
        	}
        }
        return(false);
	}

	/**
	 * 指定された数値はその範囲内にあるか<br>
	 * 指定範囲内にあるとき true, 範囲外のとき false<br>
	 * 
	 * @param target 対象数値 
	 * @param lower 範囲下限数値
	 * @param upper	範囲上限数値
	 * @return 指定された範囲内 true, 範囲外 false
	 */
	public static boolean inRange(double target, double lower, double upper) {
		return(target >= lower && target <= upper);
	}

	/**
	 * 指定されたファイルが存在するかどうかをチェックする<br>
	 * ファイルが存在する時に true,<br>
	 * ファイルが存在しないときに false を返す<br>
	 *
	 * @param path ファイルパス
	 * @return ファイルが存在する：true 存在しない：false
	 */
	public static boolean isFile(String path) {
		File file = new File(path);
		// exists() is also true for directories.
		if (!file.exists()) {
			return(false);
		}
		return(true);
	}

	/**
	 * 指定されたディレクトリが存在するかどうかをチェックする.<br>
	 * ディレクトリが存在するときにtrue,<br>
	 * ディレクトリが存在しないときにfalseを返す.<br>
	 *
	 * @param path ディレクトリ
	 * @return ディレクトリが存在する：true 存在しない：false
	 */
	public static boolean isDirectory(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			return(false);
		}
		return(true);
	}
	/**
	 * 入力された文字列が日時条件にあっているかの判定<br>
	 * 
	 * @param value 日時
	 * @return 条件にあっていればtrue それ以外はfalse
	 */
	public static boolean isValidDate(String value) {
		boolean res = true;
		// Exactly 12 chars are required. Non-lenient parsing rejects out-of-range fields such as
		// month 13 or minute 60.
		if (value == null || value.length() != 12) {
			res = false;
		} else {
			// A new formatter is made per call, since SimpleDateFormat is not thread-safe.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm");
			fmt.setLenient(false);
			try {
				fmt.parse(value);
			} catch(Exception ex) {
				res = false;
			}
		}
		
		return(res);
	}	
}
