package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * Anchorテーブルへのオフセットのデータ型
 */
public class GPOSAnchorTableOffsetType {
	/** Anchorテーブルへのオフセット（Offset16）のバイト数 */
	public static final int ANCHOR_OFFSET_LEN = LayoutCommonTableDataType.LENGTH_OFFSET;
}
