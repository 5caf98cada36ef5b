/*
 * Returns each glyph's Type 2 charstring bytes; the element number equals the GID, so count() is
 * the font's glyph count.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Index;

/**
 * <p>Description: CFF CharStrings INDEX (GID順のType 2 charstring)</p>
 */
public class CharStringsTable extends Index {

	public CharStringsTable(byte[] data, int offset) {
		super(data, offset);
	}

	/** GIDのcharstringのバイト列 */
	public byte[] getCharString(char gid) {
		return get(gid);
	}
}
