/*
 * Covers encryption, decryption, text stamping, link annotations and file attachments. Each job
 * runs through TestPdfs.exec on a fresh two-page input, and the output is walked with the parser.
 * resolve follows an indirect value to the first item of its object, dict casts the result, and
 * content joins all of a page's content streams into one Latin-1 string, so assertions work
 * whether /Contents is one reference or an array. Tests that need system font files are skipped
 * when the file is missing.
 */
package jp.co.cybelio.pdfutilities.plugins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import jp.co.cybelio.pdfutilities.TestPdfs;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;

/** Encrypt / DrawString / HyperLink / EmbedFile を -exec と同じ経路で実行し、出力PDFの中身を確かめる。 */
class StampAndSecurityJobsTest {

	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(ints = {2, 3, 4, 5, 6})
	void encryptRoundTripKeepsPermission(int rev) throws Exception {
		File out = new File(dir, "enc.pdf");
		// Permission=-3904 is a signed /P value, and it must appear unchanged in the encryption
		// dictionary for every revision.
		TestPdfs.exec(in(), out, "Method=Encrypt", "OwnerPassword=owner", "UserPassword=user", "Revision=" + rev,
				"Permission=-3904");
		PDF pdf = new PDF(out.getPath());
		assertTrue(pdf.isEncrypted());
		PDFData enc = resolve(pdf, pdf.getTrailer().getParameter("/Encrypt"));
		assertEquals(-3904, ((PDFDataDecimal) dict(enc).getParameter("/P")).getInt());
		// Given both passwords, decryptPDF decrypts in place, and the page text must then read
		// back as plain content.
		pdf.decryptPDF(new PDFDecrypter("owner", "user"));
		assertFalse(pdf.isEncrypted());
		assertTrue(content(pdf, 1).contains("(Page 1) Tj"));
	}

	@Test
	void encryptRejectsBadRevisionAndMissingPasswords() throws Exception {
		File out = new File(dir, "enc.pdf");
		// Revision=7 is rejected. The log names the key, and the output is written unencrypted.
		String log = TestPdfs.exec(in(), out, "Method=Encrypt", "UserPassword=user", "Revision=7");
		assertTrue(log.contains("Revision"), log);
		assertFalse(new PDF(out.getPath()).isEncrypted());
		// A revision without an owner password is also rejected, and the log names OwnerPassword.
		log = TestPdfs.exec(in(), out, "Method=Encrypt", "Revision=3");
		assertTrue(log.contains("OwnerPassword"), log);
		assertFalse(new PDF(out.getPath()).isEncrypted());
	}

	@ParameterizedTest
	@ValueSource(ints = {3, 6})
	void decryptAcceptsEitherPasswordAndReportsWrongOne(int rev) throws Exception {
		File enc = new File(dir, "enc.pdf");
		TestPdfs.exec(in(), enc, "Method=Encrypt", "OwnerPassword=owner", "UserPassword=user", "Revision=" + rev);
		File out = new File(dir, "dec.pdf");
		String log = TestPdfs.exec(enc, out, "Method=Decrypt", "Password=wrong");
		// The log must contain one of the two markers.
		assertTrue(log.contains("pdfutility.034") || log.contains("復号化できません"), log);
		// With a wrong password the output stays encrypted.
		assertTrue(new PDF(out.getPath()).isEncrypted());
		// Each password on its own must decrypt the same encrypted input.
		for (String password : new String[] { "owner", "user" }) {
			TestPdfs.exec(enc, out, "Method=Decrypt", "Password=" + password);
			PDF pdf = new PDF(out.getPath());
			assertFalse(pdf.isEncrypted(), password);
			assertTrue(content(pdf, 1).contains("(Page 1) Tj"));
		}
	}

	/** 標準フォント(埋め込みなし)は MS932 のバイト列で書かれ、透明度は ExtGState、Action=2 は表示OFFのOCGになる。 */
	@Test
	void drawStringStandardFontWithTransparencyAndPrintOnly() throws Exception {
		File out = new File(dir, "ds.pdf");
		TestPdfs.exec(in(), out, "Method=DrawString", "X=100", "Y=400", "String=社外秘 A", "Points=48",
				"RotationAngle=45", "Transparency=50", "Action=2", "Page=2");
		PDF pdf = new PDF(out.getPath());
		StringBuilder hex = new StringBuilder();
		// Builds the expected hex string, with each MS932 byte as two uppercase hex digits, as the
		// job writes it between angle brackets.
		for (byte b : "社外秘 A".getBytes("MS932")) {
			hex.append(String.format("%02X", b & 0xff));
		}
		assertTrue(content(pdf, 2).contains("<" + hex + ">"), content(pdf, 2));
		// Page=2 limits the job, so page 1 must carry no text matrix operator.
		assertFalse(content(pdf, 1).contains(" Tm"));
		PDFDataDictionary res = dict(resolve(pdf, page(pdf, 2).getParameter("/Resources")));
		PDFDataDictionary gsDict = dict(resolve(pdf, res.getParameter("/ExtGState")));
		assertEquals(1, gsDict.size());
		// Transparency=50 becomes /ca 0.5 in the only graphics-state entry.
		assertEquals(0.5, ((PDFDataDecimal) dict(resolve(pdf, gsDict.getParameter(firstKey(gsDict)))).getParameter("/ca")).get());
		PDFDataDictionary ocp = dict(resolve(pdf, pdf.getCatalogObject().getParameter("/OCProperties")));
		PDFDataDictionary ocg = dict(resolve(pdf, ((PDFDataArray) ocp.getParameter("/OCGs")).get(0)));
		PDFDataDictionary usage = dict(ocg.getParameter("/Usage"));
		// Action=2 creates an optional content group that is hidden on screen but printed.
		assertEquals("/OFF", dict(usage.getParameter("/View")).getParameter("/ViewState").toString());
		assertEquals("/ON", dict(usage.getParameter("/Print")).getParameter("/PrintState").toString());
	}

	/** /Resources を /Pages から継承するページと /Contents のないページにも書け、継承したフォントは隠れない。 */
	@Test
	void drawStringOnPagesInheritingResourcesOrWithoutContents() throws Exception {
		PDF src = new PDF(in().getPath());
		// Moves the resources of page 1 to the /Pages node so both pages inherit them. Page 2 also
		// loses its content, to test a page with nothing to append to.
		src.getPagesObject().setParameter("/Resources", page(src, 1).getParameter("/Resources"));
		page(src, 1).deleteParameter("/Resources");
		page(src, 2).deleteParameter("/Resources");
		page(src, 2).deleteParameter("/Contents");
		File shared = new File(dir, "shared.pdf"), out = new File(dir, "ds.pdf");
		Files.write(shared.toPath(), src.rebuildPDF());
		TestPdfs.exec(shared, out, "Method=DrawString", "X=100", "Y=400", "String=A", "Page=1,2");
		PDF pdf = new PDF(out.getPath());
		// The job must not copy resources onto page 1, and the inherited /F1 must remain.
		assertNull(page(pdf, 1).getParameter("/Resources"));
		PDFDataDictionary fonts = dict(resolve(pdf, dict(resolve(pdf, pdf.getPagesObject().getParameter("/Resources"))).getParameter("/Font")));
		assertNotNull(fonts.getParameter("/F1"));
		// The original text still shows alongside the new "A", written as hex 41.
		assertTrue(content(pdf, 1).contains("(Page 1) Tj") && content(pdf, 1).contains("<41>"), content(pdf, 1));
		assertTrue(content(pdf, 2).contains("<41>"), content(pdf, 2));
	}

	/** TrueType は FontFile2、TTC 内の OpenType CFF は FontFile3 で埋め込まれ、EmbeddedFontNum は1始まり。 */
	@ParameterizedTest
	@CsvSource({ "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf,1,/FontFile2,DejaVuSans",
			"/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc,3,/FontFile3,NotoSansCJKsc" })
	void drawStringEmbedsFont(String font, int num, String fontFileKey, String name) throws Exception {
		Assumptions.assumeTrue(new File(font).isFile(), font);
		File out = new File(dir, "ds.pdf");
		// EmbeddedFontNum selects a face inside a font collection, counting from 1.
		TestPdfs.exec(in(), out, "Method=DrawString", "X=50", "Y=500", "String=日本 Text", "EmbeddedFont=true",
				"EmbeddedFontURI=" + font, "EmbeddedFontNum=" + num, "Page=1");
		PDF pdf = new PDF(out.getPath());
		PDFDataDictionary fonts = dict(resolve(pdf, dict(resolve(pdf, page(pdf, 1).getParameter("/Resources"))).getParameter("/Font")));
		// The composite font's resource name is found by its /T prefix. Its descriptor holds the
		// font program under the key that matches the font type.
		PDFDataDictionary type0 = dict(resolve(pdf, fonts.getParameter(firstKeyStartingWith(fonts, "/T"))));
		assertTrue(type0.getParameter("/BaseFont").toString().contains(name), type0.getParameter("/BaseFont").toString());
		PDFDataDictionary cid = dict(resolve(pdf, ((PDFDataArray) resolve(pdf, type0.getParameter("/DescendantFonts"))).get(0)));
		PDFDataDictionary desc = dict(resolve(pdf, cid.getParameter("/FontDescriptor")));
		PDFObject file = pdf.getObject((PDFDataIndirect) desc.getParameter(fontFileKey));
		// More than 1000 bytes shows that real font data was embedded rather than an empty stream.
		assertTrue(file.getStream().doUnfilter().length > 1000);
	}

	@Test
	void hyperLinkAddsUriAnnotationOnChosenPage() throws Exception {
		File out = new File(dir, "hl.pdf");
		TestPdfs.exec(in(), out, "Method=HyperLink", "X=72", "Y=72", "HSize=200", "VSize=20", "URL=http://www.example.com/",
				"Page=2");
		PDF pdf = new PDF(out.getPath());
		// Only page 2 receives the link.
		assertNull(page(pdf, 1).getParameter("/Annots"));
		PDFDataDictionary annot = dict(resolve(pdf, ((PDFDataArray) resolve(pdf, page(pdf, 2).getParameter("/Annots"))).get(0)));
		assertEquals("/Link", annot.getParameter("/Subtype").toString());
		assertEquals("http://www.example.com/", new String(((PDFDataString) dict(annot.getParameter("/A")).getParameter("/URI")).get(),
				StandardCharsets.ISO_8859_1));
		PDFDataArray rect = (PDFDataArray) annot.getParameter("/Rect");
		// The rectangle's upper-right corner is X+HSize, Y+VSize: 72+200 = 272 and 72+20 = 92.
		assertEquals(272.0, ((PDFDataDecimal) rect.get(2)).get());
		assertEquals(92.0, ((PDFDataDecimal) rect.get(3)).get());
		// Without URL the job fails and the log names the key.
		String log = TestPdfs.exec(in(), new File(dir, "hl2.pdf"), "Method=HyperLink", "X=72", "Y=72", "Page=1");
		assertTrue(log.contains("URL"), log);
	}

	@Test
	void embedFileAttachesFileWithIcon() throws Exception {
		BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		icon.setRGB(3, 3, 0xff0000);
		File png = new File(dir, "clip.png");
		ImageIO.write(icon, "png", png);
		byte[] data = "a,b,c\r\n1,2,3\r\n".getBytes(StandardCharsets.US_ASCII);
		File csv = new File(dir, "data.csv");
		Files.write(csv.toPath(), data);
		File out = new File(dir, "ef.pdf");
		TestPdfs.exec(in(), out, "Method=EmbedFile", "X=20", "Y=20", "HSize=24", "VSize=24", "IconPath=" + png.getPath(),
				"Path=" + csv.getPath(), "MIME=text/csv", "Page=1");
		PDF pdf = new PDF(out.getPath());
		PDFDataDictionary annot = dict(resolve(pdf, ((PDFDataArray) resolve(pdf, page(pdf, 1).getParameter("/Annots"))).get(0)));
		assertEquals("/FileAttachment", annot.getParameter("/Subtype").toString());
		// The icon becomes the annotation's normal appearance.
		assertNotNull(dict(annot.getParameter("/AP")).getParameter("/N"));
		PDFDataDictionary fs = dict(resolve(pdf, annot.getParameter("/FS")));
		PDFObject embedded = pdf.getObject((PDFDataIndirect) dict(fs.getParameter("/EF")).getParameter("/F"));
		// The embedded stream must decode to exactly the CSV bytes.
		assertArrayEquals(data, embedded.getStream().doUnfilter());
	}

	private File in() throws Exception {
		// Rewrites in.pdf on every call, so earlier jobs never change a later input.
		return TestPdfs.write(new File(dir, "in.pdf"), 2);
	}

	private static PDFObject page(PDF pdf, int n) {
		return (PDFObject) pdf.getAllPageList().get(n - 1);
	}

	private static String content(PDF pdf, int n) throws Exception {
		PDFData c = page(pdf, n).getParameter("/Contents");
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		PDFDataArray refs = c.isArray() ? (PDFDataArray) c : null;
		// Runs once for a single reference or once per array entry. A newline follows each stream
		// so operators from adjacent streams stay apart.
		for (int i = 0; i < (refs == null ? 1 : refs.size()); i++) {
			all.write(pdf.getObject((PDFDataIndirect) (refs == null ? c : refs.get(i))).getStream().doUnfilter());
			all.write('\n');
		}
		return new String(all.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static PDFData resolve(PDF pdf, PDFData d) {
		// null passes through, so missing optional entries can be resolved without a separate
		// check.
		return d != null && d.isIndirect() ? pdf.getObject((PDFDataIndirect) d).get(0) : d;
	}

	private static PDFDataDictionary dict(PDFData d) {
		return (PDFDataDictionary) d;
	}

	private static String firstKey(PDFDataDictionary d) {
		return firstKeyStartingWith(d, "/");
	}

	private static String firstKeyStartingWith(PDFDataDictionary d, String prefix) {
		for (int i = 0; i < d.size(); i++) {
			// Keys sit at even indexes and their values at odd ones, so key i is at 2*i.
			String key = d.get(2 * i).toString();
			if (key.startsWith(prefix)) {
				return key;
			}
		}
		// Returns null when no key starts with the prefix.
		return null;
	}
}
