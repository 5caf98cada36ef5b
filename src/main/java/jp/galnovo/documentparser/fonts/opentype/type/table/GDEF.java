/*
 * Wraps the GDEF table bytes in a layout GDEF parser and passes glyph class and mark class lookups
 * for a glyph id straight to it.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

public class GDEF
	extends BaseTable {
	
	private jp.galnovo.documentparser.fonts.opentype.type.table.layout.GDEF _layoutGDEF = new jp.galnovo.documentparser.fonts.opentype.type.table.layout.GDEF();
	
	public GDEF(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("GDEF")));
		// The base constructor has already run here, so the parser is given whatever fRaw holds
		// once it returns.
		_layoutGDEF.setTableData(fRaw);
	}
	
	public int getGlyphClass(int glyphId) {
		return _layoutGDEF.getGlyphClass(glyphId);
	}
	
	public int getMarkClass(int glyphId) {
		return _layoutGDEF.getMarkClass(glyphId);
	}
	
}
