/*
 * Reads a cmap format 14 (Unicode variation sequence) subtable starting at offset. The constructor
 * reads the format and length, and since needParse() returns false it copies the whole subtable
 * into fRaw and returns. The later code reads the 11-byte selector records and, for each selector,
 * builds a CMAPSubtableVSRecord holding its default ranges and explicit glyph mappings, stored in
 * format14 keyed by the selector's code point. All subtable offsets are relative to offset.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import java.util.HashMap;

import jp.galnovo.documentparser.fonts.opentype.type.BYTE;
import jp.galnovo.documentparser.fonts.opentype.type.UINT24;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

public class CmapFormat14 extends CmapFormat {
	public USHORT _format;
	public ULONG _length;
	public ULONG _numVarSelectorRecords;
	public UINT24[] _varSelector;
	public ULONG[] _defaultUVSOffset;
	public ULONG[] _nonDefaultUVSOffset;
	public ULONG _numUnicodeValueRanges;
	public UINT24 _startUnicodeValue;
	public BYTE _additionalCount;
	public ULONG _numUVSMappings;
	public UINT24 _unicodeValue;
	public USHORT _glyphID;
	public HashMap<Integer,CMAPSubtableVSRecord> format14;

	public CmapFormat14(byte[] bytes,int offset){
		// Cursor counts bytes from the subtable start; offset is the absolute position in bytes.
		int cursor=0;
		_format = new USHORT(bytes,offset+cursor);
		cursor+=USHORT.length();

		_length = new ULONG(bytes,offset+cursor);
		cursor+=ULONG.length();

		if(!needParse()){
        	// The length field covers the whole subtable including its header, so the copy starts
        	// at offset, not at the cursor.
        	setRawData(bytes,offset,(int)_length.get());
        	return;
		}

		_numVarSelectorRecords = new ULONG(bytes,offset+cursor);
		cursor+=ULONG.length();

		_varSelector = new UINT24[(int)_numVarSelectorRecords.get()];
		_defaultUVSOffset = new ULONG[(int)_numVarSelectorRecords.get()];
		_nonDefaultUVSOffset = new ULONG[(int)_numVarSelectorRecords.get()];

		// Each record is 3+4+4 = 11 bytes: selector, default table offset, non-default table
		// offset.
		for(int loop=0;loop<_numVarSelectorRecords.get();loop++){
			_varSelector[loop] = new UINT24(bytes,offset+cursor);
			cursor+=UINT24.length();
			_defaultUVSOffset[loop] = new ULONG(bytes,offset+cursor);
			cursor+=ULONG.length();
			_nonDefaultUVSOffset[loop] = new ULONG(bytes,offset+cursor);
			cursor+=ULONG.length();
		}
		
		format14 = new HashMap<Integer,CMAPSubtableVSRecord>();
		CMAPSubtableVSRecord subtableRecord = null;
		for(int loop=0;loop<_numVarSelectorRecords.get();loop++){
			// Offsets are relative to the subtable start; zero means the table is absent.
			int uvsOffset = (int)_defaultUVSOffset[loop].get();
			if(uvsOffset==0){
				continue;
			}
			subtableRecord = new CMAPSubtableVSRecord();
			subtableRecord._numUnicodeValueRanges = (int)new ULONG(bytes,offset+uvsOffset).get();
			uvsOffset+=ULONG.length();
			subtableRecord._varSelector = _varSelector[loop];
			subtableRecord._startUnicodeValue = new int[subtableRecord._numUnicodeValueRanges];
			subtableRecord._additionalCount = new int[subtableRecord._numUnicodeValueRanges];
			// Each range is 4 bytes, a 3-byte start and a 1-byte extra count; start 0x4E00 with
			// count 2 covers 0x4E00 to 0x4E02.
			for(int loop2=0;loop2<subtableRecord._numUnicodeValueRanges;loop2++){
				subtableRecord._startUnicodeValue[loop2] = (int)new UINT24(bytes,offset+uvsOffset).get();
				uvsOffset+=UINT24.length();
				subtableRecord._additionalCount[loop2] = new BYTE(bytes,offset+uvsOffset).get();
				uvsOffset+=BYTE.length();
			}
			uvsOffset = (int)_nonDefaultUVSOffset[loop].get();
			if(uvsOffset==0){
				continue;
			}
			subtableRecord._numUVSMappings = (int)new ULONG(bytes,offset+uvsOffset).get();
			uvsOffset+=ULONG.length();
			subtableRecord._unicodeValue = new int[subtableRecord._numUVSMappings];
			subtableRecord._glyphID = new int[subtableRecord._numUVSMappings];
			// Each mapping is 5 bytes: a 3-byte code point followed by a 2-byte glyph ID.
			for(int loop2=0;loop2<subtableRecord._numUVSMappings;loop2++){
				subtableRecord._unicodeValue[loop2] = (int)new UINT24(bytes,offset+uvsOffset).get();
				uvsOffset+=UINT24.length();
				subtableRecord._glyphID[loop2] = new USHORT(bytes,offset+uvsOffset).get();
				uvsOffset+=USHORT.length();
			}
			// Keyed by the selector's code point, so a repeated selector replaces the earlier
			// record.
			format14.put((int)_varSelector[loop].get(),subtableRecord);

		}
		
	}
}
