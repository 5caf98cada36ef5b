/*
 * Tests the CFF parser on small fonts assembled in memory and, when installed, on Noto Sans CJK.
 * cat, b, i5 and index build byte pieces, and font lays them out so that offsets in the Top DICT
 * can point into the data after the Global Subr INDEX. The cases check that a CID-keyed font is
 * read with DICT bytes written back unchanged, that new DICTs parse back, and that a name-keyed
 * font is shown as CID-keyed.
 */
package jp.galnovo.documentparser.fonts.opentype.cff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.IntFunction;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Dict;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.DictData;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.CFF;

/**
 * CFFの解析の試験。小さなCFFをメモリ上で作り、Noto Sans CJK はインストールされている場合のみ使う。
 */
class CompactFontFormatTest {

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i ++) {
			r[i] = (byte) v[i];
		}
		return r;
	}

	/** 5バイト形式の整数オペランド */
	private static byte[] i5(int v) {
		// Operand 29 is followed by four big-endian bytes; the byte cast keeps the low eight bits
		// of each shift, so any value takes five bytes.
		return b(29, v >>> 24, v >>> 16, v >>> 8, v);
	}

	/** offSize 1 のINDEX */
	private static byte[] index(byte[]... items) {
		// The count is two bytes with the high one 0, so at most 255 items; with offSize 1 and
		// first offset 1 the items together must stay under 255 bytes.
		byte[] head = b(0, items.length, 1, 1);
		int off = 1;
		for (byte[] item : items) {
			off += item.length;
			head = cat(head, b(off));
		}
		return cat(head, cat(items));
	}

	/** Header, Name INDEX, Top DICT INDEX, String INDEX, 空のGlobal Subr INDEX, rest。top と rest には rest の位置を渡す */
	private static byte[] font(byte[] strings, IntFunction<byte[]> top, IntFunction<byte[]> rest) {
		byte[] fixed = cat(b(1, 0, 4, 1), index("T".getBytes()));
		// top is applied with 0 only to measure it, which works because i5 always takes five
		// bytes; the 2 is the empty Global Subr INDEX.
		int base = fixed.length + index(top.apply(0)).length + strings.length + 2;
		return cat(fixed, index(top.apply(base)), strings, b(0, 0), rest.apply(base));
	}

	@Test
	void cidKeyedFontIsReadAndDictsReencodeUnchanged() {
		byte[] charset = b(2, 0, 10, 0, 2);									// format 2 : GID 1-3 -> CID 10-12
		byte[] fdselect = b(3, 0, 2, 0, 0, 1, 0, 2, 0, 0, 4);					// format 3 : GID 0-1 -> FD 1, GID 2-3 -> FD 0
		byte[] charstrings = index(b(14), b(139, 14), b(140, 14), b(141, 14));
		// Nibbles 0 . 0 3 9 6 2 5 end give 0.039625 for operator 12 9; the Subrs offset 16 counts
		// from this DICT and equals priv0's 12 bytes plus priv1's 4.
		byte[] priv0 = cat(b(30, 0x0A, 0x03, 0x96, 0x25, 0xFF, 12, 9), b(28, 0, 16, 19));	// BlueScale 0.039625, Subrs
		byte[] priv1 = b(28, 0x01, 0xF4, 20);									// defaultWidthX 500, Subrsなし
		byte[] subrs = index(b(11));
		byte[] strings = index("Adobe".getBytes(), "Identity".getBytes(), "Tiny Full".getBytes());
		int fdarrayPos = charset.length + fdselect.length + charstrings.length;
		// Each Font DICT is two i5 operands and operator 18, 11 bytes, so two 11-byte placeholders
		// give the FDArray's real length.
		int privPos = fdarrayPos + index(new byte[11], new byte[11]).length;
		// Custom strings follow the 391 standard ones, so ROS uses 391 and 392 and FullName 393;
		// nibbles 1 . 5 end give 1.5, and operands 39, 139, 250 124, 250 24 give the box -100, 0,
		// 1000, 900.
		byte[] data = font(strings,
			base -> cat(i5(391), i5(392), b(139, 12, 30), b(28, 0x01, 0x89, 2), b(30, 0x1A, 0x5F, 12, 31),
				b(39, 139, 250, 124, 250, 24, 5), i5(base), b(15), i5(base + charset.length + fdselect.length), b(17),
				i5(base + charset.length), b(12, 37), i5(base + fdarrayPos), b(12, 36), i5(4), b(12, 34)),
			base -> cat(charset, fdselect, charstrings,
				index(cat(i5(priv0.length), i5(base + privPos), b(18)),
					cat(i5(priv1.length), i5(base + privPos + priv0.length), b(18))),
				priv0, priv1, subrs));
		CompactFontFormat cff = new CompactFontFormat(data);
		DictData top = cff.getTopDictTable()._dictionary;
		assertEquals("Tiny Full", cff.getStringTable().getString(top.getInteger(2)));
		assertEquals("Semibold", cff.getStringTable().getString(390));
		// A two-byte operator 12 n is addressed as 3072 + n, so ROS is 3102 and CIDFontVersion
		// 3103.
		assertArrayEquals(new Object[] { 391, 392, 0 }, top.getDictionary(3102));
		assertEquals(1.5, top.getDouble(3103));
		assertArrayEquals(new int[] { -100, 0, 1000, 900 }, top.getIntegerArray(5));
		// GID 0 keeps CID 0, and the format 2 range starting at 10 covers the other three glyphs.
		assertArrayEquals(new int[] { 0, 10, 11, 12 }, cff.getCharsetsTable());
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, cff.getFDSelectTable()._fds);
		assertArrayEquals(b(140, 14), cff.getCharStringsTable().getCharString((char) 2));
		assertEquals(0.039625, cff.getPrivateDictTable()._privatedict[0].getDouble(3081));
		assertEquals(500, cff.getPrivateDictTable()._privatedict[1].getInteger(20));
		// Local Subr は Private DICT と同じ番号。Subrsの無いPrivate DICTは空
		assertArrayEquals(subrs, cff.getLocalSubrTable()._localsubr[0].getBytes());
		assertEquals(0, cff.getLocalSubrTable()._localsubr[1].getBytes().length);
		// 読んだ項目は元のバイト列のまま書き戻される
		assertArrayEquals(cff.getTopDictTable().get(0), join(top._dict));
		assertArrayEquals(priv0, join(cff.getPrivateDictTable()._privatedict[0]._dict));
	}

	private static byte[] join(Dict[] dict) {
		byte[] r = new byte[0];
		for (Dict d : dict) {
			r = cat(r, d.getBytes());
		}
		return r;
	}

	@Test
	void newDictsHaveFixedLengthAndParseBack() {
		// The operand values differ greatly yet only the second byte of operator 12 36 adds to the
		// length, so new operands take a fixed width.
		byte[] small = new Dict(18, new int[] { 0, 0 }).getBytes();
		byte[] large = new Dict(3108, new int[] { -70000, 123456789 }).getBytes();
		assertEquals(small.length + 1, large.length);
		Dict d = new DictData(large, 0, large.length)._dict[0];
		assertEquals(3108, d._operator);
		assertArrayEquals(new Number[] { -70000, 123456789 }, d.getOperands());
	}

	@Test
	void nameKeyedFontIsShownAsCidKeyed() {
		byte[] priv = b(28, 0x01, 0xF4, 20);
		byte[] charstrings = index(b(14), b(139, 14));
		// FullName is string 391, Encoding is 0 and Private starts right after the CharStrings; no
		// ROS, FDArray or FDSelect is given.
		byte[] data = font(index("Tiny".getBytes()), base -> cat(b(28, 0x01, 0x87, 2), b(139, 16),
				i5(priv.length), i5(base + charstrings.length), b(18), i5(base), b(17)),
			base -> cat(charstrings, priv));
		CompactFontFormat cff = new CompactFontFormat(data);
		DictData top = cff.getTopDictTable()._dictionary;
		// The parsed Top DICT is expected to start with an added ROS naming Adobe and Identity, to
		// lose Private and Encoding, and to get CIDCount 2 for the two glyphs.
		assertEquals(3102, top._dict[0]._operator);
		Object[] ros = top.getDictionary(3102);
		assertEquals("Adobe", cff.getStringTable().getString((Integer) ros[0]));
		assertEquals("Identity", cff.getStringTable().getString((Integer) ros[1]));
		assertEquals("Tiny", cff.getStringTable().getString(top.getInteger(2)));
		for (Dict d : top._dict) {
			assertTrue(d._operator != 18 && d._operator != 16);
		}
		assertEquals(2, top.getInteger(3106));
		assertArrayEquals(new int[] { 0, 0 }, cff.getFDSelectTable()._fds);
		assertEquals(1, cff.getFontDictTable()._fontdict.length);
		assertEquals(500, cff.getPrivateDictTable()._privatedict[0].getInteger(20));
		assertEquals(1, cff.getLocalSubrTable()._localsubr.length);
	}

	@Test
	void notoSansCjkCffTable() throws Exception {
		String path = "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc";
		Assumptions.assumeTrue(new File(path).isFile(), path + " is not installed");
		byte[] data = Files.readAllBytes(Paths.get(path));
		// Bytes 12 to 15 of a TrueType collection header hold the first member font's offset.
		CFF table = (CFF) new OpenType(data, BaseType.getBE4Signed(data, 12)).getTable(Tag.CFF);
		CompactFontFormat cff = table._cff;
		DictData top = cff.getTopDictTable()._dictionary;
		assertEquals("NotoSansCJKjp-Regular", cff.getNameTable()._name[0].toString());
		assertEquals("Noto Sans CJK JP Regular", cff.getStringTable().getString(top.getInteger(2)));
		int fds = cff.getFontDictTable()._fontdict.length;
		assertEquals(fds, cff.getPrivateDictTable()._privatedict.length);
		assertEquals(fds, cff.getLocalSubrTable()._localsubr.length);
		// FDSelect needs one entry per glyph, each naming an existing Font DICT.
		assertEquals(cff.getCharStringsTable().count(), cff.getFDSelectTable()._fds.length);
		for (int fd : cff.getFDSelectTable()._fds) {
			assertTrue(fd >= 0 && fd < fds);
		}
	}
}
