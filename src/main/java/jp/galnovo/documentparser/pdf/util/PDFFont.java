package jp.galnovo.documentparser.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.galnovo.documentparser.fonts.BaseFont;
import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.fonts.opentype.cff.CompactFontFormat;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Dict;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.CharStringsTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.FDSelectTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.FontDictTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.GlobalSubrTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.Header;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.LocalSubrTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.NameTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.PrivateDictTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.StringTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.TopDictTable;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.structure.TtcHeader;
import jp.galnovo.documentparser.fonts.opentype.type.table.BaseTable;
import jp.galnovo.documentparser.fonts.opentype.type.table.CFF;
import jp.galnovo.documentparser.fonts.opentype.type.table.OS_2;
import jp.galnovo.documentparser.fonts.opentype.type.table.cmap;
import jp.galnovo.documentparser.fonts.opentype.type.table.glyf;
import jp.galnovo.documentparser.fonts.opentype.type.table.head;
import jp.galnovo.documentparser.fonts.opentype.type.table.hhea;
import jp.galnovo.documentparser.fonts.opentype.type.table.maxp;
import jp.galnovo.documentparser.fonts.opentype.type.table.name;
import jp.galnovo.documentparser.fonts.resource.FixedBaseFontResourceManager;
import jp.galnovo.documentparser.fonts.resource.FixedFontResourceManager;
import jp.galnovo.documentparser.fonts.virtualfont.VirtualFont;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.pdf.resource.CMap;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.ErrorParser;
import jp.galnovo.documentparser.util.ResourceLoader;

/**
 * Error recording (setError) and the byte helpers loadimg, saveimg, addimg, isSetBit and ByteToHex
 * are inherited from DocumentParserImplements. An instance keeps adding glyph usage across calls
 * and no method here clears it, so everything looked up on an instance ends up in the resources it
 * emits.
 */
public class PDFFont extends DocumentParserImplements {

	// PDFで使用するフォントのユニット数
	public static final int UNIT_PER_EM_PDF = 1000;
	/**
	 * Locale passed by createOpenTypeInstanceDirect when only the parsed font is wanted; what it
	 * selects is decided inside PDFFontAttribute.
	 */
	public static final String FONT_LOCALE_EMBED = "Embed";
	/**
	 * When the attribute locale equals this value, makeWParameter still produces a /W array even
	 * for a font that is not embedded.
	 */
	public static final String FONT_LOCALE_GID = "GID";

	// 保持するFont Instance
	private BaseFont fFont;

	// Font Access
	private String fFontPath;
	/**
	 * The path's last segment without its extension, as returned by getFontFileName.
	 */
	private String fFontFileName;
	/**
	 * Index of the face inside a TrueType collection; the single-font formats ignore it.
	 */
	private int fFontNum;
	private String fFamilyName;				// ファミリ名

	/**
	 * Copied from the parsed font during construction and returned unchanged by getPostscriptName.
	 */
	private String fPostscriptName;			// ポストスクリプト名

	/**
	 * Set from the domain value in each constructor and given to every PDFDataName that the
	 * writers build for /BaseFont, /Name and /FontName.
	 */
	private String fFontNameEncoder;		// ファミリ名からPDFNameに変換する際のエンコーダ

	// Font File Format (like Table. assign No. of each type)
	private int fFontFileFormat;
	/**
	 * These codes are set by loadFontFile(byte[]) from the file signature, and only debugLog reads
	 * them, to name the format.
	 */
	private static final int FORMAT_TTF = 0;
	private static final int FORMAT_TYPE1 = 1;
	private static final int FORMAT_OTF = 2;
	private static final int FORMAT_TTC = 3;
	private static final int FORMAT_VFT = 100;
	private static final int FORMAT_UNKNOWN = -1;

	// Font Attributes
	private PDFFontAttribute fFontAttribute;
	/**
	 * Used glyphs sorted by glyph id, rebuilt on every getFontResource call. makeToUnicodeStream,
	 * makeWParameter and rebuildFontFile3 all read it, so they give meaningful results only after
	 * that call has filled it.
	 */
	private GlyphTable[] fGlyphTable;

	// 使用するグリフのパタンテーブル
	private boolean[] fMap;
	/**
	 * Variation sequences seen by lookups: the key is a two-code-point string (base character,
	 * then selector) and the value is the glyph id from the first lookup; later lookups of the
	 * same pair do not replace it.
	 */
	private Map<String, Character> fVSMap = new HashMap<String, Character>();

	// グリフテーブル
	private Map<String, Character> fGidMap = new HashMap<String, Character>();
	private int fMapSize = 0;
	/**
	 * Glyph id to character code pairs registered through setGlyphID; makeGlyphTable(boolean) adds
	 * them to the ToUnicode table for glyph ids that the fMap pass did not produce.
	 */
	private Map<Character, Integer> fThaiGidMap = new HashMap<Character, Integer>();

	/**
	 * Set by the vertical-text constructor from its flag; when true, getFontResource builds the
	 * glyph table from fGidMap instead of fMap.
	 */
	private boolean fVerticalmode = false;
	/**
	 * Marked by setGlyphId. Only the two constructors with a trailing boolean flag allocate it,
	 * and its being non-null is one of the conditions for the Thai glyph-table path.
	 */
	private boolean[] fGIDMap;

	// Debug Log
	private String fDebugLog;

	// 独自ToUnicode生成テーブル
	private GlyphTable[] fCmapTable;

	// サロゲートペアサポート
	private static final int SURROGATE_SIZE = 0x110000;
	/**
	 * SURROGATE_SIZE covers every Unicode code point up to U+10FFFF, NORMAL_SIZE only the Basic
	 * Multilingual Plane; the choice sets the length of fMap and so the highest code point a
	 * lookup may record.
	 */
	private static final int NORMAL_SIZE = 0x10000;
	/**
	 * When true, fonts are parsed with supplementary-plane support, and the flag is passed to the
	 * cache lookups in newLoadFontFile as part of each request.
	 */
	private boolean bSurrogatePair;

	// タイ語OpenTypeレイアウトの状態
	private boolean bThaiOpenTypeLayoutStatus;

	// ロケール
	public static final String JA_JP = "ja_JP";
	public static final String KO_KR = "ko_KR";
	public static final String ZH_CN = "zh_CN";
	public static final String zh_TW = "zh_TW";

	// EmbedテーブルのロードFlag
	private boolean[] fNeedEmbed;

	// 実フォント名
	private String fRealFontName;

	// ファイル最終更新日付
	private long fFileDate;

	/**
	 * Vertical writing requested through the constructor; it is passed on to PDFFontAttribute and
	 * decides how fMap is sized.
	 */
	private boolean fVerticalFlag = false;
	/**
	 * Taken from the parsed font's getVertical(); lookups apply vertical glyph substitution only
	 * when this and the caller's vertical argument are both true.
	 */
	private boolean fVerticalFontFlag = false;

	// 使用グリフ（対FBFリソース用）
	private boolean[] fGlyphMap;
	/**
	 * Code point to glyph id, recorded by getGlyphId_New for FBF-resource instances.
	 * makeGlyphTableForFBFResource reads these instead of repeating the lookup, while fGlyphMap,
	 * indexed by glyph id, tells rebuildFontFile2 which outlines to keep.
	 */
	private Map<Integer, Character> fGlyphIdMap = new HashMap<Integer, Character>();

	// 対FBFリソースサポートのフラグ
	private boolean fFBFResourceFlag = false;

	// Windows互換リーダーサポートフラグ
	private boolean fSupportWindowsReader = false;
	
	// getNumOfFontResource()で返すオブジェクト数
	private static final int NUM_OF_OBJ_CFF_EMBED = 5;
	/**
	 * Object counts written by the matching getFontResourceFor... method, so a caller can reserve
	 * consecutive object numbers. The non-embedded counts leave out the ToUnicode stream, which
	 * getNumOfFontResource adds when isToUnicodeNecessary holds; for example a non-embedded CID
	 * TrueType font with an Identity encoding needs 3 + 1 = 4 numbers.
	 */
	private static final int NUM_OF_OBJ_TTF_EMBED = 5;
	private static final int NUM_OF_OBJ_VFT_TYPE1 = 1;
	private static final int NUM_OF_OBJ_VFT_TYPE1_CID = 3;
	private static final int NUM_OF_OBJ_VFT_TRUETYPE = 2;
	private static final int NUM_OF_OBJ_VFT_TRUETYPE_CID = 3;

	/**
	 * Builds a throwaway PDFFont only to parse the file, with no family name, no override table,
	 * the embed locale and domain 1033, and returns the parsed font. A virtual font file cannot be
	 * returned this way, because the cast to OpenType fails for it.
	 */
	public static OpenType createOpenTypeInstanceDirect(String path, int num,
			boolean surrogate) throws Exception {
		PDFFont font = null;
		// The surrogate constructor parses with supplementary-plane support and allocates a
		// 0x110000-entry use map; the other constructor keeps both to the BMP.
		if (surrogate) {
			font =new PDFFont(null, path, num, null, FONT_LOCALE_EMBED,
					1033, surrogate);
		} else {
			font =new PDFFont(null, path, num, null, FONT_LOCALE_EMBED,
					1033);
		}
		return (OpenType) font.getFontInstance();
	}

	/**
	 * <p>Description: OpenTypeインスタンスの生成</p>
	 * @param path
	 * @param num
	 * @return
	 * @throws Exception
	 */
	public static OpenType createOpenTypeInstanceDirect(String path, int num)
		throws Exception {
		return createOpenTypeInstanceDirect(path, num, false);
	}

	/**
	 * PDFFontコンストラクタ。Fontファイルを取り込み必要な情報を保持（キャッシュ）する。
	 * @param fname		フォントファイルのPath。FilePath or jar://（デフォルトフォントを使用する場合）
	 * @param fnum		TTCファイルを使用する場合のフォント Index
	 * @param locale	サポートするロケール （JA_JP, ZH_CN, KO_KR, ...）
	 */
	public PDFFont(String familyname, String fname, int fnum, String cmap, String locale, int domain) throws Exception {
		// Parses the font immediately, without the file-date cache, and tracks only BMP
		// characters. The same naming, charset, attribute, embed-table and override-table steps
		// are repeated in every other constructor.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		// Keeps the text between the last '/' (after backslashes are turned into slashes) and the
		// last '.'. For example "C:\fonts\msgothic.ttc" gives "msgothic". The path must contain a
		// '.' after its last separator, otherwise substring gets -1 or a reversed range and
		// throws.
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;

		// ロケールID(LCID)ごとのエンコーダ
		switch (domain) {
			// Each listed domain value selects a Java charset name, and any unlisted value falls
			// back to Cp1252. The charset chosen here only affects how names are encoded in the
			// emitted dictionaries, not glyph lookup.
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		// Must be set before loading, because loadFontFile(byte[]) reads it to decide whether to
		// parse with surrogate support.
		bSurrogatePair = false;

		// Font Fileの読み込み
		fFont = loadFontFile(fname, fnum);

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		// Read from the parsed font, so a file with an unrecognised signature, for which
		// loadFontFile returns null, has failed by this point at the latest.
		fPostscriptName = fFont.getPostscriptName();

		// check use character
		fMap = new boolean[NORMAL_SIZE];

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			// The override file is plain text made of hexadecimal tokens separated by whitespace
			// or commas, read in pairs. The first token of each pair becomes the glyph id and the
			// second the character, so "0A1B 3042" maps U+3042 to glyph 0x0A1B. An odd token count
			// throws NoSuchElementException, and a token that is not hex throws
			// NumberFormatException.
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)),
						"\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			// Copied into an array that getGlyphIDSubstituteCmap scans linearly on every lookup; a
			// null table means no override, and every lookup then goes straight to the font.
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/**
	 * PDFFontコンストラクタ。Fontファイルを取り込み必要な情報を保持（キャッシュ）する。
	 * @param fname		フォントファイルのPath。FilePath or jar://（デフォルトフォントを使用する場合）
	 * @param fnum		TTCファイルを使用する場合のフォント Index
	 * @param locale	サポートするロケール （JA_JP, ZH_CN, KO_KR, ...）
	 */
	public PDFFont(String familyname, String fname, int fnum, String cmap, String locale, int domain, int mode) throws Exception {

		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = false;

		// Font Fileの読み込み
		fFileDate = new File ( fFontPath ).lastModified();

		// Mode 0 parses a fresh instance; any other value goes through FixedFontResourceManager
		// with the file date, so an existing instance may be returned instead of a new one.
		if( mode == 0 ) {
			// 別インスタンスの生成
			fFont = loadFontFile( fname, fnum );
		} else {
			// キャッシュ機能のためインスタンスが動的に生成されるとは限らない
			fFont = loadFontFile( fname, fnum, fFileDate );
		}

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		fMap = new boolean[NORMAL_SIZE];

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/**
	 * PDFFontコンストラクタ。Fontファイルを取り込み必要な情報を保持（キャッシュ）する。
	 * @param fname		フォントファイルのPath。FilePath or jar://（デフォルトフォントを使用する場合）
	 * @param fnum		TTCファイルを使用する場合のフォント Index
	 * @param locale	サポートするロケール （JA_JP, ZH_CN, KO_KR, ...）
	 */
	public PDFFont(String familyname, String fname, int fnum, String cmap, String locale, int domain, boolean surrogate) throws Exception {
		// Surrogate variant of the first constructor: it parses with supplementary-plane support
		// and sizes fMap to all 0x110000 code points, so lookups above U+FFFF can be recorded.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = true;

		// Font Fileの読み込み
		fFont = loadFontFile(fname, fnum);

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		fMap = new boolean[SURROGATE_SIZE];

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/* サロゲートのみ MAP */
	public PDFFont(String familyname, String fname, int fnum, String cmap, String locale, int domain, int mode, boolean surrogate) throws Exception {
		// Combines the surrogate sizing of the previous constructor with the mode-selected loading
		// of the second one.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = true;

		// Font Fileの読み込み
		fFileDate = new File ( fFontPath ).lastModified();

		if( mode == 0 ) {
			// 別インスタンスの生成
			fFont = loadFontFile( fname, fnum );
		} else {
			// キャッシュ機能のためインスタンスが動的に生成されるとは限らない
			fFont = loadFontFile( fname, fnum, fFileDate );
		}

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		fMap = new boolean[SURROGATE_SIZE];

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/**
	 * PDFFontコンストラクタ。GID登録用のテーブルも確保する。
	 * @param fname		フォントファイルのPath。FilePath or jar://（デフォルトフォントを使用する場合）
	 * @param fnum		TTCファイルを使用する場合のフォント Index
	 * @param locale	サポートするロケール （JA_JP, ZH_CN, KO_KR, ...）
	 * @param surrogate	サロゲートペアをサポートするかどうか
	 */
	public PDFFont(String familyname, String fname, int fnum, String cmap, String locale, int domain, boolean surrogate, boolean flag) throws Exception {
		// Takes the surrogate choice from its argument, always loads through the file-date cache,
		// and also allocates fGIDMap so that setGlyphId can be used on this instance.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = surrogate;

		// Font Fileの読み込み
		fFileDate = new File ( fFontPath ).lastModified();
		fFont = loadFontFile( fname, fnum, fFileDate );

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		if (bSurrogatePair) {
			// fGIDMap gets the same length as fMap, although setGlyphId indexes it by glyph id
			// rather than by character.
			fMap = new boolean[SURROGATE_SIZE];
			fGIDMap = new boolean[SURROGATE_SIZE];
		} else {
			fMap = new boolean[NORMAL_SIZE];
			fGIDMap = new boolean[NORMAL_SIZE];
		}

		// Thai layout starts disabled, so getFontResource uses the Thai table builder only after
		// setThaiOpenTypeLayoutStatus(true) has been called.
		setThaiOpenTypeLayoutStatus(false);

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/**
	 * PDFFontコンストラクタ。GID登録用のテーブルも確保する。
	 * @param fname		フォントファイルのPath。FilePath or jar://（デフォルトフォントを使用する場合）
	 * @param fnum		TTCファイルを使用する場合のフォント Index
	 * @param locale	サポートするロケール （JA_JP, ZH_CN, KO_KR, ...）
	 * @param mode		0の場合は別インスタンスを生成する
	 * @param surrogate	サロゲートペアをサポートするかどうか
	 */
	public PDFFont(String familyname, String fname, int fnum, String cmap, String locale, int domain, int mode, boolean surrogate, boolean flag) throws Exception {
		// Same as the previous constructor, except that mode 0 parses a fresh instance instead of
		// using the cache.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = surrogate;

		// Font Fileの読み込み
		fFileDate = new File ( fFontPath ).lastModified();

		if( mode == 0 ) {
			// 別インスタンスの生成
			fFont = loadFontFile( fname, fnum );
		} else {
			// キャッシュ機能のためインスタンスが動的に生成されるとは限らない
			fFont = loadFontFile( fname, fnum, fFileDate );
		}

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		if (bSurrogatePair) {
			fMap = new boolean[SURROGATE_SIZE];
			fGIDMap = new boolean[SURROGATE_SIZE];
		} else {
			fMap = new boolean[NORMAL_SIZE];
			fGIDMap = new boolean[NORMAL_SIZE];
		}

		setThaiOpenTypeLayoutStatus(false);

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/**
	 * PDFFontコンストラクタ。Fontファイルを取り込み必要な情報を保持（キャッシュ）する。
	 * @param fname		フォントファイルのPath。FilePath or jar://（デフォルトフォントを使用する場合）
	 * @param fnum		TTCファイルを使用する場合のフォント Index
	 * @param locale	サポートするロケール （JA_JP, ZH_CN, KO_KR, ...）
	 * @param VerticalFlag	縦書きモードかどうか
	 */
	public PDFFont(boolean VerticalFlag, String familyname, String fname, int fnum, String cmap, String locale, int domain, int mode, boolean surrogate) throws Exception {

		// Vertical-text constructor. The vertical flag goes into PDFFontAttribute and moves
		// vertical glyph recording to fGidMap. fFileDate is read only on the cached path, so it
		// stays 0 for mode 0.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;
		fVerticalFlag = VerticalFlag;

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = surrogate;

		// Font Fileの読み込み
		if( mode == 0 ) {
			// 別インスタンスの生成
			fFont = loadFontFile( fname, fnum );
		} else {
			// キャッシュ機能のためインスタンスが動的に生成されるとは限らない
			fFileDate = new File ( fFontPath ).lastModified();
			fFont = loadFontFile( fname, fnum, fFileDate );
		}

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain, fVerticalFlag);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		if (fVerticalFlag) {
			// In vertical mode, getGlyphId(boolean, ...) records usage in fGidMap and writes fMap
			// only when the Windows-reader flag is on, so fMap is allocated here only if that flag
			// is already set at this point.
			if (surrogate) {
				fMapSize = SURROGATE_SIZE; //縦書きの場合、MapSizeは MapSize  = SURROGATE_SIZE = 1114112
				if (fSupportWindowsReader) {
					fMap = new boolean[SURROGATE_SIZE];
				}
			} else {
				fMapSize = NORMAL_SIZE;		//縦書きの場合、MapSizeは MapSize  = NORMAL_SIZE = 65536
				if (fSupportWindowsReader) {
					fMap = new boolean[NORMAL_SIZE];
				}
			}
		} else {
			if (surrogate) {
				fMap = new boolean[SURROGATE_SIZE];
			} else {
				fMap = new boolean[NORMAL_SIZE];
			}
		}

		// Queried once here; getGlyphId(boolean, ...) applies the font's vertical substitution
		// only when this is true and the caller's vertical argument is true as well.
		fVerticalFontFlag = fFont.getVertical();

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}

		// 縦書きモードの設定
		if (!fVerticalFlag) {
			fVerticalmode = false;		//横書き
		} else {
			fVerticalmode = true;		//縦書き
		}

	}

	/**
	 * 対FBFリソースをサポートするPDFFontコンストラクタ。
	 * Fontファイルを取り込み必要な情報を保持（キャッシュ）する。
	 * フォントの読み込みにはnewLoadFontFileを使用する。
	 */
	public PDFFont(boolean FBFResourceFlag, boolean VerticalFlag, String familyname, String fname, int fnum, String cmap, String locale, int domain, int mode, boolean surrogate) throws Exception {

		// FBF-resource constructor. It loads through newLoadFontFile, which asks
		// FixedBaseFontResourceManager for an already parsed instance before reading the file. It
		// also allocates fGlyphMap, so getGlyphId_New can mark glyph ids, including referenced
		// glyphs, for rebuildFontFile2.
		fFamilyName = familyname;
		fFontPath = fname;
		// ファイル名のみの取得
		String name = fname.replace('\\', '/');
		fFontFileName = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		fFontNum = fnum;
		// Makes getGlyphId_New use its own recording path and makes getFontResource build the
		// glyph table from fGlyphIdMap.
		fFBFResourceFlag = FBFResourceFlag;	//対FBFリソースをサポートするためのフラグを設定

		switch (domain) {
			case 1028: fFontNameEncoder = "MS950"; break;
			case 1029: fFontNameEncoder = "Cp1250"; break;
			case 1031: fFontNameEncoder = "Cp1252"; break;
			case 1033: fFontNameEncoder = "Cp1252"; break;
			case 1034: fFontNameEncoder = "Cp1252"; break;
			case 1036: fFontNameEncoder = "Cp1252"; break;
			case 1041: fFontNameEncoder = "MS932"; break;
			case 1042: fFontNameEncoder = "MS949"; break;
			case 1054: fFontNameEncoder = "MS874"; break;
			case 2052: fFontNameEncoder = "MS936"; break;
			default: fFontNameEncoder = "Cp1252";
	    }

		bSurrogatePair = surrogate;

		// Font Fileの読み込み
		if( mode == 0 ) {
			// 別インスタンスの生成
			fFont = newLoadFontFile (fname, fnum);
		} else {
			// キャッシュ機能のためインスタンスが動的に生成されるとは限らない
			fFileDate = new File ( fFontPath ).lastModified();
			fFont = newLoadFontFile( fname, fnum, fFileDate );
		}

		// Font Attributeの取得
		fFontAttribute = new PDFFontAttribute(fFont, locale, domain, VerticalFlag);

		// Fontの埋め込み判断
		fNeedEmbed = loadEmbedTable(fFontAttribute.embedtable);

		fPostscriptName = fFont.getPostscriptName();

		// check use character
		if (surrogate) {
			fMap = new boolean[SURROGATE_SIZE];
		} else {
			fMap = new boolean[NORMAL_SIZE];
		}

		// グリフを保持するテーブル
		fGlyphMap = new boolean[NORMAL_SIZE];

		// 縦書きフラグ取得
		fVerticalFontFlag = fFont.getVertical();

		// 独自ToUnicode生成テーブルの読み込み
		if (cmap != null) {
			StringTokenizer st
				= new StringTokenizer(new String(loadimg(cmap)), "\r\n\t ,");
			Vector vec = new Vector();
			while (st.hasMoreTokens()) {
				vec.addElement(new GlyphTable(
					(char) Integer.parseInt(st.nextToken(), 16),
					(char) Integer.parseInt(st.nextToken(), 16)));
			}
			fCmapTable = new GlyphTable[vec.size()];
			for (int i = 0; i < fCmapTable.length; i++) {
				fCmapTable[i] = (GlyphTable) vec.get(i);
			}
		}
	}

	/**
	 * Glyphの埋め込み判断
	 * @param embedName
	 * @return
	 */
	private boolean[] loadEmbedTable(String embedName) {
		// Returns one flag per BMP code. "embed.all" marks every code as embeddable and
		// "embed.nothing" none; any other name is a resource listing decimal code points that must
		// not be embedded, and every unlisted code stays true. For example a table containing "65,
		// 66" leaves needEmbed('A') and needEmbed('B') false and all others true. A listed value
		// of 65536 or more throws ArrayIndexOutOfBoundsException.
		String str = null;
		boolean[] nbool = new boolean[NORMAL_SIZE];
		if (embedName.equals("embed.all")) {
			for (int i = 0; i < nbool.length; i ++) {
				nbool[i] = true;
			}
		} else if(embedName.equals("embed.nothing")) {
			for (int i = 0; i < nbool.length; i ++) {
				nbool[i] = false;
			}
		} else {
			// When the global compatibility switch is on, only the Japanese default table name is
			// redirected to the older table; other names load unchanged.
			if (PDFImplements.compatibilityEmbedJaJPTbl) {
				// 下位互換用の旧テーブルに切り替える
				if ("pdfparser.embed.ja_JP.tbl".equals(embedName)) {
					embedName = "pdfparser.embed.old.ja_JP.tbl";
				}
			}
			str = new String(ResourceLoader.load("jar://jp/galnovo/documentparser/pdf/resource/" + embedName));

			StringTokenizer st
					= new StringTokenizer(str , " ,\r\n");

			for (int i = 0; i < nbool.length; i ++) {
				nbool[i] = true;
			}
			while (st.hasMoreTokens()) {
				nbool[Integer.parseInt(st.nextToken())] = false;
			}
		}
		return nbool;
	}

	public boolean needEmbed(char c) {
		return fNeedEmbed[c];
	}

	/**
	 * Code points outside the BMP have no entry in the table and report false.
	 */
	public boolean needEmbed(int codePoint) {
		boolean result = false;
		if(codePoint < 0x10000){
			result = fNeedEmbed[codePoint];
		}
		return result;
	}

	/**
	 * <p>Description: 実フォント名を設定する（例：FZMaruGothic-Medium）</p>
	 * @param realfontname
	 */
	public void setRealFontName(String realfontname) {
		// When set, the non-embedded writers use this name for /BaseFont and /FontName instead of
		// the attribute's name. They copy it into the shared attribute object, so the replacement
		// persists for later calls.
		fRealFontName = realfontname;
	}

	/**
	 * <p>Description: Fontインスタンスの取得</p>
	 * @return
	 */
	public BaseFont getFontInstance() {
		return fFont;
	}

	/**
	 * <p>Description: VirtualFontファイル生成</p>
	 * @return
	 */
	public byte[] createVirtualFontFile() {
		return VirtualFont.createVirtualFontFile(fFont);
	}

	/**
	 * <p>Description: ファミリ名の取得</p>
	 * @return
	 */
	public String getFamilyName() {
		return fFamilyName;
	}

	/**
	 * <p>Description: デフォルトwidthの取得</p>
	 * @return
	 */
	public int getDefaultWidth() {
		return fFontAttribute.dw;
	}

	/**
	 * <p>Description: 指定文字のwidth取得</p>
	 * @param c
	 * @return
	 */
	public int getWidth(char c) {
		// Scales the advance to 1000 units. With an override table, a listed character is measured
		// by its table glyph, and getGlyphIDSubstituteCmap also registers that glyph with the
		// font; an unlisted one gets 0xffff and falls back to the font's own width. The int cast
		// truncates, so 683 / 2048 * 1000 = 333.49 becomes 333.
		int width = 0;

		// コードポイントが１文字単位。1000 / unitにより１文字単位の幅を取得できる
		if (fCmapTable == null) {
			width = (int) ((double) fFont.getWidth(c)
					/ fFont.getUnit() * UNIT_PER_EM_PDF);
		} else {
			char glyphindex = getGlyphIDSubstituteCmap(c);
			if (glyphindex == 0xffff) {
				// 独自テーブルに該当なし
				width = (int) ((double) fFont.getWidth(c)
						/ fFont.getUnit() * UNIT_PER_EM_PDF);
			} else {
				width = (int) ((double) fFont.getWidthByGlyphID(glyphindex)
					/ fFont.getUnit() * UNIT_PER_EM_PDF);
			}
		}
		return width;
	}

	/**
	 * <p>Description: 
	 * 	指定文字のwidth取得. 
	 * 	サロゲートペア未対応版getWidth(char)をそのまま流用しているので 
	 *	提供されているコードポイントをそのまま流用しているだけ。
	 * </p>
	 */
	public int getWidth(int codepoint) {
		// Same as getWidth(char), but takes a full code point and matches it against the override
		// table's codePoint field, so supplementary characters can be measured.
		int width = 0;
		
		if (fCmapTable == null) {
			width = (int) ((double) fFont.getWidth(codepoint)
					/ fFont.getUnit() * UNIT_PER_EM_PDF);
		} else {
			char glyphindex = getGlyphIDSubstituteCmap(codepoint);
			if (glyphindex == 0xffff) {
				// 独自テーブルに該当なし
				width = (int) ((double) fFont.getWidth(codepoint)
						/ fFont.getUnit() * UNIT_PER_EM_PDF);
			} else {
				width = (int) ((double) fFont.getWidthByGlyphID(glyphindex)
					/ fFont.getUnit() * UNIT_PER_EM_PDF);
			}
		}
		return width;
	}

	/**
	 * <p>Description: 指定文字のwidth取得（まとめ）</p>
	 * @param c
	 * @return
	 */
	public int[] getWidth(char[] c) {
		int[] widths = new int[c.length];
		for (int i = 0; i < c.length; i++) {
			widths[i] = getWidth(c[i]);
		}
		return widths;
	}

	/**
	 * <p>Description: 指定文字のwidth取得（まとめ）</p>
	 * @param s
	 * @return
	 */
	public int[] getWidth(String s) {
		// The string is split into UTF-16 units, so a supplementary character is measured as two
		// separate surrogate chars.
		char[] c = new char[s.length()];
		s.getChars(0, s.length(), c, 0);
		return getWidth(c);
	}

	/**
	 * Takes a glyph id rather than a character and applies the same 1000-unit scaling; nothing is
	 * recorded as used.
	 */
	public int getWidthByGlyphID(char c) {
		int width = 0;
		// コードポイントが１文字単位。1000 / unitにより１文字単位の幅を取得できる
		width = (int) ((double) fFont.getWidthByGlyphID(c)
				/ fFont.getUnit() * UNIT_PER_EM_PDF);
		return width;
	}

	/**
	 * Escapes bytes for a PDF literal string. CR, LF, tab, form feed and backspace become
	 * backslash sequences, parentheses and backslash get a backslash in front, and every other
	 * byte is copied as it is. For example the operand bytes 0x28 0x41 come out as "\(A". Two-byte
	 * glyph ids can contain any of these byte values.
	 */
	private byte[] escape(byte[] b) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '\r') {
				buf.write('\\');
				buf.write('r');
			} else if (b[i] == '\n') {
				buf.write('\\');
				buf.write('n');
			} else if (b[i] == '\t') {
				buf.write('\\');
				buf.write('t');
			} else if (b[i] == '\f') {
				buf.write('\\');
				buf.write('f');
			} else if (b[i] == '(') {
				buf.write('\\');
				buf.write('(');
			} else if (b[i] == ')') {
				buf.write('\\');
				buf.write(')');
			} else if (b[i] == '\b') {
				buf.write('\\');
				buf.write('b');
			} else if (b[i] == '\\') {
				buf.write('\\');
				buf.write('\\');
			} else {
				buf.write(b[i]);
			}
		}
		return buf.toByteArray();
	}

	/**
	 * <p>Description: テキストオペランド（エスケープ処理）の取得</p>
	 * @param s
	 * @return
	 */
	public byte[] getEscapedTextOperand(String s) {
		// Goes through getTextOperand first, so each character is recorded as used before the
		// bytes are escaped.
		return escape(getTextOperand(s));
	}

	/**
	 * <p>Description: テキストオペランドの取得</p>
	 * @param c
	 * @return
	 */
	public byte[] getTextOperand(char c) {
		// A CID font writes the glyph id as two big-endian bytes, for example 0x1234 gives 0x12
		// 0x34; otherwise only the low byte is kept. For non-identity encodings getGlyphId returns
		// the character code itself, so the operand is the encoded character rather than a glyph
		// id.
		char gid = getGlyphId(c);
		if (fFontAttribute.iscid) {
			byte[] b = new byte[2];
			b[0] = (byte) (gid >> 8);
			b[1] = (byte) (gid);
			return b;
		} else {
			byte[] b = new byte[1];
			b[0] = (byte) (gid);
			return b;
		}
	}

	/**
	 * <p>Description: テキストオペランドの取得</p>
	 * @param c
	 * @return
	 */
	public byte[] getTextOperand(char[] c) {
		// ByteArrayOutputStream.write(byte[]) is declared to throw IOException; any failure turns
		// the whole result into null.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = 0; i < c.length; i++) {
				baos.write(getTextOperand(c[i]));
			}
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * <p>Description: テキストオペランドの取得</p>
	 * @param s
	 * @return
	 */
	public byte[] getTextOperand(String s) {
		char[] c = new char[s.length()];
		s.getChars(0, s.length(), c, 0);
		return getTextOperand(c);
	}

	/**
	 * <p>Description: GlyphIDの取得</p>
	 * @param c
	 * @return
	 */
	public char getGlyphId(char c) {
		// Looks in the override table first, then in the font, and marks the character in fMap
		// whether or not a glyph is found. For non-identity encodings the glyph id is discarded
		// and the character code returned, and for UniJIS encodings a backslash is returned as
		// 0xa5. Later table building uses the fMap mark, not this return value.
		char gid;
		if (fCmapTable == null) {
			gid = fFont.getGlyphID(c);
		} else {
			gid = getGlyphIDSubstituteCmap(c);
			if (gid == 0xffff) {
				gid = fFont.getGlyphID(c);
			}
		}
		fMap[c] = true;
		if (!fFontAttribute.isidentity) {
			gid = c;
		}
		if (fFontAttribute.encoding.startsWith("UniJIS")) {
			switch (c) {
				case '\\':
					gid = (char) 0xa5;
					break;
				default:
					break;
			}
		}
		return gid;
	}

	/**
	 * Single code point form; a next code point of 0 means there is no variation selector.
	 */
	public char getGlyphId(int codepoint) {
		return getGlyphId(codepoint, 0);
	}

	/**
	 * A following code point greater than 0 makes this a variation sequence: the font resolves the
	 * pair, and usage goes to fVSMap under a two-code-point key instead of fMap. Otherwise the
	 * code point is marked in fMap, so it must be below fMap's length (0x10000 unless a surrogate
	 * constructor was used). With an override table, the selector is ignored for the lookup but
	 * the pair is still recorded.
	 */
	public char getGlyphId(int codepoint, int nextCodepoint) {
		char gid;
		if (fCmapTable == null) {
			gid = fFont.getGlyphID(codepoint, nextCodepoint);
		} else {
			gid = getGlyphIDSubstituteCmap(codepoint);
			if (gid == 0xffff) {
				gid = fFont.getGlyphID(codepoint);
			}
		}
		if (nextCodepoint > 0) {
			String key = new String(new int[] {codepoint, nextCodepoint}, 0, 2);
			if (! fVSMap.containsKey(key))
				fVSMap.put(key, gid);
		} else
			fMap[codepoint] = true;
		if (!fFontAttribute.isidentity) {
			gid = (char) codepoint;
		}
		if (fFontAttribute.encoding.startsWith("UniJIS")) {
			switch (codepoint) {
				case '\\':
					gid = (char) 0xa5;
					break;
				default:
					break;
			}
		}
		return gid;
	}

	public char[] getGlyphId(char[] c) {
		char[] gids = new char[c.length];
		for (int i = 0; i < c.length; i++) {
			gids[i] = getGlyphId(c[i]);
		}
		return gids;
	}

	/**
	 * <p>Description: GlyphID（文字列版）の取得</p>
	 * @param s
	 * @return
	 */
	public char[] getGlyphId(String s) {
		char[] c = new char[s.length()];
		s.getChars(0, s.length(), c, 0);
		return getGlyphId(c);
	}

	/**
	 * 独自ToUnicode生成テーブルから文字に対応するGlyphIDを取得する。
	 * 該当が無い場合は0xffffを返す。
	 * @param c
	 * @return
	 */
	public char getGlyphIDSubstituteCmap(char c) {
		// Scans linearly for the first entry whose character equals c. A hit also registers the
		// glyph with the font, and 0xffff means no entry was found. The table must not be null, so
		// callers check fCmapTable first.
		char gid = 0xffff;
		for (int i = 0; i < fCmapTable.length; i++) {
			if (fCmapTable[i].charId == c) {
				gid = fCmapTable[i].glyfId;
				fFont.registGlyphByGlyphID(gid);
				break;
			}
		}
		return gid;
	}

	public char getGlyphId(boolean fIsVerticalmode, int codepoint) {
		return getGlyphId(fIsVerticalmode, codepoint, 0);
	}

	/**
	 * Vertical-aware lookup: the key holds one or two code points. In vertical mode, a glyph
	 * already stored in fGidMap under that key is returned at once, after the same non-identity
	 * and UniJIS adjustments as at the end. Otherwise the horizontal glyph is found first; when
	 * both the font and the call are vertical it is replaced by its vertical form, and the
	 * horizontal glyph is kept if the font returns 0.
	 */
	public char getGlyphId(boolean fIsVerticalmode, int codepoint, int nextCodepoint) {
		char gid;
		String key;
		if (nextCodepoint > 0)
			key = new String(new int[] {codepoint, nextCodepoint}, 0, 2);
		else
			key = new String(new int[] {codepoint}, 0, 1);
		if (fCmapTable == null) {
			if (fIsVerticalmode && fGidMap.containsKey(key)) {
				gid = fGidMap.get(key);
				if (!fFontAttribute.isidentity) {
					gid = (char)codepoint;	//文字コードを識別子として扱う。（非Identityフォント）
				}
				if (codepoint == '\\' && fFontAttribute.encoding.startsWith("UniJIS")) {
					gid = (char) 0xa5;
				}
				// A cached glyph of 0 is not reused; the code falls through to a fresh lookup,
				// which then overwrites the cache entry.
				if (gid != 0)
					return gid;
			}
			gid = fFont.getGlyphID(codepoint, nextCodepoint);
			char old_gid = gid;

			if( fVerticalFontFlag && fIsVerticalmode ){

				gid = fFont.getGlyphID(fIsVerticalmode, gid);
				if (gid == 0)
					gid = old_gid;
			}

		} else {
			gid = getGlyphIDSubstituteCmap(codepoint);
			if (gid == 0xffff) {
				gid = fFont.getGlyphID(codepoint);
				char old_gid = gid;
				if( fVerticalFontFlag && fIsVerticalmode ){
					gid = fFont.getGlyphID(fIsVerticalmode, gid);
					if (gid == 0)
						gid = old_gid;
				}
			}
		}

		// Vertical lookups store the font's glyph id in fGidMap for makeNewGlyphTable and mark
		// fMap only in the Windows-reader case; horizontal lookups mark fMap by code point.
		if (fIsVerticalmode) {
			fGidMap.put(key, gid);
			if (fSupportWindowsReader) {
				fMap[codepoint] = true;
			}
		} else {
			fMap[codepoint] = true;
		}
		if (!fFontAttribute.isidentity) {
			gid = (char) codepoint;
		}
		if (fFontAttribute.encoding.startsWith("UniJIS")) {
			switch (codepoint) {
				case '\\':
					gid = (char) 0xa5;
					break;
				default:
					break;
			}
		}
		return gid;
	}

	/**
	 * <p>Description: 独自ToUnicode生成テーブルからコードポイントに対応するGlyphIDを取得する。</p>
	 * @param nCodePoint
	 * @return
	 */
	public char getGlyphIDSubstituteCmap(int nCodePoint) {
		// Same scan as the char form, but it compares codePoint, which equals charId for every
		// entry parsed from the override file.
		char glyphid = 0xffff;
		for (int i = 0; i < fCmapTable.length; i++) {
			if (fCmapTable[i].codePoint == nCodePoint) {
				glyphid = fCmapTable[i].glyfId;
				fFont.registGlyphByGlyphID(glyphid);
				break;
			}
		}
		return glyphid;
	}

	/**
	 * <p>Description: 先頭文字（GlyphID）の取得</p>
	 * @return
	 */
	public char getFirstChar() {
		return fFont.getFirstChar();
	}

	/**
	 * <p>Description: 最終文字（GlyphID）の取得</p>
	 * @return
	 */
	public char getLastChar() {
		return fFont.getLastChar();
	}

	public int getNumGlyphs() {
		return fFont.getNumGlyphs();
	}

	public boolean hasGlyph(char c) {
		return fFont.hasGlyph(c);
	}

	public boolean isFixPitch() {
		return fFont.isFixPitch();
	}

	public boolean isBold() {
		return fFont.isBold();
	}

	public boolean isItalic() {
		return fFont.isItalic();
	}

	public boolean isSerif() {
		return fFont.isSerif();
	}

	/**
	 * Decided by PDFFontAttribute; getFontResource and getNumOfFontResource use it to choose
	 * between the embedded and the non-embedded writers.
	 */
	public boolean isEmbed() {
		return fFontAttribute.isembed;
	}

	public boolean isCid() {
		return fFontAttribute.iscid;
	}

	public String getFontUri() {
		return fFontPath;
	}

	public String getFontFileName() {
		return fFontFileName;
	}

	public int getFontNumber() {
		return fFontNum;
	}

	/**
	 * <p>Description: 前提：Fontは使用文字を登録済であること</p>
	 * @param objectNumber
	 * @return
	 */
	public Vector getFontResource(int objectNumber, boolean use_objectStream, PDFEncrypter encrypter) {
		// The first matching rule picks how fGlyphTable is built. With the Windows-reader flag and
		// a non-identity encoding, CMap CIDs are used; Thai layout additionally needs fGIDMap to
		// be allocated; FBF instances reuse recorded glyph ids; vertical mode reads fGidMap; every
		// other case re-resolves the code points marked in fMap. On success the vector holds one
		// byte array per PDF object, numbered upward from objectNumber, as many as
		// getNumOfFontResource reports.
		if (fSupportWindowsReader && !fFontAttribute.isidentity) {
			fGlyphTable = makeGlyphTableForCID();
		} else if (bThaiOpenTypeLayoutStatus && fGIDMap != null) {
			fGlyphTable = makeGlyphTable(bThaiOpenTypeLayoutStatus);
		} else if (fFBFResourceFlag) {
			// 対FBFリソースの場合
			fGlyphTable = makeGlyphTableForFBFResource();
		} else if (fVerticalmode) {
			fGlyphTable = makeNewGlyphTable();
		} else {
			fGlyphTable = makeGlyphTable();
		}

		// Embedded TrueType produces a CIDFontType2 with FontFile2, while embedded CFF and Type1
		// outlines both produce a CIDFontType0 with FontFile3. A font that is not embedded gets a
		// CID or a simple dictionary depending on iscid, and an unrecognised outline format
		// returns null.
		if (fFontAttribute.outlineformat.equals("TrueType")) {
			// TTF
			if (fFontAttribute.isembed) {
				return getFontResourceForTtfEmbed(objectNumber, use_objectStream, encrypter);
			} else {
				// 埋め込まない場合
				if (fFontAttribute.iscid) {
					return getFontResourceForVftTrueTypeCid(objectNumber, use_objectStream, encrypter);
				} else {
					return getFontResourceForVftTrueType(objectNumber, use_objectStream, encrypter);
				}
			}
		} else if (fFontAttribute.outlineformat.equals("CFF")) {
			// CFF
			if (fFontAttribute.isembed) {
				return getFontResourceForCffEmbed(objectNumber, use_objectStream, encrypter);
			} else {
				// 埋め込まない場合
				if (fFontAttribute.iscid) {
					return getFontResourceForVftType1Cid(objectNumber, use_objectStream, encrypter);
				} else {
					return getFontResourceForVftType1(objectNumber, use_objectStream, encrypter);
				}
			}
		} else if (fFontAttribute.outlineformat.equals("Type1")) {
			// Type1
			if (fFontAttribute.isembed) {
				return getFontResourceForCffEmbed(objectNumber, use_objectStream, encrypter);
			} else {
				// 埋め込まない場合
				if (fFontAttribute.iscid) {
					return getFontResourceForVftType1Cid(objectNumber, use_objectStream, encrypter);
				} else {
					return getFontResourceForVftType1(objectNumber, use_objectStream, encrypter);
				}
			}
		} else {
			return null;
		}
	}




	/**
	 * <p>Description:
	 * このクラスにて使用するFontのObjectリソースの数を返す
	 * </p>
	 * @return
	 */
	public int getNumOfFontResource() {
		// Mirrors the branch structure of getFontResource, so a caller can reserve object numbers
		// before the objects are built; -1 means an outline format that getFontResource also
		// rejects.
		if (fFontAttribute.outlineformat.equals("TrueType")) {
			// TTF
			if (fFontAttribute.isembed) {
				return NUM_OF_OBJ_TTF_EMBED;
			} else {
				// 埋め込まない場合
				if (fFontAttribute.iscid) {
					return NUM_OF_OBJ_VFT_TRUETYPE_CID + (isToUnicodeNecessary() ? 1 : 0);
				} else {
					return NUM_OF_OBJ_VFT_TRUETYPE + (isToUnicodeNecessary() ? 1 : 0);
				}
			}
		} else if (fFontAttribute.outlineformat.equals("CFF")) {
			// CFF
			if (fFontAttribute.isembed) {
				return NUM_OF_OBJ_CFF_EMBED;
			} else {
				// 埋め込まない場合
				if (fFontAttribute.iscid) {
					return NUM_OF_OBJ_VFT_TYPE1_CID + (isToUnicodeNecessary() ? 1 : 0);
				} else {
					return NUM_OF_OBJ_VFT_TYPE1 + (isToUnicodeNecessary() ? 1 : 0);
				}
			}
		} else if (fFontAttribute.outlineformat.equals("Type1")) {
			// Type1
			if (fFontAttribute.isembed) {
				return NUM_OF_OBJ_CFF_EMBED;
			} else {
				// 埋め込まない場合
				if (fFontAttribute.iscid) {
					return NUM_OF_OBJ_VFT_TYPE1_CID + (isToUnicodeNecessary() ? 1 : 0);
				} else {
					return NUM_OF_OBJ_VFT_TYPE1 + (isToUnicodeNecessary() ? 1 : 0);
				}
			}
		}
		return -1;
	}

	/**
	 * Emits five objects: on is the Type0 font, on+1 the CIDFontType0, on+2 the descriptor, on+3
	 * the subset CFF stream and on+4 the ToUnicode CMap. The /ToUnicode reference is written
	 * without a null check, because an embedded font always makes isToUnicodeNecessary true.
	 */
	private Vector getFontResourceForCffEmbed(int on, boolean use_objectStream, PDFEncrypter encrypter) {
		Vector vec = new Vector();

		PDFFontAttribute fa = fFontAttribute;

		String w_params = null;
		// Built from fGlyphTable, so getFontResource must have filled the table before this method
		// runs.
		w_params = makeWParameter();

		// /ToUnicodeのStream生成
		byte[] cmap = makeToUnicodeStream();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Type0 Font Dictionary定義
			baos.reset();
			baos.write((on + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /Type0" + "\r").getBytes());
			// The subset tag prefix marks the name as belonging to a subset, and the same string
			// is repeated in the CIDFont /BaseFont and in the descriptor /FontName.
			baos.write(("/BaseFont /" + fa.subsettag + "+" + fa.postname + "\r").getBytes());
			baos.write(("/Encoding /" + fa.encoding + "\r").getBytes());
			baos.write(("/DescendantFonts [ " + (on + 1) + " 0 R ]" + "\r").getBytes());
			baos.write(("/ToUnicode " + (on + 4) + " 0 R" + "\r").getBytes());

			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			baos.reset();
			// CIDFontDictionary定義
			{
				// In an encrypted document, these strings are encrypted with the number of the
				// object that contains them (on+1, generation 0). They are then escaped, because
				// encrypted bytes can contain parentheses or backslashes that would end the
				// literal string.
				byte[] registry = null;
				byte[] ordering = null;
				if(encrypter != null){
					registry = PDFDataString.escapeBytes(
							encrypter.encryptData(fa.registry.getBytes(), on+1, 0));
					ordering = PDFDataString.escapeBytes(
							encrypter.encryptData(fa.ordering.getBytes(), on+1, 0));
				}else{
					registry = fa.registry.getBytes();
					ordering = fa.ordering.getBytes();
				}
				baos.write((on + 1 + " 0 obj" + "\r").getBytes());
				baos.write(("<<" + "\r").getBytes());
				baos.write(("/Type /Font" + "\r").getBytes());
				baos.write(("/Subtype /CIDFontType0" + "\r").getBytes());
				baos.write(("/BaseFont /" + fa.subsettag + "+" + fa.postname + "\r").getBytes());
				baos.write(("/FontDescriptor " + (on + 2) + " 0 R\r").getBytes());
				baos.write("/CIDSystemInfo << /Registry (".getBytes());
				baos.write(registry);
				baos.write(") /Ordering (".getBytes());
				baos.write(ordering);
				baos.write((") /Supplement " + fa.supplement + " >>" + "\r").getBytes());
				baos.write(("/DW " + fa.dw + "\r").getBytes());
				baos.write(("/W [ " + w_params + " ]" + "\r").getBytes());
				baos.write((">>" + "\r").getBytes());
				baos.write(("endobj" + "\r").getBytes());
				vec.addElement(baos.toByteArray());
			}
			baos.reset();

			// FontDescriptor定義
			baos.write((on + 2 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /FontDescriptor" + "\r").getBytes());
			baos.write(("/Ascent " + fa.ascent + "\r").getBytes());
			baos.write(("/CapHeight " + fa.capheight + "\r").getBytes());
			baos.write(("/Descent " + fa.descent + "\r").getBytes());
			baos.write(("/Flags " + fa.flags + "\r").getBytes());
			baos.write(("/FontBBox [ " + fa.xmin + " " + fa.ymin + " " + fa.xmax + " " + fa.ymax + " ]" + "\r").getBytes());
			baos.write(("/FontName /" + fa.subsettag + "+" + fa.postname + "\r").getBytes());
			baos.write(("/ItalicAngle " + fa.italicangle + "\r").getBytes());
			baos.write(("/StemV " + fa.stemv + "\r").getBytes());
			baos.write(("/Style << /Panose <" + fa.panose + "> >>" + "\r").getBytes());
			baos.write(("/FontFile3 " + (on + 3) + " 0 R" + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// FontFile生成
			byte[] fontfile = rebuildFontFile3();
			// Compression runs before encryption, and /Length below is taken from the final bytes,
			// so both steps must be done before the dictionary is written.
			if (use_objectStream) {
				fontfile = PDFFilter.getFilter("/FlateDecode").encode(fontfile);
			}

			if(encrypter != null){
				fontfile = encrypter.encryptData(fontfile, on+3, 0);
			}

			baos.reset();
			// FontFile3定義
			baos.write((on + 3 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			// 圧縮指定
			if (use_objectStream) {
				baos.write(("/Filter /FlateDecode" + "\r").getBytes());
			}
			baos.write(("/Length " + fontfile.length + "\r").getBytes());
			baos.write(("/Subtype /CIDFontType0C" + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			// A CRLF follows the stream keyword, because a lone CR is not an allowed end of line
			// at that point in PDF.
			baos.write(("stream" + "\r\n").getBytes());
			baos.write(fontfile);
			// The CR before endstream is not counted in /Length.
			baos.write(("\rendstream" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// /ToUnicode定義
			baos.reset();
			// Uses number on+4, which matches the /ToUnicode reference written in the Type0
			// dictionary.
			writeToUnicodeObject(baos, cmap, on + 4, use_objectStream, encrypter);
			vec.addElement(baos.toByteArray());

			return vec;
		} catch (Exception e) {
			// Any failure, including a null font program from rebuildFontFile3 reaching
			// fontfile.length, returns null rather than a partial vector.
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Emits five objects in a different order from the CFF path: on is the Type0 font, on+1 the
	 * CIDFontType2, on+2 the descriptor, on+3 the ToUnicode CMap and on+4 the TrueType program.
	 * With Thai layout enabled, the ToUnicode stream comes from the Thai variant, which writes
	 * only 16-bit character codes.
	 */
	private Vector getFontResourceForTtfEmbed(int on, boolean use_objectStream, PDFEncrypter encrypter) {
		Vector vec = new Vector();
		PDFFontAttribute fa = fFontAttribute;
		String w_params = makeWParameter();
		byte[] cmap;
		if (bThaiOpenTypeLayoutStatus) {
			cmap = makeToUnicodeStream(bThaiOpenTypeLayoutStatus);
		} else {
			cmap = makeToUnicodeStream();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Type0 Font Dictionary 1     on(0)
			baos.reset();
			baos.write((on + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /Type0" + "\r").getBytes());

			baos.write("/BaseFont ".getBytes());
			// PDFDataName is given fFontNameEncoder, so the bytes of a name that is not ASCII
			// depend on the domain chosen at construction.
			PDFDataName name = new PDFDataName("/"
					+ fa.subsettag + "+" + fa.postname, fFontNameEncoder);
			baos.write(name.getRawData());
			baos.write("\r".getBytes());

			baos.write(("/Encoding /" + fa.encoding + "\r").getBytes());
			baos.write(("/DescendantFonts [ " + (on + 1) + " 0 R ]" + "\r").getBytes());

			baos.write(("/ToUnicode " + (on + 3) + " 0 R" + "\r").getBytes());

			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// CIDFontDictionary     on+1(1)
			baos.reset();

			byte[] registry = null;
			byte[] ordering = null;
			if(encrypter != null){
				registry = PDFDataString.escapeBytes(
						encrypter.encryptData(fa.registry.getBytes(), on+1, 0));
				ordering = PDFDataString.escapeBytes(
						encrypter.encryptData(fa.ordering.getBytes(), on+1, 0));
			} else {
				registry = fa.registry.getBytes();
				ordering = fa.ordering.getBytes();
			}

	      //CIDFontType2
			baos.write((on + 1 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
	      baos.write(("/Type /Font" + "\r").getBytes());
	      baos.write(("/Subtype /CIDFontType2" + "\r").getBytes());
	      baos.write("/BaseFont ".getBytes());
	      name = new PDFDataName("/" + fa.subsettag + "+" + fa.postname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
	      baos.write(("/FontDescriptor " + (on + 2) + " 0 R" + "\r").getBytes());
	      baos.write("/CIDSystemInfo << /Registry (".getBytes());
	      baos.write(registry);
	      baos.write(") /Ordering (".getBytes());
	      baos.write(ordering);
	      baos.write((") /Supplement " + fa.supplement + " >>" + "\r").getBytes());
	      baos.write(("/DW " + fa.dw + "\r").getBytes());
	      baos.write(("/W [ " + w_params + " ]" + "\r").getBytes());
	      baos.write((">>" + "\r").getBytes());
	      baos.write(("endobj" + "\r").getBytes());
	      vec.addElement(baos.toByteArray());

			// FontDescriptor on+2(2)
			baos.reset();
			baos.write((on + 2 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /FontDescriptor" + "\r").getBytes());
			baos.write(("/Ascent " + fa.ascent + "\r").getBytes());
			baos.write(("/CapHeight " + fa.capheight + "\r").getBytes());
			baos.write(("/Descent " + fa.descent + "\r").getBytes());
			baos.write(("/Flags " + fa.flags + "\r").getBytes());
			baos.write(("/FontBBox [ " + fa.xmin + " " + fa.ymin + " " + fa.xmax + " " + fa.ymax + " ]" + "\r").getBytes());
			baos.write(("/FontName ").getBytes());
	      name = new PDFDataName("/" + fa.subsettag + "+" + fa.postname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/ItalicAngle " + fa.italicangle + "\r").getBytes());
			baos.write(("/StemV " + fa.stemv + "\r").getBytes());
			baos.write(("/FontFile2 " + (on + 4) + " 0 R" + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// ToUnicode on+3(3)
			baos.reset();
			writeToUnicodeObject(baos, cmap, on + 3, use_objectStream, encrypter);
			vec.addElement(baos.toByteArray());

			// FontFile on+4(4)
			byte[] fontfile = rebuildFontFile2();
			// /Length1 must be the uncompressed program length, so it is captured before
			// compression and encryption change fontfile.
			int length1 = fontfile.length;
			if (use_objectStream) {
				fontfile = PDFFilter.getFilter("/FlateDecode").encode(fontfile);
			}
			if(encrypter != null){
				fontfile = encrypter.encryptData(fontfile, on+4, 0);
			}
			baos.reset();
			baos.write((on + 4 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			// 圧縮指定
			if (use_objectStream) {
				baos.write(("/Filter /FlateDecode" + "\r").getBytes());
			}
			baos.write(("/Length " + fontfile.length + " /Length1 " + length1 + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("stream" + "\r\n").getBytes());
			baos.write(fontfile);
			baos.write(("\rendstream" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			return vec;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Non-embedded simple font: one font dictionary with /FirstChar 0, /LastChar 255 and 256
	 * widths, plus a ToUnicode stream at on+1 only when isToUnicodeNecessary holds.
	 */
	private Vector getFontResourceForVftType1(int on, boolean use_objectStream, PDFEncrypter encrypter) {
		Vector vec = new Vector();
		PDFFontAttribute fa = fFontAttribute;
		String w_params = makeWidthsParameter();
		byte[] cmap = makeToUnicodeStream();

		if (fSupportWindowsReader) {
			// Overwrites fontname on the shared attribute object. With the Windows-reader flag the
			// fallback is the PostScript name, otherwise the attribute's existing name; in both
			// cases a name set by setRealFontName takes priority.
			fa.fontname = fRealFontName == null ? fa.postname : fRealFontName;
		} else {
			fa.fontname = fRealFontName == null ? fa.fontname : fRealFontName;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Type1 Font Dictionary  on
			baos.reset();
			baos.write((on + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /Type1" + "\r").getBytes());
			baos.write("/BaseFont ".getBytes());
	      PDFDataName name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/FirstChar 0" + "\r").getBytes());
			baos.write(("/LastChar 255" + "\r").getBytes());
			baos.write(("/Widths " + w_params + "\r").getBytes());
			if (cmap != null) {
				baos.write(("/ToUnicode " + (on + 1) + " 0 R" + "\r").getBytes());
			}
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// ToUnicode on+1
			if (cmap != null) {
				baos.reset();
				writeToUnicodeObject(baos, cmap, on + 1, use_objectStream, encrypter);
				vec.addElement(baos.toByteArray());
			}

			return vec;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Non-embedded CID font with a CFF outline: the Type0 font is at on, the CIDFontType0 at on+1,
	 * the descriptor at on+2 and, when needed, ToUnicode at on+3. The descriptor refers to no font
	 * file.
	 */
	private Vector getFontResourceForVftType1Cid(int on, boolean use_objectStream, PDFEncrypter encrypter) {
		Vector vec = new Vector();
		PDFFontAttribute fa = fFontAttribute;
		// With an empty /W array, every glyph takes the /DW width.
		String w_params = "";		// W配列は出力しない
		byte[] cmap = makeToUnicodeStream();

		if (fSupportWindowsReader) {
			fa.fontname = fRealFontName == null ? fa.postname : fRealFontName;
		} else {
			fa.fontname = fRealFontName == null ? fa.fontname : fRealFontName;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Type0 Font Dictionary
			baos.reset();
			baos.write((on + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /Type0" + "\r").getBytes());
			baos.write("/BaseFont ".getBytes());
	      PDFDataName name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/Encoding /" + fa.encoding + "\r").getBytes());
			baos.write(("/DescendantFonts [ " + (on + 1) + " 0 R ]" + "\r").getBytes());
			if (cmap != null) {
				baos.write(("/ToUnicode " + (on + 3) + " 0 R" + "\r").getBytes());
			}
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// CID Font Dictionary
			baos.reset();
			byte[] registry = null;
			byte[] ordering = null;
			if(encrypter != null){
				registry = PDFDataString.escapeBytes(
						encrypter.encryptData(fa.registry.getBytes(), on+1, 0));
				ordering = PDFDataString.escapeBytes(
						encrypter.encryptData(fa.ordering.getBytes(), on+1, 0));
			}else{
				registry = fa.registry.getBytes();
				ordering = fa.ordering.getBytes();
			}

			baos.write((on + 1 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /CIDFontType0" + "\r").getBytes());
			baos.write("/BaseFont ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/FontDescriptor " + (on + 2) + " 0 R" + "\r").getBytes());
			baos.write("/CIDSystemInfo << /Registry (".getBytes());
			baos.write(registry);
			baos.write(") /Ordering (".getBytes());
			baos.write(ordering);
			baos.write((") /Supplement " + fa.supplement + " >>" + "\r").getBytes());
			baos.write(("/DW " + fa.dw + "\r").getBytes());
			baos.write(("/W [ " + w_params + " ]" + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// FontDescriptor
			baos.reset();
			baos.write((on + 2 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /FontDescriptor" + "\r").getBytes());
			baos.write(("/Ascent " + fa.ascent + "\r").getBytes());
			baos.write(("/CapHeight " + fa.capheight + "\r").getBytes());
			baos.write(("/Descent " + fa.descent + "\r").getBytes());
			baos.write(("/Flags " + fa.flags + "\r").getBytes());
			baos.write(("/FontBBox [ " + fa.xmin + " " + fa.ymin + " " + fa.xmax + " " + fa.ymax + " ]" + "\r").getBytes());
			baos.write("/FontName ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/ItalicAngle " + fa.italicangle + "\r").getBytes());
			baos.write(("/StemV " + fa.stemv + "\r").getBytes());
			baos.write(("/Style << /Panose <" + fa.panose + "> >>" + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// /ToUnicode
			if (cmap != null) {
				baos.reset();
				writeToUnicodeObject(baos, cmap, on + 3, use_objectStream, encrypter);
				vec.addElement(baos.toByteArray());
			}

			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Non-embedded TrueType simple font: the dictionary at on refers to the descriptor at on+1
	 * and, when needed, to ToUnicode at on+2. Widths come from makeWidthsParameter for codes 0 to
	 * 255.
	 */
	private Vector getFontResourceForVftTrueType(int on, boolean use_objectStream, PDFEncrypter encrypter) {
		Vector vec = new Vector();
		PDFFontAttribute fa = fFontAttribute;
		String w_params = makeWidthsParameter();
		byte[] cmap = makeToUnicodeStream();

		if (fSupportWindowsReader) {
			fa.fontname = fRealFontName == null ? fa.postname : fRealFontName;
		} else {
			fa.fontname = fRealFontName == null ? fa.fontname : fRealFontName;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// TrueType Font Dictionary  on
			baos.reset();
			baos.write((on + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /TrueType" + "\r").getBytes());
			baos.write("/BaseFont ".getBytes());
	      PDFDataName name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write("/Name ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());

			baos.write(("/Encoding /" + fa.encoding + "\r").getBytes());
			baos.write(("/FontDescriptor " + (on + 1) + " 0 R" + "\r").getBytes());
			if (cmap != null) {
				baos.write(("/ToUnicode " + (on + 2) + " 0 R" + "\r").getBytes());
			}

			baos.write(("/Widths " + w_params + "\r").getBytes());

			baos.write(("/FirstChar 0" + "\r").getBytes());
			baos.write(("/LastChar 255" + "\r").getBytes());

			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());

			vec.addElement(baos.toByteArray());

			// FontDescriptor
			baos.reset();
			baos.write((on + 1 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /FontDescriptor" + "\r").getBytes());
			baos.write(("/Ascent " + fa.ascent + "\r").getBytes());
			baos.write(("/CapHeight " + fa.capheight + "\r").getBytes());
			baos.write(("/Descent " + fa.descent + "\r").getBytes());
			baos.write(("/Flags " + fa.flags + "\r").getBytes());
			baos.write(("/FontBBox [ " + fa.xmin + " " + fa.ymin + " " + fa.xmax + " " + fa.ymax + " ]" + "\r").getBytes());
			baos.write("/FontName ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/ItalicAngle " + fa.italicangle + "\r").getBytes());
			baos.write(("/StemV " + fa.stemv + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// ToUnicode on+2
			if (cmap != null) {
				baos.reset();
				writeToUnicodeObject(baos, cmap, on + 2, use_objectStream, encrypter);
				vec.addElement(baos.toByteArray());
			}

			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Non-embedded CID TrueType: the Type0 font is at on, the CIDFontType2 at on+1, the descriptor
	 * at on+2 and the optional ToUnicode at on+3. Here makeWParameter returns an empty array
	 * unless the locale is GID or the Windows-reader flag applies.
	 */
	private Vector getFontResourceForVftTrueTypeCid(int on, boolean use_objectStream, PDFEncrypter encrypter) {
		Vector vec = new Vector();
		PDFFontAttribute fa = fFontAttribute;
		String w_params = makeWParameter();
		byte[] cmap = makeToUnicodeStream();

		if (fSupportWindowsReader) {
			fa.fontname = fRealFontName == null ? fa.postname : fRealFontName;
		} else {
			fa.fontname = fRealFontName == null ? fa.fontname : fRealFontName;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Type0 Font Dictionary  on
			baos.reset();
			baos.write((on + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /Type0" + "\r").getBytes());
			baos.write("/BaseFont ".getBytes());
	      PDFDataName name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write("/Name ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());

			baos.write(("/Encoding /" + fa.encoding + "\r").getBytes());
			baos.write(("/DescendantFonts [ " + (on + 1) + " 0 R ]" + "\r").getBytes());
			if (cmap != null) {
				baos.write(("/ToUnicode " + (on + 3) + " 0 R" + "\r").getBytes());
			}
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// CIDFontDictionary     on+1
			baos.reset();
			byte[] registry = null;
			byte[] ordering = null;
			if(encrypter != null){
				registry = PDFDataString.escapeBytes(
						encrypter.encryptData(fa.registry.getBytes(), on+1, 0));
				ordering = PDFDataString.escapeBytes(
						encrypter.encryptData(fa.ordering.getBytes(), on+1, 0));
			}else{
				registry = fa.registry.getBytes();
				ordering = fa.ordering.getBytes();
			}
			baos.write((on + 1 + " 0 obj" + "\r").getBytes());

			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /Font" + "\r").getBytes());
			baos.write(("/Subtype /CIDFontType2" + "\r").getBytes());
			baos.write("/BaseFont ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/FontDescriptor " + (on + 2) + " 0 R" + "\r").getBytes());
			baos.write("/CIDSystemInfo << /Registry (".getBytes());
			baos.write(registry);
			baos.write(") /Ordering (".getBytes());
			baos.write(ordering);
			baos.write((") /Supplement " + fa.supplement + " >>" + "\r").getBytes());
			baos.write(("/DW " + fa.dw + "\r").getBytes());
			baos.write(("/W [ " + w_params + " ]" + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// FontDescriptor
			baos.reset();
			baos.write((on + 2 + " 0 obj" + "\r").getBytes());
			baos.write(("<<" + "\r").getBytes());
			baos.write(("/Type /FontDescriptor" + "\r").getBytes());
			baos.write(("/Ascent " + fa.ascent + "\r").getBytes());
			baos.write(("/CapHeight " + fa.capheight + "\r").getBytes());
			baos.write(("/Descent " + fa.descent + "\r").getBytes());
			baos.write(("/Flags " + fa.flags + "\r").getBytes());
			baos.write(("/FontBBox [ " + fa.xmin + " " + fa.ymin + " " + fa.xmax + " " + fa.ymax + " ]" + "\r").getBytes());
			baos.write("/FontName ".getBytes());
	      name = new PDFDataName("/" + fa.fontname, fFontNameEncoder);
	      baos.write(name.getRawData());
	      baos.write("\r".getBytes());
			baos.write(("/ItalicAngle " + fa.italicangle + "\r").getBytes());
			baos.write(("/StemV " + fa.stemv + "\r").getBytes());
			baos.write((">>" + "\r").getBytes());
			baos.write(("endobj" + "\r").getBytes());
			vec.addElement(baos.toByteArray());

			// ToUnicode on+3
			if (cmap != null) {
				baos.reset();
				writeToUnicodeObject(baos, cmap, on + 3, use_objectStream, encrypter);
				vec.addElement(baos.toByteArray());
			}

			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <p>Description: ToUnicodeのストリームオブジェクトを書き出す</p>
	 * @param baos
	 * @param cmap
	 * @param on
	 * @throws IOException
	 */
	private void writeToUnicodeObject(ByteArrayOutputStream baos, byte[] cmap, int on, boolean use_objectStream, PDFEncrypter encrypter)
		throws IOException {

		// Uses the same stream layout as the font programs: optional Flate compression, then
		// encryption with this object's number, then /Length taken from the resulting bytes.
		if (use_objectStream) {
			cmap = PDFFilter.getFilter("/FlateDecode").encode(cmap);
		}

		if(encrypter != null){
			cmap = encrypter.encryptData(cmap, on, 0);
		}

		baos.write((on + " 0 obj" + "\r").getBytes());
		baos.write(("<<" + "\r").getBytes());
		// 圧縮指定
		if (use_objectStream) {
			baos.write(("/Filter /FlateDecode" + "\r").getBytes());
		}
		baos.write(("/Length " + cmap.length + "\r").getBytes());
		baos.write((">>" + "\r").getBytes());
		baos.write(("stream" + "\r\n").getBytes());
		baos.write(cmap);
		baos.write(("\rendstream" + "\r").getBytes());
		baos.write(("endobj" + "\r").getBytes());
	}

	/**
	 * Builds a CMap that maps each glyph id in fGlyphTable to its UTF-16BE text, or returns null
	 * when isToUnicodeNecessary is false. The code space range runs from the first to the last
	 * glyph id of the sorted table, so the table must be sorted and must not be empty.
	 */
	private byte[] makeToUnicodeStream() {
		if (!isToUnicodeNecessary()) {
			return null;
		}
		StringBuffer output = new StringBuffer(2048);
		// The CMap header uses the same registry, ordering and CMap name for every font; only the
		// code space range and the mappings vary.
		output.append("/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CIDSystemInfo <<");

		output.append("\r");
		output.append("/Registry (TT1+0) /Ordering (T42UV) /Supplement 0 >> def");
		output.append("\r");
		output.append("/CMapName /TT1+0 def");
		output.append("\r");
		output.append("/CMapType 2 def");
		output.append("\r");

		output.append("1 begincodespacerange <");
		BaseType.appendAsHex(output, true, fGlyphTable[0].glyfId, 2);
		output.append("> <");
		BaseType.appendAsHex(output, true,
				fGlyphTable[fGlyphTable.length - 1].glyfId, 2);
		output.append(">");
		output.append(" endcodespacerange");
		output.append("\r");
		// This count must equal the number of mapping lines that follow; fGlyphTable has already
		// been deduplicated by glyph id.
		output.append(fGlyphTable.length).append(" beginbfchar");
		output.append("\r");
		
		char[] comb = new char[2];
		for (int i = 0; i < fGlyphTable.length; i++) {
			output.append("<");
			BaseType.appendAsHex(output, true, fGlyphTable[i].glyfId, 2);
			output.append("> <");
			// BMP外の文字はサロゲートペアで出力
			if (fGlyphTable[i].codePoint > 0xffff) {
				// Supplementary characters are written as surrogate pairs, so U+20B9F becomes D842
				// followed by DF9F, while a BMP character uses its 16-bit charId directly.
				comb = Character.toChars(fGlyphTable[i].codePoint);
				BaseType.appendAsHex(output, true, comb[0], 2);
				BaseType.appendAsHex(output, true, comb[1], 2);
			} else {
				BaseType.appendAsHex(output, true, fGlyphTable[i].charId, 2);
			}
			// A variation selector outside the BMP, such as U+E0100 (DB40 DD00), is appended to
			// the base character's text; selectors at or below U+FFFF are not added.
			if (fGlyphTable[i].varSelecter > 0xffff) {
				comb = Character.toChars(fGlyphTable[i].varSelecter);
				BaseType.appendAsHex(output, true, comb[0], 2);
				BaseType.appendAsHex(output, true, comb[1], 2);
			}
			output.append(">");
			output.append("\r");
		}
		output.append("endbfchar");
		output.append("\r");
		output.append("endcmap CMapName currentdict /CMap defineresource pop end end");
		output.append("\r");
		return output.toString().getBytes();
	}


	/**
	 * <p>Description: タイ語用のバージョン</p>
	 * @return
	 */
	private byte[] makeToUnicodeStream(boolean boo) {
		if (!isToUnicodeNecessary()) {
			return null;
		}
		StringBuffer output = new StringBuffer(2048);
		output.append("/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CIDSystemInfo <<");
		output.append("\r");
		output.append("/Registry (TT1+0) /Ordering (T42UV) /Supplement 0 >> def");
		output.append("\r");
		output.append("/CMapName /TT1+0 def");
		output.append("\r");
		output.append("/CMapType 2 def");
		output.append("\r");


		output.append("1 begincodespacerange <");
		BaseType.appendAsHex(output, true, fGlyphTable[0].glyfId, 2);
		output.append("> <");
		BaseType.appendAsHex(output, true, fGlyphTable[fGlyphTable.length - 1].glyfId, 2);
		output.append(">");
		output.append(" endcodespacerange");
		output.append("\r");
		output.append(fGlyphTable.length).append(" beginbfchar");
		output.append("\r");
		char[] comb = new char[2];
		for (int i = 0; i < fGlyphTable.length; i++) {

			output.append("<");
			BaseType.appendAsHex(output, true, fGlyphTable[i].glyfId, 2);
			output.append("> <");
			BaseType.appendAsHex(output, true, fGlyphTable[i].charId, 2);
			output.append(">");
			output.append("\r");
		}
		output.append("endbfchar");
		output.append("\r");
		output.append("endcmap CMapName currentdict /CMap defineresource pop end end");
		output.append("\r");
		return output.toString().getBytes();
	}

	  /**
	   * <p>Description: /ToUnicodeが必要かどうか。必要な場合true</p>
	   * @return
	   */
	  private boolean isToUnicodeNecessary() {
	      // A ToUnicode CMap is produced for embedded fonts and for any Identity encoding, where
	      // codes in the content do not tell a reader which text they stand for; other encodings
	      // leave it out.
	      if (fFontAttribute.isembed ||
	          fFontAttribute.encoding.startsWith("Identity")) {
	        return true;
	      } else {
	        return false;
	      }
	  }

	/**
	 * Scans fMap over its whole length (up to 0x110000 entries) and resolves each marked code
	 * point again through getGlyphId, which sets the same fMap entry again. For non-identity
	 * encodings that call returns the code itself, so glyfId then holds character codes. The first
	 * code point seen for a glyph id wins, so when two characters share a glyph the lower code
	 * point appears in ToUnicode.
	 */
	private GlyphTable[] makeGlyphTable() {
		ArrayList classes = new ArrayList();
		for (int i = 0; i < fMap.length; i++) {
			if (fMap[i]) {
				char gid = getGlyphId(i);
				boolean f = false;
				// 重複チェック
				for (int ii = 0; ii < classes.size(); ii++) {
					if (((GlyphTable) classes.get(ii)).glyfId == gid) {
						f = true;
						break;
					}
				}
				// 注意! subset時に順序があわないこともある
				if (!f) {
					classes.add(new GlyphTable(gid, i));
				}
			}
		}
		// Variation sequences are added after the fMap pass, only for glyph ids not already
		// present. Each key is split back into base and selector with charCount, because a
		// supplementary base takes two chars.
		for (java.util.Map.Entry entry : fVSMap.entrySet()) {
			String key = (String) entry.getKey();
			int codepoint = Character.codePointAt(key, 0);
			int codepointLength = Character.charCount(codepoint), nextCodepoint = 0;
			if (codepointLength < key.length()) {
				nextCodepoint = Character.codePointAt(key, codepointLength);
			}
			char gid = (Character) entry.getValue();
			boolean f = false;
			for (int ii = 0; ii < classes.size(); ii ++) {
				if (((GlyphTable) classes.get(ii)).glyfId == gid) {
					f = true;
					break;
				}
			}
			if (!f)
				classes.add(new GlyphTable(gid, codepoint, nextCodepoint));
		}

		GlyphTable[] gt = new GlyphTable[classes.size()];
		for (int i = 0; i < gt.length; i++) {
			gt[i] = (GlyphTable) classes.get(i);
		}
		Arrays.sort(gt);
		// When nothing was recorded, a space is looked up and used alone, so the ToUnicode, /W and
		// subset code never see an empty table; that lookup also marks U+0020 in fMap.
		if (gt.length == 0 ) {
			// 使用文字が無い場合は空白を登録する
			char gid = getGlyphId((char) 32);
			classes.add(new GlyphTable(gid, (char) 32));
			gt = new GlyphTable[1];
			gt[0] = (GlyphTable) classes.get(0);
		}

		return gt;
	}

	/**
	 * 縦書き用（fGidMapから作成）
	 */
	private GlyphTable[] makeNewGlyphTable() {
		// Vertical variant, built only from fGidMap, whose keys already include any variation
		// selector. HashMap iteration order decides which character keeps a glyph that several
		// keys share.
		ArrayList classes = new ArrayList();

		for (java.util.Map.Entry entry : fGidMap.entrySet()) {
			String key = (String) entry.getKey();
			int codepoint = Character.codePointAt(key, 0);
			int codepointLength = Character.charCount(codepoint), nextCodepoint = 0;
			if (codepointLength < key.length()) {
				nextCodepoint = Character.codePointAt(key, codepointLength);
			}
			char gid = (Character) entry.getValue();
			boolean f = false;
			for (int ii = 0; ii < classes.size(); ii ++) {
				if (((GlyphTable) classes.get(ii)).glyfId == gid) {
					f = true;
					break;
				}
			}
			if (!f)
				classes.add(new GlyphTable(gid, codepoint, nextCodepoint));
		}

		GlyphTable[] gt = new GlyphTable[classes.size()];
		for (int i = 0; i < gt.length; i++) {
			gt[i] = (GlyphTable) classes.get(i);
		}
		Arrays.sort(gt);
		// The space fallback here uses the vertical lookup, so the space is recorded in fGidMap
		// like any other vertical glyph.
		if (gt.length == 0 ) {
			// 使用文字が無い場合は空白を登録する
			char gid = getGlyphId(true, (char) 32);
			classes.add(new GlyphTable(gid, (char) 32));
			gt = new GlyphTable[1];
			gt[0] = (GlyphTable) classes.get(0);
		}

		return gt;
	}

	/**
	 * <p>Description: タイ語用のバージョン</p>
	 * @return
	 */
	private GlyphTable[] makeGlyphTable(boolean boo) {
		// Thai variant: the same fMap pass as makeGlyphTable, followed by the glyph-to-code pairs
		// from fThaiGidMap for glyph ids the fMap pass did not produce.
		ArrayList classes = new ArrayList();

		for (int i = 0; i < fMap.length; i++) {
			if (fMap[i]) {
				char gid = getGlyphId(i);
				boolean f = false;
				// 重複チェック
				for (int ii = 0; ii < classes.size(); ii++) {
					if (((GlyphTable) classes.get(ii)).glyfId == gid) {
						f = true;
						break;
					}
				}
				// 注意! subset時に順序があわないこともある
				if (!f) {
					classes.add(new GlyphTable(gid, i));
				}
			}
		}
		for (java.util.Map.Entry entry : fThaiGidMap.entrySet()) {
			char gid = (Character) entry.getKey();
			int index = (Integer) entry.getValue();
			boolean f = false;
			for (int ii = 0; ii < classes.size(); ii ++) {
				if (((GlyphTable) classes.get(ii)).glyfId == gid) {
					f = true;
					break;
				}
			}
			if (!f)
				classes.add(new GlyphTable(gid, index));
		}

		GlyphTable[] gt = new GlyphTable[classes.size()];
		for (int i = 0; i < gt.length; i++) {
			gt[i] = (GlyphTable) classes.get(i);
		}
		Arrays.sort(gt);
		if (gt.length == 0 ) {
			// 使用文字が無い場合は空白を登録する
			char gid = getGlyphId((char) 32);
			classes.add(new GlyphTable(gid, (char) 32));
			gt = new GlyphTable[1];
			gt[0] = (GlyphTable) classes.get(0);
		}

		return gt;
	}

	/**
	 * <p>Description: 対FBFリソース用（登録済みのGlyphIDを使用する）</p>
	 * @return
	 */
	private GlyphTable[] makeGlyphTableForFBFResource() {
		// Takes the glyph id stored in fGlyphIdMap for each marked code point instead of resolving
		// it again, so every marked entry must have been recorded by getGlyphId_New; a missing
		// entry would unbox null and throw. Variation sequences from fVSMap are merged in the same
		// way as in makeGlyphTable.
		ArrayList classes = new ArrayList();
		char gid = 0;

		int len = fMap.length;
		for (int i = 0; i < len; i++) {
			if (fMap[i]) {
				gid = fGlyphIdMap.get(i);
				boolean f = false;
				// 重複チェック
				for (int ii = 0; ii < classes.size(); ii++) {
					if (((GlyphTable) classes.get(ii)).glyfId == gid) {
						f = true;
						break;
					}
				}
				// 注意! subset時に順序があわないこともある
				if (!f) {
					classes.add(new GlyphTable(gid, i));
				}
			}
		}
		for (java.util.Map.Entry entry : fVSMap.entrySet()) {
			String key = (String) entry.getKey();
			int codepoint = Character.codePointAt(key, 0);
			int codepointLength = Character.charCount(codepoint), nextCodepoint = 0;
			if (codepointLength < key.length()) {
				nextCodepoint = Character.codePointAt(key, codepointLength);
			}
			char ggid = (Character) entry.getValue();
			boolean f = false;
			for (int ii = 0; ii < classes.size(); ii ++) {
				if (((GlyphTable) classes.get(ii)).glyfId == ggid) {
					f = true;
					break;
				}
			}
			if (!f)
				classes.add(new GlyphTable(ggid, codepoint, nextCodepoint));
		}

		GlyphTable[] gt = new GlyphTable[classes.size()];
		for (int i = 0; i < gt.length; i++) {
			gt[i] = (GlyphTable) classes.get(i);
		}
		Arrays.sort(gt);
		if (gt.length == 0 ) {
			// 使用文字が無い場合は空白を登録する
			gid = getGlyphId((char) 32);
			classes.add(new GlyphTable(gid, (char) 32));
			gt = new GlyphTable[1];
			gt[0] = (GlyphTable) classes.get(0);
		}

		return gt;
	}

	/**
	 * Windows Readerサポート用（CMapからCIDを取得する）
	 * @return
	 */
	private GlyphTable[] makeGlyphTableForCID() {
		// For each marked code point, asks CMap for the CID under the font's encoding; a -1 result
		// or any exception becomes CID 0, and the GlyphTable then carries that CID in its glyfId
		// field. Unlike the other builders this one has no space fallback, so a font with no
		// recorded usage yields an empty table.
		ArrayList classes = new ArrayList();

		for (int i = 0; i < fMap.length; i++) {
			if (fMap[i]) {
				int cid = 0;
				try {
					// Character.toChars gives one char for a BMP code and a surrogate pair above
					// U+FFFF.
					cid = CMap.getCid(Character.toChars(i), fFontAttribute.encoding);
					if (cid == -1) {
						cid = 0;
					}
				} catch (Exception e) {
				}

				// 重複チェック
				boolean f = false;
				for (int ii = 0; ii < classes.size(); ii++) {
					if (((GlyphTable) classes.get(ii)).glyfId == cid) {
						f = true;
						break;
					}
				}
				if (!f) {
					classes.add(new GlyphTable((char) cid, i));
				}
			}
		}
		GlyphTable[] gt = new GlyphTable[classes.size()];
		for (int i = 0; i < gt.length; i++) {
			gt[i] = (GlyphTable) classes.get(i);
		}
		Arrays.sort(gt);

		return gt;
	}

	/**
	 * <p>Description: /W配列の作成</p>
	 * @return
	 */
	private String makeWParameter() {
		// 埋め込みフォントでない場合はW配列を省略する
		if ( fSupportWindowsReader) {
			// With the Windows-reader flag, only encodings ending in "-V" skip the array.
			// Otherwise a font that is not embedded skips it unless its locale is GID. An empty
			// string produces "/W [  ]", which leaves every width to /DW.
			if( fFontAttribute.encoding.endsWith("-V") ){	//縦書き用エンコーディング
				return "";
			}
		} else if( !fFontAttribute.isembed && !FONT_LOCALE_GID.equals( fFontAttribute.locale ) ) {
			return "";
		}
		// Only entries whose width differs from /DW are written. A run of consecutive glyph ids
		// with equal widths becomes "first last width", and any other entry "id [ width ]". For
		// ids 10, 11, 12, 20 with widths 500, 500, 500, 1000 and DW 1000: 10 opens a run, 11
		// continues it, 12 closes it as "10 12 500 ", and 20 is skipped because it equals DW.
		String start = null;
		int linelength = 0;
		boolean sequence = false;

		StringBuffer rv = new StringBuffer();
		rv.setLength(0);
		for(int i=0;i<fGlyphTable.length;i++){
			char oldchar = fGlyphTable[i].glyfId;

			int width;
			// Identity encodings measure by glyph id; other encodings keep character codes in
			// glyfId, so the width is taken from the entry's code point instead.
			if (fFontAttribute.encoding.startsWith("Identity")) {
				width = (int) ((fFont.getWidthByGlyphID(fGlyphTable[i].glyfId)
								/ fFontAttribute.unit) * UNIT_PER_EM_PDF);
			} else {
				width = (int) ((fFont.getWidth(fGlyphTable[i].codePoint)
								/ fFontAttribute.unit) * UNIT_PER_EM_PDF);
			}

			if(width != fFontAttribute.dw){
				int char_c;
				int width_c;
				try{

					// For the last entry, index i+1 is out of range; the caught exception sets
					// both look-ahead values to -1, which can never match, so any open run is
					// closed there.
					char_c = fGlyphTable[i+1].glyfId;
					if (fFontAttribute.encoding.startsWith("Identity")) {
						width_c = (int) ((fFont.getWidthByGlyphID(fGlyphTable[i+1].glyfId)
										/ fFontAttribute.unit) * UNIT_PER_EM_PDF);
					} else {
						width_c = (int) ((fFont.getWidth(fGlyphTable[i+1].codePoint)
										/ fFontAttribute.unit) * UNIT_PER_EM_PDF);
					}
				}catch(ArrayIndexOutOfBoundsException e){

					char_c = -1;
					width_c = -1;
				}
				String w_wpara = null;
				if (char_c == oldchar + 1 && width_c == width && !sequence) {
					// 同じ幅の連続区間の開始
					start = "" + (int) oldchar;
					sequence = true;
				} else if (char_c == oldchar + 1 && width_c == width && sequence) {
					// 連続区間の途中は出力しない
				} else if (sequence) {
					w_wpara = "" + start + " " + (int)oldchar + " " + width + " ";
					sequence = false;
				} else {
					w_wpara = "" + (int)oldchar + " [ " + width + " ] ";
				}

				// 一定の長さを超えたら改行する
				if(w_wpara != null){
					rv.append(w_wpara);
					linelength += w_wpara.length();
					// A CR is inserted once the written text passes 128 characters, and the count
					// restarts after each break, so no line grows far beyond that length.
					if (linelength > 128) {
						rv.append("\r");
						linelength = 0;
					}
					// start is cleared after every emitted item; a new run sets it again before it
					// is read.
					start = "";
				}
			}
		}
		return rv.toString();
	}


	/**
	 * <p>Description: /Widths配列の作成（0～255）</p>
	 * @return
	 */
	private String makeWidthsParameter() {
		// Produces a /Widths array for codes 0 to 255. Each byte is decoded as Cp1252 to find its
		// Unicode character, whose width is then scaled to 1000 units; for example byte 0x80
		// decodes to the euro sign and uses that glyph's width. If decoding fails, the character
		// stays U+0000.
		String rv = "";
		StringBuffer line = new StringBuffer();
		line.setLength(0);
		line.append("[ ");
		for (int i = 0; i < 256; i++) {
			// Breaks before adding an entry once the current line exceeds 128 characters; the
			// opening bracket is written only at the very start and the closing one only at the
			// end.
			if (line.length() > 128) {
				rv += (line.toString() + "\r");
				line = new StringBuffer();
			}
			char c = 0;
			try {
				c = new String(new byte[] { (byte) i }, "Cp1252").charAt(0);
			} catch (Exception e) {
			}
			line.append("" + (int) ((double) fFont.getWidth(c)
				/ fFont.getUnit() * UNIT_PER_EM_PDF) + " ");
		}
		line.append("]" + "\r");
		rv += line.toString();
		return rv;
	}

	/**
	 * <p>Description: 使用グリフのみでCFFを再構成する</p>
	 * @return
	 */
	private byte[] rebuildFontFile3() {
		// Rebuilds a CFF CID font holding glyph 0 plus the glyphs of fGlyphTable, in two passes.
		// The first pass serialises each section with placeholder offsets only to learn sizes and
		// absolute positions. The second rewrites the Top DICT, FDArray and Private DICTs with the
		// real offsets. The output order is header, Name INDEX, Top DICT INDEX, String INDEX,
		// Global Subr INDEX, charset, FDSelect, CharStrings, FDArray, Private DICTs and local
		// subrs, and the first-pass offsets assume exactly that order.
		try {
			CompactFontFormat cff
				= ((CFF) ((OpenType) fFont).getTable(Tag.CFF))._cff;
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			Vector vec = new Vector();
			int filesize = 0;
			int charsetsaddr = 0;
			int fdselectaddr = 0;
			int charstringsaddr = 0;
			int fdarrayaddr = 0;

			Header h = cff.getHeader();
			NameTable n = cff.getNameTable();
			TopDictTable topd = cff.getTopDictTable();
			StringTable str = cff.getStringTable();
			GlobalSubrTable sub = cff.getGlobalSubrTable();
			cff.getCharsetsTable();
			FDSelectTable fds = cff.getFDSelectTable();
			CharStringsTable chs = cff.getCharStringsTable();
			FontDictTable fd = cff.getFontDictTable();
			PrivateDictTable pdt = cff.getPrivateDictTable();
			LocalSubrTable lsub = cff.getLocalSubrTable();

			// まずオフセットを仮の値にして各テーブルの位置を求める

			// Header
			byte[] hb = h.getBytes();
			filesize += hb.length;

			// Name Index
			byte[] nb = n.getBytes();
			filesize += nb.length;

			// Top DICT INDEX
			vec.setSize(0);
			for (int i = 0; i < topd._dictionary._dict.length; i ++ ) {
				Dict d = topd._dictionary._dict[i];
				// The charset, FDSelect, CharStrings, FDArray and CIDCount operators get a zero
				// operand in this sizing pass; the second pass writes the same operators with the
				// computed values.
				if (d._operator == 15) {
					// 差し込み
					d = new Dict(15,new int[] { 0 });
				} else if (d._operator == 3109) {
					// 差し込み
					d = new Dict(3109,new int[] { 0 });
				} else if (d._operator == 17) {
					// 差し込み
					d = new Dict(17, new int[] { 0 });
				} else if (d._operator == 3108) {
					// 差し込み
					d = new Dict(3108, new int[] { 0 });
				} else if (d._operator == 3106) {
					// 差し込み
					d = new Dict(3106, new int[] { 0 });
				}
				vec.addElement(d.getBytes());
			}
			int len = 0;
			temp.reset();
			DataOutputStream dos = new DataOutputStream(temp);
			// A one-element INDEX with 4-byte offsets: the count, the offSize, the first offset 1
			// and the end offset len+1. For example 60 bytes of DICT data give offsets 1 and 61.
			dos.writeShort(1);		// CountArrayのcount
			dos.writeByte(4);		// OffsetSize
			dos.writeInt(1);		// Offset Array[0] 必ず1
			for (int i = 0; i < vec.size(); i ++) {
				len += ((byte[]) vec.get(i)).length;
			}
			dos.writeInt(len + 1);
			byte[] bytearrayinput = temp.toByteArray();
			temp.reset();
			temp.write(bytearrayinput);
			for (int i = 0; i < vec.size(); i ++) {
				temp.write((byte[])vec.get(i));
			}
			byte[] ti = temp.toByteArray();
			filesize += ti.length;

			// String INDEX
			byte[] sb = str.getBytes();
			filesize += sb.length;

			// GlobalSubr INDEX
			byte[] subb = sub.getBytes();
			filesize += subb.length;
			// Everything before the charset is now fixed, so its absolute offset is the running
			// size; fdselectaddr, charstringsaddr and fdarrayaddr below are taken the same way.
			charsetsaddr = filesize;


			// charsets (format 0)
			temp.reset();
			dos = new DataOutputStream(temp);
			// Format 0 charset: one 16-bit value per glyph after glyph 0, so new glyph n+1 carries
			// the original glyph id of fGlyphTable[n] as its CID, and content streams can keep
			// using the original ids.
			dos.writeByte(0);			// format ID
			for (int i = 0; i < fGlyphTable.length; i ++) {
				dos.writeChar(fGlyphTable[i].glyfId);
			}

			byte[] charttb = temp.toByteArray();
			filesize += charttb.length;
			fdselectaddr = filesize;


			// FDSelect
			temp.reset();
			dos = new DataOutputStream(temp);
			// Format 0 FDSelect: one Font DICT index byte per new glyph, starting with glyph 0,
			// each copied from the original FDSelect at the kept glyph's old id.
			dos.writeByte(0);							// FDSelect Format 必ず0
			dos.writeByte(fds._fds[0]);					// only	gid=0
			for (int i = 0; i < fGlyphTable.length; i ++) {
				dos.writeByte(fds._fds[fGlyphTable[i].glyfId]);
			}

			byte[] fsb = temp.toByteArray();
			filesize += fsb.length;
			charstringsaddr = filesize;

			// CharStrings INDEX
			vec.setSize(0);
			// Glyph 0 always comes first, since CFF puts .notdef at index 0; the kept glyphs
			// follow in glyph-id order.
			vec.addElement(chs.getCharString((char) 0));		// 必ず0番目
			for (int i = 0; i < fGlyphTable.length; i ++) {
				vec.addElement(chs.getCharString(fGlyphTable[i].glyfId));
			}
			len = 1;
			temp.reset();
			dos = new DataOutputStream(temp);
			// Offsets start at 1 and each one adds the previous charstring's length, so
			// charstrings of 10 and 20 bytes give offsets 1, 11 and 31.
			dos.writeShort(vec.size());		// CountArrayのcount
			dos.writeByte(4);		// OffsetSize
			dos.writeInt(len);		// Offset Array
			for (int i = 0; i < vec.size(); i ++) {
				len += ((byte[])vec.get(i)).length;
				dos.writeInt(len);
			}
			bytearrayinput = temp.toByteArray();
			temp.reset();
			temp.write(bytearrayinput);
			for (int i = 0; i < vec.size(); i ++) {
				temp.write((byte[])vec.get(i));
			}
			byte[] chsb = temp.toByteArray();
			filesize += chsb.length;
			fdarrayaddr = filesize;

			// FDArray INDEX
			vec.setSize(0);
			for (int i = 0; i < fd._fontdict.length; i ++) {
				temp.reset();
				for (int ii = 0; ii < fd._fontdict[i]._dict.length; ii ++) {
					Dict d = fd._fontdict[i]._dict[ii];
					// The Private operator gets a two-element placeholder (size, offset) here and
					// its real values in the second pass.
					if (d._operator == 18) {
						// 差し込み
						d = new Dict(18, new int[] { 0, 0 });
					}
					temp.write(d.getBytes());
				}
				vec.addElement(temp.toByteArray());
			}

			len = 1;
			temp.reset();
			dos = new DataOutputStream(temp);
			dos.writeShort(vec.size());		// CountArrayのcount
			dos.writeByte(4);		// OffsetSize
			dos.writeInt(len);		// Offset Array
			for (int i = 0; i < vec.size(); i ++) {
				len += ((byte[])vec.get(i)).length;
				dos.writeInt(len);
			}
			bytearrayinput = temp.toByteArray();
			temp.reset();
			temp.write(bytearrayinput);
			for (int i = 0; i < vec.size(); i ++) {
				temp.write((byte[])vec.get(i));
			}
			ti = temp.toByteArray();

			filesize += ti.length;

			// Private DICT（オフセットとサイズ）
			int[] pl = new int[pdt._privatedict.length];
			int[] plen = new int[pdt._privatedict.length];
			vec.setSize(0);
			for (int i = 0; i < pdt._privatedict.length; i ++) {
				temp.reset();
				for (int ii = 0; ii < pdt._privatedict[i]._dict.length; ii ++ ) {
					Dict d = pdt._privatedict[i]._dict[ii];
					if (d._operator == 19) {
						// 差し込み
						d = new Dict(19, new int[] { 0 });
					}
					temp.write(d.getBytes());
				}
				vec.addElement(temp.toByteArray());
			}
			for (int i = 0; i < vec.size(); i ++) {
				// Private DICTs follow the FDArray directly, so each one's absolute offset and
				// length are recorded for the FDArray Private entries.
				pl[i] = filesize;
				byte[] bb = (byte[])vec.get(i);
				filesize += bb.length;
				plen[i] = bb.length;
			}

			// Local Subr（Private DICTからの相対オフセット）
			vec.setSize(0);
			int[] sas = new int[lsub._localsubr.length];
			for (int i = 0; i < lsub._localsubr.length; i ++) {
				vec.addElement(lsub._localsubr[i].getBytes());
			}
			temp.reset();
			for (int i = 0; i < vec.size(); i ++) {
				// Local subrs are placed after all Private DICTs, and each offset is stored
				// relative to the start of the Private DICT with the same index, which is how the
				// Subrs operator is read; pairing them by index assumes one local subr set per
				// Private DICT.
				sas[i] = filesize - pl[i];
				byte[] cc = (byte[])vec.get(i);
				temp.write(cc);
				filesize += cc.length;
			}
			byte[] subh = temp.toByteArray();



			// Top DICT INDEX（確定したオフセットで再作成）
			vec.setSize(0);
			// Second pass: the sections already measured keep their sizes, so the final offsets
			// written here leave every computed address valid as long as each DICT encodes to the
			// same length as in the sizing pass.
			for (int i = 0; i < topd._dictionary._dict.length; i ++) {
				Dict d = topd._dictionary._dict[i];
				if (d._operator == 15) {
					// charset
					d = new Dict(15,new int[] { charsetsaddr });
				} else if (d._operator == 3109) {
					// FDSelect
					d = new Dict(3109,new int[] { fdselectaddr });
				} else if (d._operator == 17) {
					// CharStrings
					d = new Dict(17, new int[] { charstringsaddr });
				} else if (d._operator == 3108) {
					// FDArray
					d = new Dict(3108, new int[] { fdarrayaddr });
				} else if (d._operator == 3106) {
					// CIDCount
					d = new Dict(3106, new int[] { fGlyphTable.length });
				}
				vec.addElement(d.getBytes());
			}

			len = 0;
			temp.reset();
			dos = new DataOutputStream(temp);
			dos.writeShort(1);		// CountArrayのcount
			dos.writeByte(4);		// OffsetSize
			dos.writeInt(1);		// Offset Array[0] 必ず1
			for (int i = 0; i < vec.size(); i ++) {
				len += ((byte[]) vec.get(i)).length;
			}
			dos.writeInt(len + 1);
			bytearrayinput = temp.toByteArray();
			temp.reset();
			temp.write(bytearrayinput);
			for (int i = 0; i < vec.size(); i ++) {
				temp.write((byte[])vec.get(i));
			}
			byte[] topdb = temp.toByteArray();

			// FDArray INDEX（Private DICTのサイズとオフセット）
			vec.setSize(0);
			for (int i = 0; i < fd._fontdict.length; i ++) {
				temp.reset();
				for (int ii = 0; ii < fd._fontdict[i]._dict.length; ii ++) {
					Dict d = fd._fontdict[i]._dict[ii];
					if (d._operator == 18) {
						// 差し込み
						d = new Dict(18, new int[] { plen[i], pl[i] });
					}
					temp.write(d.getBytes());
				}
				vec.addElement(temp.toByteArray());
			}

			len = 1;
			temp.reset();
			dos = new DataOutputStream(temp);
			dos.writeShort(vec.size());		// CountArrayのcount
			dos.writeByte(4);		// OffsetSize
			dos.writeInt(len);		// Offset Array
			for (int i = 0; i < vec.size(); i ++) {
				len += ((byte[])vec.get(i)).length;
				dos.writeInt(len);
			}
			bytearrayinput = temp.toByteArray();
			temp.reset();
			temp.write(bytearrayinput);
			for (int i = 0; i < vec.size(); i ++) {
				temp.write((byte[])vec.get(i));
			}
			byte[] fontdb = temp.toByteArray();

			// Private DICT（Local Subrのオフセット）
			vec.setSize(0);
			for (int i = 0; i < pdt._privatedict.length; i ++) {
				temp.reset();
				for (int ii = 0; ii < pdt._privatedict[i]._dict.length; ii ++ ) {
					Dict d = pdt._privatedict[i]._dict[ii];
					if (d._operator == 19) {
						// 差し込み
						d = new Dict(19, new int[] { sas[i] });
					}
					temp.write(d.getBytes());
				}
				vec.addElement(temp.toByteArray());
			}
			temp.reset();
			for (int i = 0; i < vec.size(); i ++) {
				temp.write((byte[])vec.get(i));
			}
			byte[] privateb = temp.toByteArray();

			// 連結処理
			temp.reset();
			// The sections are concatenated in the same order that was used to compute the
			// addresses above.
			temp.write(hb);
			temp.write(nb);
			temp.write(topdb);
			temp.write(sb);
			temp.write(subb);
			temp.write(charttb);
			temp.write(fsb);
			temp.write(chsb);
			temp.write(fontdb);
			temp.write(privateb);
			temp.write(subh);
			byte[] outdata = temp.toByteArray();
			// Debug
			if (h._DEBUG_) {
				// When the header's debug flag is set, the assembled program and every section are
				// also written to fixed local files for inspection.
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_Parserビルド抜き出し.cff", outdata);
				// それぞれのファイルも抜き出す
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_Header.dat", hb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_NameTable.dat", nb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_TopDictTable.dat", topdb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_StringTable.dat", sb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_GlobalSubrTable.dat", subb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_CharsetsTable.dat", charttb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_FDSelectTable.dat", fsb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_CharStringsTable.dat", chsb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_FontDictTable.dat", fontdb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_PrivateDictTable.dat", privateb);
				saveimg("D:/Works/Eclipse/PDFParser/$Test/embedtest/pdf/re_LocalSubrTable.dat", subh);
			}
			return outdata;
		} catch (Exception e) {
			// Any exception is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * <p>Description: 使用グリフのみでTrueTypeファイルを再構成する</p>
	 * @return
	 */
	private byte[] rebuildFontFile2() {
		// Writes a new TrueType file with the tables head, cvt, fpgm, hhea, maxp, prep, hmtx, glyf
		// and loca. The first seven are copied as they are, while glyf and loca are rebuilt so
		// that unused glyphs have no outline data. Every glyph keeps its original index, so hmtx
		// and maxp stay consistent without changes.
		byte[] rv = null;
		try {
			OpenType openType = (OpenType) fFont;
			int cstag[] = new int[]{
					Tag.head,
					Tag.cvt,
					Tag.fpgm,
					Tag.hhea,
					Tag.maxp,
					Tag.prep,
					Tag.hmtx,
					Tag.glyf,
					Tag.loca,
			};
			byte[][] subtable = new byte[cstag.length][];
			int table_count = cstag.length;
			// Loops over all tags except the last two; glyf and loca are built separately below.
			for (int i = 0; i < cstag.length - 2; i ++) {

				BaseTable table = openType.getTable(cstag[i]);
				// Only cvt, fpgm and prep may be absent. Their slots stay null and are skipped
				// everywhere below, and table_count shrinks so the directory gets no empty
				// records.
				if( table == null && (i == 1 || i == 2 ||i == 5)){	//cvt_,fpgm_prep_のテーブルはTableRecodが存在しないときNULLが返却される
					table_count--;
					continue;
				}else{
					subtable[i] = table.getBytes();
				}
			}
			// Head tagにより　checkSumAdjustment取得
			int csa = BaseType.getBE4Signed(subtable[0], 8);
			// glyf / loca
			ByteArrayOutputStream baos
				= new ByteArrayOutputStream(65536);
			int offset = 0;
			glyf glyfT = (glyf) openType.getTable(Tag.glyf);
			int[] loca = new int[openType.getNumGlyphs() + 1];
			// Glyph 0 is always copied, whatever the usage map says.
			byte[] gb =  glyfT.getGlyphData((char) 0);
			baos.write(gb, 0, gb.length);
			loca[0] = offset;
			offset += gb.length;

			boolean[] gidmap;
			// FBF instances use the glyph-id marks set by getGlyphId_New; other instances use the
			// map kept inside the parsed font.
			if( fFBFResourceFlag == true ) {
				gidmap = fGlyphMap;
			} else {
				gidmap = openType.getGIDMap();
			}
			for (int i = 1; i <= openType.getNumGlyphs(); i ++) {
				// Each glyph's start offset is recorded before its data is appended, so a skipped
				// glyph gets the same offset as the glyph after it, which gives it an empty
				// outline while keeping its index.
				loca[i] = offset;
				if (gidmap[i]) {
					gb =  glyfT.getGlyphData((char) i);
					baos.write(gb, 0, gb.length);
					offset += gb.length;
				}
			}
			subtable[7] = baos.toByteArray();
			baos.reset();

			for (int i = 0; i <= openType.getNumGlyphs(); i ++) {
				// The short loca format stores offset / 2, so offset 1200 is written as 600; the
				// long format writes the offset itself.
				if (openType.getIndexToLocFormat() == 0) {
					BaseType.writeBE2Bytes(baos, loca[i] / 2);
				} else {
					BaseType.writeBE4Bytes(baos, loca[i]);
				}
			}
			subtable[8] = baos.toByteArray();
			baos.close();

			byte[] filebyte = null;
			int pad = 0;
			// テーブルの合計サイズ（4バイト境界に揃える）
			int tablesize = 0;
			int[] addpad = new int[subtable.length];
			for (int i = 0; i < subtable.length; i++) {
				if (subtable[i] == null) {
					continue;
				}
				// Tables are padded to 4-byte boundaries: a 13-byte table gets 4 - (13 & 3) = 3
				// padding bytes, and a 16-byte table gets none.
				pad = subtable[i].length & 3;
				addpad[i] = (pad == 0) ? 0 : 4 - pad;
				tablesize += (subtable[i].length + addpad[i]);
			}
			// ヘッダ
			int dirsize = 12 + (table_count << 4);
			// A 12-byte offset table plus 16 bytes per table record; for example nine tables give
			// 12 + 144 = 156 bytes before the first table.
			filebyte = new byte[dirsize + tablesize];

			//Fixed sfnt_version;
			filebyte[1] = 0x01;
			//Dir
			int off = 4;
			int entrySelector;
			// Finds entrySelector as log2 of the largest power of two not above table_count. For 9
			// tables the loop stops at 3, so searchRange = 8 * 16 = 128 and rangeShift = 144 - 128
			// = 16. The nested putBE2Bytes calls below write numTables, searchRange, entrySelector
			// and rangeShift in that order, each call's result serving as the next offset.
			for (entrySelector = 1; 2 << entrySelector <= table_count; entrySelector++) {
			}
			int searchRange = 1 << entrySelector << 4;
			//unsigned short      numTables          Number of tables.
			//unsigned short      searchRange        (Maximum power of 2 <= numTables) x 16.
			//unsigned short      entrySelector      Log2(maximum power of 2 <= numTables).
			//unsigned short      rangeShift
			int be = BaseType.putBE2Bytes(filebyte,
					BaseType.putBE2Bytes(filebyte,
							BaseType.putBE2Bytes(filebyte,
									BaseType.putBE2Bytes(filebyte,
											off,
											table_count
											),
									searchRange
									),
							entrySelector
							),
					(table_count << 4) - searchRange
					);
			// テーブルディレクトリ
			int end = dirsize;

			for (int i = 0; i < subtable.length; i++) {
				if (subtable[i] == null) {
					continue;
				}

				// Each record holds tag, checksum, offset and length. Records follow cstag order,
				// so head is the first table after the directory.
				be = BaseType.putBE4Bytes(filebyte,
						be,
							/* tag_t     tag               4 byte Table name.*/
						cstag[i]);

					/* uint32_t  checkSum */
					int checksum = BaseTable.calcSum(subtable[i], addpad[i]);
					// The head checksum is computed as if checkSumAdjustment were zero, so the
					// adjustment value copied from the source font is subtracted from the sum.
					if (i == 0) {	//head
						checksum -= csa;
					}
					be = BaseType.putBE4Bytes(filebyte,
							be, checksum);
					/* uint32_t  offset            Offset from beginning of TrueType font file.*/

					be = BaseType.putBE4Bytes(filebyte,
							be, end);


					/* uint32_t  length            Length of this table.*/

					be = BaseType.putBE4Bytes(filebyte,
							be, subtable[i].length);


					// The offset advances by the padded length, while the record stores the
					// unpadded length.
					end += (subtable[i].length + addpad[i]);
			}

					// Copies each table to its padded position in the same order as the records.
					// After the loop, head's checkSumAdjustment at dirsize + 8 (head starts right
					// after the directory) is set to the fixed constant the TrueType format
					// defines minus the whole-file sum, with the copied old adjustment first taken
					// out of that sum.
					for (int i = 0; i < subtable.length; i++) {
					if (subtable[i] == null) {
						continue;
					}

					System.arraycopy(subtable[i], 0,
							filebyte, be,

							subtable[i].length);
					be += (subtable[i].length + addpad[i]);
				}

				// headのcheckSumAdjustment
				BaseType.putBE4Bytes(filebyte,
						dirsize + 8,
							-1313820742 - (BaseTable.calcSum(filebyte) - csa));

			return filebyte;
		} catch (IOException e) {
			// Only IOException is handled here; other exceptions, such as a required table being
			// missing, reach getFontResourceForTtfEmbed, whose catch returns null.
			e.printStackTrace();
			return rv;
		}
	}

	public String getPostscriptName() {
		return fPostscriptName;
	}

	/**
	 * Resolves the path through FixedFontResourceManager and passes the result to the overload
	 * that matches its type; an IOException is recorded with setError and rethrown, so the
	 * constructor fails.
	 */
	private BaseFont loadFontFile(String fname, int fnum) throws IOException {
		try {
			return loadFontFile( FixedFontResourceManager.getResource( fname ), fnum );
		} catch (IOException e) {
			setError(new ErrorParser(-1,
					"Cannot load Font File.", e));

			throw e;
		}
	}

	/**
	 * Opens the URL and reads the whole stream; any failure is recorded and reported as null
	 * rather than thrown.
	 */
	private BaseFont loadFontFile(URL fname, int fnum) {
		try {
			return loadFontFile(fname.openStream(), fnum);
		} catch (Exception e) {
			setError(new ErrorParser(-1,
					"Cannot load Font File.", e));
			return null;
		}
	}

	/**
	 * Same as loadFontFile(String, int), but passes the file date to the resource manager along
	 * with the path.
	 */
	private BaseFont loadFontFile(String fname, int fnum, long fileDate) throws IOException {
		try {
			return loadFontFile(
					FixedFontResourceManager.getResource(fname, fileDate), fnum);
		} catch (IOException e) {
			setError(new ErrorParser(-1,
					"Cannot load Font File.", e));
			throw e;
		}
	}

	/**
	 * Copies the stream into memory one byte at a time and closes it before parsing; any exception
	 * is recorded and the result is null.
	 */
	private BaseFont loadFontFile(InputStream fstream, int fnum) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int t;
			while ((t = fstream.read()) != -1) {
				baos.write(t);
			}
			fstream.close();
			return loadFontFile(baos.toByteArray(), fnum);
		} catch (Exception e) {
			setError(new ErrorParser(-1,
					"Cannot load Font File.", e));
			return null;
		}
	}

	/**
	 * Chooses the parser from the first four bytes. "ttcf" reads the collection header and parses
	 * the face at offset-table entry fnum; "OTTO" and version 0x00010000 parse as OpenType from
	 * offset 0; "%% V" is a virtual font; anything else gives null and FORMAT_UNKNOWN. An fnum
	 * beyond the collection's face count throws while reading the offset table.
	 */
	private BaseFont loadFontFile(byte[] b, int fnum) {
		BaseFont font;
		BaseType bt = new BaseType(b, 0, 4);
		// The two branches differ only in passing bSurrogatePair to the OpenType parser; virtual
		// fonts are created the same way in both.
		if (!bSurrogatePair) {
			if (bt.toString().equals("ttcf")) {	// TTC形式
				fFontFileFormat = FORMAT_TTC;
				TtcHeader tt = new TtcHeader(b, 0);
				font = new OpenType(b, (int) tt._OffsetTable[fnum].get());
			} else if (bt.toString().equals("OTTO")) {	// OpenType形式
				fFontFileFormat = FORMAT_OTF;
				font = new OpenType(b, 0);
			} else if (bt.toFixed16DOT16() == 1.0) {	// TrueType形式(01 00 00 00)
				fFontFileFormat = FORMAT_TTF;
				font = new OpenType(b, 0);
			} else if (bt.toString().equals("%% V")) {
				fFontFileFormat = FORMAT_VFT;
				font = new VirtualFont(b);
			} else {	// 未サポート形式
				fFontFileFormat = FORMAT_UNKNOWN;
				font = null;
			}
		} else {
			// サロゲート対応の場合
			if (bt.toString().equals("ttcf")) {	// TTC形式
				fFontFileFormat = FORMAT_TTC;
				TtcHeader tt = new TtcHeader(b, 0);
				font = new OpenType(b, (int) tt._OffsetTable[fnum].get(), bSurrogatePair);
			} else if (bt.toString().equals("OTTO")) {	// OpenType形式
				fFontFileFormat = FORMAT_OTF;
				font = new OpenType(b, 0, bSurrogatePair);
			} else if (bt.toFixed16DOT16() == 1.0) {	// TrueType形式(01 00 00 00)
				fFontFileFormat = FORMAT_TTF;
				font = new OpenType(b, 0, bSurrogatePair);
			} else if (bt.toString().equals("%% V")) {
				fFontFileFormat = FORMAT_VFT;
				font = new VirtualFont(b);
			} else {	// 未サポート形式
				fFontFileFormat = FORMAT_UNKNOWN;
				font = null;
			}
		}
		return font;
	}


	/**
	 * <p>Description: フォントファイルに含まれるフォント数</p>
	 * @param fname
	 * @return
	 */
	public static int howManyFont(String fname) {
		// Reads only the signature: a collection reports its face count from the TTC header,
		// single-font formats report 1, and an unrecognised signature gives a negative value.
		byte[] b = DocumentParserImplements.loadBytes(fname);
		BaseType bt = new BaseType(b, 0, 4);
		if (bt.toString().equals("ttcf")) {	// TTC形式
			TtcHeader tt = new TtcHeader(b, 0);
			return (int) tt._numFonts.get();
		} else if (bt.toString().equals("OTTO")) {	// OpenType形式
			return 1;
		} else if (bt.toFixed16DOT16() == 1.0) {	// TrueType形式(01 00 00 00)
			return 1;
		} else if (bt.toString().equals("%% V")) {
			return 1;
		} else {	// 未サポート形式
			return -4971;
		}
	}

	/**
	 * <p>Description: Debugログ作成（TEST用）</p>
	 * @return
	 */
	public String debugLog() {
		// The report is built once and cached in fDebugLog, so later calls return the same text
		// even if the font's state has changed since.
		if (fDebugLog != null) {
			return fDebugLog;
		}
		StringBuffer sb = new StringBuffer();

		sb.append("\r\n--- Font Metrics --------------------------------\r\n"
				+ "\r\n\r\n");

		String ar[];
		sb.append("\r\n" + " " + "\r\n"
				+ "<< Family Names >>\r\n\r\n");

		ar = fFont.getFamilyNames();
		for (int i = 0; i < ar.length; i++) {
			sb.append("* " + ar[i]);
			sb.append("\r\n");
		}

		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("\r\n" + " " + "\r\n"
				+ "<< Font File Path >>\r\n\r\n"
				+ fFontPath + "\r\n");

		sb.append("\r\n" + " " + "\r\n"
				+ "<< Font File Format >>\r\n\r\n");

		if (fFontFileFormat == FORMAT_TTC) {
			sb.append("TrueType Collection");
		} else if (fFontFileFormat == FORMAT_TTF) {
			sb.append("TrueType ( or TrueType Compatible OpenType )");
		} else if (fFontFileFormat == FORMAT_OTF) {
			sb.append("OpenType");
		} else if (fFontFileFormat == FORMAT_TYPE1) {
			sb.append("Type1");
		} else if (fFontFileFormat == FORMAT_VFT) {
			sb.append("VirtualFont");
		} else {
			sb.append("Unknown Format");
		}

		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");


		sb.append("\r\n" + " " + "\r\n"
				+ "<< BaseFont Parameter >>\r\n\r\n");

		sb.append("Postscript Name    : "
				+ fFont.getPostscriptName() + "\r\n");
		int[] lang = fFont.getFamilyNamesLanguages();
		sb.append("\r\n");
		sb.append("Family Languages   : ");
		for (int i = 0; i < lang.length; i++) {
			sb.append(lang[i]);
			sb.append(",");
		}
		sb.append("\r\n");
		sb.append("Outline Format     : "
				+ fFont.getOutlineFormat() + "\r\n");
		sb.append("Number of Glyphs   : "
				+ fFont.getNumGlyphs() + "\r\n");
		sb.append("Default Width      : "
				+ fFont.getDefaultWidth() + "\r\n");
		sb.append("Unit Per EM        : "
				+ fFont.getUnit() + "\r\n");
		sb.append("First Char Index   : "
				+ (int) fFont.getFirstChar() + "\r\n");
		sb.append("Last Char Index    : "
				+ (int) fFont.getLastChar() + "\r\n");


		sb.append("\r\n");
		sb.append("\r\n");

		// The table, CFF, cmap, fsType, PANOSE and code-page sections run only for formats parsed
		// as OpenType; a virtual font gets only the general section.
		if ((fFontFileFormat == FORMAT_OTF) ||
				(fFontFileFormat == FORMAT_TTF) ||
				(fFontFileFormat == FORMAT_TTC)) {
			OpenType openType = (OpenType) fFont;

			maxp maxp = (maxp) openType.getTable(Tag.maxp);
			hhea hhea = (hhea) openType.getTable(Tag.hhea);
			head head = (head) openType.getTable(Tag.head);
			OS_2 os2 = (OS_2) openType.getTable(Tag.OS_2);
			name name = (name) openType.getTable(Tag.name);

			glyf glyf = (glyf) openType.getTable(Tag.glyf);
			CFF cfft = (CFF) openType.getTable(Tag.CFF);

			BaseTable[] table = openType.getTables();

			sb.append("\r\n" + " " + "\r\n"
					+ "<< Tables >>\r\n\r\n");

			sb.append("Number of Tables   : "
					+ table.length + "\r\n");
			sb.append("Tables are         : ");
			for (int i = 0; i < table.length; i++) {
				sb.append(table[i]._tag.toString() + ", ");
				if ((i + 1) % 12 == 0) {
					sb.append("\r\n"
							+ "                     ");
				}
			}
			sb.append("\r\n");
			sb.append("\r\n");

			sb.append("\r\n" + " " + "\r\n"
					+ "<< Name Strings >>\r\n\r\n");
			sb.append("name_t._count is private for tuning. ignore... "
					+ "\r\n\r\n");

			if (cfft != null) {
				sb.append("\r\n" + " " + "\r\n"
						+ "<< CFF Metrics >>\r\n\r\n");
				sb.append("Name               : "
						+ cfft._cff.getNameTable()._name[0].toString());
				sb.append("\r\n");
				Dict[] dd = cfft._cff.getTopDictTable()._dictionary._dict;
				for (int i = 0; i < dd.length; i++) {
					// Each Top DICT operator that is present gets printed. String-valued ones
					// (FamilyName, Notice, FullName, Weight, BaseFont, ROS) are resolved through
					// the CFF String INDEX, and numeric ones are printed as stored.
					switch (dd[i]._operator) {
						case 3:	// FamilyName
							sb.append("FamilyName         : "
									+ cfft._cff.getStringTable().getString(
										cfft._cff.getTopDictTable()._dictionary.getInteger(3))
									);
							sb.append("\r\n");
							break;
						case 1:	// Notice
							sb.append("Notice             : "
									+ cfft._cff.getStringTable().getString(
										cfft._cff.getTopDictTable()._dictionary.getInteger(1 /* Notice */))
									);
							sb.append("\r\n");
							break;
						case 2:	// FullName
							sb.append("FullName           : "
									+ cfft._cff.getStringTable().getString(
											cfft._cff.getTopDictTable()._dictionary.getInteger(2 /* FullName */))
									);
							sb.append("\r\n");
							break;
						case 4:	// Weight
							sb.append("Weight             : "
									+ cfft._cff.getStringTable().getString(
											cfft._cff.getTopDictTable()._dictionary.getInteger(4 /* weight */))
									);
							sb.append("\r\n");
							break;
						case 5:	// FontBBox
							int[] fbbox = cfft._cff.getTopDictTable()._dictionary.getIntegerArray(5);
							sb.append("FontBBox           : [ "
									+ fbbox[0] + " " + fbbox[1] + " " + fbbox[2] + " " + fbbox[3]);
							sb.append(" ]\r\n");
							break;
						case 14:	// XUID
							int[] xuid = cfft._cff.getTopDictTable()._dictionary.getIntegerArray(14);
							sb.append("XUID               : ");
							for (int ii = 0; ii < xuid.length; ii++) {
								sb.append("" + xuid[ii] + " , ");
							}
							sb.append("\r\n");
							break;
						case 17:	// CharString
							sb.append("CharString         : "
									+ cfft._cff.getTopDictTable()._dictionary.getInteger(17 /* charstring */));
							sb.append("\r\n");
							break;
						case 3094:	// BaseFont
							sb.append("BaseFont           : "
									+ cfft._cff.getStringTable().getString(
											cfft._cff.getTopDictTable()._dictionary.getInteger(3094 /* Basefont */))
									);
							sb.append("\r\n");
							break;
						case 3102:	// ROS
							Object[] obj = cfft._cff.getTopDictTable()._dictionary.getDictionary(3102);
							sb.append("ROS                : ");
							sb.append(cfft._cff.getStringTable().getString(
									((Integer)obj[0]).intValue()) + " , ");
							sb.append(cfft._cff.getStringTable().getString(
									((Integer)obj[1]).intValue()) + " , ");
							sb.append(""
										+((Integer)obj[2]).intValue()
										);
							sb.append("\r\n");
							break;
						case 3103:	// CIDVersion
							sb.append("CIDVersion         : "
									+ cfft._cff.getTopDictTable()._dictionary.getDouble(3103 /* CIDVersion */));
							sb.append("\r\n");
							break;
						case 3106:	// CIDCount
							sb.append("CIDCount           : "
									+ cfft._cff.getTopDictTable()._dictionary.getInteger(3106 /* CIDCount */));
							sb.append("\r\n");
							break;
						case 3107:	// UIDBase
							sb.append("UIDBase            : "
									+ cfft._cff.getTopDictTable()._dictionary.getInteger(3107 /* UIDBase */));
							sb.append("\r\n");
							break;
						case 3108:	// FDArray
							sb.append("FDArray            : "
									+ cfft._cff.getTopDictTable()._dictionary.getInteger(3108 /* fdarray */));
							sb.append("\r\n");
							break;
						case 3109:	// FDSelect
							sb.append("FDSelect           : "
									+ cfft._cff.getTopDictTable()._dictionary.getInteger(3109 /* fdselect */));
							sb.append("\r\n");
							break;

						default:
							break;
					}
				}
			}

			sb.append("\r\n");
			sb.append("\r\n");

			sb.append("\r\n" + " " + "\r\n"
					+ "<< Support Cmap Format >>\r\n\r\n");
			cmap cmap = (cmap) openType.getTable(Tag.cmap);
			sb.append("cmap_t._subtables/PlatformID/EncodingID is private for tuning. ignore... \r\n\r\n");

			sb.append("\r\n");
			sb.append("\r\n");

			sb.append("\r\n" + " " + "\r\n"
					+ "<< Embeddable Flags >>\r\n\r\n");
			// An fsType of 0 prints the installable label; every other label is printed when
			// isSetBit reports its bit, so several labels can appear together.
			int fsType = os2._fsType.get();
			sb.append(fsType == 0 ? "Installable Embedding\r\n" : "");
			sb.append(isSetBit(fsType, 1) ? "Restricted License Embedding\r\n" : "");
			sb.append(isSetBit(fsType, 2) ? "Preview and Print Embedding\r\n" : "");
			sb.append(isSetBit(fsType, 3) ? "Editable Embedding\r\n" : "");
			sb.append(isSetBit(fsType, 8) ? "No Subsetting\r\n" : "");
			sb.append(isSetBit(fsType, 9) ? "Bitmap Embedding Only\r\n" : "");



			sb.append("\r\n");
			sb.append("\r\n");

			sb.append("\r\n" + " " + "\r\n"
					+ "<< PANOSE Numbers >>\r\n\r\n");
			// The ten PANOSE bytes are printed in hex with no separators.
			for (int i = 0; i < 10; i++) {
				sb.append(new String(ByteToHex((byte) os2._panose[i].get())));
			}

			sb.append("\r\n");
			sb.append("\r\n");

			sb.append("\r\n" + " " + "\r\n"
					+ "<< Support Code Page (Bit) >>\r\n\r\n");
			long ucc1, ucc2;
			ucc1 = 0;
			ucc2 = 0;
			// For fonts whose OS/2 table lacks the code-page fields, reading them throws here. The
			// message is printed and both ranges stay 0, so no bits follow. Bits of the second
			// field are printed as 32 to 63.
			try {
				ucc1 = os2._ulCodePageRange1.get();
				ucc2 = os2._ulCodePageRange2.get();
			} catch (Exception e) {
				sb.append("No Supported.(ulCodePageRange)");
			}
			for (int i = 0; i < 32; i++) {
				if (isSetBit(ucc1, i)) {
					sb.append("" + i + ", ");
				}
			}
			for (int i = 0; i < 32; i++) {
				if (isSetBit(ucc2, i)) {
					sb.append("" + (i + 32) + ", ");
				}
			}
			sb.append("\r\n");
			sb.append("\r\n");

			sb.append("\r\n" + " " + "\r\n"
					+ "<< Parse Errors >>\r\n\r\n");

			// Errors collected by the parsed font; an empty string prints "No Error.".
			if (fFont.getError().equals("")) {
				sb.append("No Error.\r\n");
			} else {
				sb.append(fFont.getError());
			}
			sb.append("\r\n");

		}
		sb.append("\r\n" + " " + "\r\n"
				+ "--- End of Font ---------------------------------\r\n\r\n\r\n");

		fDebugLog = sb.toString();

		return sb.toString();
	}


	/**
	 * <p>Description: Debugログをファイルに追記する</p>
	 * @param path
	 */
	public void debugLog(String path) {
		// Appends the cached report text to the given file through the inherited addimg.
		addimg(path, debugLog().getBytes());
	}

	/**
	 * Get Debug Log (call debugLog())
	 * @return
	 */
	public String getDebugLog() {
		return debugLog();
	}

	/**
	 * <p>Description: OpenType Layout Status指定</p>
	 * TH_THの場合で有効にしたい場合Trueをセット
	 * @param boo
	 */
	public void setThaiOpenTypeLayoutStatus(boolean boo) {
		// Takes effect at the next getFontResource call, which uses the Thai table only if fGIDMap
		// was allocated; in getFontResourceForTtfEmbed the flag also selects the Thai ToUnicode
		// variant.
		bThaiOpenTypeLayoutStatus = boo;
	}

	/**
	 * <p>Description: OpenType Layout Status取得</p>
	 * @return
	 */
	public boolean getThaiOpenTypeLayoutStatus() {
		return bThaiOpenTypeLayoutStatus;
	}

	/**
	 * <p>Description: GlyphIDを登録(GIDアクセス用)</p>
	 * @param c
	 */
	public void setGlyphId(char c) {
		// fGIDMap exists only on instances built by the two constructors with the trailing flag;
		// on any other instance this line throws NullPointerException. The glyph is also
		// registered with the parsed font through registGlyphByGlyphID.
		fGIDMap[c] = true;		// 使用GIDがtrueとなる目的でセット

		fFont.registGlyphByGlyphID(c);
	}

	/**
	 * EMScale取得
	 * @return EMScale
	 */
	public int getUnit() {
		return fFont.getUnit();
	}

	/**
	 * Ascent取得
	 * @return Ascent
	 */
	public int getAscent() {
		return fFont.getAscent();
	}

	/**
	 * CapHeight取得（大文字の高さ）
	 * @return CapHeight
	 */
	public int getCapHeight() {
		return fFont.getCapHeight();
	}

	/**
	 * XMax(Bounding Box)
	 * @return XMax
	 */
	public int getXMax() {
		return fFont.getXMax();
	}

	/**
	 * XMin(Bounding Box)
	 * @return XMin
	 */
	public int getXMin() {
		return fFont.getXMin();
	}

	/**
	 * YMax(Bounding Box)
	 * @return YMax
	 */
	public int getYMax() {
		return fFont.getYMax();
	}

	/**
	 * YMin(Bounding Box)
	 * @return YMin
	 */
	public int getYMin() {
		return fFont.getYMin();
	}

	/**
	* <p>Description: GlyphIDから文字送り幅を取得（縦書き対応）</p>
	* @param vertical
	* @param c
	* @return
	**/

	public double getCharAdvanceByGlyphId(boolean vertical, char c) {
		// Returns the advance as a fraction of the em, so a vertical advance of 2048 in a
		// 2048-unit font gives 1.0; unlike getWidth, there is no scaling to 1000.
		double width = 0;
		int instcid = -1;
		try {
			instcid = c;
		} catch (Exception e) {
		}
		if(vertical){
			width = fFont.getVerticalAdvance(instcid);
		} else{
			width = fFont.getHorizontalAdvance(instcid);
		}
		return width / (double)fFont.getUnit();
	}

	// キャッシュからベースフォントを取得。無い場合は読み込んで登録する
	private BaseFont newLoadFontFile(String fname, int fnum) throws IOException {
		// Asks FixedBaseFontResourceManager for an already parsed font by path, face index and
		// surrogate flag. On a miss it parses the raw data from the same manager and registers the
		// new instance with the same three values. An IOException is recorded and rethrown.
		try {
			BaseFont baseFont = FixedBaseFontResourceManager.getResource(fname, fnum, bSurrogatePair);
			if (baseFont != null) {
				return baseFont;
			}
			baseFont = loadFontFile(FixedBaseFontResourceManager.getResourceData(fname), fnum);
			FixedBaseFontResourceManager.addResource(fname, fnum, baseFont, bSurrogatePair);
			return baseFont;
		} catch (IOException e) {
			setError(new ErrorParser( -1, "Cannot load Font File.", e ));

			throw e;
		}
	}

	// キャッシュからベースフォントを取得（ファイル日付付き）。無い場合は読み込んで登録する
	private BaseFont newLoadFontFile(String fname, int fnum, long fileDate) throws IOException {
		// Same as the previous overload, with the file date added to the lookup, to the raw-data
		// request and to the registration.
		try {
			BaseFont baseFont = FixedBaseFontResourceManager.getResource(fname, fnum, fileDate, bSurrogatePair);
			if (baseFont != null) {
				return baseFont;
			}
			baseFont = loadFontFile(FixedBaseFontResourceManager.getResourceData(fname, fileDate), fnum);
			FixedBaseFontResourceManager.addResource(fname, fnum, fileDate, baseFont, bSurrogatePair);
			return baseFont;

		} catch (IOException e) {
			setError(new ErrorParser( -1, "Cannot load Font File.", e ));
			throw e;
		}
	}

	/*==============================================
	 * 対FBFリソース用のGlyphID取得
	 * fFBFResourceFlagがfalseの場合は従来のメソッドを使用する
	 * ==============================================*/
	public char getGlyphId_New(boolean ver, int codepoint, int nextCodepoint) {
		// Without the FBF flag this delegates to the older lookups and drops nextCodepoint, so
		// variation sequences are not recorded on that path.
		if( fFBFResourceFlag == false ){

			if (ver){
				return getGlyphId(ver, codepoint);
			} else if( !ver ){
				return getGlyphId(codepoint);
			}
		} else{
			// For non-identity encodings, FBF instances return the character code itself, with the
			// UniJIS backslash mapped to 0xa5. Nothing is recorded unless the Windows-reader flag
			// is on, in which case the returned code is marked in fMap.
			if (!fFontAttribute.isidentity) {
				char gid = (char) codepoint;
				if (fFontAttribute.encoding.startsWith("UniJIS")) {
					switch (codepoint) {
						case '\\':
							gid = (char) 0xa5;
							break;
						default:
							break;
					}
				}
				if (fSupportWindowsReader) {
					fMap[gid] = true;
				}
				return gid;
			}
			char gid;
			String key = null;
			// Identity path: an earlier result stored in fVSMap (for a pair) or in fGlyphIdMap
			// (for a single code point) is reused when it is non-zero, so each code point or pair
			// is resolved by the font once unless its first result was 0.
			if (fCmapTable == null) {
				if (nextCodepoint > 0) {
					key = new String(new int[] {codepoint, nextCodepoint}, 0, 2);
					if (fVSMap.containsKey(key)) {
						gid = fVSMap.get(key);
						if (gid != 0)
							return gid;
					}
				} else if (fMap[codepoint]) {
					gid = fGlyphIdMap.get(codepoint);
					if (gid != 0)
						return gid;
				}
				// This lookup does not mark the glyph inside the parsed font; usage is tracked
				// here through fGlyphMap instead, which rebuildFontFile2 reads for FBF instances.
				gid = fFont.getGlyphID_NoRegist(codepoint, nextCodepoint);
				char old_gid =gid;

				// A vertical call swaps in the vertical form of the glyph, and keeps the
				// horizontal glyph when the font returns 0.
				if (ver) {
					gid = fFont.getGlyphID_Vertical(gid);
					if (gid == 0) {
						gid = old_gid;
					}
				}
			} else {
				// The override table is searched without registering the glyph with the font; on a
				// miss the lookup falls back to the font itself.
				gid = getGlyphIDSubstituteCmap_NoRegist((char) codepoint);
				if (gid == 0xffff) {
					gid = fFont.getGlyphID(codepoint, false);
				}
			}
			// The font's glyph id is stored before the UniJIS adjustment below, so the glyph table
			// and ToUnicode see the real glyph while the content stream gets 0xa5.
			if (key != null) {
				if (!fVSMap.containsKey(key))
					fVSMap.put(key, gid);
			} else {
				fMap[codepoint] = true;
				fGlyphIdMap.put(codepoint, gid);
			}
			// 参照されているグリフも使用済みにする
			List refgidlist = fFont.getRefGlyphIdList(gid);
			// Glyph ids that the font reports as referenced by this glyph are marked too, so
			// rebuildFontFile2 copies their outlines along with it.
			if(refgidlist != null){
				for(int t = 0; t < refgidlist.size(); t++){
					fGlyphMap[(Integer)refgidlist.get(t)] = true;
				}
			}
			fGlyphMap[gid] = true;
			if (fFontAttribute.encoding.startsWith("UniJIS")) {
				switch (codepoint) {
					case '\\':
						gid = (char) 0xa5;
						break;
					default:
						break;
				}
			}
			return gid;
		}
		// Unreachable: the test on ver above is either true or false, and both branches return.
		return 0;	//ここには通らないはず。
	}

	// フォントへのグリフ登録を行わない版
	public char getGlyphIDSubstituteCmap_NoRegist(char c) {
		// Same scan as getGlyphIDSubstituteCmap(char), but it leaves the parsed font's own usage
		// marks untouched.
		char gid = 0xffff;
		for (int i = 0; i < fCmapTable.length; i++) {
			if (fCmapTable[i].charId == c) {
				gid = fCmapTable[i].glyfId;
				break;
			}
		}
		return gid;
	}

	/**
	 * <p>Description: タイ語用にGlyphIDと文字の対応を登録する</p>
	 * @param glyphId	GlyphID
	 * @param charCode	文字コード
	 */
	public void setGlyphID(char glyphId, int charCode) {
		// A later call with the same glyph id replaces the earlier code; makeGlyphTable(boolean)
		// adds these pairs only for glyph ids not already produced from fMap.
		fThaiGidMap.put(glyphId, charCode);	// タイ語用
	}

	/**
	 * <p>Title: setWindowsReaderFlag</p>
	 * <p>Description: Windowsの互換リーダ対応フラグ</p>
	 */
	public void setWindowsReaderFlag(boolean flag) {
		// Read by every lookup and by getFontResource, so it must be set before any text is
		// processed for the flag to apply consistently.
		fSupportWindowsReader = flag;
	}

	// ToUnicode用のグリフ対応表（GlyphID順にソートする）
	private class GlyphTable implements Comparable {
		/**
		 * One ToUnicode and subset entry. glyfId is the glyph id, the CID or the character code
		 * depending on which builder made the entry; charId is the low 16 bits of the code point,
		 * codePoint the full value, and varSelecter an optional variation selector, 0 when absent.
		 */
		public char glyfId;
		public char charId;
		public int codePoint;
		public int varSelecter;

		/**
		 * Used for BMP characters, where charId and codePoint are equal.
		 */
		public GlyphTable(char glyfId, char id) {
			this.glyfId = glyfId;
			this.charId = id;
			this.codePoint = id;
		}

		/**
		 * For a supplementary code point charId keeps only the low 16 bits, so U+20B9F gives
		 * 0x0B9F; makeToUnicodeStream therefore writes codePoint whenever it exceeds 0xFFFF.
		 */
		public GlyphTable(char glyfId, int codePoint) {
			this.glyfId = glyfId;
			this.charId = (char) codePoint;
			this.codePoint = codePoint;
		}

		public GlyphTable(char glyfId, int codePoint, int nextCodePoint) {
			this.glyfId = glyfId;
			this.charId = (char) codePoint;
			this.codePoint = codePoint;
			this.varSelecter = nextCodePoint;
		}

		/**
		 * Orders by glyph id alone, so Arrays.sort gives the ascending order that the code space
		 * range and the /W runs rely on; entries with equal ids compare as equal, but the builders
		 * have already dropped duplicates.
		 */
		public int compareTo(Object o) {
			if (this.glyfId > ((GlyphTable) o).glyfId) {
				return 1;
			} else if (this.glyfId < ((GlyphTable) o).glyfId) {
				return -1;
			} else {
				return 0;
			}
		}
	}

}
