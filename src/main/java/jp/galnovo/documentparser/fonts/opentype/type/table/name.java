/*
 * Scans the name records for the family name (ID 1) and the PostScript name (ID 6), decoding each
 * string by platform. It builds a family-name array and a matching language array. A record whose
 * string would run past the table is skipped. For the PostScript name, a Microsoft-platform string
 * replaces any earlier one; otherwise the first one found is kept.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

/**
 * nameテーブル（Naming Table）
 */
public class name extends BaseTable {
	private static final int PLATFORM_MACINTOSH = 1;
	private static final int PLATFORM_MICROSOFT = 3;
	private static final int LANGUAGE_EN_US = 0x0409;
	private static final int NAME_ID_FAMILY = 1;
	private static final int NAME_ID_POSTSCRIPT = 6;

	private String[] fFamilyNames;
	private int[] fFamilyNamesLanguages;
	private String fPostscriptName;

	/**
	 * ファミリー名の配列は、0番目が既定の名前（言語ID 0：Windowsの英語名、無ければ最初のファミリー名）、
	 * 1番目以降がWindowsプラットフォームの各言語の名前（言語IDはLCID）となる。
	 */
	public name(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("name")));
		int count = getBE2Unsigned(fRaw, 2);
		int stringOffset = getBE2Unsigned(fRaw, 4);
		String defaultName = null;
		List<String> names = new ArrayList<String>();
		List<Integer> languages = new ArrayList<Integer>();
		// Records are 12 bytes long and start at offset 6. The loop stops at the end of the table
		// even if count claims more records.
		for (int i = 0, rec = 6; i < count && rec + 12 <= fRaw.length; i++, rec += 12) {
			int platformID = getBE2Unsigned(fRaw, rec);
			int languageID = getBE2Unsigned(fRaw, rec + 4);
			int nameID = getBE2Unsigned(fRaw, rec + 6);
			int strLength = getBE2Unsigned(fRaw, rec + 8);
			// Record offsets are relative to the string storage, whose start is read from offset
			// 4.
			int strOffset = stringOffset + getBE2Unsigned(fRaw, rec + 10);
			if ((nameID != NAME_ID_FAMILY && nameID != NAME_ID_POSTSCRIPT) || strOffset + strLength > fRaw.length) {
				continue;
			}
			String s = new String(fRaw, strOffset, strLength, getCharset(platformID));
			if (nameID == NAME_ID_POSTSCRIPT) {
				if (fPostscriptName == null || platformID == PLATFORM_MICROSOFT) {
					fPostscriptName = s;
				}
			} else {
				if (platformID == PLATFORM_MICROSOFT) {
					names.add(s);
					languages.add(languageID);
				}
				// The default is the first family name from any platform. A Microsoft en-US
				// (0x0409) record replaces it, and a later such record replaces an earlier one.
				if (defaultName == null || (platformID == PLATFORM_MICROSOFT && languageID == LANGUAGE_EN_US)) {
					defaultName = s;
				}
			}
		}
		// For Microsoft names [en-US, ja], the result is [en-US, en-US, ja] with languages [0,
		// 0x0409, 0x0411], so the default string also stays in its own slot. With no family names,
		// both arrays are empty.
		if (defaultName != null) {
			names.add(0, defaultName);
			languages.add(0, 0);
		}
		fFamilyNames = names.toArray(new String[names.size()]);
		fFamilyNamesLanguages = new int[languages.size()];
		for (int i = 0; i < fFamilyNamesLanguages.length; i++) {
			fFamilyNamesLanguages[i] = languages.get(i);
		}
	}

	private static Charset getCharset(int platformID) {
		if (platformID != PLATFORM_MACINTOSH) {
			return StandardCharsets.UTF_16BE;
		}
		// Macintosh strings use MacRoman when the runtime supports it and ISO-8859-1 otherwise.
		// Every other platform decodes as UTF-16BE.
		return Charset.isSupported("x-MacRoman") ? Charset.forName("x-MacRoman") : StandardCharsets.ISO_8859_1;
	}

	/** ファミリー名（nameID 1） */
	public String[] getFamilyNames() {
		return fFamilyNames;
	}

	/** ファミリー名の言語ID（LCID） */
	public int[] getFamilyNamesLanguages() {
		return fFamilyNamesLanguages;
	}

	/** PostScript名（nameID 6） */
	public String getPostscriptName() {
		return fPostscriptName;
	}
}
