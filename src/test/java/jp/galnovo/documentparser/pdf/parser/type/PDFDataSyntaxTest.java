/*
 * Round-trips PDF syntax objects: names with # escapes, literal and hex strings, decimals written
 * without an exponent, and a whole object re-parsed after setParameter. It also checks stream data
 * bounded by a direct or indirect /Length and filters that are removed and applied again. Most
 * checks parse raw bytes, read the value, write it back with getRawData or getBytes, and parse
 * again. b and s convert through ISO_8859_1 so every byte value survives.
 */
package jp.galnovo.documentparser.pdf.parser.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import jp.galnovo.documentparser.pdf.parser.PDFObject;

/**
 * PDF 構文 (ISO 32000-1 7.3) の読み書きを確かめます。
 */
class PDFDataSyntaxTest {

	private static byte[] b(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String s(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	@Test
	void nameEscapesDelimitersAndWhitespace() {
		PDFDataName name = new PDFDataName("/A B#(x)");
		// Space, '#', '(' and ')' become #20, #23, #28 and #29, written in uppercase hex.
		assertEquals("/A#20B#23#28x#29", s(name.getRawData()));
		PDFDataName parsed = new PDFDataName(name.getRawData());
		assertEquals("/A B#(x)", parsed.toString());
		// 正しくない #xx はそのまま名前の一部になります。
		assertEquals("/a#zz", new PDFDataName(b("/a#zz")).toString());
	}

	@Test
	void literalStringEscapesAndLineEnds() {
		PDFDataString str = new PDFDataString(b("(a\\(b\\) \\n\\101\\7x\\\r\ny\r\nz\rw (nested))"));
		// In order: \( and \) become parentheses, \n becomes LF, octal \101 becomes 'A', \7
		// becomes byte 7, backslash plus CR LF is dropped, bare CR LF and CR become LF, and
		// balanced nested parentheses are kept.
		assertArrayEquals(b("a(b) \nA\7xy\nz\nw (nested)"), str.get());
		// 書き出したものを読み直すと同じ値になります (CR とバックスラッシュも含めて)。
		str.set(b("(\\)\r\n"));
		assertArrayEquals(str.get(), new PDFDataString(str.getRawData()).get());
		// The writer escapes parentheses and the backslash, writes CR as \r, and leaves LF as is.
		assertEquals("(\\(\\\\\\)\\r\n)", s(str.getRawData()));
	}

	@Test
	void hexStringIgnoresWhitespaceAndPadsOddDigit() {
		PDFDataString str = new PDFDataString(b("<48 65 6c6C\r\n6F7>"));
		// Whitespace is skipped, and the odd last digit 7 is read as 70, which is 'p'.
		assertArrayEquals(b("Hellop"), str.get());
		assertEquals("<48656C6C6F70>", s(str.getRawData()));
		// 34 is two more than the 32 hex digits of 16 bytes.
		assertEquals(34, new PDFDataString(new byte[16], "MS932").getHexValue().length);
		assertEquals(0, new PDFDataString(b("<>")).get().length);
		assertEquals("日本", new PDFDataString("日本", "UTF-16").toString());
	}

	@Test
	void decimalsAreWrittenWithoutExponent() {
		assertEquals("612", s(new PDFDataDecimal(612).getRawData()));
		assertEquals("-3", s(new PDFDataDecimal(-3.0).getRawData()));
		assertEquals("0.5", s(new PDFDataDecimal(0.5f).getRawData()));
		assertEquals("0.00001", s(new PDFDataDecimal(1e-5).getRawData()));
		assertEquals("100000000000000000000", s(new PDFDataDecimal(1e20).getRawData()));
		// /P は符号なしで書かれていても 32 ビット整数として読みます。
		assertEquals(-4, new PDFDataDecimal(4294967292.0).getInt());
	}

	@Test
	void objectRoundTripAfterModification() {
		// Delimiters such as ")/Kids" and "/Empty<>" appear with no space between tokens.
		PDFObject obj = new PDFObject(b("5 0 obj\r\n<< /Type /Page /Title (x (y) z)/Kids [1 0 R 2 0 R]"
				+ "/Empty<>/N -.5 /B true /Z null /Sub <</F#20n 3>> >>\r\nendobj\r\n"), null, 5, 0);
		obj.setParameter("/Count", new PDFDataDecimal(2));
		PDFObject again = new PDFObject(obj.getBytes(), null, 5, 0);
		assertTrue(s(obj.getBytes()).startsWith("5 0 obj\r"));
		assertEquals("/Page", again.getParameter("/Type").toString());
		assertEquals("x (y) z", again.getParameter("/Title").toString());
		PDFDataArray kids = (PDFDataArray)again.getParameter("/Kids");
		assertEquals(2, ((PDFDataIndirect)kids.get(1)).getObjectNumber());
		assertEquals(-0.5, ((PDFDataDecimal)again.getParameter("/N")).get());
		assertEquals("true", again.getParameter("/B").toString());
		assertEquals("null", again.getParameter("/Z").toString());
		// The escaped key /F#20n is stored as "/F n".
		assertEquals(3, ((PDFDataDecimal)((PDFDataDictionary)again.getParameter("/Sub")).getParameter("/F n")).getInt());
		assertEquals(2, ((PDFDataDecimal)again.getParameter("/Count")).getInt());
		assertEquals(0, ((PDFDataString)again.getParameter("/Empty")).get().length);
	}

	@Test
	void streamLengthComesFromDictionaryOrLineEnd() {
		// /Length が直接値ならデータ末尾の CR LF もデータです。
		PDFObject obj = new PDFObject(b("6 0 obj\n<</Length 6>>\nstream\nab\r\ncd\nendstream\nendobj\n"), null, 6, 0);
		// Direct /Length 6 covers "ab\r\ncd" exactly.
		assertArrayEquals(b("ab\r\ncd"), obj.getStream().get());
		// 間接参照なら endstream 前の改行 1 つだけを除きます。
		PDFObject ind = new PDFObject(b("7 0 obj\r\n<</Length 8 0 R>>stream\r\nxy\n\r\nendstream\r\nendobj\r\n"), null, 7, 0);
		// From "xy\n\r\n", only the CR LF before endstream is removed.
		assertArrayEquals(b("xy\n"), ind.getStream().get());
		// 書き出すと /Length がデータ長に合います。
		PDFObject again = new PDFObject(ind.getBytes(), null, 7, 0);
		// On rewrite, /Length becomes a direct value equal to the 3 data bytes.
		assertEquals(3, ((PDFDataDecimal)again.getParameter("/Length")).getInt());
		assertArrayEquals(b("xy\n"), again.getStream().get());
	}

	@Test
	void filtersAreAppliedAndRemoved() {
		PDFObject obj = new PDFObject(b("8 0 obj\n<</Length 5/Filter/ASCIIHexDecode>>\nstream\n41 42\nendstream\nendobj\n"), null, 8, 0);
		PDFDataStream stream = obj.getStream();
		assertArrayEquals(b("AB"), stream.doUnfilter());
		// Once the data is unfiltered, /Filter is gone from the dictionary.
		assertEquals(null, obj.getParameter("/Filter"));
		stream.addFilter("/FlateDecode");
		// addFilter only names the filter; doFilter encodes the data and the name is written out
		// with it.
		stream.doFilter();
		PDFObject again = new PDFObject(obj.getBytes(), null, 8, 0);
		assertEquals("/FlateDecode", again.getParameter("/Filter").toString());
		assertArrayEquals(b("AB"), again.getStream().doUnfilter());
	}
}
