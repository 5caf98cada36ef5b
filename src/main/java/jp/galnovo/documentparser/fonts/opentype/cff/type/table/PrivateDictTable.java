/*
 * Holds one Private DICT per Font DICT at the same index; the DICT is empty where the Font DICT
 * has no Private entry.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.DictData;

/**
 * <p>Description: CFF Private DICT (Font DICTと同じ順)</p>
 */
public class PrivateDictTable {

	public DictData[] _privatedict;

	public PrivateDictTable(DictData[] privatedict) {
		_privatedict = privatedict;
	}
}
