/*
 * Keeps a format 6 subtable as raw bytes, with its size read from the USHORT length field at byte
 * 2.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * cmapサブテーブル Format 6。format(USHORT), length(USHORT), ...
 * サブテーブル全体をバイト列として保持する。
 */
public class CmapFormat6 extends CmapFormat {
	public CmapFormat6(byte[] bytes, int offset) {
		setRawData(bytes, offset, new USHORT(bytes, offset + USHORT.length()).get());
	}
}
