/*
 * Wraps the GSUB table bytes in a layout GSUB parser and forwards three substitution queries to
 * it. One is a chained-context query over a glyph sequence and one is a multiple substitution for
 * a single glyph. The third is a vertical substitution that takes only a glyph id, with no script,
 * language or feature.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;

public class GSUB
	extends BaseTable {
	
	private jp.galnovo.documentparser.fonts.opentype.type.table.layout.GSUB _layoutGSUB = new jp.galnovo.documentparser.fonts.opentype.type.table.layout.GSUB();
	
	public GSUB(byte[] data, int offset, int length) {
		super(data, offset, length, new Tag(Tag.get("GSUB")));
		_layoutGSUB.setTableData(fRaw);
	}
	
	public int[] getDecompositionChainingContextSubstitutionGid(String script, String language, String feature, int[] glyphs) {
		return _layoutGSUB.getDecompositionChainingContextSubstitutionGid(script, language, feature, glyphs);
	}

	public int[] getDecompositionMultiSubstitutionGid(String script, String language, String feature, int glyphId) {
		return _layoutGSUB.getDecompositionMultiSubstitutionGid(script, language, feature, glyphId);
	}

	public int getVerticalSubstitutionGid(int glyphId) {
		return _layoutGSUB.getVerticalSubstitutionGid(glyphId);
	}
	
}
