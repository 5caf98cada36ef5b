/*
 * Parses the cmap table's encoding records and subtables, then prepares lookup data that maps
 * characters to glyph ids. Each constructor reads the records into parallel platform and encoding
 * arrays, wraps each subtable in the CmapFormat subclass that its format word selects, and copies
 * the bytes it counted into fRaw. It then puts a Microsoft format 4 subtable into fCmap4 as 16-bit
 * words and the Unicode format 14 subtable into fCmap14. The four-argument constructor also loads
 * a format 12 subtable into fCmap12. The getGlyphId overloads send each code point to the format
 * 14, 12 or 4 lookup.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.BYTE;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.UINT24;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat0;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat10;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat12;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat14;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat2;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat4;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat6;
import jp.galnovo.documentparser.fonts.opentype.type.structure.CmapFormat8;

public class cmap extends BaseTable {

	/**
	 * Platform and encoding ID of each encoding record, at the same index as its subtable in
	 * _subtables; getCmap checks all three arrays together.
	 */
	private int[] _i_platformID;
	private int[] _i_encodingID;
	/**
	 * One wrapper per encoding record, or null where the format is not handled.
	 */
	private CmapFormat[] _subtables;
	
	public static final int FORMAT0 = 0;
	public static final int FORMAT2 = 2;
	public static final int FORMAT4 = 4;
	public static final int FORMAT6 = 6;
	public static final int FORMAT8 = 8;
	public static final int FORMAT10 = 10;
	public static final int FORMAT12 = 12;
	public static final int FORMAT14 = 14;

	public static final int PLATFORM_UNICODE = 0;
	public static final int PLATFORM_MACINTOSH = 1;
	public static final int PLATFORM_ISO = 2;
	public static final int PLATFORM_MICROSOFT = 3;
	public static final int PLATFORM_CUSTOM = 4;

	public static final int ENCODING_SYMBOL = 0;
	public static final int ENCODING_UNICODEBMP = 1;
	public static final int ENCODING_UNICODE_VARIATION_SEQUENCES = 5;

	/**
	 * The chosen format 4 subtable as big-endian 16-bit words, so header fields and arrays can be
	 * reached by word index. It is empty, not null, when no candidate exists.
	 */
	public char[] fCmap4;
	/**
	 * A format 12 subtable as 32-bit words. It stays null unless the four-argument constructor
	 * finds a platform 3, encoding 10 subtable.
	 */
	public int[] fCmap12;
	/**
	 * The whole format 14 subtable from platform 0, encoding 5, which getGlyphId14 reads with
	 * offsets from its start; null when absent.
	 */
	public byte[] fCmap14;

	/**
	 * Larger than any 16-bit glyph id, so it cannot clash with a real result. getGlyphId14 returns
	 * it when the sequence uses the character's default glyph.
	 */
	public static final int DEFAULT_UVS_GLYPH_INDEX = 0xffffff;
	public static final int MISSING_GLYPH_INDEX = 0;

	/**
	 * Byte offsets inside a format 14 subtable, chained from field sizes: format takes 2 bytes and
	 * length 4, so the record count sits at 6 and the records start at 10.
	 */
	protected static final int OFFSET_FORMAT = 0;
	protected static final int OFFSET_LENGTH = cmap.OFFSET_FORMAT + USHORT.length();
	protected static final int OFFSET_NUM_VAR_SELECTOR_RECORDS =
		cmap.OFFSET_LENGTH + ULONG.length();
	protected static final int OFFSET_NUM_VAR_SELECTOR_RECORDS_START =
		cmap.OFFSET_NUM_VAR_SELECTOR_RECORDS + ULONG.length();
	/**
	 * Offsets within one variation selector record and its mapping entries, each of which starts
	 * with a UINT24 field.
	 */
	protected static final int OFFSET_VAR_SELECTOR = 0;
	protected static final int OFFSET_DEFAULT_UVS_OFFSET = cmap.OFFSET_VAR_SELECTOR + UINT24.length();
	protected static final int OFFSET_NON_DEFAULT_UVS_OFFSET =
		cmap.OFFSET_DEFAULT_UVS_OFFSET + ULONG.length();
	protected static final int OFFSET_UNICODE_VALUE = 0;
	protected static final int OFFSET_GLYPH_ID = cmap.OFFSET_UNICODE_VALUE + UINT24.length();
	protected static final int OFFSET_START_UNICODE_VALUE = 0;
	protected static final int OFFSET_ADDITIONAL_COUNT =
		cmap.OFFSET_START_UNICODE_VALUE + UINT24.length();

	/**
	 * Strides for stepping through the three format 14 arrays: selector records, non-default
	 * mappings and default ranges.
	 */
	protected static final int NUM_VAR_SELECTOR_RECORDS_LENGTH = UINT24.length() + ULONG.length() + ULONG.length();
	protected static final int UVS_MAPPINGS_LENGTH = UINT24.length() + USHORT.length();
	protected static final int UNICODE_VALUE_RANGES_LENGTH = UINT24.length() + BYTE.length();

	public cmap(byte[] data, int offset, int length) {
		
		_tag = new Tag(Tag.get("cmap"));
		
		if(needParse() == false) {
			setRawData(data, offset, length);
			return;
		}
		
		// pos counts the bytes accounted for: 2 for the version, 2 for the record count, 8 per
		// record, then the size of each subtable.
		int pos = 0;
		pos += 2; //Version	USHORT
		
		int numTables = getBE2Unsigned(data, offset + pos); //number of encoding tables	USHORT
		pos += 2;
		
		_i_platformID = new int[numTables];
		_i_encodingID = new int[numTables];
		long[] subtableOffsets = new long[numTables];
		
		for(int i = 0; i < numTables; i++) {
			_i_platformID[i] = getBE2Unsigned(data, offset + pos); //Platform ID	USHORT
			pos += 2;
			
			_i_encodingID[i] = getBE2Unsigned(data, offset + pos); //Platform-specific encoding ID	USHORT
			pos += 2;
			
			// Subtable offsets are relative to the start of the cmap table, which is why offset is
			// added to them below.
			subtableOffsets[i] = getBE4Unsigned(data, offset + pos); //Offset of the mapping table	ULONG
			pos += 4;
		}
		
		_subtables = new CmapFormat[numTables];
		for(int i = 0; i < subtableOffsets.length; i++) {
			// The format word is read first to choose the wrapper class; each wrapper then reads
			// its own length field.
			int format = getBE2Unsigned(data, offset + (int)subtableOffsets[i]);
			switch(format) {
			case cmap.FORMAT0:
				_subtables[i] = new CmapFormat0(data, offset + (int)subtableOffsets[i]);
				// Adding each size assumes the subtables follow one another with no gaps or
				// sharing, so pos then reaches the end of the last one.
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT2:
				_subtables[i] = new CmapFormat2(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT4:
				_subtables[i] = new CmapFormat4(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT6:
				_subtables[i] = new CmapFormat6(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT8:
				_subtables[i] = new CmapFormat8(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT10:
				_subtables[i] = new CmapFormat10(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT12:
				_subtables[i] = new CmapFormat12(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT14:
				_subtables[i] = new CmapFormat14(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
            // An unhandled format leaves its slot null, which getCmap skips, and adds nothing to
            // pos; the copy made here is replaced after the loop.
            default:
				setError("Unknown Format Subtable : #" + format);
				fRaw = new byte[pos];
				System.arraycopy(data, offset, fRaw, 0, fRaw.length);
                break;
			}
		}
		
		// Keeps the first pos bytes from the table start. For example, two records (4 + 16 = 20
		// bytes) with subtables of 262 and 30 bytes give pos 312.
		fRaw = new byte[pos];
		System.arraycopy(data, offset, fRaw, 0, fRaw.length);
		
		// Any padding, gap or offset shared by two records makes pos differ from the directory
		// length; this records an error but does not stop the parse.
		if(pos != length) {
			setError("Length mismatch : " + _tag.get() + " table.");
		}

		//推奨サブテーブルを抽出
		//PlatformID=3, EncodingID=1, Format=4　推奨
		//PlatformID=3, EncodingID=0, Format=4
		//PlatformID=3, EncodingID=2(SJIS), Format=4
		byte[] cmap4 = getCmap(cmap.FORMAT4, cmap.PLATFORM_MICROSOFT, cmap.ENCODING_UNICODEBMP);
		// Falls back from platform 3 encoding 1 to encoding 0, then to encoding 2. The error is
		// set whenever the first two are both missing, even if encoding 2 is then found.
		if(cmap4 == null) {
			cmap4 = getCmap(cmap.FORMAT4, cmap.PLATFORM_MICROSOFT, cmap.ENCODING_SYMBOL);
			if(cmap4 == null) {
				cmap4 = getCmap(cmap.FORMAT4, cmap.PLATFORM_MICROSOFT, 2);
				setError("No Recommended CMAP : EncodingID 2(SJIS)");
			}
		}
		// Each byte pair becomes one char, and the char cast keeps the low 16 bits of
		// getSignedValue's result, so -1 is stored as 0xFFFF. An odd trailing byte is dropped.
		fCmap4 = new char[cmap4 == null ? 0 : cmap4.length / 2];
		for(int i = 0, j = 0; i < fCmap4.length; i++, j+=2) {
			fCmap4[i] = (char)getSignedValue(new byte[]{cmap4[j], cmap4[j + 1]});
		}
		
		// Only a platform 0, encoding 5 subtable is used for variation sequences. Otherwise
		// fCmap14 stays null and getGlyphId ignores the selectors.
		byte[] cmap14 = getCmap(cmap.FORMAT14, cmap.PLATFORM_UNICODE, cmap.ENCODING_UNICODE_VARIATION_SEQUENCES);
		if(cmap14 != null) {
			fCmap14 = cmap14;
		}
		
	}

	/**
	 * Runs the same record and subtable parsing as the three-argument constructor. Before choosing
	 * the format 4 and format 14 subtables, it also loads a platform 3, encoding 10 format 12
	 * subtable.
	 */
	public cmap(byte[] data, int offset, int length, boolean flag) {
		//Format12 for Large Unicode Glyph
		_tag = new Tag(Tag.get("cmap"));
		
		if(needParse() == false) {
			setRawData(data, offset, length);
			return;
		}
		
		int pos = 0;
		pos += 2; //Version	USHORT
		
		int numTables = getBE2Unsigned(data, offset + pos); //number of encoding tables	USHORT
		pos += 2;
		
		_i_platformID = new int[numTables];
		_i_encodingID = new int[numTables];
		long[] subtableOffsets = new long[numTables];
		
		for(int i = 0; i < numTables; i++) {
			_i_platformID[i] = getBE2Unsigned(data, offset + pos); //Platform ID	USHORT
			pos += 2;
			
			_i_encodingID[i] = getBE2Unsigned(data, offset + pos); //Platform-specific encoding ID	USHORT
			pos += 2;
			
			subtableOffsets[i] = getBE4Unsigned(data, offset + pos); //Offset of the mapping table	ULONG
			pos += 4;
		}
		
		_subtables = new CmapFormat[numTables];
		for(int i = 0; i < subtableOffsets.length; i++) {
			int format = getBE2Unsigned(data, offset + (int)subtableOffsets[i]);
			switch(format) {
			case cmap.FORMAT0:
				_subtables[i] = new CmapFormat0(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT2:
				_subtables[i] = new CmapFormat2(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT4:
				_subtables[i] = new CmapFormat4(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT6:
				_subtables[i] = new CmapFormat6(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT8:
				_subtables[i] = new CmapFormat8(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT10:
				_subtables[i] = new CmapFormat10(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT12:
				_subtables[i] = new CmapFormat12(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
			case cmap.FORMAT14:
				_subtables[i] = new CmapFormat14(data, offset + (int)subtableOffsets[i]);
				pos+= _subtables[i].size();
				break;
            default:
				setError("Unknown Format Subtable : #" + format);
				fRaw = new byte[pos];
				System.arraycopy(data, offset, fRaw, 0, fRaw.length);
                break;
			}
		}
		
		fRaw = new byte[pos];
		System.arraycopy(data, offset, fRaw, 0, fRaw.length);
		
		if(pos != length) {
			setError("Length mismatch : " + _tag.get() + " table.");
		}

		//Format12 for Large Unicode Glyph
		byte[] cmap12 = getCmap(cmap.FORMAT12, cmap.PLATFORM_MICROSOFT, 10);
		if(cmap12 != null) {
			fCmap12 = new int[cmap12.length / 4];
			for(int i = 0, j = 0; i < fCmap12.length; i++, j+=4) {
				fCmap12[i] = (int)getSignedValue(new byte[]{cmap12[j], cmap12[j + 1], cmap12[j + 2], cmap12[j + 3]});
			}
		}

		byte[] cmap4 = getCmap(cmap.FORMAT4, cmap.PLATFORM_MICROSOFT, cmap.ENCODING_UNICODEBMP);
		if(cmap4 == null) {
			cmap4 = getCmap(cmap.FORMAT4, cmap.PLATFORM_MICROSOFT, cmap.ENCODING_SYMBOL);
			if(cmap4 == null) {
				cmap4 = getCmap(cmap.FORMAT4, cmap.PLATFORM_MICROSOFT, 2);
				setError("No Recommended CMAP : EncodingID 2(SJIS)");
			}
		}
		fCmap4 = new char[cmap4 == null ? 0 : cmap4.length / 2];
		for(int i = 0, j = 0; i < fCmap4.length; i++, j+=2) {
			fCmap4[i] = (char)getSignedValue(new byte[]{cmap4[j], cmap4[j + 1]});
		}
		
		byte[] cmap14 = getCmap(cmap.FORMAT14, cmap.PLATFORM_UNICODE, cmap.ENCODING_UNICODE_VARIATION_SEQUENCES);
		if(cmap14 != null) {
			fCmap14 = cmap14;
		}

	}

	/**
	 * A char argument always goes to the format 4 lookup and skips formats 12 and 14.
	 */
	public char getGlyphId(char c) {
		return getGlyphId4(c, fCmap4);
	}
	
	public char getGlyphId(int c) {
		return getGlyphId(c, 0);
	}

	/**
	 * A positive selector asks format 14 first, and any result other than the default marker is
	 * returned as is, including 0 for an unlisted pair. Code points 0x10000 to 0x10FFFF then use
	 * format 12, which gives 0 when fCmap12 is null, and all other code points use format 4.
	 */
	public char getGlyphId(int c, int vs) {
		if(vs > 0 && fCmap14 != null) { //variation selector
			int gid = getGlyphId14(c, vs, fCmap14);
			if(gid != cmap.DEFAULT_UVS_GLYPH_INDEX) {
				return (char)gid;
			}
		}
		if(c >= 65536 && c <= 1114111) {
			return getGlyphId12(c, fCmap12);
		}
		return getGlyphId4((char)c, fCmap4);
	}
	
	/**
	 * A linear scan that returns the bytes of the first subtable whose format, platform and
	 * encoding all match, or null when none does.
	 */
	public byte[] getCmap(int format, int platformID, int encodingID) {
		for(int i = 0; i < _subtables.length; i++) {
			if(_subtables[i] == null) {
				continue;
			}
			if(_subtables[i].getFormat() != format) {
				continue;
			}
			if(	_i_platformID[i] != platformID ||
				_i_encodingID[i] != encodingID) {
				continue;
			}
			return _subtables[i].getBytes();
		}
		return null;
	}
	
	/**
	 * Word layout: 0 format, 1 length, 2 language, 3 segCountX2, 4 to 6 the search fields. Then
	 * come the endCode array, one pad word, and the startCode, idDelta and idRangeOffset arrays of
	 * segCount words each, followed by glyphIdArray.
	 */
	private char getGlyphId4(char c, char[] cmap) {
		if(cmap.length == 0) {
			return 0;
		}
		char segCount = (char)(cmap[3] / 2);
		int offset = 7; //endCode follows the 7 header fields
		// Finds the first segment whose endCode is at least c; 0xFFFF means c lies past every
		// segment.
		char segInx = GEbinsearch(cmap, segCount, c, offset);
		if(segInx == 0xffff) {
			return 0;
		}
		offset += segCount + 1; //+1はreservedPad
		// c falls in a gap below the segment's startCode, so it has no glyph.
		if(cmap[segInx + offset] > c) {
			return 0;
		}
		// offset now indexes idDelta. idRangeOffset lies segCount words further on, and offset -
		// segCount + segInx reads startCode.
		offset += segCount;
		if(cmap[segInx + offset + segCount] != 0) {
			// Applies the format's pointer rule in word units: starting from the idRangeOffset
			// entry, skip idRangeOffset/2 words plus c - startCode. With segCount 2, segment 0,
			// idRangeOffset 4 and c one past start, the index is 0 + 12 + 2 + 2 + 1 = 17, which is
			// glyphIdArray[1].
			int gid = cmap[segInx + offset + segCount + cmap[segInx + offset + segCount] / 2 + c - cmap[offset - segCount + segInx]];
			return (char)(gid == 0 ? 0 : (gid + cmap[segInx + offset]) % 0x10000);
		}
		// Delta path: with idDelta 0xFFC0 and c = 0x41, (0xFFC0 + 0x41) % 0x10000 = 1. The char
		// operands widen to int, so the sum cannot overflow before the modulo.
		int gid = (cmap[segInx + offset] + c) % 0x10000;
		return (char)gid;
	}
	
	private char getGlyphId12(int c, int[] cmap) {
		/*
		struct sequentialMapGroup {
			uint32 startCharCode
			uint32 endCharCode
			uint32 startGlyphID
		}
		fCmap12 = 
		[format, length, language, nGroups, entries..]
		固定長 entries = 12byte
		第一entry startCharCode = 0x10000以上
		*/
		//簡易nil check
		if(cmap == null) { 
			return 0;
		}
		// Words 1 and 3 hold the length and the group count. The count is clamped so the search
		// stays inside the groups the length covers: length 40 allows (40 - 16) / 12 = 2.
		int length = cmap[1];
		int segCount = cmap[3];
		//簡易異常チェック
		if(segCount > (length - 16) / 12) {
			segCount = (length - 16) / 12;
		}
		//binary search
		int lower = 0;
		int upper = segCount;
		while(lower < upper) {
			int middle = (lower + upper) / 2;
			// Group middle starts at word 4 + 3 × middle and holds the start code, the end code
			// and the first glyph.
			int start = 4 + 3 * middle;
			int startCharCode = cmap[start];
			int endCharCode = cmap[start + 1];
			if(c < startCharCode) {
				upper = middle;
			} else if(c <= endCharCode) {
				// The glyph is the group's first glyph plus the distance into the group, cut to 16
				// bits: start 0x20000, glyph 500 and c = 0x20003 give 503.
				return (char)((char)(cmap[start + 2]) + (c - startCharCode));
			} else {
				lower = middle + 1;
			}
		}
		return 0;
	}
	
	/**
	 * A lower-bound binary search over listCount chars starting at List[offset]. It returns the
	 * smallest index whose value is at least csCode, or 0xFFFF when there is none or when
	 * listCount is 0 or 0xFFFF. The values must be ascending. Example: [0x5A, 0xFFFF] with csCode
	 * 0x61 gives 1.
	 */
	private char GEbinsearch(char[] List, char listCount, char csCode, int offset) {
		if(listCount == 0 || listCount == 0xffff) {
			return 0xffff;
		}

        char csInx = 0xffff;
        int i = 0;
        int j = listCount - 1;
        int mid;
        char cmp;
        while(true) {
            if(j < i) {
                break;
            }
            mid = (i + j) / 2;
            cmp = List[offset + mid];
            if(cmp < csCode) {
                i = mid + 1;
            } else {
                csInx = (char)mid;
                j = mid - 1;
            }
        }
        return csInx;
	}
	
	/**
	 * table is a whole format 14 subtable, so base 0 is its start and every offset counts from
	 * there. Only the first record whose selector equals variationSelector is examined. If no
	 * record matches, or the pair is not listed, the result is MISSING_GLYPH_INDEX.
	 */
	public int getGlyphId14(int unicode, int variationSelector, byte[] table) {
		if(table == null) {
			return cmap.MISSING_GLYPH_INDEX;
		}
		int base = 0;
		int numVarSelectorRecords = (int)new ULONG(table, base + OFFSET_NUM_VAR_SELECTOR_RECORDS).get();
		int offsetVSR = base + OFFSET_NUM_VAR_SELECTOR_RECORDS_START;
		int i = 0;
		int j = 0;
		int varSelector = 0;
		int defaultUVSOffset = 0;
		int nonDefaultUVSOffset = 0;
		int numUnicodeValueRanges = 0;
		int numUVSMappings = 0;
		int defaultStartOffset = 0;
		int nonDefaultStartOffset = 0;
		for(i = 0; i < numVarSelectorRecords; i++) {
			varSelector = (int)new UINT24(table, offsetVSR + OFFSET_VAR_SELECTOR).get();
			defaultUVSOffset = (int)new ULONG(table, offsetVSR + OFFSET_DEFAULT_UVS_OFFSET).get();
			nonDefaultUVSOffset = (int)new ULONG(table, offsetVSR + OFFSET_NON_DEFAULT_UVS_OFFSET).get();
			// A zero offset means the record has no such table, so its count is taken as 0 and the
			// start offset computed from it is never read.
			numUnicodeValueRanges = defaultUVSOffset == 0 ? 0 : (int)new ULONG(table, base + defaultUVSOffset).get();
			numUVSMappings = nonDefaultUVSOffset == 0 ? 0 : (int)new ULONG(table, base + nonDefaultUVSOffset).get();
			defaultStartOffset = (base + defaultUVSOffset) + ULONG.length();
			nonDefaultStartOffset = (base + nonDefaultUVSOffset) + ULONG.length();
			if(variationSelector == varSelector) {
				int offset = nonDefaultStartOffset;
				// Mappings are scanned in order, and the scan stops once a value passes unicode,
				// which relies on ascending order. A match returns the explicit glyph id.
				for(j = 0; j < numUVSMappings; j++) {
					int unicodeValue = (int)new UINT24(table, offset + OFFSET_UNICODE_VALUE).get();
					int glyphID = (new USHORT(table, offset + OFFSET_GLYPH_ID)).get();
					if(unicode == unicodeValue) {
						return glyphID;
					} else if(unicode < unicodeValue) {
						break;
					}
					offset += UVS_MAPPINGS_LENGTH;
				}
				// Ranges are checked next. A range starting above unicode ends the search, because
				// the later ranges start higher still.
				offset = defaultStartOffset;
				for(j = 0; j < numUnicodeValueRanges; j++) {
					int startUnicodeValue = (int)new UINT24(table, offset + OFFSET_START_UNICODE_VALUE).get();
					int additionalCount = new BYTE(table, offset + OFFSET_ADDITIONAL_COUNT).get();
					if(startUnicodeValue == unicode) {
						return cmap.DEFAULT_UVS_GLYPH_INDEX;
					} else if(startUnicodeValue >= unicode) {
						return cmap.MISSING_GLYPH_INDEX;
					} else if(additionalCount != 0
						&& (startUnicodeValue + additionalCount) >= unicode) {
						// A range covers start through start + additionalCount: start 0x4E00 with
						// count 5 covers 0x4E00 to 0x4E05, so 0x4E03 returns the default marker.
						return cmap.DEFAULT_UVS_GLYPH_INDEX;
					}
					offset += UNICODE_VALUE_RANGES_LENGTH;
				}
				return cmap.MISSING_GLYPH_INDEX;
			}
			offsetVSR += NUM_VAR_SELECTOR_RECORDS_LENGTH;
		}
		return cmap.MISSING_GLYPH_INDEX;
	}

}
