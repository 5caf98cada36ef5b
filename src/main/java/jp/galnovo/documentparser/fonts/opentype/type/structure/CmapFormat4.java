/*
 * Keeps a format 4 subtable as raw bytes, sized by the USHORT length at byte 2 of the subtable.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * cmapサブテーブル Format 4。format(USHORT), length(USHORT), ...
 * サブテーブル全体をバイト列として保持する。
 */
public class CmapFormat4 extends CmapFormat {
	public CmapFormat4(byte[] bytes, int offset) {
		setRawData(bytes, offset, new USHORT(bytes, offset + USHORT.length()).get());
	}
}
