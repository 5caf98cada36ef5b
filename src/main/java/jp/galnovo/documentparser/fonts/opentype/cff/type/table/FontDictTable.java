/*
 * Holds the Font DICTs in FD number order, so FDSelect values index this array directly.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.DictData;

/**
 * <p>Description: CFF FDArray (Font DICT、FDの番号順)</p>
 */
public class FontDictTable {

	public DictData[] _fontdict;

	public FontDictTable(DictData[] fontdict) {
		_fontdict = fontdict;
	}
}
