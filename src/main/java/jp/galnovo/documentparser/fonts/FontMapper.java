/*
 * Builds and queries a table that maps PostScript font names to font files, and opens the matching
 * font as a FontParser. The path-based constructor scans files and registers each sfnt member that
 * has a glyf table under the PostScript name from its name table. It writes the same Entry /
 * Font[i] / Font[i].File.Uri keys that the other constructor loads from a properties file.
 * createFont scans those keys, reloads the file and checks each member's name again, because the
 * map records only the file and not which TTC member matched.
 */
package jp.galnovo.documentparser.fonts;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.structure.SfntHeader;
import jp.galnovo.documentparser.fonts.opentype.type.structure.TableDirectory;
import jp.galnovo.documentparser.fonts.opentype.type.structure.TtcHeader;
import jp.galnovo.documentparser.fonts.opentype.type.table.name;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;

/**
 * フォント名（PostScript名）とTrueTypeフォントファイルの対応表（フォントマップ）。
 * <pre>
 * Entry=登録数
 * Font[i]=フォント名
 * Font[i].File.Uri=&lt;フォントファイルのパス（UTF-16の1単位を16進4桁で表したもの）&gt;
 * </pre>
 */
public class FontMapper {
	private static final String[] FONT_FILE_EXTENSIONS = { ".ttf", ".ttc", ".otf" };

	private PropertyFile fFontMap;

	/**
	 * @param propertiesPath フォントマップファイル（.properties）
	 */
	public FontMapper(String propertiesPath) {
		// Loads a map that is already in the key layout of the class comment, the same layout
		// createFont reads.
		fFontMap = new PropertyFile(propertiesPath);
	}

	/**
	 * 指定したフォントファイル又はフォルダ内のフォントファイルから、TrueTypeアウトラインのフォントを登録する。
	 * @param paths フォントファイル又はフォルダ
	 */
	public FontMapper(String[] paths) {
		StringBuilder sb = new StringBuilder();
		int entry = 0;
		// For each file, any exception (unreadable file, bad header, truncated table) skips the
		// rest of that file. Lines already appended for earlier members of the same TTC stay
		// registered.
		for (String path : DocumentParserImplements.getFileList(paths, FONT_FILE_EXTENSIONS)) {
			try {
				byte[] data = DocumentParserImplements.loadBytes(path);
				// A TTC gives one offset per member and any other file gives only offset 0, so one
				// file can add several entries with the same Uri.
				for (int offset : getFontOffsets(data)) {
					String fontname = getTrueTypeFontName(data, offset);
					if (fontname != null) {
						sb.append("Font[" + entry + "]=" + fontname + "\r\n");
						// The path is stored as 4 uppercase hex digits per UTF-16 unit inside
						// angle brackets, e.g. "ab" becomes "<00610062>".
						sb.append("Font[" + entry + "].File.Uri=" + encodeToHex(path) + "\r\n");
						entry++;
					}
				}
			} catch (Exception e) {
				// フォントとして読めないファイルは登録しない
			}
		}
		// Entry is only known after the scan, so it is inserted at the front; createFont reads
		// Font[0] through Font[Entry-1].
		sb.insert(0, "Entry=" + entry + "\r\n");
		fFontMap = new PropertyFile(sb.toString().getBytes(StandardCharsets.UTF_8), "UTF-8");
	}

	public PropertyFile getFontMap() {
		return fFontMap;
	}

	/**
	 * 指定した名前のフォントを開く。
	 * @param fontname フォント名（サブセットプレフィクスを除いた/BaseFont）
	 * @return フォント。見つからない場合はnull
	 */
	public FontParser createFont(String fontname) {
		// A missing Entry gives 0, so the loop is skipped and null is returned. Names are compared
		// exactly; with duplicate names, the first entry whose file still loads and holds that
		// name wins.
		int entry = fFontMap.getProperty("Entry", 0);
		for (int i = 0; i < entry; i++) {
			if (!fontname.equals(fFontMap.getProperty("Font[" + i + "]", ""))) {
				continue;
			}
			// A value without a leading '<' is used as a plain path.
			String uri = decodeFromHex(fFontMap.getProperty("Font[" + i + "].File.Uri", ""));
			try {
				byte[] data = DocumentParserImplements.loadBytes(uri);
				for (int offset : getFontOffsets(data)) {
					if (fontname.equals(getTrueTypeFontName(data, offset))) {
						return new FontParser(data, offset, uri);
					}
				}
			} catch (Exception e) {
				// 次の候補を探す
			}
		}
		return null;
	}

	/** フォントファイル内の各フォントのsfntヘッダの位置（TTCは全メンバー） */
	private static int[] getFontOffsets(byte[] data) {
		// A TrueType Collection starts with the tag ttcf and lists each member's sfnt offset in
		// its header; any other file is treated as one font at offset 0.
		if (new BaseType(data, 0, 4).toString().equals("ttcf")) {
			TtcHeader ttc = new TtcHeader(data, 0);
			int[] offsets = new int[ttc._OffsetTable.length];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = (int)ttc._OffsetTable[i].get();
			}
			return offsets;
		}
		return new int[] { 0 };
	}

	/** glyfテーブルを持つフォントのPostScript名（それ以外はnull） */
	private static String getTrueTypeFontName(byte[] data, int offset) {
		SfntHeader header = new SfntHeader(data, offset);
		String fontname = null;
		boolean hasGlyf = false;
		for (int i = 0; i < header._numTables.get(); i++) {
			// Table directory records are 16 bytes each and follow the sfnt header. Their table
			// offsets count from the start of the file, which also holds inside a TTC.
			TableDirectory dir = new TableDirectory(data, offset + header.size() + i * 16);
			if (dir._tag.getId() == Tag.glyf) {
				hasGlyf = true;
			} else if (dir._tag.getId() == Tag.name) {
				fontname = new name(data, (int)dir._offset.get(), (int)dir._length.get()).getPostscriptName();
			}
		}
		// A font without glyf, such as a CFF-outline OpenType font, gives null even when a name
		// was found, so it is never registered.
		return hasGlyf ? fontname : null;
	}

	private static String encodeToHex(String s) {
		StringBuilder sb = new StringBuilder("<");
		for (int i = 0; i < s.length(); i++) {
			sb.append(HexFormat.of().withUpperCase().toHexDigits(s.charAt(i)));
		}
		return sb.append('>').toString();
	}

	private static String decodeFromHex(String hex) {
		if (!hex.startsWith("<")) {
			return hex;
		}
		StringBuilder sb = new StringBuilder();
		// Reads 4 hex digits per UTF-16 unit between '<' and the closing '>'; e.g. "<00610062>" is
		// read at i = 1 and 5 and gives "ab".
		for (int i = 1; i + 4 < hex.length(); i += 4) {
			sb.append((char)HexFormat.fromHexDigits(hex, i, i + 4));
		}
		return sb.toString();
	}
}
