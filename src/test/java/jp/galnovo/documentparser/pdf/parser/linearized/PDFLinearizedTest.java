/*
 * Checks the linearization writers. PDFLinearizedObject, PDFLinearizedXRef and
 * PDFLinearizedTrailer must report a length before their values are filled in, then write exactly
 * that many bytes, so offsets computed in a first pass stay valid. BitWriter must pack hint bits
 * from the most significant end. Two end-to-end tests linearize the three-page file from
 * threePagePdf, plain and with AES encryption. They use intOf to read /L, /H, /T, /Prev and
 * startxref from the text and check that each points at the right bytes.
 */
package jp.galnovo.documentparser.pdf.parser.linearized;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;

/**
 * リニアライズの書き出し規則 (固定幅、相互参照表、ヒント表のビット詰め、2 パスの長さ) のテストです。
 */
class PDFLinearizedTest {

	/** 値の設定前に取った長さと、設定後に書き出すバイト数が同じ。 */
	@Test
	void linearizedObjectLengthIsFixedBeforeOptionsAreSet() {
		// Object number 12, generation 0, with no options set yet.
		PDFLinearizedObject obj = new PDFLinearizedObject(null, 12, 0);
		int before = obj.length();
		// Uses the widest values, including Integer.MAX_VALUE and a negative offset, to show the
		// reserved fields still hold them.
		obj.setOptionFileSize(Integer.MAX_VALUE);
		obj.setOptionHintStreamOffsetAndLength(-1, 123456);
		obj.setOptionFirstPageObjectNumber(7);
		obj.setOptionFirstPageObjectLastOffset(1000000);
		obj.setOptionPageCount(3);
		obj.setOptionMainXrefFirstEntryOffset(99);
		byte[] bytes = obj.getBytes();
		assertEquals(before, bytes.length);
		String text = new String(bytes, StandardCharsets.US_ASCII);
		assertTrue(text.startsWith("12 0 obj"));
		// (?s) lets .* cross line breaks inside the object text.
		assertTrue(text.matches("(?s).*/Linearized 1\\.0 /L 2147483647\\s+/H \\[ -1\\s+123456\\s+\\] /O 7\\s.*/T 99\\s+>>.*endobj\\s*"), text);
	}

	/** エントリは 20 バイトで番号順、抜けは空き、仮のオフセット -1 も同じ幅。 */
	@Test
	void xrefEntriesAreTwentyBytesInNumberOrder() {
		PDFLinearizedXRef xref = new PDFLinearizedXRef();
		// Entries 8, 5 and 6 are added out of order, and 7 is never added, so it must be written
		// as a free entry.
		xref.setStartObjectNumber(5);
		xref.add(8, -1, 0, "n");
		xref.add(5, -1, 0, "n");
		xref.add(6, -1, 0, "n");
		// Taken while every offset is still the placeholder -1.
		int before = xref.getBytes().length;
		xref.set(8, 1234, 0, "n");
		xref.set(5, 15, 0, "n");
		// 2147483647 has ten digits, the widest int, and still fills the offset field exactly.
		xref.set(6, 2147483647, 2, "n");
		byte[] bytes = xref.getBytes();
		assertEquals(before, bytes.length);
		String text = new String(bytes, StandardCharsets.US_ASCII);
		String head = "xref\r\n5 4\r\n";
		assertTrue(text.startsWith(head), text);
		// Numbers 5 to 8 give four entries of 20 bytes each after the header.
		assertEquals(head.length() + 4 * 20, bytes.length);
		assertEquals("0000000015 00000 n\r\n"
				+ "2147483647 00002 n\r\n"
				+ "0000000000 65535 f\r\n"
				+ "0000001234 00000 n\r\n", text.substring(head.length()));
		// /T: 最初のエントリの直前の空白
		int t = xref.getFirstEntryOffset();
		assertTrue(Character.isWhitespace(text.charAt(t)));
		// t is the index of the header's final '\n', so the first entry starts at t + 1.
		assertEquals(head.length(), t + 1);
	}

	/** 予備の領域を使い切らない限り、後から /Prev を加えても長さは変わらない。 */
	@Test
	void trailerKeepsItsLengthAfterPrevIsAdded() throws Exception {
		PDFLinearizedTrailer trailer = new PDFLinearizedTrailer();
		trailer.setTrailer(new jp.galnovo.documentparser.pdf.parser.PDFTrailer(
				"trailer\r<</Size 9 /Root 1 0 R>>\rstartxref\r0\r%%EOF\r".getBytes(StandardCharsets.US_ASCII), null));
		// Taken before /Prev exists; the ten-digit value below must fit in the reserved space.
		int length = trailer.length();
		trailer.getTrailer().setParameter("/Prev", new jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal(2000000000));
		byte[] bytes = trailer.getBytes();
		assertEquals(length, bytes.length);
		assertTrue(new String(bytes, StandardCharsets.US_ASCII).contains("/Prev 2000000000"));
	}

	/** ヒント表は上位ビットから詰め、項目の列ごとにバイト境界へそろえる。 */
	@Test
	void hintTableBitsArePackedMostSignificantFirst() {
		PDFLinearizedMainHintObject.BitWriter w = new PDFLinearizedMainHintObject.BitWriter();
		w.put(1, 1);
		w.put(0, 1);
		w.put(0x15, 5);			// 1 0 10101 -> 1010 1010 + 1...
		w.put(0x1FF, 9);		// 1 1111 1111
		// Sixteen bits are already written at this point, so align adds no padding here.
		w.align();
		w.put(-1, 32);
		w.put(0x3, 2);
		// The bits 1, 0, 10101, 111111111 form 10101011 11111111 = 0xAB 0xFF. Four 0xFF bytes
		// follow, and the final bits 11 are padded to 0xC0.
		assertArrayEquals(new byte[] { (byte)0xAB, (byte)0xFF, -1, -1, -1, -1, (byte)0xC0 }, w.toByteArray());
	}

	/** 3 ページの PDF をリニアライズし、/L、/H、/T、startxref が実際の位置を指すことを確かめる。 */
	@Test
	void linearizedOutputOffsetsMatchTheWrittenFile() throws Exception {
		byte[] out = linearize(threePagePdf());
		String text = new String(out, StandardCharsets.ISO_8859_1);
		// /L must equal the total byte count of the output.
		assertEquals(out.length, intOf(text, "/L (\\d+)"));
		// /H: ヒントストリームのオブジェクトの始まりと長さ
		Matcher h = Pattern.compile("/H \\[ (\\d+)\\s+(\\d+)").matcher(text);
		assertTrue(h.find());
		int hOffset = Integer.parseInt(h.group(1));
		int hLength = Integer.parseInt(h.group(2));
		// The hint stream object starts exactly at the /H offset, with CR line ends.
		assertTrue(text.substring(hOffset).matches("(?s)\\d+ 0 obj\r<< /Length \\d+ /S \\d+ >>\rstream.*"));
		assertTrue(text.substring(hOffset, hOffset + hLength).endsWith("endobj\r"));
		// /T: 主相互参照表の最初のエントリ (オブジェクト 0) の直前の空白
		int t = intOf(text, "/T (\\d+)");
		// /T points at the line feed just before the free entry for object 0 in the main table.
		assertTrue(text.startsWith("\n0000000000 65535 f", t), text.substring(t, t + 20));
		// 末尾の startxref は先頭ページの相互参照表を指し、その /Prev が主相互参照表を指す
		int startxref = intOf(text.substring(text.lastIndexOf("startxref")), "startxref\\s+(\\d+)");
		assertTrue(text.startsWith("xref", startxref));
		// intOf takes the first /Prev in the file, which must point at a table starting with
		// object 0.
		int prev = intOf(text, "/Prev (\\d+)");
		assertTrue(text.startsWith("xref\r\n0 ", prev));
		// 先頭ページの相互参照表のオフセットは各オブジェクトの位置を指す
		Matcher e = Pattern.compile("(\\d{10}) 00000 n\r\n").matcher(text);
		int checked = 0;
		while(e.find()) {
			int off = Integer.parseInt(e.group(1));
			assertTrue(text.substring(off).matches("(?s)\\d+ 0 obj.*"), "entry " + off);
			checked++;
		}
		// The input alone has ten objects, so fewer matches would mean entries went missing.
		assertTrue(checked >= 10);
		// 出力を読み直して、もう一度リニアライズしても同じ規則を満たす
		byte[] again = linearize(out);
		assertEquals(again.length, intOf(new String(again, StandardCharsets.ISO_8859_1), "/L (\\d+)"));
	}

	/** AES ではヒントストリームが暗号化で長くなるが、先に取った長さと書き出したバイト数は同じ。 */
	@Test
	void aesEncryptedOutputKeepsTheComputedLengths() throws Exception {
		PDF pdf = new PDF(threePagePdf());
		// Owner password "owner", empty user password, level 6, and the permission value as given.
		pdf.setEncrypter(new PDFEncrypter("owner", "", 6, -4));
		pdf.linearizedPDF();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		pdf.rebuildPDF(buffer);
		String text = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
		assertEquals(text.length(), intOf(text, "/L (\\d+)"));
		Matcher h = Pattern.compile("/H \\[ (\\d+)\\s+(\\d+)").matcher(text);
		assertTrue(h.find());
		int end = Integer.parseInt(h.group(1)) + Integer.parseInt(h.group(2));
		// The hint object must end exactly at offset + length, with the next object starting right
		// there.
		assertTrue(text.substring(0, end).endsWith("endstream\rendobj\r"));
		assertTrue(text.substring(end).matches("(?s)\\d+ 0 obj.*"));
	}

	/**
	 * linearizedPDF must run before rebuildPDF for the output to be linearized.
	 */
	private static byte[] linearize(byte[] input) {
		PDF pdf = new PDF(input);
		pdf.linearizedPDF();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pdf.rebuildPDF(out);
		return out.toByteArray();
	}

	/**
	 * Returns group 1 of the first match and fails the test if nothing matches.
	 */
	private static int intOf(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex);
		return Integer.parseInt(m.group(1));
	}

	/** 3 ページ、フォントを共有する PDF 。 */
	private static byte[] threePagePdf() {
		// Index i holds object i + 1. The nulls are filled by the loop with pages 5, 7, 9 and
		// their contents 6, 8, 10.
		String[] objs = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [5 0 R 7 0 R 9 0 R] /Count 3 >>",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
			"<< /Title (Test) >>",
			null, null, null, null, null, null };
		for(int i = 0; i < 3; i++) {
			String s = "BT /F1 24 Tf 72 700 Td (Page " + (i + 1) + ") Tj ET";
			// Every page points at the same font object 3, which gives the file a shared object.
			objs[4 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>";
			// /Length is s.length() because the content is ASCII, so chars equal bytes.
			objs[5 + 2 * i] = "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
		}
		// The second line's characters above 127 each become one byte under ISO_8859_1.
		StringBuilder sb = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objs.length];
		for(int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		// /Size counts free object 0 as well, so ten objects give 11.
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for(int off : offsets) {
			// Each entry is 20 bytes: a ten-digit offset, the generation, 'n', a space and a line
			// feed.
			sb.append(String.format("%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R /Info 4 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
