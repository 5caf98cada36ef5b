/*
 * Reads the Global Subr INDEX, which follows the String INDEX in the CFF.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Index;

/**
 * <p>Description: CFF Global Subr INDEX</p>
 */
public class GlobalSubrTable extends Index {

	public GlobalSubrTable(byte[] data, int offset) {
		super(data, offset);
	}
}
