/*
 * Reads the Top DICT INDEX and parses only element 0 into _dictionary, which CompactFontFormat
 * reads and may replace.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.DictData;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Index;

/**
 * <p>Description: CFF Top DICT INDEX (OpenTypeのCFFはフォントを1つだけ持つ)</p>
 */
public class TopDictTable extends Index {

	/** 最初のフォントのTop DICT */
	public DictData _dictionary;

	public TopDictTable(byte[] data, int offset) {
		super(data, offset);
		byte[] b = get(0);
		_dictionary = new DictData(b, 0, b.length);
	}
}
