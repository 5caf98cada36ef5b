/*
 * Splits one line into fields at a separator character, comma by default, ignoring separators
 * between double quotes. nextToken advances the cursor presentPos to the next unquoted separator
 * and passes the text in between to fixField. fixField removes quote characters, keeps one for
 * each doubled pair, and turns an empty field into null. countTokens counts over the whole string
 * independently of the cursor, and enQuoteCSV quotes a single value for output.
 */
package jp.galnovo.documentparser.util;

import java.util.NoSuchElementException;

/**
 * 文字列(CSVファイルの1行分 など)をトークン別に分割するクラス.<br>
 *
 */
public class Tokenizer {

	/** 区切り文字はデフォルトの','(カンマ) */
	private static final char DEFAULT_SEPARATOR = ','; // ,

	/** 囲い文字はデフォルトの'"'(ダブルクォーテーション) */
	private static final char DEFAULT_QUOTE = '\"';    // "

	/** 文字列がない場合の値 */
	private static final int NOT_FOUND = -1;

	/** 区切り文字 */
	private char separator;

	/** 囲い文字 */
	private char quote;

	/** 解析できる文字列 */
	private String lineStr = null;

	/** 現在解析している文字列の位置 */
	private int presentPos = 0;

	/** 解析できる最大の文字列の位置 */
	private int posMax = 0;

	/**
	 * 文字列を引数にそのまま指定<br>
	 * <br>
	 * 指定した文字列を','(カンマ)区切りでトークンを分ける.<br>
	 * クラスのインスタンス化に失敗した場合はエラーメッセージを表示する<br>
	 *
	 * @param lineStr 分割したい文字列
	 * @see Tokenizer#Tokenizer(String, char)
	 */
	public Tokenizer(String lineStr) {
		// For a null string, init throws at length() after setting the other fields; the exception
		// is printed and posMax stays 0, so there are no tokens.
		try {
			init(lineStr, DEFAULT_SEPARATOR);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文字列と区切り文字を指定<br>
	 *
	 * 引数のlineStrに指定した文字列を、引数のseparatorで指定した区切り文字でトークンを分ける<br>
	 * クラスのインスタンス化に失敗した場合はエラーメッセージを表示する.<br>
	 *
	 * @param lineStr 分割したい文字列
	 * @param separator それぞれのトークンを区切る文字
	 * @see Tokenizer#Tokenizer(String)
	 */
	public Tokenizer(String lineStr, char separator) {
		try {
			init(lineStr, separator);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * コンストラクタでセットされた文字列のトークン数を数える.<br>
	 *
	 * @return トークンの数 (空文字列の場合は-1)
	 */
	public int countTokens() {
		return countFields(lineStr);
	}

	/**
	 * コンストラクタでセットされた文字列の現在分析している前から順に、<br>
	 * 区切り文字で文字列を分割した一部分の文字列を返す<br>
	 *
	 * @return コンストラクタで指定された文字列を分割したトークンの一つ
	 * @exception NoSuchElementException
	 */
	public String nextToken() throws NoSuchElementException {

		if(presentPos >= posMax) {
			throw (new NoSuchElementException());
		}

		int tempPos = presentPos;
		presentPos = searchNextSeparator(lineStr, presentPos);    // 次の区切り文字の位置を取得
		// With no further separator, the token runs to the end of the string.
		if(presentPos == NOT_FOUND) {
			presentPos = posMax;
		}

		StringBuffer sBuffer = new StringBuffer(presentPos - tempPos);   // トークンに分けた時にできる文字列のサイズ
		while(tempPos < presentPos) {
			char ch = lineStr.charAt(tempPos++);
			sBuffer.append(ch);    // 次の区切り文字の位置までの文字をバッファに格納
		}

		// Steps over the separator, so after the last token the cursor lands past posMax. A
		// trailing separator yields no final empty field: "a," gives only "a".
		presentPos++;       // 分析する文字列の位置を先に進める
		return fixField(sBuffer.toString());
	}

	/**
	 * 囲い文字の扱いの処理<br>
	 * ('"' または ',' を含む場合は '"' で囲む)
	 * @param lineStr 分割したい文字列
	 */
	public String enQuoteCSV(String lineStr) {
		// Only '"' and ',' trigger quoting, whatever separator the instance uses; a"b becomes
		// "a""b", which fixField turns back into a"b.
		if(lineStr.indexOf('\"') < 0 && lineStr.indexOf(',') < 0) {
			return lineStr;
		}
		StringBuffer sb = new StringBuffer();
		sb.append('\"');
		for(int i = 0; i < lineStr.length(); i++) {
			char ch = lineStr.charAt(i);
			if(ch == '\"') {
				sb.append(ch);  // 囲い文字は2つ重ねてエスケープする
				sb.append(ch);
			} else {
				sb.append(ch);
			}
		}
		sb.append('\"');
		return sb.toString();
	}

	/**
	 * コンストラクタで指定した文字列がまだあるか否か.<br>
	 *
	 * @return 文字列がある場合はtrue
	 */
	public boolean hasMoreTokens() {

		if(presentPos == NOT_FOUND |
		presentPos >= posMax) {
			return false;
		}
		return true;
	}

	/**
	 * CSVTokenizerの文字列を返す
	 */
	public String toString() {
		return ("CSVTokenizer(" + lineStr + ")");
	}

	/**
	 * CSVTokenizer内で使用する変数の設定<br>
	 *
	 * @param lineStr 分割するの文字列
	 * @param separator 区切り文字
	 */
	private void init(String lineStr, char separator) {

		this.lineStr = lineStr;
		this.separator = separator;
		// The quote character is always '"'; only the separator can be chosen.
		this.quote = DEFAULT_QUOTE;
		presentPos = 0;
		posMax = lineStr.length();
	}

	/**
	 * フィールドから囲い文字を取り除いた文字列を返す<br>
	 * (連続した2つの囲い文字は1つの囲い文字として扱う。空文字列の場合はnull)<br>
	 *
	 * @param lineStr 区切り文字を除いた文字列
	 */
	private String fixField(String lineStr) {

		int quoteCount = 0;    // 囲い文字をカウントする

		StringBuffer sb = new StringBuffer();
		// An empty field gives null, so callers may receive null tokens.
		if(lineStr.equals(null) | lineStr.equals("")) {
			return null;
		}
		if(lineStr.length() == 2 && lineStr.charAt(0) == quote && lineStr.charAt(1) == quote) {
			return null;    // 囲い文字だけの空フィールド
		}
		// A lone quote is dropped and a second consecutive quote is kept, so "a""b" gives a"b;
		// spaces around the field are kept.
		for(int i = 0; i < lineStr.length(); i++) {
			char ch = lineStr.charAt(i);
			if(ch == quote) {
				if(++quoteCount == 2) {  // 囲い文字が2つ連続したことを検出
					sb.append(ch);
					quoteCount = 0;
				}
			} else {
				sb.append(ch);
				quoteCount = 0;
			}
		}
		return sb.toString();
	}

	/**
	 * 引数で指定した文字列のトークンを数える.<br>
	 *
	 * @param lineStr 解析したい文字列
	 * @return 指定された文字列のトークン数 (空文字列の場合は-1)
	 */
	private int countFields(String lineStr) {

		int findStartPos = 0;    // 区切り文字を探す位置
		int seqno = 0;           // 見つかった区切り文字の数
		int searchPos = 0;       // 見つかった区切り文字の位置

		if(lineStr == null || lineStr.equals("")) {
			return -1;
		}
		// Example: "20,30",25 has one unquoted comma, giving 2; empty or null text gives -1.
		while((searchPos = searchNextSeparator(lineStr, findStartPos)) != NOT_FOUND) {
			findStartPos = searchPos + 1;   // 次の区切り文字を探す位置を、区切り文字の次からに指定する
			seqno++;
		}
		return seqno + 1;    // (n-1)個の区切り文字から、区切られた文字列の個数はn個できるため
	}

	/**
	 * 次の区切り文字の位置を検索する.<br>
	 *
	 * 囲い文字で囲まれた範囲内にある区切り文字は無視する.<br>
	 *
	 *  ex)<br>
	 *          "20,30",25 -> 囲い文字中の ',' は区切り文字として扱わない<br>
	 *
	 * @return 区切り文字の位置 (見つからない場合は-1)
	 */
	private int searchNextSeparator(String lineStr, int start) {

		boolean inQuote = false;    // 囲い文字の内側か否かのフラグ

		if(lineStr == null) {
			return NOT_FOUND;
		}
		for(int i = start; i < lineStr.length(); i++) {
			char ch = lineStr.charAt(i);
			if(ch == quote) {
				// Each quote toggles the state, so a doubled quote inside a quoted span toggles
				// twice and leaves it quoted.
				inQuote = (!inQuote);
			} else if(ch == separator && !inQuote) {
				return (i);
			}
		}
		return NOT_FOUND;
	}
}
