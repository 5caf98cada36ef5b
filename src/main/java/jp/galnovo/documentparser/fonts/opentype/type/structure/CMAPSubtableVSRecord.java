/*
 * Holder for one variation selector's data, filled by CmapFormat14: default ranges as parallel
 * start/count arrays and explicit mappings as parallel code point/glyph arrays.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.opentype.type.UINT24;

class CMAPSubtableVSRecord{
	public UINT24 _varSelector;
	public int _numUnicodeValueRanges;
	public int[] _startUnicodeValue;
	public int[] _additionalCount;
	public int _numUVSMappings;
	public int[] _unicodeValue;
	public int[] _glyphID;
}
