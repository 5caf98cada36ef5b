/*
 * Reads italicAngle as a Fixed at offset 4 and isFixedPitch as a 32-bit value at offset 12 of the
 * post table, leaving the other fields undecoded.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Fixed;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;

/**
 * postテーブル（PostScript Information）
 */
public class post extends BaseTable {
	/** 度単位、反時計回り */
	public Fixed _italicAngle;
	/** 0以外は等幅 */
	public ULONG _isFixedPitch;

	public post(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("post")));
		_italicAngle = new Fixed(fRaw, 4);
		_isFixedPitch = new ULONG(fRaw, 12);
	}
}
