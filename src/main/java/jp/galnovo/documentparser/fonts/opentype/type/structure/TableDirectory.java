/*
 * Wraps one 16-byte table record and reads its tag, offset and length. The checksum at bytes 4 to
 * 7 is kept only in the raw bytes that BaseType holds.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;

/**
 * テーブルディレクトリの1エントリ（16バイト）。
 * tag(4), checkSum(4), offset(4), length(4)
 */
public class TableDirectory extends BaseType {
	public Tag _tag;
	/** ファイル先頭からのオフセット */
	public ULONG _offset;
	public ULONG _length;

	public TableDirectory(byte[] data, int offset) {
		super(data, offset, 16);
		_tag = new Tag(data, offset);
		_offset = new ULONG(data, offset + 8);
		_length = new ULONG(data, offset + 12);
	}
}
