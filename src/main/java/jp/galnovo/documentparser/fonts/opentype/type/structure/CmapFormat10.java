/*
 * Keeps a format 10 subtable as raw bytes. Its size is the ULONG four bytes in, after the format
 * and reserved words, narrowed to int for setRawData.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.opentype.type.ULONG;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * cmapサブテーブル Format 10。format(USHORT), reserved(USHORT), length(ULONG), ...
 * サブテーブル全体をバイト列として保持する。
 */
public class CmapFormat10 extends CmapFormat {
	public CmapFormat10(byte[] bytes, int offset) {
		setRawData(bytes, offset, (int)new ULONG(bytes, offset + USHORT.length() * 2).get());
	}
}
