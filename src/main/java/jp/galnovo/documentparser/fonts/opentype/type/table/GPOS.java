/*
 * Wraps the GPOS table bytes in a layout GPOS parser and forwards positioning queries to it. The
 * constructor hands the bytes over once. Both query methods pass script, language, feature and the
 * two glyph ids through unchanged and return the parser's int array as is.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

public class GPOS
	extends BaseTable {
	
	private jp.galnovo.documentparser.fonts.opentype.type.table.layout.GPOS _layoutGPOS = new jp.galnovo.documentparser.fonts.opentype.type.table.layout.GPOS();
	
	public GPOS(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("GPOS")));
		_layoutGPOS.setTableData(fRaw);
	}
	
	public int[] getMarkToBaseAdjustment(String script, String language, 
		String feature, int baseGlyph, int markGlyph) {
		return _layoutGPOS.getMarkToBaseAdjustment(script, language, feature, baseGlyph, markGlyph);
	}

	public int[] getMarkToMarkAdjustment(String script, String language, 
		String feature, int baseGlyph, int markGlyph) {
		return _layoutGPOS.getMarkToMarkAdjustment(script, language, feature, baseGlyph, markGlyph);
	}
	
}
