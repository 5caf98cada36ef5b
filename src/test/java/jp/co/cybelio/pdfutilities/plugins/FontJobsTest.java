/*
 * Checks font-related jobs against fonts installed on the machine and skips through assumptions
 * when those files are absent. The Thai test first exercises ThaiFormatConverter reordering, which
 * needs no font, then its glyph layout on a real Thai font, and finally DrawString with that font
 * embedded. The converter test builds a PDF that draws glyph IDs of an unembedded font and checks
 * that PDFFontConverter rewrites it in place and writes a font map and a log. The chart test
 * checks the generated pages and the failure when FontURI is missing.
 */
package jp.co.cybelio.pdfutilities.plugins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.cybelio.pdfutilities.TestPdfs;
import jp.co.cybelio.pdfutilities.util.Position;
import jp.co.cybelio.pdfutilities.util.ThaiFormatConverter;
import jp.galnovo.documentparser.fonts.FontMapper;
import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.util.PDFFont;

/** タイ語レイアウト(DrawString の埋め込みフォント経路)、PDFFontConverter、FontChart をシステムのフォントで確かめる。 */
class FontJobsTest {

	/**
	 * These are fixed system paths, and any test that depends on one is skipped when the file is
	 * absent.
	 */
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	private static final String[] THAI_FONTS = {"/usr/share/fonts/truetype/tlwg/Garuda.ttf",
			"/usr/share/fonts/truetype/noto/NotoSansThai-Regular.ttf"};

	@TempDir
	File dir;

	@Test
	void thaiMarksAreReorderedAndLaidOutOnTheirBase() throws Exception {
		// 声調記号が上付き母音より前にあれば後ろへ回す(フォント不要の経路)
		assertEquals("\u0e01\u0e34\u0e48", new String(new ThaiFormatConverter("\u0e01\u0e48\u0e34").getNewStr()));
		// In this second case a further character follows the vowel, and only the tone mark and
		// the vowel before it swap.
		assertEquals("\u0e01\u0e38\u0e48\u0e33", new String(new ThaiFormatConverter("\u0e01\u0e48\u0e38\u0e33").getNewStr()));
		String font = null;
		// The loop keeps the last listed path that exists, so the second font wins when both are
		// installed.
		for (String f : THAI_FONTS) {
			font = new File(f).isFile() ? f : font;
		}
		Assumptions.assumeTrue(font != null, "no Thai OpenType font installed");
		OpenType ot = PDFFont.createOpenTypeInstanceDirect(font, 0);
		assertTrue(ThaiFormatConverter.canThaiLayout(ot));
		// These one-element arrays are output parameters that getThaiLayoutInfo fills with glyph
		// IDs, per-glyph positions and the resulting code points.
		int[][] gids = new int[1][];
		Position[][] pos = new Position[1][];
		int[][] codes = new int[1][];
		assertTrue(ThaiFormatConverter.getThaiLayoutInfo(ot, "\u0e01\u0e48\u0e33", gids, pos, codes));
		// サラアムはニッカヒット+サラアーに分かれ、ニッカヒットは声調記号の前に来る
		assertArrayEquals(new int[]{0x0e01, 0x0e4d, 0x0e48, 0x0e32}, codes[0]);
		assertEquals(4, gids[0].length);
		// The base and the trailing vowel carry no position, while the two marks placed on the
		// base each carry one.
		assertNull(pos[0][0]);
		assertNotNull(pos[0][1]);
		assertNotNull(pos[0][2]);
		assertNull(pos[0][3]);
		File out = new File(dir, "thai.pdf");
		TestPdfs.exec(TestPdfs.write(new File(dir, "in.pdf"), 1), out, "Method=DrawString", "Encoding=UTF-8",
				"String=\u0e01\u0e48\u0e33", "EmbeddedFont=true", "EmbeddedFontURI=" + font);
		// Searching the raw bytes as Latin-1 finds the /FontFile2 key without parsing the file.
		assertTrue(latin1(out).contains("/FontFile2"));
	}

	@Test
	void pdfFontConverterEmbedsMappedFontsAndWritesMapAndLog() throws Exception {
		Assumptions.assumeTrue(new File(DEJAVU).isFile());
		// The job scans the whole folder, which holds one file to convert and one plain file.
		File pdfs = new File(dir, "pdfs");
		pdfs.mkdir();
		File gid = gidPdf(new File(pdfs, "gid.pdf"));
		File plain = TestPdfs.write(new File(pdfs, "plain.pdf"), 1);
		File map = new File(dir, "fontmap.properties");
		File log = new File(dir, "convert.log");
		TestPdfs.exec(plain, new File(dir, "out.pdf"), "Method=PDFFontConverter", "PDFFilePath=" + pdfs,
				"FontFilePath=" + DEJAVU, "FontMapOutputPath=" + map, "ConvertLogOutputPath=" + log);
		// The written map must let FontMapper create the font from its name.
		assertNotNull(new FontMapper(map.getPath()).createFont("DejaVuSans"));
		// The constructor can throw NoSuchMethodException, and the job's outcome follows the same
		// check, so the test records which result to expect.
		boolean enabled;
		try {
			new GidToEmbedFontConverter();
			enabled = true;
		} catch (NoSuchMethodException e) {
			enabled = false;
		}
		// 変換は GidToEmbedFontConverter の版の判定に従う
		String lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The converter rewrites the file inside its folder, so gid.pdf itself is read back.
		assertEquals(enabled, latin1(gid).contains("/FontFile2"));
		// When conversion is enabled, the log has one CRLF-terminated, tab-separated line per
		// file: OK for gid.pdf and SKIPPED for plain.pdf. Otherwise the log stays empty.
		assertEquals(enabled ? "OK\t" + gid + "\r\nSKIPPED\t" + plain + "\r\n" : "", lines);
	}

	@Test
	void fontChartWritesEmbeddedChartAndRequiresFontUri() throws Exception {
		Assumptions.assumeTrue(new File(DEJAVU).isFile());
		File in = TestPdfs.write(new File(dir, "in.pdf"), 1);
		File out = new File(dir, "chart.pdf");
		TestPdfs.exec(in, out, "Method=FontChart", "FontURI=" + DEJAVU, "FlateEncode=false", "WidthPrint=true");
		PDF pdf = new PDF(out.getPath());
		// A chart of the whole font spans many pages, and more than five is a loose lower bound.
		assertTrue(pdf.getLastPageNumber() > 5, "pages: " + pdf.getLastPageNumber());
		PDFObject page = (PDFObject) pdf.getAllPageList().get(0);
		// FlateEncode=false leaves the stream uncompressed, and doUnfilter reads it as it is.
		String content = new String(pdf.getObject((PDFDataIndirect) page.getParameter("/Contents")).getStream().doUnfilter(),
				StandardCharsets.ISO_8859_1);
		assertTrue(content.contains("(Font chart: DejaVuSans) Tj"), content);
		assertTrue(content.contains("(U+0041) Tj"));
		assertTrue(latin1(out).contains("/FontFile2"));
		File missing = new File(dir, "none.pdf");
		// Without FontURI the job fails and the log names the missing key.
		String msg = TestPdfs.exec(in, missing, "Method=FontChart");
		assertTrue(msg.contains("FontURI"), msg);
		// 失敗したジョブでは入力がそのまま出力になる
		assertEquals(1, new PDF(missing.getPath()).getLastPageNumber());
	}

	private static String latin1(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** DejaVuSans を埋め込まずにGIDで "Hello" を描くPDF(GidToEmbedFontConverter の変換対象)。 */
	private static File gidPdf(File file) throws Exception {
		// Glyph IDs come from the font's own character mapping and are written as four hex digits
		// per character, because /Identity-H uses two-byte codes equal to glyph IDs.
		OpenType ot = PDFFont.createOpenTypeInstanceDirect(DEJAVU, 0);
		StringBuilder hex = new StringBuilder();
		for (char c : "Hello".toCharArray()) {
			hex.append(String.format("%04x", (int) ot.getGlyphID(c, false)));
		}
		// The content is ASCII, so content.length() equals its byte length and can serve as
		// /Length.
		String content = "BT /F1 24 Tf 72 720 Td <" + hex + "> Tj ET";
		// Array entry i becomes object number i+1, which matches references such as 2 0 R and 5 0
		// R. The descriptor has no font file entry, so the font stays unembedded.
		String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type0 /BaseFont /DejaVuSans /Encoding /Identity-H /DescendantFonts [6 0 R] >>",
				"<< /Type /Font /Subtype /CIDFontType2 /BaseFont /DejaVuSans /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> /FontDescriptor 7 0 R >>",
				"<< /Type /FontDescriptor /FontName /DejaVuSans /Flags 32 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 900 /Descent -200 /CapHeight 700 /StemV 80 >>"};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		// The xref subsection starts at 0 and counts objs.length+1 entries, because entry 0 is the
		// free head entry.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// Each offset is the buffer size just before its object is written, formatted to the
			// fixed 10 digits of an xref line.
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.write(((i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// startxref points at the xref keyword, which is written right after the last object.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}
}
