/*
 * Keeps a format 2 subtable as raw bytes, sized by the USHORT length that follows the two-byte
 * format field.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

/**
 * cmapサブテーブル Format 2。format(USHORT), length(USHORT), ...
 * サブテーブル全体をバイト列として保持する。
 */
public class CmapFormat2 extends CmapFormat {
	public CmapFormat2(byte[] bytes, int offset) {
		setRawData(bytes, offset, new USHORT(bytes, offset + USHORT.length()).get());
	}
}
