/*
 * Builds the 'CFF ' table by copying its bytes through BaseTable and parsing them with
 * CompactFontFormat. A RuntimeException during parsing is recorded with setError, and _cff then
 * stays null.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.cff.CompactFontFormat;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;

/**
 * <p>Description: 'CFF ' テーブル (Compact Font Formatのアウトライン)</p>
 */
public class CFF extends BaseTable {

	public CompactFontFormat _cff;

	public CFF(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("CFF ")));
		try {
			_cff = new CompactFontFormat(fRaw);
		} catch (RuntimeException e) {
			// 範囲外の参照など、壊れたCFF
			setError("Broken table : " + _tag.get() + " table. " + e);
		}
	}
}
