/*
 * Reads a collection header: the font count at byte 8, then that many ULONG offsets from byte 12.
 * It keeps 12 + 4 × count raw bytes.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;

/**
 * TrueType Collectionヘッダ。
 * 'ttcf'(4), majorVersion(2), minorVersion(2), numFonts(4), OffsetTable[numFonts](4)
 */
public class TtcHeader extends BaseType {
	public ULONG _numFonts;
	/** 各フォントのsfntヘッダのファイル先頭からのオフセット */
	public ULONG[] _OffsetTable;

	public TtcHeader(byte[] data, int offset) {
		_numFonts = new ULONG(data, offset + 8);
		_OffsetTable = new ULONG[(int)_numFonts.get()];
		for (int i = 0; i < _OffsetTable.length; i++) {
			_OffsetTable[i] = new ULONG(data, offset + 12 + i * ULONG.length());
		}
		// Runs after the loop because the raw size depends on the count: two fonts give 12 + 2 × 4
		// = 20 bytes.
		setRawData(data, offset, 12 + _OffsetTable.length * ULONG.length());
	}
}
