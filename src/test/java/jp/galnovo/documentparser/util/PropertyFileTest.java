/*
 * Tests how PropertyFile reads profile text: typed getters with defaults, a brace block joined
 * into one value, and text in a given encoding. It also tests static helpers of
 * DocumentParserImplements, ResourceLoader and UnicodeCharacter. profile encodes the text as MS932
 * and passes that same encoding name, so the bytes decode back to the original text.
 */
package jp.galnovo.documentparser.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** プロファイルの読み込み規則と共通ファイル処理のテスト */
class PropertyFileTest {

	private static PropertyFile profile(String text) throws Exception {
		return new PropertyFile(text.getBytes("MS932"), "MS932");
	}

	@Test
	void typedGettersParseValuesAndFallBackToDefaults() throws Exception {
		PropertyFile p = profile("Method=DrawString\r\nPage=3,4,5,\r\nX= 12.5 \r\nBold=TRUE\r\nPoints=abc\r\nString=\"hello\"\r\n");
		// The trailing comma adds no extra element.
		assertArrayEquals(new int[] { 3, 4, 5 }, p.getProperty("Page", new int[] { 0 }));
		// Spaces around " 12.5 " are trimmed before parsing.
		assertEquals(12.5, p.getProperty("X", 0.0));
		// "TRUE" in capitals still reads as true.
		assertTrue(p.getProperty("Bold", false));
		// "abc" is not a number, so the default 60 is returned.
		assertEquals(60, p.getProperty("Points", 60));
		assertEquals(7, p.getProperty("Missing", 7));
		assertEquals("hello", p.getProperty("String"));
		// The typed String getter returns the raw value with its quotes; the one-argument getter
		// above strips them.
		assertEquals("\"hello\"", p.getProperty("String", ""));
	}

	@Test
	void braceBlockIsJoinedIntoOneValue() throws Exception {
		// Line breaks and spaces inside the braces are dropped, and the value is split on commas.
		PropertyFile p = profile("Files = {\r\n a.pdf,\r\n b.pdf\r\n}\r\nSortMode=ByName\r\n");
		assertArrayEquals(new String[] { "a.pdf", "b.pdf" }, p.getProperty("Files", new String[0]));
		assertEquals("ByName", p.getProperty("SortMode"));
	}

	@Test
	void japaneseTextSurvivesTheGivenEncoding() throws Exception {
		assertEquals("ＭＳ ゴシック", profile("Font=ＭＳ ゴシック\r\n").getProperty("Font"));
	}

	@Test
	void fileListExpandsFoldersByExtension(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "a.PDF").toPath(), new byte[] { 1 });
		Files.write(new File(dir, "b.txt").toPath(), new byte[] { 2 });
		DocumentParserImplements.addimg(new File(dir, "a.PDF").getPath(), new byte[] { 3 });
		// ".pdf" matches a.PDF regardless of case, and b.txt is left out.
		String[] files = DocumentParserImplements.getFileList(new String[] { dir.getPath() }, new String[] { ".pdf" });
		assertEquals(1, files.length);
		// The file written as {1} now reads {1, 3}, so addimg appended byte 3.
		assertArrayEquals(new byte[] { 1, 3 }, DocumentParserImplements.loadBytes(files[0]));
	}

	@Test
	void bitAndByteHelpersFollowPdfNumbering() {
		// -4 has the 1 and 2 bits clear and the 4 bit set, so bit index 2 is set and index 1 is
		// not.
		assertTrue(DocumentParserImplements.isSetBit(-4, 2));
		assertFalse(DocumentParserImplements.isSetBit(-4, 1));
		assertEquals("0F", new String(DocumentParserImplements.ByteToHex((byte) 0x0F)));
		assertTrue(DocumentParserImplements.bMatch(-1, new byte[] { '\r', -1 }));
	}

	@Test
	void resourceLoaderReadsJarAndPlainPaths() {
		String name = "jp/co/cybelio/pdfutilities/resource/LogMessages.properties";
		assertNotNull(ResourceLoader.load(name));
		assertArrayEquals(ResourceLoader.load(name), ResourceLoader.load("jar://" + name));
		assertNull(ResourceLoader.load("jar://no/such/resource"));
	}

	@Test
	void halfWidthFollowsTheEncoding() {
		UnicodeCharacter ms932 = new UnicodeCharacter("MS932").getEncodingDependence();
		assertTrue(ms932.isHalfWidth('A'));
		// Half-width katakana counts as half width under this encoding, while hiragana does not.
		assertTrue(ms932.isHalfWidth('ｱ'));
		assertFalse(ms932.isHalfWidth('あ'));
	}
}
