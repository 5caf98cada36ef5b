/*
 * Parses an sfnt/OpenType font held in a byte array into typed table objects, answers metric,
 * name, style and character-to-glyph queries, and records in a 65536-entry map which glyph IDs
 * have been used. The constructors read the header and table directory, reorder the directory so
 * head, maxp, hhea, loca and cmap are built first, and then build each table, passing values from
 * earlier tables (glyph count, metric count, loca format, glyph offsets) into later ones. Lookups
 * such as getGlyphID and getWidth also mark the glyph they find unless told not to. For TrueType
 * outlines that marking walks composite glyph records so component glyphs are marked too, and
 * getGIDMap exposes the result. Composite records are read by parseComposit for listing and by
 * subReplaceRefGlyphID for rewriting component IDs, so the two must follow the same record layout.
 */
package jp.galnovo.documentparser.fonts.opentype;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jp.galnovo.documentparser.fonts.BaseFont;
import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.F2DOT14;
import jp.galnovo.documentparser.fonts.opentype.type.SHORT;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;
import jp.galnovo.documentparser.fonts.opentype.type.structure.SfntHeader;
import jp.galnovo.documentparser.fonts.opentype.type.structure.TableDirectory;
import jp.galnovo.documentparser.fonts.opentype.type.table.BaseTable;
import jp.galnovo.documentparser.fonts.opentype.type.table.CFF;
import jp.galnovo.documentparser.fonts.opentype.type.table.GDEF;
import jp.galnovo.documentparser.fonts.opentype.type.table.GPOS;
import jp.galnovo.documentparser.fonts.opentype.type.table.GSUB;
import jp.galnovo.documentparser.fonts.opentype.type.table.OS_2;
import jp.galnovo.documentparser.fonts.opentype.type.table.cmap;
import jp.galnovo.documentparser.fonts.opentype.type.table.cvt;
import jp.galnovo.documentparser.fonts.opentype.type.table.fpgm;
import jp.galnovo.documentparser.fonts.opentype.type.table.glyf;
import jp.galnovo.documentparser.fonts.opentype.type.table.head;
import jp.galnovo.documentparser.fonts.opentype.type.table.hhea;
import jp.galnovo.documentparser.fonts.opentype.type.table.hmtx;
import jp.galnovo.documentparser.fonts.opentype.type.table.loca;
import jp.galnovo.documentparser.fonts.opentype.type.table.maxp;
import jp.galnovo.documentparser.fonts.opentype.type.table.name;
import jp.galnovo.documentparser.fonts.opentype.type.table.post;
import jp.galnovo.documentparser.fonts.opentype.type.table.prep;
import jp.galnovo.documentparser.fonts.opentype.type.table.vhea;
import jp.galnovo.documentparser.fonts.opentype.type.table.vmtx;

/**
 * OpenType fontの情報を取得するクラス
 */
public class OpenType extends BaseFont {
	/** 1. sfnt wrapper Offset Subtable */
	private SfntHeader fSfntHeader = null;
	/**
	 * Directory entries in build order: the head, maxp, hhea, loca and cmap entries that exist
	 * come first, then the rest in file order.
	 */
	private TableDirectory[] fTableDirectory = null;
	/**
	 * Parsed tables, index-for-index parallel to fTableDirectory; the constructors assign every
	 * slot.
	 */
	private BaseTable[] fTables = null;
	/**
	 * Set when a glyf table is built; the registration methods use glyf records only when this is
	 * true and fHasCFFOutline is false.
	 */
	private boolean fHasTrueTypeOutline = false;
	/**
	 * Set when a CFF table is built; when both flags are true, CFF takes priority in registration
	 * and in getOutlineFormat.
	 */
	private boolean fHasCFFOutline = false;
	/**
	 * Raw OS/2 fsType value copied in the constructor.
	 */
	private int fEmbeddableFlags = 0;
	/**
	 * The head table's indexToLocFormat, kept after construction and returned by
	 * getIndexToLocFormat.
	 */
	private int fLocFormat = 0;
	/**
	 * Used-glyph set indexed by glyph ID; 65536 entries cover every char value, so any char glyph
	 * ID is a valid index, and nothing in this class ever clears an entry.
	 */
	private boolean[] fGIDMap = new boolean[65536];

	/** On Curve */
	public static final int ON_CURVE					= 0;
	/** X-Short Vector */
	public static final int X_SHORT_VECTOR				= 1;
	/** Y-Short Vector */
	public static final int Y_SHORT_VECTOR				= 2;
	/** Repeat */
	public static final int REPEAT						= 3;
	/** This x is same */
	public static final int THIS_X_IS_SAME			= 4;
	/** This y is same */
	public static final int THIS_Y_IS_SAME			= 5;
	
	/**
	 * Bit positions (not masks) within a composite component's flags word, tested with
	 * SHORT.isSetBit by parseComposit and subReplaceRefGlyphID.
	 */
	public static final int ARG_1_AND_2_ARE_WORDS			= 0;
	public static final int ARGS_ARE_XY_VALUES				= 1;
	public static final int ROUND_XY_TO_GRID				= 2;
	public static final int WE_HAVE_A_SCALE					= 3;
	public static final int MORE_COMPONENTS					= 5;
	public static final int WE_HAVE_AN_X_AND_Y_SCALE		= 6;
	public static final int WE_HAVE_A_TWO_BY_TWO			= 7;
	public static final int WE_HAVE_INSTRUCTIONS			= 8;
	public static final int USE_MY_METRICS					= 9;
	public static final int OVERLAP_COMPOUND				= 10;
	public static final int SCALED_COMPONENT_OFFSET			= 11;
	public static final int UNSCALED_COMPONENT_OFFSET		= 12;
	public static final int RESERVED						= -1;


	
/***********************
 * Constructor
 ***********************/
	public OpenType(final byte[] data, final int offset) {
		// Only the header and directory are read relative to offset; the table offsets taken from
		// the directory below are used as absolute positions in data.
		int dataPos = offset;
		int pos = 0;
		
		fSfntHeader = new SfntHeader(data, dataPos+pos);
		pos += fSfntHeader.size();
		
		// The five string placeholders reserve slots so these tables are built before the ones
		// that need their values; example: with numTables 3 and tags glyf, head, cmap in file
		// order, tmp becomes [head, "maxp", "hhea", "loca", cmap, glyf], and after placeholder
		// removal it is [head, cmap, glyf].
		Vector tmp = new Vector();
		tmp.addElement("reserved : head");
		tmp.addElement("reserved : maxp");
		tmp.addElement("reserved : hhea");
		tmp.addElement("reserved : loca");
		tmp.addElement("reserved : cmap");
		
		// Directory entries are read one after another; a second entry with one of the five
		// reserved tags overwrites the earlier entry in its slot.
		for (int i=0; i<fSfntHeader._numTables.get(); i++) {
			TableDirectory table = new TableDirectory(data, dataPos+pos);
			pos += table.size();
			if (table._tag.getId() == Tag.head)
				tmp.setElementAt(table, 0);
			else if (table._tag.getId() == Tag.maxp)
				tmp.setElementAt(table, 1);
			else if (table._tag.getId() == Tag.hhea)
				tmp.setElementAt(table, 2);
			else if (table._tag.getId() == Tag.loca)
				tmp.setElementAt(table, 3);
			else if (table._tag.getId() == Tag.cmap)
				tmp.setElementAt(table, 4);
			else
				tmp.addElement(table);
		}
		
		// Removing an element shifts later ones left, so i is decremented to re-examine the same
		// index; without it, two adjacent placeholders would leave one behind.
		for (int i=0; i<tmp.size(); i++) {
			if ((tmp.get(i) instanceof TableDirectory) == false) {
				tmp.removeElementAt(i);
				i--;
			}
		}
		
		// The array is sized from numTables and filled from the front of tmp, which relies on tmp
		// holding exactly that many directory entries after placeholder removal.
		fTableDirectory = new TableDirectory[fSfntHeader._numTables.get()];
		for (int i=0; i<fTableDirectory.length; i++) {
			fTableDirectory[i] = (TableDirectory)tmp.get(i);
		}
		
		// These locals carry values from earlier tables into later constructors, so they are
		// correct only because of the reordering above: hmtx sees numGlyphs and numberOfHMetrics,
		// loca sees numGlyphs and locFormat, and glyf sees glyphOffsets.
		int numGlyphs = 0;
		int numberOfHMetrics = 0;
		int locFormat = 0;
		int[] glyphOffsets = null;
		fTables = new BaseTable[fTableDirectory.length];
		for (int i=0; i<fTableDirectory.length; i++) {
			Tag tagname = fTableDirectory[i]._tag;
			int tagId = tagname.getId();
			// The directory's offset and length are narrowed to int before being passed to the
			// table constructors.
			int offset1 = (int)fTableDirectory[i]._offset.get();
			int length = (int)fTableDirectory[i]._length.get();
			if (tagId == Tag.cmap) {
				fTables[i] = new cmap(data, offset1, length);
			}
			else if (tagId == Tag.head) {
				fTables[i] = new head(data, offset1, length);
				// The loca format is kept both in a local for the loca constructor and in
				// fLocFormat for getIndexToLocFormat.
				locFormat = ((head)fTables[i])._indexToLocFormat.get();
				fLocFormat = locFormat;
			}
			else if (tagId == Tag.hhea) {
				fTables[i] = new hhea(data, offset1, length);
				numberOfHMetrics = ((hhea)fTables[i])._numberOfHMetrics.get();
			}
			else if (tagId == Tag.hmtx) {
				// hmtx is never a reserved tag, so it is built after any hhea and maxp entries; if
				// either is absent, the corresponding count is still 0 here.
				fTables[i] = new hmtx(data, offset1, length, numberOfHMetrics, numGlyphs);
			}
			else if (tagId == Tag.maxp) {
				fTables[i] = new maxp(data, offset1, length);
				// numGlyphs feeds the loca and hmtx constructors and is also stored in the
				// fNumGlyphs field.
				numGlyphs = ((maxp)fTables[i])._numGlyphs.get();
				fNumGlyphs = numGlyphs;
			}
			else if (tagId == Tag.name) {
				fTables[i] = new name(data, offset1, length);
				// The name table fills the family names, their language IDs and the PostScript
				// name used later by getFaceName.
				fFamilyNames = ((name)fTables[i]).getFamilyNames();
				fFamilyNamesLanguages = ((name)fTables[i]).getFamilyNamesLanguages();
				fPostscriptName = ((name)fTables[i]).getPostscriptName();
			}
			else if (tagId == Tag.OS_2) {
				fTables[i] = new OS_2(data, offset1, length);
				fEmbeddableFlags = ((OS_2)fTables[i])._fsType.get();
				// The first and last character indexes are narrowed to char.
				fFirstChar = (char)((OS_2)fTables[i])._usFirstCharIndex.get();
				fLastChar = (char)((OS_2)fTables[i])._usLastCharIndex.get();
			}
			else if (tagId == Tag.post) {
				fTables[i] = new post(data, offset1, length);
			}
			else if (tagId == Tag.cvt) {
				fTables[i] = new cvt(data, offset1, length);
			}
			else if (tagId == Tag.fpgm) {
				fTables[i] = new fpgm(data, offset1, length);
			}
			else if (tagId == Tag.glyf) {
				// glyf receives the offsets produced by loca; with no loca table glyphOffsets is
				// still null at this point.
				fTables[i] = new glyf(data, offset1, length, glyphOffsets);
				fHasTrueTypeOutline = true;
			}
			else if (tagId == Tag.loca) {
				fTables[i] = new loca(data, offset1, length, numGlyphs, locFormat);
				glyphOffsets = ((loca)fTables[i]).getGlyphOffsets();
			}
			else if (tagId == Tag.prep) {
				fTables[i] = new prep(data, offset1, length);
			}
			else if (tagId == Tag.CFF) {
				fTables[i] = new CFF(data, offset1, length);
				fHasCFFOutline = true;
			}
			else if (tagId == Tag.VORG) {
				// This tag and the others built as plain BaseTable keep their raw bytes under
				// their tag, with no field parsing.
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.EBDT) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.EBLC) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.EBSC) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.BASE) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.GDEF) {
				fTables[i] = new GDEF(data, offset1, length);
			}
			else if (tagId == Tag.GPOS) {
				fTables[i] = new GPOS(data, offset1, length);
			}
			else if (tagId == Tag.GSUB) {
				fTables[i] = new GSUB(data, offset1, length);
			}
			else if (tagId == Tag.JSTF) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.DSIG) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.gasp) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.hdmx) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.kern) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.LTSH) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.PCLT) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.VDMX) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.vhea) {
				fTables[i] = new vhea(data, offset1, length);
			}
			else if (tagId == Tag.vmtx) {
				fTables[i] = new vmtx(data, offset1, length);
			}
			else if (tagId == Tag.acnt) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.avar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bdat) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bhed) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bloc) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bsln) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.cvar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.fdsc) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.feat) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.fmtx) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.fvar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.gvar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.hsty) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.just) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.lcar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.mort) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.morx) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.opbd) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.prop) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.trak) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.Zapf) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.edt0) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.MTfn) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else {
				// An unknown tag is still stored as a raw table so fTables stays aligned with
				// fTableDirectory, and an error naming the tag is recorded.
				fTables[i] = new BaseTable(data, offset1, length, tagname);
				setError("Unknown Tag : " + tagname.get());
			}
		}
	}
	
	/**
	 * Same sequence as the two-argument constructor; the only difference is that checkCharMap is
	 * passed to the cmap constructor.
	 */
	public OpenType(final byte[] data, final int offset, final boolean checkCharMap) {
		int dataPos = offset;
		int pos = 0;
		
		fSfntHeader = new SfntHeader(data, dataPos+pos);
		pos += fSfntHeader.size();
		
		Vector tmp = new Vector();
		tmp.addElement("reserved : head");
		tmp.addElement("reserved : maxp");
		tmp.addElement("reserved : hhea");
		tmp.addElement("reserved : loca");
		tmp.addElement("reserved : cmap");
		
		for (int i=0; i<fSfntHeader._numTables.get(); i++) {
			TableDirectory table = new TableDirectory(data, dataPos+pos);
			pos += table.size();
			if (table._tag.getId() == Tag.head)
				tmp.setElementAt(table, 0);
			else if (table._tag.getId() == Tag.maxp)
				tmp.setElementAt(table, 1);
			else if (table._tag.getId() == Tag.hhea)
				tmp.setElementAt(table, 2);
			else if (table._tag.getId() == Tag.loca)
				tmp.setElementAt(table, 3);
			else if (table._tag.getId() == Tag.cmap)
				tmp.setElementAt(table, 4);
			else
				tmp.addElement(table);
		}
		
		for (int i=0; i<tmp.size(); i++) {
			if ((tmp.get(i) instanceof TableDirectory) == false) {
				tmp.removeElementAt(i);
				i--;
			}
		}
		
		fTableDirectory = new TableDirectory[fSfntHeader._numTables.get()];
		for (int i=0; i<fTableDirectory.length; i++) {
			fTableDirectory[i] = (TableDirectory)tmp.get(i);
		}
		
		int numGlyphs = 0;
		int numberOfHMetrics = 0;
		int locFormat = 0;
		int[] glyphOffsets = null;
		fTables = new BaseTable[fTableDirectory.length];
		for (int i=0; i<fTableDirectory.length; i++) {
			Tag tagname = fTableDirectory[i]._tag;
			int tagId = tagname.getId();
			int offset1 = (int)fTableDirectory[i]._offset.get();
			int length = (int)fTableDirectory[i]._length.get();
			if (tagId == Tag.cmap) {
				// checkCharMap is handed to cmap; all other tables are built as in the
				// two-argument constructor.
				fTables[i] = new cmap(data, offset1, length, checkCharMap);
			}
			else if (tagId == Tag.head) {
				fTables[i] = new head(data, offset1, length);
				locFormat = ((head)fTables[i])._indexToLocFormat.get();
				fLocFormat = locFormat;
			}
			else if (tagId == Tag.hhea) {
				fTables[i] = new hhea(data, offset1, length);
				numberOfHMetrics = ((hhea)fTables[i])._numberOfHMetrics.get();
			}
			else if (tagId == Tag.hmtx) {
				fTables[i] = new hmtx(data, offset1, length, numberOfHMetrics, numGlyphs);
			}
			else if (tagId == Tag.maxp) {
				fTables[i] = new maxp(data, offset1, length);
				numGlyphs = ((maxp)fTables[i])._numGlyphs.get();
				fNumGlyphs = numGlyphs;
			}
			else if (tagId == Tag.name) {
				fTables[i] = new name(data, offset1, length);
				fFamilyNames = ((name)fTables[i]).getFamilyNames();
				fFamilyNamesLanguages = ((name)fTables[i]).getFamilyNamesLanguages();
				fPostscriptName = ((name)fTables[i]).getPostscriptName();
			}
			else if (tagId == Tag.OS_2) {
				fTables[i] = new OS_2(data, offset1, length);
				fEmbeddableFlags = ((OS_2)fTables[i])._fsType.get();
				fFirstChar = (char)((OS_2)fTables[i])._usFirstCharIndex.get();
				fLastChar = (char)((OS_2)fTables[i])._usLastCharIndex.get();
			}
			else if (tagId == Tag.post) {
				fTables[i] = new post(data, offset1, length);
			}
			else if (tagId == Tag.cvt) {
				fTables[i] = new cvt(data, offset1, length);
			}
			else if (tagId == Tag.fpgm) {
				fTables[i] = new fpgm(data, offset1, length);
			}
			else if (tagId == Tag.glyf) {
				fTables[i] = new glyf(data, offset1, length, glyphOffsets);
				fHasTrueTypeOutline = true;
			}
			else if (tagId == Tag.loca) {
				fTables[i] = new loca(data, offset1, length, numGlyphs, locFormat);
				glyphOffsets = ((loca)fTables[i]).getGlyphOffsets();
			}
			else if (tagId == Tag.prep) {
				fTables[i] = new prep(data, offset1, length);
			}
			else if (tagId == Tag.CFF) {
				fTables[i] = new CFF(data, offset1, length);
				fHasCFFOutline = true;
			}
			else if (tagId == Tag.VORG) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.EBDT) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.EBLC) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.EBSC) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.BASE) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.GDEF) {
				fTables[i] = new GDEF(data, offset1, length);
			}
			else if (tagId == Tag.GPOS) {
				fTables[i] = new GPOS(data, offset1, length);
			}
			else if (tagId == Tag.GSUB) {
				fTables[i] = new GSUB(data, offset1, length);
			}
			else if (tagId == Tag.JSTF) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.DSIG) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.gasp) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.hdmx) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.kern) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.LTSH) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.PCLT) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.VDMX) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.vhea) {
				fTables[i] = new vhea(data, offset1, length);
			}
			else if (tagId == Tag.vmtx) {
				fTables[i] = new vmtx(data, offset1, length);
			}
			else if (tagId == Tag.acnt) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.avar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bdat) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bhed) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bloc) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.bsln) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.cvar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.fdsc) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.feat) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.fmtx) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.fvar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.gvar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.hsty) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.just) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.lcar) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.mort) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.morx) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.opbd) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.prop) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.trak) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.Zapf) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.edt0) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else if (tagId == Tag.MTfn) {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
			}
			else {
				fTables[i] = new BaseTable(data, offset1, length, tagname);
				setError("Unknown Tag : " + tagname.get());
			}
		}
	}
	
/***********************
 * Method to access members
 ***********************/
	
	/** 指定したテーブルを取得する */
	public BaseTable getTable(int tag) {
		// Linear search over the built tables; the first table whose tag ID matches is returned,
		// and null means the font has no such table, which the casting getters below do not check
		// for.
		for (int i=0; i<fTables.length; i++) {
			if (fTables[i] == null)
				continue;
			if (fTables[i]._tag.getId() == tag) {
				return fTables[i];
			}
		}
		return null;
	}

	/** 指定したテーブルのバイト列を取得する */
	public byte[] getTableBytes(int tag) {
		// Unlike getTable, null slots are not skipped; a missing tag returns null instead of
		// bytes.
		for (int i=0; i<fTables.length; i++) {
			if (fTables[i]._tag.getId() == tag) {
				return fTables[i].getBytes();
			}
		}
		return null;
	}
	
	/** テーブルを取得する */
	public BaseTable[] getTables() {
		// Returns the internal array itself, so callers see and can replace the font's table
		// objects.
		return fTables;
	}
	
	public boolean hasCFFOutline() {
		return fHasCFFOutline;
	}
	
	public boolean hasTrueTypeOutline() {
		return fHasTrueTypeOutline;
	}
	
	public int getIndexToLocFormat() {
		return fLocFormat;
	}

	public SfntHeader getHeader() {
		return fSfntHeader;
	}
	
	/**
	 * This getter and the head, hhea, post and OS/2 getters below cast getTable's result directly,
	 * so they require that table to be present.
	 */
	public int getUnit() {
		return ((head)getTable(Tag.head))._unitsPerEm.get();
	}
	
	public int getAscent() {
		return ((hhea)getTable(Tag.hhea))._Ascender.get();
	}
	
	public int getDescent() {
		return ((hhea)getTable(Tag.hhea))._Descender.get();
	}
	
	public int getXMin() {
		return ((head)getTable(Tag.head))._xMin.get();
	}
	
	public int getYMin() {
		return ((head)getTable(Tag.head))._yMin.get();
	}
	
	public int getXMax() {
		return ((head)getTable(Tag.head))._xMax.get();
	}
	
	public int getYMax() {
		return ((head)getTable(Tag.head))._yMax.get();
	}
	
	public double getItalicAngle() {
		return ((post)getTable(Tag.post))._italicAngle.get();
	}
	
	public int getDefaultWidth() {
		return ((hhea)getTable(Tag.hhea))._advanceWidthMax.get();
	}

	public int getWeightClass() {
		return ((OS_2)getTable(Tag.OS_2))._usWeightClass.get();
	}

	/**
	 * When the OS/2 table has no sCapHeight field, the hhea ascender is returned instead.
	 */
	public int getCapHeight() {
		if (((OS_2)getTable(Tag.OS_2))._sCapHeight == null)
			return ((hhea)getTable(Tag.hhea))._Ascender.get();
		else
			return ((OS_2)getTable(Tag.OS_2))._sCapHeight.get();
	}

	public int[] getPanose() {
		// Copies the ten PANOSE bytes into an int array; the OS/2 table is looked up again on
		// every iteration.
		int[] p = new int[10];
		for (int i=0; i<10; i++)
			p[i] = ((OS_2)getTable(Tag.OS_2))._panose[i].get();
		return p;
	}

	public int getFamilyClass() {
		// The first byte of sFamilyClass, a signed byte widened to int; getFamilySubClass returns
		// the second byte the same way.
		return (((OS_2)getTable(Tag.OS_2))._sFamilyClass).getBytes()[0];
	}
	
	public int getFamilySubClass() {
		return (((OS_2)getTable(Tag.OS_2))._sFamilyClass).getBytes()[1];
	}
	
	public boolean isFixPitch() {
		// Any non-zero isFixedPitch value counts as fixed pitch.
		if (((post)getTable(Tag.post))._isFixedPitch.get() != 0)
			return true;
		else
			return false;
	}

	/** TrueTypeのフォントスタイルを取得する */
	public boolean isBold() {
		// Tests bit 0 of macStyle; for example macStyle 3 makes both isBold and isItalic true.
		if ((((head)getTable(Tag.head))._macStyle.get() & 0x01) == 0x01)
			return true;
		else
			return false;
	}

	/** TrueTypeのフォントスタイルを取得する */
	public boolean isItalic() {
		// Tests bit 1 of macStyle.
		if ((((head)getTable(Tag.head))._macStyle.get() & 0x02) == 0x02)
			return true;
		else
			return false;
	}
	
	/** OS/2 PANOSEを参考にセリフを推定する */
	public boolean isSerif() {
		// Byte 1 of the PANOSE array is compared with a fixed set of values; a match returns false
		// and any other value returns true.
		if ((((OS_2)getTable(Tag.OS_2))._panose[1].getBytes()[0] == 0) ||
				(((OS_2)getTable(Tag.OS_2))._panose[1].getBytes()[0] == 1) ||
				(((OS_2)getTable(Tag.OS_2))._panose[1].getBytes()[0] == 11) ||
				(((OS_2)getTable(Tag.OS_2))._panose[1].getBytes()[0] == 12) ||
				(((OS_2)getTable(Tag.OS_2))._panose[1].getBytes()[0] == 13)) {
			return false;
		}
		return true;
	}
	
	
	/** フォントのアウトラインフォーマットを取得する */
	public String getOutlineFormat() {
		
		// CFF is checked first, so a font with both outline kinds reports "CFF"; null means
		// neither glyf nor CFF was present.
		if (hasCFFOutline()) {
			return "CFF";
		}
		else if (hasTrueTypeOutline()) {
			return "TrueType";
		}
		else {
			return null;
		}
	}
	
	/** 指定したcharに対する文字があるかを判定する。文字インデックスが0の場合は文字が無い */
	public boolean hasGlyph(char code) {
		// Glyph ID 0 from cmap is taken to mean no glyph; this lookup does not register the glyph
		// and requires a cmap table.
		if (((cmap)getTable(Tag.cmap)).getGlyphId(code) == 0) {
			// 文字が無い
			return false;
		}
		else
			return true;
	}

	/** 指定したcharに対する文字幅を取得する */
	public int getWidth(char code) {
		// getGlyphID(char) registers the glyph as used, so measuring a character also marks it in
		// fGIDMap; any exception, such as a missing hmtx, gives width 0.
		int ret = 0;
		try {
			ret = ((hmtx)getTable(Tag.hmtx)).getWidth((int)getGlyphID(code));
		} catch (Exception e) { ret = 0; }
		return ret;
	}

	/** 指定したグリフIDに対する文字幅を取得する */
	public int getWidthByGlyphID(char gid) {
		// Looks the width up by glyph ID directly, without cmap and without registering anything.
		int ret = 0;
		try {
			ret = ((hmtx)getTable(Tag.hmtx)).getWidth((int)gid);
		} catch (Exception e) { ret = 0; }
		return ret;
	}
	
	/** 指定したcharに対する文字幅を取得する */
	public int getWidth(int code) {
		int ret = 0;
		try {
			// getGlyphID(int) registers with variation selector 0 before the lookup, so this
			// overload also marks the glyph as used.
			ret = ((hmtx)getTable(Tag.hmtx)).getWidth((int)getGlyphID(code));
		} catch (Exception e) { ret = 0; }
		return ret;
	}

	/** 指定したグリフIDに対する文字幅を取得する */
	public int getWidthByGlyphID(int gid) {
		int ret = 0;
		try {
			ret = ((hmtx)getTable(Tag.hmtx)).getWidth(gid);
		} catch (Exception e) { ret = 0; }
		return ret;
	}

	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(int code, int variationSelector) {
		// Registration is on by default for this overload.
		return getGlyphID(code, variationSelector, true);
	}

	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(int code) {
		return getGlyphID(code, 0);
	}

	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(int code, boolean used) {
		return getGlyphID(code, 0, used);
	}

	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(int code, int variationSelector, boolean used) {
		// Registration runs before the lookup and outside the try block, so an exception while
		// registering propagates, while a failed cmap lookup only yields 0.
		if (used) {
			if (hasCFFOutline())
				registGlyphCFF(code, variationSelector);
			else if (hasTrueTypeOutline())
				registGlyph(code, variationSelector);
		}
		char ret = 0;
		try {
			ret = ((cmap)getTable(Tag.cmap)).getGlyphId(code, variationSelector);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}

	/** 使用する文字インデックスを保持する */
	public void setGlyphID(char c) {
		// Marks the glyph for c as used without returning it; nothing happens if the font has
		// neither outline kind.
		if (hasCFFOutline())
			registGlyphCFF(c);
		else if (hasTrueTypeOutline())
			registGlyph(c);
	}
	
	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(boolean vertical, int gid) {
		// For vertical text the GSUB vertical substitute is registered and returned; for
		// horizontal text gid is returned unchanged and nothing is registered.
		int ret = 0;
		try {
			if (vertical) {
				// 縦書き
				if (hasCFFOutline())
					ret = registGlyphCFF(vertical, gid);
				else if (hasTrueTypeOutline())
					ret = registGlyph(vertical, gid);
				// ret comes from a char, so this test is true only when it is 0; GSUB is then
				// asked for the substitute again, and any exception, including a missing GSUB
				// table, yields 0.
				if (ret <= 0) {
					// 該当する縦書き文字が無い場合は、GSUBより代替IDを取得
					ret = ((GSUB)getTable(Tag.GSUB)).getVerticalSubstitutionGid(gid);
				}
			}
			else {
				// 横書き
				ret = gid;
			}
		} catch (Exception e) {
			ret = 0;
		}
		return (char)ret;
	}

	/** 縦書き文字IDで参照された文字IDを保持 */
	private char registGlyphCFF(boolean vertical, int gid) {
		// Only the substitute glyph is marked; CFF glyphs are not expanded into components.
		char ret = (char)((GSUB)getTable(Tag.GSUB)).getVerticalSubstitutionGid(gid);
		fGIDMap[ret] = true;
		return ret;
	}

	public int getVmtx(int gid) {
		int ret = 0;
		try {
			// Any exception from the table lookup yields 0.
			ret = ((hmtx)getTable(Tag.vmtx)).getWidth(gid);
		} catch (Exception e) { ret = 0; }
		return ret;
	}

	public int getVhea(int gid) {
		int ret = 0;
		try {
			ret = ((hmtx)getTable(Tag.vhea)).getWidth(gid);
		} catch (Exception e) { ret = 0; }
		return ret;
	}

	public int getVerticalAdvance(int gid) {
		int ret = 0;
		// Fallback order: per-glyph advance from vmtx when vhea reports long metrics and vmtx
		// exists, otherwise vhea's maximum advance, otherwise head's unitsPerEm, otherwise 0; for
		// example a font with no vhea but unitsPerEm 1000 returns 1000 for every glyph.
		vhea vh = ((vhea)getTable(Tag.vhea)); 
		if (vh != null) {
			vmtx vm = (vmtx)getTable(Tag.vmtx);
			int nLongVerMetrics = vh.getNumOfLongVerMetrics();   
			if (nLongVerMetrics > 0 && vm != null) {
				ret = vm.getAdvanceHeight(nLongVerMetrics, gid);
			}
			else {
				ret = vh.getAdvanceHeightMax();
			} 
		}
		else {
			head hh = ((head)getTable(Tag.head));
			if (hh != null) {
				ret = hh.getUnitsPerEm();
			}
		}
		return ret;
	}

	public int getHorizontalAdvance(int gid) {
		int ret = 0;
		// Same fallback order as getVerticalAdvance, using hhea and hmtx: per-glyph advance width,
		// then advanceWidthMax, then unitsPerEm, then 0.
		hhea hh = ((hhea)getTable(Tag.hhea));
		if (hh != null) {
			hmtx hm = (hmtx)getTable(Tag.hmtx);
			int nOfHMetrics = hh.getNumberOfHMetrics();
			if (nOfHMetrics > 0 && hm != null) {
				ret = hm.getAdvanceWidth(nOfHMetrics, gid);
			} 
			else {
				ret = hh.getAdvanceWidthMax();
			}
		}
		else {
			head hh2 = ((head)getTable(Tag.head));
			if (hh2 != null) {
				ret = hh2.getUnitsPerEm();
			}
		}
		return ret;
	}

	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(char c) {
		return getGlyphID(c, true);
	}

	/** 指定したcharに対する文字インデックスを取得する */
	public char getGlyphID(char c, boolean regist) {
		// Registration happens before the cmap lookup and outside the try block; with regist false
		// this is a plain lookup that returns 0 on any exception.
		if (regist) {
			if (hasCFFOutline())
				registGlyphCFF(c);
			else if (hasTrueTypeOutline())
				registGlyph(c);
		}
		char ret = 0;
		try {
			ret = ((cmap)getTable(Tag.cmap)).getGlyphId(c);
		} catch (Exception e) { ret = 0; }
		return ret;
	}
	
	/** エラーをすべて取得する */
	public String getError() {
		// Joins every table's error text, adding CRLF after each table even when its text is
		// empty.
		String error = "";
		BaseTable[] t = getTables();
		for (int i=0; i<t.length; i++) {
			if (t[i] == null)
				continue;
			error += t[i].getError();
			error += "\r\n";
		}
		return error;
	}
	
	private void registGlyphCFF(char c) {
		// For CFF fonts only the cmap glyph is marked; there are no glyf component records to
		// follow.
		char ret = ((cmap)getTable(Tag.cmap)).getGlyphId(c);
		fGIDMap[ret] = true;
	}
	
	private void registGlyphCFF(int code, int variationSelector) {
		// Same as registGlyphCFF(char) but looks the code up with a variation selector.
		char ret = ((cmap)getTable(Tag.cmap)).getGlyphId(code, variationSelector);
		fGIDMap[ret] = true;
	}
	
	/**
	 * グリフを使用リストに追加する.<br>
	 * 合成グリフ用<br>
	 * @param gid 追加するグリフID
	 */
	public void registGlyphByGlyphID(char gid) {	
		// With a glyf table present, components of a composite glyph are marked as well; otherwise
		// only gid itself is marked.
		if (getTable(Tag.glyf) != null) {
			registGlyphByGlyphID2(gid);
			return;
		}
		fGIDMap[gid] = true;
	}

	/**
	 * Marks gid only, with no component expansion; gid must lie in 0..65535 or the array access
	 * throws.
	 */
	public void registGlyphByGlyphID(int gid) {	
		fGIDMap[gid] = true;
	}
	
	public void registGlyphByGlyphID2(char gid) {
		// Seeding the set with the root glyph stops recursion when a composite refers back to
		// itself directly or through other composites.
		Set<Character> visited = new HashSet<Character>();
		visited.add(Character.valueOf(gid));
		registGlyphByGlyphID2(gid, visited);
	}

	private void registGlyphByGlyphID2(char gid, Set<Character> visited) {
		// 合成文字の場合は構成する文字を登録
		char[] glyphIds;
		// The glyph record starts with five SHORT fields (contour count and bounding box); after
		// skipping them, offset points at the first component record of a composite glyph.
		int ofs = ((glyf)getTable(Tag.glyf)).getOffset(gid);
		byte[] bytes = ((glyf)getTable(Tag.glyf)).getBytes();

		int offset = 0;
		SHORT nContours = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		// A positive contour count is treated as a simple glyph; zero or negative is parsed as a
		// list of component records.
		if (0 < nContours.get()) {
			// 通常のグリフ
			glyphIds = new char[1];
			glyphIds[0] = gid;
		}
		else {
			// 複合グリフ
			glyphIds = parseComposit(bytes, ofs+offset);
			// visited.add returns false for a glyph already seen in this walk, so each component
			// is expanded at most once per call of the public method.
			for (int i=0; i<glyphIds.length; i++) {
				if (visited.add(Character.valueOf(glyphIds[i])))
					registGlyphByGlyphID2(glyphIds[i], visited);
			}
		}
		for (int i=0; i<glyphIds.length; i++) {
			// Direct components and gid itself are marked after recursion; deeper components were
			// marked by the recursive calls.
			fGIDMap[glyphIds[i]] = true;
		}
		fGIDMap[gid] = true;
	}

	private void registGlyph(char c) {
		// The character is mapped through cmap, and the resulting glyph's record is read the same
		// way as in registGlyphByGlyphID2.
		char ret = ((cmap)getTable(Tag.cmap)).getGlyphId(c);

		// 合成文字の場合は構成する文字を登録
		char[] glyphIds;
		int ofs = ((glyf)getTable(Tag.glyf)).getOffset(ret);
		byte[] bytes = ((glyf)getTable(Tag.glyf)).getBytes();

		int offset = 0;
		SHORT nContours = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		if (0 < nContours.get()) {
			// 通常のグリフ
			glyphIds = new char[1];
			glyphIds[0] = ret;
		}
		else {
			// 複合グリフ
			glyphIds = parseComposit(bytes, ofs+offset);
			// Each component starts a fresh walk through the public registGlyphByGlyphID2, so the
			// visited set covers that component's subtree only and not the character's own glyph.
			for (int i=0; i<glyphIds.length; i++) {
				registGlyphByGlyphID2(glyphIds[i]);
			}
		}
		for (int i=0; i<glyphIds.length; i++) {
			fGIDMap[glyphIds[i]] = true;
		}
		fGIDMap[ret] = true;
	}

	private void registGlyph(int code, int variationSelector) {
		// Same walk as registGlyph(char), with the glyph chosen by code plus variation selector.
		char ret = ((cmap)getTable(Tag.cmap)).getGlyphId(code, variationSelector);

		// 合成文字の場合は構成する文字を登録
		char[] glyphIds;
		int ofs = ((glyf)getTable(Tag.glyf)).getOffset(ret);
		byte[] bytes = ((glyf)getTable(Tag.glyf)).getBytes();

		int offset = 0;
		SHORT nContours = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		if (0 < nContours.get()) {
			// 通常のグリフ
			glyphIds = new char[1];
			glyphIds[0] = ret;
		}
		else {
			// 複合グリフ
			glyphIds = parseComposit(bytes, ofs+offset);
			for (int i=0; i<glyphIds.length; i++) {
				registGlyphByGlyphID2(glyphIds[i]);
			}
		}
		for (int i=0; i<glyphIds.length; i++) {
			fGIDMap[glyphIds[i]] = true;
		}
		fGIDMap[ret] = true;
	}

	private char registGlyph(boolean vertical, int gid) {
		char ret = 0;
		// The vertical branch maps gid to its GSUB vertical substitute; the horizontal branch
		// looks gid up in cmap as a character code. getGlyphID(boolean, int) calls this method
		// only with vertical true.
		if (vertical) {
			// 縦書きが有効
			ret = (char)((GSUB)getTable(Tag.GSUB)).getVerticalSubstitutionGid(gid);
			// 合成文字の場合は構成する文字を登録
			char[] glyphIds;
			int ofs = ((glyf)getTable(Tag.glyf)).getOffset(ret);
			byte[] bytes = ((glyf)getTable(Tag.glyf)).getBytes();
			
			int offset = 0;
			SHORT nContours = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT xMin = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT yMin = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT xMax = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT yMax = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			if (0 < nContours.get()) {
				// 通常のグリフ
				glyphIds = new char[1];
				glyphIds[0] = ret;
			}
			else {
				// 複合グリフ
				glyphIds = parseComposit(bytes, ofs+offset);
				for (int i=0; i<glyphIds.length; i++) {
					registGlyphByGlyphID2(glyphIds[i]);
				}
			}
			for (int i=0; i<glyphIds.length; i++) {
				fGIDMap[glyphIds[i]] = true;
			}
			// The substitute glyph and its direct components are marked, and the returned ID
			// becomes the vertical glyph in getGlyphID(boolean, int).
			fGIDMap[ret] = true;
		}
		else {
			// 横書き
			ret = ((cmap)getTable(Tag.cmap)).getGlyphId(gid);
			
			// 合成文字の場合は構成する文字を登録
			char[] glyphIds;
			int ofs = ((glyf)getTable(Tag.glyf)).getOffset(ret);
			byte[] bytes = ((glyf)getTable(Tag.glyf)).getBytes();
			
			int offset = 0;
			SHORT nContours = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT xMin = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT yMin = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT xMax = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			SHORT yMax = new SHORT(bytes, ofs+offset);
			offset+=SHORT.length();
			if (0 < nContours.get()) {
				// 通常のグリフ
				glyphIds = new char[1];
				glyphIds[0] = ret;
			}
			else {
				// 複合グリフ
				glyphIds = parseComposit(bytes, ofs+offset);
				for (int i=0; i<glyphIds.length; i++) {
					registGlyphByGlyphID2(glyphIds[i]);
				}
			}
			for (int i=0; i<glyphIds.length; i++) {
				fGIDMap[glyphIds[i]] = true;
			}
			fGIDMap[ret] = true;
		}
		return ret;
	}
	
	/**
	 * Returns the live array rather than a copy, so later registrations show through and writes by
	 * the caller change this font's state.
	 */
	public boolean[] getGIDMap() {
		return fGIDMap;
	}
	
	/**
	 * One composite component record; the arguments are stored either as two SHORT fields or
	 * packed in one USHORT, and at most one of the transform layouts is filled.
	 */
	class GlyphComponent {
		public SHORT _flags;
		public SHORT _glyphIndex;
		public BaseType _argument1;
		public BaseType _argument2;
		public USHORT _arg1and2;
		public F2DOT14 _scale;
		public F2DOT14 _xscale;
		public F2DOT14 _yscale;
		public F2DOT14 _scale01;
		public F2DOT14 _scale10;
	}

	/**
	 * Reads component records until one lacks MORE_COMPONENTS; sizes in SHORT units are flags 1,
	 * glyph index 1, arguments 2 if ARG_1_AND_2_ARE_WORDS else 1, plus 1, 2 or 4 for the three
	 * transform flags. For example, a record with bits 0 and 3 set spans 1+1+2+1 = 5 units.
	 */
	private char[] parseComposit(byte[] data, int pos) {
		char[] tmp = null;
		Vector cc = new Vector();

		int ofs = 0;
		GlyphComponent gc;
		do {
			gc = new GlyphComponent();
			//flags
			gc._flags = new SHORT(data, pos+ofs);
			ofs += SHORT.length();
			
			//glyphIndex
			gc._glyphIndex = new SHORT(data, pos+ofs);
			ofs += SHORT.length();
			
			// The byte-sized argument pair is kept as one USHORT, which takes the same space as a
			// single SHORT.
			if (gc._flags.isSetBit(OpenType.ARG_1_AND_2_ARE_WORDS)) {
				//argument1
				gc._argument1 = new SHORT(data, pos+ofs);
				ofs += SHORT.length();
				//argument2
				gc._argument2 = new SHORT(data, pos+ofs);
				ofs += SHORT.length();
			} else {
				gc._arg1and2 = new USHORT(data, pos+ofs);
				ofs += SHORT.length();
			}
			// The three transform flags are checked in this order and only the first one set is
			// read; the 2x2 layout stores its values as xscale, scale01, scale10, yscale.
			if (gc._flags.isSetBit(OpenType.WE_HAVE_A_SCALE)) {
				gc._scale = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
			} else if (gc._flags.isSetBit(OpenType.WE_HAVE_AN_X_AND_Y_SCALE)) {
				gc._xscale = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
				gc._yscale = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
			} else if (gc._flags.isSetBit(OpenType.WE_HAVE_A_TWO_BY_TWO)) {
				gc._xscale = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
				gc._scale01 = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
				gc._scale10 = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
				gc._yscale = new F2DOT14(data, pos+ofs);
				ofs += SHORT.length();
			}
			cc.add(gc);
		} while (true == gc._flags.isSetBit(OpenType.MORE_COMPONENTS));
		
		// Only the glyph indexes are returned; flags, arguments and transforms are parsed solely
		// to step to the next record.
		GlyphComponent[] glyphcomponent = new GlyphComponent[cc.size()];
		tmp = new char[glyphcomponent.length];
		for (int i=0; i<cc.size(); i++) {
			glyphcomponent[i] = (GlyphComponent)cc.get(i);
			// The index is read as SHORT and cast to char, so a stored value such as -1 becomes
			// 65535.
			tmp[i] = (char)glyphcomponent[i]._glyphIndex.get(); 
		}
		return tmp;
	}
	
	public int getLeftSideBearing(char ch) {
		// Glyphs below numberOfHMetrics use getLsb() indexed directly; later glyphs use
		// getLeftSideBearing() at ch minus that count; for example with 100 metrics, ch 150 reads
		// index 50 of the second array.
		int tmp = ((hhea)getTable(Tag.hhea))._numberOfHMetrics.get();
		if (ch < tmp) {
			return ((hmtx)getTable(Tag.hmtx)).getLsb()[(int)ch];
		} else {
			return ((hmtx)getTable(Tag.hmtx)).getLeftSideBearing()[(int)ch - tmp];
		}
	}

	public String getFaceName() {
		// The fixed language ID 0x0409 is passed to getFaceName(int).
		return getFaceName(0x0409);
	}
	
	public String getFaceName(int langId) {
		String ret = null;
		
		// Entries are compared from index 1 onward; the first match is returned, and null when no
		// entry matches.
		for (int i=1; i<fFamilyNamesLanguages.length; i++) {
			if (langId == fFamilyNamesLanguages[i]) {
				ret = fFamilyNames[i];
				break;
			}
		}
		
		return ret;
	}
	
	public char[] getRefGlyphIds(char gid) {
		// A null list (CFF font, glyph not found, simple glyph or cycle) becomes an empty array.
		List refids = getRefGlyphIdList(gid);
		if (refids == null)
			return new char[0];
		char[] ids = new char[refids.size()];
		int i=0;
		for (Iterator it=refids.iterator(); it.hasNext();) {
			ids[i++] = (char)((Integer)it.next()).intValue();
		}
		return ids;
	}

	public List<Integer> getRefGlyphIdList(char gid) {
		return getRefGlyphIdList(gid, new HashSet<Character>());
	}

	/**
	 * path holds only the glyphs on the current recursion chain, so a cycle is cut while a glyph
	 * reached by two different branches is expanded each time.
	 */
	private List<Integer> getRefGlyphIdList(char gid, Set<Character> path) {
		List<Integer> glyphIds = null;
		
		// TODO : CFFは未対応
		if (hasCFFOutline() == true)
			return null;
		
		glyphIds = new ArrayList<Integer>();
		
		glyf ref = ((glyf)getTable(Tag.glyf));
		int ofs = ref.getOffsetEx(gid);
		// getOffsetEx returning -1 is the signal that the glyph has no record, and the method then
		// returns null.
		if (ofs == -1)
			return null;
		byte[] bytes = ref.getBytes();
		
		int dataPos = 0;
		SHORT nContours = new SHORT(bytes, ofs + dataPos);
		// Skips the contour count and bounding box, five SHORT fields in all.
		dataPos += SHORT.length() * 5;
		if (0 < nContours.get()) {
			// 通常のグリフ
			return null;
		}
		
		// 複合グリフ
		if (!path.add(Character.valueOf(gid)))
			return null;
		// Depth-first: each component is added, then its own nested components; for A made of B
		// and C where B is made of C, the result is [B, C, C], with duplicates kept.
		char componentGids[] = null;
		componentGids = parseComposit(bytes, ofs + dataPos);
		for (int i=0; i<componentGids.length; i++) {
			glyphIds.add(new Integer((int)componentGids[i]));
			
			List subRefGlyphIds = getRefGlyphIdList(componentGids[i], path);
			if (subRefGlyphIds == null)
				continue;
			for (Iterator it=subRefGlyphIds.iterator(); it.hasNext();) {
				glyphIds.add((Integer)it.next()); 
			}
			subRefGlyphIds.clear();
		}
		// Removing gid when leaving lets other branches expand the same glyph again.
		path.remove(Character.valueOf(gid));
		
		return glyphIds;
	}
	
	/**
	 * bytes must hold one glyph record starting at its header; empty input and glyphs with a
	 * non-negative contour count are returned as the same array, and composite glyphs are
	 * rewritten in a copy so the caller's array is left unchanged.
	 */
	public byte[] replaceRefGlyphID(byte[] bytes, Map<Character, Character> map) {
		// TODO : CFFは未対応
		if (bytes.length == 0)
			return bytes;
		
		int dataPos = 0;
		SHORT nContours = new SHORT(bytes, dataPos);
		dataPos += SHORT.length() * 5;
		if (nContours.get() >= 0) {
			// 通常のグリフ
			return bytes;
		}
		
		// 複合グリフ
		byte[] newBytes = new byte[bytes.length];
		System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
		subReplaceRefGlyphID(newBytes, dataPos, map);

		return newBytes;
	}
	
	/**
	 * Walks the same record layout as parseComposit but only moves the offset, so a change to one
	 * layout must be made in both.
	 */
	private void subReplaceRefGlyphID(byte[] data, int pos, Map<Character, Character> map) {

		int ofs = 0;
		GlyphComponent gc;
		do {
			gc = new GlyphComponent();
			//flags
			gc._flags = new SHORT(data, pos+ofs);
			ofs += SHORT.length();
			
			//glyphIndex
			int index = ofs+pos;
			// Component indexes with no entry in map are left as they are; mapped ones are written
			// high byte first, over the same two bytes that were read.
			Character c = map.get((char)new SHORT(data, index).get());
			if (c != null) {
				char ch = c.charValue();
				data[index+0] = (byte)((ch >> 8) & 0xff);
				data[index+1] = (byte)(ch & 0xff);
			}
			ofs += SHORT.length();
			
			// These increments mirror the reads in parseComposit: two argument SHORT units for
			// word arguments, one otherwise, and 1, 2 or 4 units for the transform.
			if (gc._flags.isSetBit(OpenType.ARG_1_AND_2_ARE_WORDS)) {
				ofs += SHORT.length() * 2;
			} else {
				ofs += SHORT.length();
			}
			if (gc._flags.isSetBit(OpenType.WE_HAVE_A_SCALE)) {
				ofs += SHORT.length();
			} else if (gc._flags.isSetBit(OpenType.WE_HAVE_AN_X_AND_Y_SCALE)) {
				ofs += SHORT.length() * 2;
			} else if (gc._flags.isSetBit(OpenType.WE_HAVE_A_TWO_BY_TWO)) {
				ofs += SHORT.length() * 4;
			}
		} while (true == gc._flags.isSetBit(OpenType.MORE_COMPONENTS));
	}

	@Override
	public boolean getVertical() {
		// Vertical support is reported only when a GSUB table exists.
		if ((GSUB)getTable(Tag.GSUB) == null) {
			return false;
		}
		else
			return true;
	}

	@Override
	public char getGlyphID_NoRegist(int code, int variationSelector) {
		// Same cmap lookup as getGlyphID(int, int, boolean) but without registering the glyph; any
		// exception gives 0.
		char ret = 0;
		try {
			ret = ((cmap)getTable(Tag.cmap)).getGlyphId(code, variationSelector);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}

	@Override
	public char getGlyphID_Vertical(int code) {
		char ret = 0;
		try {
			// Returns the GSUB vertical substitute without registering it; a missing GSUB table
			// raises an exception here, which yields 0.
			ret = (char)((GSUB)getTable(Tag.GSUB)).getVerticalSubstitutionGid(code);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}

	@Override
	public char[] getRegistGlyphID(char code) {
		// code is a glyph ID, not a character; the set seeded with it keeps self-referencing
		// composites from recursing forever.
		Set<Character> visited = new HashSet<Character>();
		visited.add(Character.valueOf(code));
		return getRegistGlyphID(code, visited);
	}

	private char[] getRegistGlyphID(char code, Set<Character> visited) {
		// For CFF fonts the glyph is marked and returned alone, with no component lookup.
		if (hasCFFOutline() == true) {
			char glyphIds[] = {code};
			fGIDMap[code] = true;
			return glyphIds;
		}
		char glyphIds[];
		// The record is read as in registGlyphByGlyphID2, and the same positive-contour-count rule
		// separates simple glyphs from composite ones.
		int ofs = ((glyf)getTable(Tag.glyf)).getOffset(code);
		byte[] bytes = ((glyf)getTable(Tag.glyf)).getBytes();

		int offset = 0;
		SHORT nContours = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMin = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT xMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		SHORT yMax = new SHORT(bytes, ofs+offset);
		offset+=SHORT.length();
		if (0 < nContours.get()) {
			// 通常のグリフ
			glyphIds = new char[1];
			glyphIds[0] = code;
		}
		else {
			// 複合グリフ
			glyphIds = parseComposit(bytes, ofs+offset);
			// Nested components are marked through the recursive calls, but their returned arrays
			// are discarded.
			for (int i=0; i<glyphIds.length; i++) {
				if (visited.add(Character.valueOf(glyphIds[i])))
					getRegistGlyphID(glyphIds[i], visited);
			}
		}
		for (int i=0; i<glyphIds.length; i++) {
			fGIDMap[glyphIds[i]] = true;
		}
		fGIDMap[code] = true;
		
		// Returns the glyph itself for a simple glyph, or only its direct components for a
		// composite.
		return glyphIds;
	}
}
