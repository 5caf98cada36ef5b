package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * sfntヘッダ（Offset Table, 12バイト）。
 * sfntVersion(4), numTables(2), searchRange(2), entrySelector(2), rangeShift(2)
 */
public class SfntHeader extends BaseType {
	public USHORT _numTables;

	/**
	 * @param data フォントファイル
	 * @param offset ヘッダの位置（TTCの場合は各フォントのオフセット）
	 */
	public SfntHeader(byte[] data, int offset) {
		super(data, offset, 12);
		_numTables = new USHORT(data, offset + 4);
	}
}
