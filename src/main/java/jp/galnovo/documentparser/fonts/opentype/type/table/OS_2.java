/*
 * Parses chosen OS/2 fields at fixed offsets in the copied table bytes. Fields added in later
 * versions are read only when both the version number and the table length show they are present.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.BYTE;
import jp.galnovo.documentparser.fonts.opentype.type.SHORT;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * OS/2テーブル（OS/2 and Windows Metrics）
 */
public class OS_2 extends BaseTable {
	public USHORT _usWeightClass;
	/** 埋め込み許可フラグ */
	public USHORT _fsType;
	public SHORT _sFamilyClass;
	public BYTE[] _panose = new BYTE[10];
	public USHORT _usFirstCharIndex;
	public USHORT _usLastCharIndex;
	/** version 1以降（それ以前はnull） */
	public ULONG _ulCodePageRange1;
	public ULONG _ulCodePageRange2;
	/** version 2以降（それ以前はnull） */
	public SHORT _sCapHeight;

	public OS_2(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("OS/2")));
		// Reads from fRaw, the table already copied by the BaseTable constructor, so every offset
		// below counts from the table start.
		int version = new USHORT(fRaw, 0).get();
		_usWeightClass = new USHORT(fRaw, 4);
		_fsType = new USHORT(fRaw, 8);
		_sFamilyClass = new SHORT(fRaw, 30);
		// The ten panose bytes sit one after another at offsets 32 to 41.
		for (int i = 0; i < _panose.length; i++) {
			_panose[i] = new BYTE(fRaw, 32 + i);
		}
		_usFirstCharIndex = new USHORT(fRaw, 64);
		_usLastCharIndex = new USHORT(fRaw, 66);
		// The code-page ranges take bytes 78 to 85, so a version 1 table shorter than 86 bytes
		// leaves both fields null instead of reading past its end.
		if (version >= 1 && length >= 86) {
			_ulCodePageRange1 = new ULONG(fRaw, 78);
			_ulCodePageRange2 = new ULONG(fRaw, 82);
		}
		// sCapHeight takes bytes 88 and 89, which is why the table must be at least 90 bytes long.
		if (version >= 2 && length >= 90) {
			_sCapHeight = new SHORT(fRaw, 88);
		}
	}
}
