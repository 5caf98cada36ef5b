package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Fixed;
import jp.galnovo.documentparser.fonts.opentype.type.LONGDATETIME;
import jp.galnovo.documentparser.fonts.opentype.type.SHORT;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

public class head extends BaseTable {

	public Fixed _version;
	public Fixed _fontRevision;
	public ULONG _checkSumAdjustment;
	public ULONG _magicNumber;
	public USHORT _flags;
	public USHORT _unitsPerEm;
	public LONGDATETIME _created;
	public LONGDATETIME _modified;
	public SHORT _xMin;
	public SHORT _yMin;
	public SHORT _xMax;
	public SHORT _yMax;
	public USHORT _macStyle;
	public USHORT _lowestRecPPEM;
	public SHORT _fontDirectionHint;
	public SHORT _indexToLocFormat;
	public SHORT _glyphDataFormat;

	public head(byte[] data, int offset, int length) {
		
		_tag = new Tag(Tag.get("head"));
		
		if(needParse() == false) {
			setRawData(data, offset, length);
			return;
		}
		
		int pos = 0;
		_version = new Fixed(data, offset + pos); //Table version number
		pos += Fixed.length();
		
		_fontRevision = new Fixed(data, offset + pos); //Font revision number
		pos += Fixed.length();
		
		_checkSumAdjustment = new ULONG(data, offset + pos); //To compute, set it to 0, sum the entire font as ULONG, then store 0xB1B0AFBA - sum.
		pos += ULONG.length();
		
		_magicNumber = new ULONG(data, offset + pos); //Set to 0x5F0F3CF5.
		pos += ULONG.length();
		
		_flags = new USHORT(data, offset + pos);
		pos += USHORT.length();
		//0: Baseline at y = 0;
		//1: Left sidebearing point at x = 0
		//2: Instructions may depend on point size
		//3: Force ppem to integer values for all internal scaler math; may use fractional ppem sizes if this bit is clear
		//4: Instructions may alter advance width (the advance widths might not scale linearly)
		//5: Not used (requiring layout for Indic scripts)
		//6: Font data is ‘lossless,’ as a result of having been compressed and decompressed with the assistance of the ‘MicroType Express’ tool
		//7: Font converted (produce compatible metrics)
		//8: Font optimized for ClearType™
		//9: Reserved
		//10-13: Reserved, Font data produced by the old MacOS Compiler
		//14: Font contains layout dependencies for Tibetan
		//15: Reserved, set to 0

		_unitsPerEm = new USHORT(data, offset + pos);
		pos += USHORT.length();
		//Valid range is from 16 to 16384. This value should be a power of 2 for fonts that have TrueType outlines.

		_created = new LONGDATETIME(data, offset + pos);
		pos += LONGDATETIME.length();
		
		_modified = new LONGDATETIME(data, offset + pos);
		pos += LONGDATETIME.length();
		
		_xMin = new SHORT(data, offset + pos);
		pos += SHORT.length();
		
		_yMin = new SHORT(data, offset + pos);
		pos += SHORT.length();
		
		_xMax = new SHORT(data, offset + pos);
		pos += SHORT.length();
		
		_yMax = new SHORT(data, offset + pos);
		pos += SHORT.length();
		
		_macStyle = new USHORT(data, offset + pos);
		pos += USHORT.length();
		//Macintosh style bit flags
		//0 Bold (if set to 1);
		//1 Italic (if set to 1)
		//2 Underline (if set to 1)
		//3 Outline (if set to 1)
		//4 Shadow (if set to 1)
		//5 Condensed (if set to 1)
		//6 Extended (if set to 1)
		
		_lowestRecPPEM = new USHORT(data, offset + pos);
		pos += USHORT.length();
		
		_fontDirectionHint = new SHORT(data, offset + pos);
		pos += SHORT.length();
		//0: Fully mixed directional glyphs;
		//1: Only strongly left to right;
		//2: Like 1 but also contains neutrals;
		//-1: Only strongly right to left;
		//-2: Like -1 but also contains neutrals.
		
		_indexToLocFormat = new SHORT(data, offset + pos);
		pos += SHORT.length();
		//0 for short offsets, 1 for long
		
		_glyphDataFormat = new SHORT(data, offset + pos);
		pos += SHORT.length();
		//0 for current format.
		
		fRaw = new byte[pos];
		System.arraycopy(data, offset, fRaw, 0, fRaw.length);
		
		if(size() != length) {
			setError("Length mismatch : " + _tag.get() + " table.");
		}
		
	}
	
	public int getUnitsPerEm() {
		return _unitsPerEm.get();
	}

}
