/*
 * Defines the byte markers, keyword tables and character classes used to recognise PDF syntax,
 * plus runtime settings read once from a properties file located through the class path. Most
 * settings are static, so a property load or an enable/disable call affects every instance, while
 * write protection is kept per instance. The first constructor call triggers the property load,
 * and the static flag stops later instances from repeating it. PDFTokenizer uses the character
 * tables to split a byte array into tokens, and getPDFHeader builds PDF_HEADER_DEFAULT when the
 * class is initialised.
 */
package jp.galnovo.documentparser.pdf.parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.galnovo.documentparser.DocumentParserInfo;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataKeyword;
import jp.galnovo.documentparser.util.ByteArrayInputStreamEx;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.ErrorParser;
import jp.galnovo.documentparser.util.PropertyFile;

/**
 * PDFオブジェクトを実装するクラスです。
 */
public class PDFImplements extends DocumentParserImplements implements Serializable {
	
	/** プロダクト名。 */
	public static String PRODUCT_NAME = DocumentParserInfo.PACKAGE_NAME;
	/** プロダクトコピーライト。 */
	public static String PRODUCT_COPYRIGHT = DocumentParserInfo.PACKAGE_DESCRIPTION;
	/** プロダクトバージョン。 */
	public static String PRODUCT_VERSION = DocumentParserInfo.PACKAGE_VERSION;
	/** プロダクトビルド。 */
	public static String PRODUCT_BUILD = "Build " + DocumentParserInfo.PACKAGE_BUILD;

	/** jar ファイル名。 */
	public final static String JAR_NAME = "pdfparser.jar";

	/** プロパティファイル名。 */
	public final static String PROPS_NAME = "pdfparser.properties";
	
	/** PDF バージョン。 */
	public final static String PDF_REVISION_DEFAULT = "1.3";
	
	/** PDF ヘッダバイナリマーカ。 */
	public final static byte[] PDF_HEADER_REVISION =
	{
		'1',			// ヘッダ'1'
		'.',			// ピリオド
		'4'				// ヘッダ'4'
	};
	
	/** PDF ヘッダバイナリマーカ。 */
	public final static byte[] PDF_HEADER_TAIL =
	{
		'%',			// PDF コメントマーカ
		(byte)0xE2,		// 制御用マーカ1
		(byte)0xE3,		// 制御用マーカ2
		(byte)0xCF,		// 制御用マーカ3
		(byte)0xD3		// 制御用マーカ4
	};
	
	/** 復帰。 */
	public final static byte CR = '\r';
	/** 改行。 */
	public final static byte LF = '\n';
	
	/** 標準的な PDF ヘッダ。 */ 
	public final static byte[] PDF_HEADER_DEFAULT = getPDFHeader(PDF_HEADER_REVISION, PDF_HEADER_TAIL);
	
	/** PDF 文書の文字列エンコーディング。 */ 
	public final static String PDFDOC_ENCODING = "UTF-16";
	/** PDF ファイルの読み込みエンコーディング。 */
	public final static String SVFPDF_ENCODING = "MS932";

	//	以下固定データ定義

	/** 文字列のマーカ ( ... ) 。 */
	public final static byte[] MRK_STR_S = {
			'('
	};
	/** 文字列のマーカ ( ... ) 。 */
	public final static byte[] MRK_STR_E = {
			')'
	};
	/** 文字列マーカ ( <Hex...> ) 。 */
	public final static byte[] MRK_HEX_S = {
			'<'
	};
	/** 文字列のマーカ ( <Hex...> ) 。 */
	public final static byte[] MRK_HEX_E = {
			'>'
	};
	/** 配列のマーカ ( [ ... ] ) 。 */
	public final static byte[] MRK_DIM_S = {
			'['
	};
	/** 配列のマーカ ( [ ... ] ) 。 */
	public final static byte[] MRK_DIM_E = {
			']'
	};
	/** 辞書のマーカ ( << ... >> ) 。 */
	public final static byte[] MRK_DIC_S = {
			'<', '<'
	};
	/** 辞書のマーカ ( << ... >> ) 。 */
	public final static byte[] MRK_DIC_E = {
			'>', '>'
	};
	/** 名前のマーカ ( / ) 。 */
	public final static byte[] MRK_NAME = {
			'/'
	};
	/** コメントのマーカ ( % ) 。 */
	public final static byte[] MRK_COMMENT = {
			'%'
	};
	/** 間接参照のマーカ (" R" Tag Delimitter) 。 */
	public final static byte[] MRK_INDIRECT = {
			' ', 'R'
	};
	/** オブジェクトのマーカ (" obj" Tag Delimitter) 。 */
	public final static byte[] MRK_OBJ = {
			' ', 'o', 'b', 'j'
	};
	
	/** PDF キーワード (間接参照) 。 */
	public final static byte[] KWD_INDIRECT = {
			'R'
	};
	/** PDF キーワード (true) 。 */
	public final static byte[] KWD_TRUE = {
			't', 'r', 'u', 'e'
	};
	/** PDF キーワード (false) 。 */
	public final static byte[] KWD_FALSE = {
			'f', 'a', 'l', 's', 'e'
	};
	/** PDF キーワード (null) 。 */
	public final static byte[] KWD_NULL = {
			'n', 'u', 'l', 'l'
	};
	/** PDF キーワード (stream)。 */
	public final static byte[] KWD_STREAM = {
			's', 't', 'r', 'e', 'a', 'm'
	};
	/** PDF キーワード (endstream)。 */
	public final static byte[] KWD_ENDSTREAM = {
			'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'
	};
	/** PDF キーワード (obj)。 */
	public final static byte[] KWD_OBJ = {
			'o', 'b', 'j'
	};
	/** PDF キーワード (endobj)。 */
	public final static byte[] KWD_ENDOBJ = {
			'e', 'n', 'd', 'o', 'b', 'j'
	};
	/** PDF キーワード (xref)。 */
	public final static byte[] KWD_XREF = {
			'x', 'r', 'e', 'f'
	};
	/** PDF キーワード (startxref)。 */
	public final static byte[] KWD_STARTXREF = {
			's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f'
	};
	/** PDF キーワード (trailer)。 */
	public final static byte[] KWD_TRAILER = {
			't', 'r', 'a', 'i', 'l', 'e', 'r'
	};

	/** 復帰マーカ。 */
	public final static byte[] MRK_CR = {
			CR
	};
	/** 改行マーカ。 */
	public final static byte[] MRK_LF = {
			LF
	};
	/** 復帰改行マーカ。 */
	public final static byte[] MRK_CRLF = {
			CR, LF
	};
	/** 空白マーカ (Return CR 、LF は含まない)。 */
	public final static byte[] MRK_SPACE = {
			' '
	};
	
	/** 無視文字。 */
	public final static byte[] CHR_IGNORE = {
			0,	
			'\t',
			LF,
			12,
			CR,
			' '		// code : 32
	};

	/** 分離文字。 */
	public final static byte[] CHR_SEPARATE = {
			CR,
			LF,
			'\t',
			' ',	// code : 32
			-1		// end of file
	};
	/** 記号文字。 */
	public final static byte[] CHR_SYMBOL = {
			'(', ')',
			'<', '>',
			'[', ']', 
			'{', '}',
			'/', '%'
	};
	/** 分離文字＋記号文字。 */
	public final static byte[] CHR_SEP_SYM = {
			CR,
			LF,
			'\t',
			' ',
			-1,
			'(', ')',
			'<', '>',
			'[', ']', 
			'{', '}',
			'/', '%'
	};
	
	/** 改行文字。 */
	public final static byte[] CHR_CRLF = {
			CR,
			LF,

			// EOF を改行とみなす
			-1		// end of file
	};
	/**
	 * パラメータ "Double.valueOf(String)"
	 * に渡すことが出来る文字のバイトコレクション。
	 * [ +-.0123456789 ]. 
	 */
	// 指数表現は含まない
	public final static byte[] CHR_DOUBLE = {
			'+','-',
			'.',
			'0','1','2','3','4','5','6','7','8','9' 
	};

	/**
	 * パラメータ "Integer.valueOf(String)"
	 * に渡すことが出来る文字のバイトコレクション。
	 * [ +-0123456789 ]. 
	 */
	public final static byte[] CHR_INT = {
			'+','-', '0','1','2','3','4','5','6','7','8','9' 
	};
	/** 8進数。 */
	public final static byte[] CHR_OCTAL = {
			'0','1','2','3','4','5','6','7'
	};


	// 以下実行時設定

	/** プロパティ PDF エンコーディング。 */
	public static String DEFAULT_PDF_ENCODING = SVFPDF_ENCODING;
	/** プロパティ PDF エンコーディング。 */
	public static String PDF_UTF_8_ENCODING = "UTF-8";

	/** プロパティ「「オンデマンドパーサ」を有効にする」。 */
	protected static boolean ON_DEMAND_PARSING = true;
	
	/** プロパティ「ログ表示（標準出力）を有効にする」。 */
	public static boolean LOG_STD_OUT = false;
	
	// プロパティが読み込まれたか？
	private static boolean isPropsLoaded = false;
	
	/** jar ファイルのパス。 */
	protected static String jarFilePath = ".";
	/** プロパティファイルのパス。 */
	protected static String propsFilePath = ".";
	
	/** SVF6 0: NO 1: YES */
	public static int FIX_SVF6_STREAM_BUGS = 1;
	/** 最大ページ制限。 */
	public static int PAGE_LIMIT = -1;

	/** 書き込み保護フラグ。 */
	protected boolean fWriteProtect = false;

	/** パーサ実行回数。 */
	protected int fParserExecCount = 0;

	/** プロパティ compatibilityImageDecodeArray 。 */
	public static boolean compatibilityImageDecodeArray = false;
	/** プロパティ isUpdateInvalidCreateFileID 。 */
	public static boolean isUpdateInvalidCreateFileID = false;
	/** プロパティ compatibilityEmbedJaJPTbl 。 */
	public static boolean compatibilityEmbedJaJPTbl = false;
	
	/**
	 * PDFImplements コンストラクタ。
	 */
	protected PDFImplements() {
		// isPropsLoaded is static, so only the first constructed instance reads the file.
		if(!isPropsLoaded) {
			loadProperties();
		}
		// This follows loadProperties because DEBUG may be set from the "Debug" property there.
		if(DEBUG) {
			debug = new Vector<>();
		}
	}
	
	/**
	 * プロパティファイルを読み込みます。
	 */
	private void loadProperties() {

		// With no properties name there is nothing to search for, and isPropsLoaded stays false.
		if(null == PROPS_NAME || PROPS_NAME.equals("")){
			return;
		}
		
		try {

			// jar ファイルの取得先を定義
			String jarPath = null;
			
			// Takes the first class path entry ending with JAR_NAME, checking entries in class
			// path order.
			StringTokenizer stComponent = new StringTokenizer(
					System.getProperty("java.class.path"), File.pathSeparator);
			
			while(stComponent.hasMoreTokens()){
				
				jarPath = stComponent.nextToken();
				
				if(jarPath.endsWith(JAR_NAME)){
					break;
				}
				// Cleared on each miss so that jarPath ends null when no entry matches.
				jarPath = null;
			}

			// An entry with no separator, such as a bare "pdfparser.jar", falls back to the
			// current directory; "/opt/lib/pdfparser.jar" gives "/opt/lib".
			if(jarPath != null && jarPath.lastIndexOf(File.separator) >= 0){
				// jar ファイルを除いたフォルダまでのパスを指定。
				jarFilePath = jarPath.substring(0, jarPath.lastIndexOf(File.separator));
				propsFilePath = jarPath.substring(0, jarPath.lastIndexOf(File.separator));
			}else{

				// カレントディレクトリを指定。
				jarFilePath = ".";
				propsFilePath = ".";
			}
			
			// 設定ファイルを取得・設定。
			
			String resultPath = propsFilePath + File.separator + PROPS_NAME;
			
			// The current directory is searched first, so a file there overrides one beside the
			// jar.
			ArrayList<String> searchPaths = new ArrayList<String>();
			
			// カレントを最初に検索。
			searchPaths.add("." + File.separator + PROPS_NAME);
			
			// jar ファイルのフォルダがカレントと異なる場合、jar フォルダをサーチ対象に含める。
			if(!propsFilePath.equals("."))
			{
				searchPaths.add(propsFilePath + File.separator + PROPS_NAME);
			}
			
			// The first candidate that is a regular file wins; a candidate that is not a file is
			// cleared before the next one is tried.
			for(String path : searchPaths){
				resultPath = path;
				if(new File(resultPath).isFile()){
					break;
				}
				resultPath = "";
			}
			
			// Each getProperty default matches the value the field has before loading.
			PropertyFile pdfProps = new PropertyFile (resultPath);	
			
			// プロパティファイルの内容。
			DEBUG = pdfProps.getProperty("Debug", false);
			ON_DEMAND_PARSING = pdfProps.getProperty("OnDemandParsing", true);
			
			compatibilityImageDecodeArray = pdfProps.getProperty("compatibilityImageDecodeArray", false);
			isUpdateInvalidCreateFileID = pdfProps.getProperty("isUpdateInvalidCreateFileID", false);
			compatibilityEmbedJaJPTbl = pdfProps.getProperty("compatibilityEmbedJaJPTbl", false);
		}
		catch(Exception e){
			// Failures are recorded through setError instead of thrown, so construction still
			// completes; settings assigned before the failure keep their new values.
			setError(new ErrorParser (-1, "in " + this.getClass().getName(), e));
		}
		// Set outside the try block, so a failed load is not retried by later constructors.
		isPropsLoaded = true;
		
	}
	
	/**
	 * 書き込み保護。
	 */
	public void writeProtect() {
		fWriteProtect = true;
	}

	/**
	 * 書き込み許可
	 */
	public void writeEnable() {
		fWriteProtect = false;
	}
	
	/**
	 * 書き込み保護状態。
	 * @return boolean
	 */
	public boolean isProtected() {
		return fWriteProtect;
	}
	
	/**
	 * オンデマンドパーサを有効にします。
	 */
	public void enableOnDemandParser() {
		// This writes a static field, so every instance is switched, not only this one.
		ON_DEMAND_PARSING = true;
	}
	
	/**
	 * オンデマンドパーサを無効にします。
	 */
	public void disableOnDemandParser(){
		ON_DEMAND_PARSING = false;
	}
	
	/**
	 * バイト列を PDF のトークンに分割します。
	 */
	protected static Vector PDFTokenizer(byte[] pByte) throws Exception {
		// Reads one byte at a time and chooses a token kind from its first non-ignored byte; every
		// token is added to the Vector as a byte array.
		ByteArrayInputStreamEx bais;
		ByteArrayOutputStream baos;
		bais = new ByteArrayInputStreamEx(pByte);
		baos = new ByteArrayOutputStream();
		
		Vector tokens = new Vector();
		int ch;
		for(int i = 0; true; i++) {
			// A fresh buffer for each token keeps bytes of the previous token out of it.
			baos = new ByteArrayOutputStream();

			ch = bais.read();
			if(ch == -1) {
				break;
			}

			// Bytes in CHR_IGNORE (NUL, tab, LF, form feed, CR, space) only separate tokens and
			// are never stored.
			if(bMatch(ch, CHR_IGNORE)) {
				continue;
			}

			// コメント
			if(ch == '%') {
				// A comment runs to CR, LF or end of input according to CHR_CRLF; the line end is
				// consumed but not stored.
				baos.write(ch);
				while(ch != -1) {
					ch = bais.read();
					if(bMatch(ch, CHR_CRLF)) {
						break;
					}
					baos.write(ch);
				}
				tokens.addElement(baos.toByteArray());
				continue;
			}
			
			// A name ends at a separator or a symbol. A symbol is pushed back by one position so
			// it starts the next token, so "/Type/Page" gives "/Type" and "/Page".
			if(ch == '/') {
				baos.write(ch);
				
				while(true) {
					ch = bais.read();
					
					if(bMatch(ch, CHR_SEP_SYM)) {

						if(bMatch(ch, CHR_SYMBOL)) {
							bais.setPos(bais.getPos() - 1);
						}
						tokens.addElement(baos.toByteArray());
						break;
					}
					
					baos.write(ch);
				}
			}
			else if(ch == '(') {
				// The token keeps both parentheses; if input ends first, the token holds what was
				// read.
				baos.write(ch);
				int depth = 0;
				
				while(true) {
					ch = bais.read();
					if(ch == -1) {
						break;
					}

					// A backslash is stored together with the byte after it, so an escaped ")"
					// does not close the string. Balanced unescaped parentheses are counted, so
					// the ")" matching the opening one ends the token.
					if(ch == '\\') {
						baos.write(ch);
						ch = bais.read();
						if(ch == -1) {
							break;
						}
					}
					else if(ch == '(') {
						depth++;
					}
					else if(ch == ')' && depth-- == 0) {
						baos.write(ch);
						break;
					}
					
					baos.write(ch);
				}
				tokens.addElement(baos.toByteArray());
				
			}
			else if(ch == '<') {
				// "<<" becomes a two-byte dictionary-open token; any other following byte starts a
				// hex string that runs through the next ">".
				baos.write(ch);
				
				// 辞書等
				if((ch = bais.read()) != '<') {
					// The byte after "<" is already stored, so for "<>" the loop test fails at
					// once and the token is "<>".
					baos.write(ch);

					while(ch != '>') {
						ch = bais.read();
						if(ch == -1) {
							break;
						}

						if(ch == '>') {
							baos.write(ch);
							break;
						}
						
						baos.write(ch);
					}
				}
				else {
					baos.write(ch);
				}
				
				tokens.addElement(baos.toByteArray());
			}
			else if(ch == '>') {
				// A ">" is always stored with the byte after it, giving ">>" for a dictionary
				// close.
				baos.write(ch);
				
				// 辞書等
				ch = bais.read();
				baos.write(ch);
				
				tokens.addElement(baos.toByteArray());
			}
			else if(ch == '[') {
				// Each bracket or brace forms a one-byte token of its own.
				baos.write(ch);
				tokens.addElement(baos.toByteArray());
			}
			else if(ch == ']') {
				baos.write(ch);
				tokens.addElement(baos.toByteArray());
			}
			else if(ch == '{') {
				baos.write(ch);
				tokens.addElement(baos.toByteArray());
			}
			else if(ch == '}') {
				baos.write(ch);
				tokens.addElement(baos.toByteArray());
			}
			else {
				// All other tokens, such as numbers and keywords, end like names, with any
				// trailing symbol pushed back.
				baos.write(ch);

				while(true) {
					ch = bais.read();

					if(bMatch(ch, CHR_SEP_SYM)) {

						if(bMatch(ch, CHR_SYMBOL)) {
							bais.setPos(bais.getPos() - 1);
						}

						// obj / R は直前の 2 トークンと連結する
						byte buf[] = baos.toByteArray();
						// "1", "0", "obj" become one token "1 0 obj", taking the place of the two
						// number tokens.
						if(bCompare(buf, KWD_OBJ)) {
							// With fewer than two earlier tokens there are no numbers to merge, so
							// this is rejected.
							if(tokens.size() < 2) {
								throw new Exception("invalid object header");
							}
							baos = new ByteArrayOutputStream();
							baos.write((byte[])(tokens.elementAt(tokens.size() - 2)));
							baos.write(' ');
							baos.write((byte[])(tokens.elementAt(tokens.size() - 1)));
							baos.write(' ');
							baos.write(buf);
							tokens.remove(tokens.size() - 1);
							tokens.remove(tokens.size() - 1);
							tokens.addElement(baos.toByteArray());
						}
						else if(bCompare(buf, KWD_ENDOBJ)) {
							tokens.addElement(buf);
						}
						else if(bCompare(buf, KWD_INDIRECT)) {
							// Merges like obj, so "5", "0", "R" become "5 0 R".
							if(tokens.size() < 2) {
								throw new Exception("invalid indirect reference");
							}
							baos = new ByteArrayOutputStream();
							baos.write((byte[])(tokens.elementAt(tokens.size() - 2)));
							baos.write(' ');
							baos.write((byte[])(tokens.elementAt(tokens.size() - 1)));
							baos.write(' ');
							baos.write(buf);
							tokens.remove(tokens.size() - 1);
							tokens.remove(tokens.size() - 1);
							tokens.addElement(baos.toByteArray());
						}
						else if(bCompare(buf, KWD_STREAM)) {
							// One LF after "stream" is skipped. If the terminating byte was CR,
							// the next byte is read and pushed back unless it is LF, so
							// "stream\r\n" and "stream\n" both start the body at the same byte.
							tokens.addElement(buf);

							// ch = LF ----- 0A
							if(ch != LF && (ch = bais.read()) != LF) {
								bais.setPos(bais.getPos() - 1);
							}

							baos = new ByteArrayOutputStream();
							// The body token starts with "stream\r\n" whatever line end the input
							// used.
							baos.write(new PDFDataKeyword("stream\r\n").getRawData());

							// 末尾の endobj までの部分
							int startPos = bais.getPos();
							int endPos = bais.bSearchReverse(KWD_ENDOBJ);

							// The length is the distance from the current position to the position
							// bSearchReverse returns for endobj, minus the length of endobj; a
							// negative position or length throws.
							int dataLength = endPos - startPos - KWD_ENDOBJ.length;
							if(endPos < 0 || dataLength < 0) {
								throw new Exception("invalid stream range");
							}
							byte[] baData = new byte[dataLength];

							bais.read(baData);

							baos.write(baData);

							tokens.addElement(baos.toByteArray());
							tokens.addElement(new PDFDataKeyword("endstream").getRawData());
							tokens.addElement(new PDFDataKeyword("endobj").getRawData());
							// Tokenising stops here, and the endstream and endobj tokens are added
							// instead of being read from the input.
							return tokens;
						}
						else if(bCompare(buf, KWD_ENDSTREAM)) {
							tokens.addElement(buf);
						}
						else {
							tokens.addElement(buf);
						}
						break;
					}
					baos.write(ch);
				}
			}
		}
		
		return tokens;
	
	}
	
	/**
	 * PDFのヘッダを取得します。<br>
	 * PDFのヘッダは、プレフィックス ( %PDF- ) + 改訂バイナリ + 
	 * CR + タグ + CR を 
	 * 連結したものです。<br>
	 * 通常タグは次の通りとします。<br>
	 * PDF_HEADER_TAIL = 0x25, 0xE2, 0xE3, 0xCF, 0xD3<br>
	 * @param revision PDF マイナーバージョンのバイナリ
	 * @param tail ヘッダタグ。
	 * @return PDFヘッダバイナリ。
	 */
	protected static byte[] getPDFHeader(byte[] revision, byte[] tail) {

		// With the default arguments this gives "%PDF-1.4", CR, "%" plus four marker bytes, then
		// CR: 5 + 3 + 1 + 5 + 1 = 15 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = null;

		byte[] start = { '%', 'P', 'D', 'F', '-' };

		try {
			baos.write(start);
			baos.write(revision);
			baos.write(CR);
			baos.write(tail);
			baos.write(CR);
			baos.close();

			buffer = baos.toByteArray();

		} catch (IOException e) {
			// An in-memory stream is not expected to throw; if it does, null is returned.
			e.printStackTrace();
		}

		return buffer;
	}
	
}
