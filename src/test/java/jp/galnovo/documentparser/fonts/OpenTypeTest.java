/*
 * Tests OpenType parsing and subsetting: fixed-point and checksum helpers on byte arrays, a
 * hand-built GSUB table, then fonts read from fixed system paths. load skips a test through an
 * assumption when its font file is absent. The subset test registers one composite glyph, rebuilds
 * the font and parses the result again.
 */
package jp.galnovo.documentparser.fonts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.fonts.opentype.type.Fixed;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.ULONG;
import jp.galnovo.documentparser.fonts.opentype.type.structure.TtcHeader;
import jp.galnovo.documentparser.fonts.opentype.type.table.BaseTable;
import jp.galnovo.documentparser.fonts.opentype.type.table.OS_2;
import jp.galnovo.documentparser.fonts.opentype.type.table.glyf;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.GSUB;

/**
 * OpenType読み込みとサブセット作成の試験。フォントはシステムにインストールされたものを使い、無い場合は試験を省略する。
 */
class OpenTypeTest {
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	private static final String DEJAVU_OBLIQUE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Oblique.ttf";
	private static final String DEJAVU_MONO = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf";
	private static final String IPA_GOTHIC = "/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf";
	private static final String NOTO_CJK = "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc";

	private static byte[] load(String path) throws Exception {
		Assumptions.assumeTrue(new File(path).isFile(), path + " is not installed");
		return Files.readAllBytes(Paths.get(path));
	}

	@Test
	void fixedHasNumericAndVersionReadings() {
		byte[] angle = { (byte)0xFF, (byte)0xF4, (byte)0x80, 0x00 };
		// As a signed 16.16 number 0xFFF48000 is -12 plus 0x8000 / 0x10000, so -11.5.
		assertEquals(-11.5, new Fixed(angle, 0).get());
		// The version reading treats the fraction's hex digits as decimal digits, so 0x5000 gives
		// .5, 0x1000 gives .1 and 0x0500 gives .05.
		assertEquals(0.5, Fixed.getFixed16Dot16VersionValue(new byte[] { 0, 0, 0x50, 0 }, 0));
		assertEquals(1.1, Fixed.getFixed16Dot16VersionValue(new byte[] { 0, 1, 0x10, 0 }, 0));
		assertEquals(1.05, Fixed.getFixed16Dot16VersionValue(new byte[] { 0, 1, 0x05, 0 }, 0));
		assertEquals(1.0, new BaseType(new byte[] { 0, 1, 0, 0 }, 0, 4).toFixed16DOT16());
		// ULONG reads unsigned, so the value is 4294967294 rather than -2.
		assertEquals(0xFFFFFFFEL, new ULONG(new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFE }, 0).get());
	}

	/** ccmp の文脈連鎖置換 (入力1グリフ、置換レコード1つ) は一致した入力列の直後から照合を続ける。 */
	@Test
	void chainingContextRuleResumesAfterItsInputSequence() {
		// Each entry is cast to one byte, so every value stays below 256; offsets count from the
		// structure holding them, so Lookup 0 sits at 26 + 6 = 32 and its subtable at 32 + 16 =
		// 48.
		int[] table = {
				0, 1, 0, 0, 0, 10, 0, 12, 0, 26, // ヘッダ: ScriptList 10, FeatureList 12, LookupList 26
				0, 0, // 用字なし
				0, 1, 'c', 'c', 'm', 'p', 0, 8, 0, 0, 0, 1, 0, 0, // ccmp → Lookup 0
				0, 2, 0, 6, 0, 14, // Lookup 0 (32), Lookup 1 (40)
				0, 6, 0, 0, 0, 1, 0, 16, 0, 1, 0, 0, 0, 1, 0, 30, // 文脈連鎖 (48) と単独置換 (70)
				0, 3, 0, 0, 0, 1, 0, 16, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 10, // 形式3: 入力 [10]、位置0に Lookup 1
				0, 1, 0, 6, 0, 10, 0, 1, 0, 1, 0, 10 }; // 形式1: 10 → 10 + 10
		byte[] data = new byte[table.length];
		for (int i = 0; i < table.length; i++) {
			data[i] = (byte)table[i];
		}
		GSUB gsub = new GSUB();
		gsub.setTableData(data);
		// Script and language are empty; each input glyph 10 matches as its own one-glyph input
		// and gets delta 10, giving 20, 20, 20.
		assertArrayEquals(new int[] { 20, 20, 20 }, gsub.getDecompositionChainingContextSubstitutionGid("", "", "ccmp", new int[] { 10, 10, 10 }));
	}

	@Test
	void tagIdIsTheBigEndianValueOfTheTagBytes() {
		assertEquals(Tag.OS_2, new Tag(Tag.get("OS/2")).getId());
		assertEquals(Tag.cvt, new Tag(Tag.get("cvt")).getId());
		// Reading starts at offset 1, past the leading 0, and takes four bytes, so the trailing
		// space belongs to the tag.
		assertEquals("cvt ", new Tag(new byte[] { 0, 'c', 'v', 't', ' ' }, 1).get());
	}

	@Test
	void checksumPadsTheTailAndWrapsAt32Bits() {
		// Nine bytes leave a one-byte tail, which the sum pads with zeros to 0x01000000.
		byte[] data = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 0, 0, 0, 2, 1 };
		// 0xFFFFFFFF + 2 + 0x01000000 (mod 2^32)
		assertEquals(0x01000001, BaseTable.calcSum(data));
		assertEquals(0x01000001, BaseTable.calcSum(data, 3));
	}

	@Test
	void trueTypeMetricsAndCmap() throws Exception {
		OpenType font = new OpenType(load(DEJAVU), 0);
		assertEquals("DejaVuSans", font.getPostscriptName());
		assertEquals("DejaVu Sans", font.getFaceName());
		assertEquals(2048, font.getUnit());
		assertTrue(font.getAscent() > 0 && font.getDescent() < 0 && font.getCapHeight() > 0);
		assertTrue(font.getXMin() < 0 && font.getXMax() > font.getUnit());
		char gidA = font.getGlyphID('A', false);
		assertNotEquals(0, gidA);
		assertEquals(font.getWidthByGlyphID(gidA), font.getWidth((int)'A'));
		// An unmapped code point gives glyph id 0.
		assertEquals(0, font.getGlyphID('\uFFFE', false));
		OS_2 os2 = (OS_2)font.getTable(Tag.OS_2);
		assertTrue((os2._ulCodePageRange1.get() & 1) != 0, "Latin 1 code page bit");
		assertEquals("TrueType", font.getOutlineFormat());
		assertEquals(0.0, font.getItalicAngle());
		assertTrue(new OpenType(load(DEJAVU_OBLIQUE), 0).getItalicAngle() < 0);
		assertTrue(new OpenType(load(DEJAVU_MONO), 0).isFixPitch());
		assertTrue(!font.isFixPitch());
	}

	@Test
	void japaneseFamilyNameByLcid() throws Exception {
		OpenType font = new OpenType(load(IPA_GOTHIC), 0, true);
		assertEquals("IPAGothic", font.getPostscriptName());
		// 1041 and 1033 are the Windows language ids for Japanese and US English, so the localized
		// family name is chosen per language.
		assertEquals("IPAゴシック", font.getFamilyName(1041));
		assertEquals("IPAGothic", font.getFamilyName(1033));
		assertNotEquals(0, font.getGlyphID('あ', false));
		// 0x20B9F lies beyond U+FFFF, so only a format 12 cmap subtable can map it.
		assertNotEquals(0, font.getGlyphID_NoRegist(0x20B9F, 0), "format 12");
	}

	@Test
	void collectionMemberWithCffOutline() throws Exception {
		byte[] data = load(NOTO_CJK);
		TtcHeader ttc = new TtcHeader(data, 0);
		assertTrue(ttc._numFonts.get() > 1);
		// Each offset table entry is where one member font's table directory starts inside the
		// shared byte array.
		OpenType font = new OpenType(data, (int)ttc._OffsetTable[0].get(), true);
		assertEquals("CFF", font.getOutlineFormat());
		assertEquals("NotoSansCJKjp-Regular", font.getPostscriptName());
		assertNotEquals(font.getPostscriptName(), new OpenType(data, (int)ttc._OffsetTable[1].get()).getPostscriptName());
		char plain = font.getGlyphID_NoRegist(0x845B, 0);
		// 0xE0100 is the ideographic variation selector VS17.
		char variant = font.getGlyphID_NoRegist(0x845B, 0xE0100);
		assertNotEquals(0, plain);
		assertNotEquals(0, variant, "format 14");
		assertNotEquals(0, font.getGlyphID_NoRegist(0x20B9F, 0), "format 12");
		assertEquals(font.getUnit(), font.getVerticalAdvance(font.getGlyphID_NoRegist('あ', 0)));
	}

	@Test
	void subsetKeepsGlyphIdsAndParsesAgain() throws Exception {
		byte[] original = load(DEJAVU);
		FontMapper mapper = new FontMapper(new String[] { new File(DEJAVU).getParent() });
		assertNull(mapper.createFont("NoSuchFont"));
		FontParser font = mapper.createFont("DejaVuSans");
		assertEquals(DEJAVU, font.getFontUri());
		glyf source = (glyf)font.getTable(Tag.glyf);
		char composite = 0;
		// Scans U+00C0 to U+017E and stops at the first glyph whose data starts with a negative
		// byte, meaning a negative contour count, which marks a composite glyph.
		for (char c = 0xC0; composite == 0 && c < 0x17F; c++) {
			char gid = font.getGlyphID_NoRegist(c, 0);
			if (source.getLength(gid) > 0 && source.getGlyphData(gid)[0] < 0) {
				composite = gid;
			}
		}
		assertNotEquals(0, composite, "a composite glyph");
		char[] components = font.getRefGlyphIds(composite);
		// Only the composite is registered; its components are expected to enter the subset with
		// it.
		font.registGlyph2(composite);

		byte[] subset = font.rebuildSubsetOpenType();
		assertEquals(0xB1B0AFBA, BaseTable.calcSum(subset));
		OpenType reparsed = new OpenType(subset, 0);
		// Glyph ids are kept, so the subset has as many glyphs as the source, while unregistered
		// glyphs stay empty, as the check on 'Z' shows.
		assertEquals(new OpenType(original, 0).getNumGlyphs(), reparsed.getNumGlyphs());
		glyf rebuilt = (glyf)reparsed.getTable(Tag.glyf);
		assertArrayEquals(source.getGlyphData(composite), rebuilt.getGlyphData(composite));
		// Glyph 0 is kept although it was never registered.
		assertArrayEquals(source.getGlyphData((char)0), rebuilt.getGlyphData((char)0));
		for (char component : components) {
			assertArrayEquals(source.getGlyphData(component), rebuilt.getGlyphData(component));
		}
		assertEquals(0, rebuilt.getLength(font.getGlyphID_NoRegist('Z', 0)));
		assertEquals(font.getWidthByGlyphID((int)composite), reparsed.getWidthByGlyphID((int)composite));
	}
}
