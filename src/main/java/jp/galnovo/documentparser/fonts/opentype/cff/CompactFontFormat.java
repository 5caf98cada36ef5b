/*
 * Parses a CFF table into its INDEX and DICT parts and always presents it as CID-keyed. The
 * Header, Name, Top DICT, String and Global Subr INDEXes are read back to back. CharStrings,
 * charset, FDSelect, FDArray and the Private DICTs are then located through Top DICT operands. A
 * name-keyed font gets a rebuilt Top DICT, an all-zero FDSelect and a single Font DICT that holds
 * the original Private entry. After that, the Private DICT and Local Subr steps run the same way
 * for both kinds of font.
 */
package jp.galnovo.documentparser.fonts.opentype.cff;

import java.util.ArrayList;
import java.util.List;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Dict;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.DictData;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Index;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.CharStringsTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.FDSelectTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.FontDictTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.GlobalSubrTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.Header;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.LocalSubrTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.NameTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.PrivateDictTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.StringTable;
import jp.galnovo.documentparser.fonts.opentype.cff.type.table.TopDictTable;

/**
 * <p>Description: Compact Font Format (Adobe TN 5176) の解析</p>
 * Header, Name INDEX, Top DICT INDEX, String INDEX, Global Subr INDEX, charset, FDSelect,
 * CharStrings INDEX, FDArray, Private DICT と Local Subr INDEX を読む。
 * name-keyedのフォントはCID-keyed (Adobe-Identity-0, CID = GID) として見せる:
 * Top DICTにROS, CIDCount, FDSelect, FDArrayを加えてPrivateとEncodingを除き、
 * Top DICTのPrivate DICTを唯一のFont DICTのPrivate DICTとする。
 */
public class CompactFontFormat {

	private Header fHeader;
	private NameTable fNameTable;
	private TopDictTable fTopDictTable;
	private StringTable fStringTable;
	private GlobalSubrTable fGlobalSubrTable;
	/**
	 * Null when the charset offset is 1 or 2, the predefined Expert or ExpertSubset charsets.
	 */
	private int[] fCharsets;
	/**
	 * Maps each GID to an index into fFontDictTable, fPrivateDictTable and fLocalSubrTable.
	 */
	private FDSelectTable fFDSelectTable;
	private CharStringsTable fCharStringsTable;
	private FontDictTable fFontDictTable;
	private PrivateDictTable fPrivateDictTable;
	/**
	 * Entry i belongs to Private DICT i; it is an empty BaseType when that Private DICT has no
	 * Subrs.
	 */
	private LocalSubrTable fLocalSubrTable;

	/**
	 * @param data CFFテーブル全体
	 */
	public CompactFontFormat(byte[] data) {
		fHeader = new Header(data);
		// These parts lie back to back after the header, so each one starts where the size of the
		// previous one ends.
		int pos = fHeader.size();
		fNameTable = new NameTable(data, pos);
		pos += fNameTable.size();
		fTopDictTable = new TopDictTable(data, pos);
		pos += fTopDictTable.size();
		fStringTable = new StringTable(data, pos);
		pos += fStringTable.size();
		fGlobalSubrTable = new GlobalSubrTable(data, pos);

		DictData top = fTopDictTable._dictionary;
		// Operator 17 holds the CharStrings offset; its element count fixes nGlyphs for charset
		// and FDSelect.
		fCharStringsTable = new CharStringsTable(data, top.getInteger(17));
		int nGlyphs = fCharStringsTable.count();
		// Operator 15 holds the charset offset; when it is absent the value is 0, which means the
		// predefined ISOAdobe charset.
		fCharsets = parseCharsets(data, top.getInteger(15), nGlyphs);

		// ROS (12 30) is present only in CID-keyed fonts; FDSelect is operator 12 37 and FDArray
		// is operator 12 36.
		if (top.getDictionary(3102) != null) {
			// CID-keyed
			fFDSelectTable = new FDSelectTable(data, top.getInteger(3109), nGlyphs);
			Index fdarray = new Index(data, top.getInteger(3108));
			DictData[] fd = new DictData[fdarray.count()];
			for (int i = 0; i < fd.length; i ++) {
				byte[] b = fdarray.get(i);
				fd[i] = new DictData(b, 0, b.length);
			}
			fFontDictTable = new FontDictTable(fd);
		} else {
			// name-keyed : CID-keyedとして見せる (ROSは必ず先頭)
			List<Dict> list = new ArrayList<Dict>();
			// The String INDEX grows here, after every position above has been computed, so the
			// earlier reads are not shifted. Neither "Adobe" nor "Identity" is a standard string,
			// so each gets a SID of 391 or more unless the INDEX already holds it.
			list.add(new Dict(3102, new int[] {
				fStringTable.addString("Adobe"), fStringTable.addString("Identity"), 0 }));
			List<Dict> priv = new ArrayList<Dict>();
			for (int i = 0; i < top._dict.length; i ++) {
				Dict d = top._dict[i];
				// Private (18) moves to the single Font DICT. Encoding (16) is dropped, and
				// charset (15) is added again below, after CIDCount.
				if (d._operator == 18) {
					priv.add(d);
				} else if (d._operator != 16 && d._operator != 15) {
					list.add(d);
				}
			}
			// CIDCount (12 34) equals the glyph count, which matches CID = GID.
			list.add(new Dict(3106, new int[] { nGlyphs }));
			list.add(new Dict(15, new int[] { top.getInteger(15) }));
			// FDSelect and FDArray get operand 0. Newly built Dict items encode it in 5 bytes, so
			// changing the value later keeps the DICT length.
			list.add(new Dict(3109, new int[] { 0 }));
			list.add(new Dict(3108, new int[] { 0 }));
			fTopDictTable._dictionary = new DictData(list.toArray(new Dict[list.size()]));
			fFDSelectTable = new FDSelectTable(nGlyphs);
			fFontDictTable = new FontDictTable(new DictData[] {
				new DictData(priv.toArray(new Dict[priv.size()])) });
		}

		// Private DICT (Font DICTの Private [size, offset]) と Local Subr (Private DICTからの相対)
		DictData[] fd = fFontDictTable._fontdict;
		DictData[] pd = new DictData[fd.length];
		BaseType[] subrs = new BaseType[fd.length];
		for (int i = 0; i < fd.length; i ++) {
			// Private operands are [size, offset], with the offset counted from the start of the
			// CFF. A Font DICT without Private gets an empty DICT and no Subrs.
			int[] p = fd[i].getIntegerArray(18);
			int[] s = null;
			if (p == null) {
				pd[i] = new DictData(new Dict[0]);
			} else {
				pd[i] = new DictData(data, p[1], p[0]);
				s = pd[i].getIntegerArray(19);
			}
			// The Subrs offset (19) is relative to the Private DICT's own start; e.g. a Private
			// DICT at 1000 with Subrs 50 puts the Local Subr INDEX at 1050.
			subrs[i] = (s == null) ? new BaseType(new byte[0], 0, 0) : new Index(data, p[1] + s[0]);
		}
		fPrivateDictTable = new PrivateDictTable(pd);
		fLocalSubrTable = new LocalSubrTable(subrs);
	}

	/**
	 * charset (format 0, 1, 2 と定義済みのISOAdobe) をGIDごとのSID(CID-keyedならCID)に展開する。
	 * 定義済みのExpert, ExpertSubsetは展開しない(null)。
	 */
	private static int[] parseCharsets(byte[] data, int offset, int nGlyphs) {
		// The array index is the GID; the value is a SID, or a CID in a CID-keyed font.
		int[] rv = new int[nGlyphs];
		// Offset 0 selects predefined ISOAdobe, expanded as SID = GID.
		if (offset == 0) {
			for (int i = 0; i < nGlyphs; i ++) {
				rv[i] = i;
			}
			return rv;
		}
		if (offset <= 2) {
			return null;
		}
		int format = data[offset] & 0xFF;
		int pos = offset + 1;
		// Format 0 lists one SID per glyph; formats 1 and 2 list ranges of first plus nLeft (nLeft
		// is 1 or 2 bytes). E.g. a format 1 range with first 5 and nLeft 2 gives GIDs 1, 2 and 3
		// the values 5, 6 and 7. Filling stops at nGlyphs, even inside a range, and GID 0 keeps 0.
		int gid = 1;	// GID 0 (.notdef) は含まれない
		while (gid < nGlyphs) {
			int first = BaseType.getBE2Unsigned(data, pos);
			if (format == 0) {
				rv[gid ++] = first;
				pos += 2;
				continue;
			}
			int nLeft = (format == 1) ? data[pos + 2] & 0xFF : BaseType.getBE2Unsigned(data, pos + 2);
			pos += (format == 1) ? 3 : 4;
			for (int i = 0; i <= nLeft && gid < nGlyphs; i ++) {
				rv[gid ++] = first + i;
			}
		}
		return rv;
	}

	public Header getHeader() {
		return fHeader;
	}

	public NameTable getNameTable() {
		return fNameTable;
	}

	public TopDictTable getTopDictTable() {
		return fTopDictTable;
	}

	public StringTable getStringTable() {
		return fStringTable;
	}

	public GlobalSubrTable getGlobalSubrTable() {
		return fGlobalSubrTable;
	}

	/** GIDごとのSID (CID-keyedならCID) */
	public int[] getCharsetsTable() {
		// Can be null for the predefined Expert charsets.
		return fCharsets;
	}

	public FDSelectTable getFDSelectTable() {
		return fFDSelectTable;
	}

	public CharStringsTable getCharStringsTable() {
		return fCharStringsTable;
	}

	public FontDictTable getFontDictTable() {
		return fFontDictTable;
	}

	public PrivateDictTable getPrivateDictTable() {
		return fPrivateDictTable;
	}

	public LocalSubrTable getLocalSubrTable() {
		return fLocalSubrTable;
	}
}
