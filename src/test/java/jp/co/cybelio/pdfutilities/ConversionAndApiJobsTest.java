package jp.co.cybelio.pdfutilities;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.type.*;
import jp.co.cybelio.pdfutilities.util.InputValidationException;

/** PDFXConverter / PDFAConverter / GidToEmbedFontConverter のジョブと PDFUtil の API を、生成した入力で確かめる。 */
class ConversionAndApiJobsTest {

	@TempDir
	File dir;

	@Test
	void pdfxConverterAddsOutputIntentAndTurnsRgbIntoCmyk() throws Exception {
		File out = new File(dir, "x.pdf");
		TestPdfs.exec(rgbPdf(), out, "Method=PDFXConverter", "OutputICCProfilePath=" + cmykProfile(), "PDFXVersion=PDF/X-3:2002",
				"CropBox=5,5,5,5", "TrimBox=10,10,10,10");
		PDF pdf = new PDF(out.getPath());
		assertEquals("PDF/X-3:2002", pdf.getObject((PDFDataIndirect) pdf.getTrailer().getParameter("/Info")).getParameter("/GTS_PDFXVersion").toString());
		assertEquals("/GTS_PDFX", outputIntent(pdf).getParameter("/S").toString());
		byte[] profile = pdf.getObject((PDFDataIndirect) outputIntent(pdf).getParameter("/DestOutputProfile")).getStream().doUnfilter();
		assertEquals(ColorSpace.TYPE_CMYK, ICC_Profile.getInstance(profile).getColorSpaceType());
		String content = content(pdf, 1);
		assertTrue(content.contains(" k") && content.contains(" K") && !content.contains(" rg"), content);
		PDFObject image = pdf.getObject((PDFDataIndirect) ((PDFDataDictionary) ((PDFDataDictionary) page(pdf, 1).getParameter("/Resources")).getParameter("/XObject")).getParameter("/Im1"));
		assertEquals("/DeviceCMYK", image.getParameter("/ColorSpace").toString());
		assertEquals(10 * 72 / 25.4, ((PDFDataDecimal) ((PDFDataArray) page(pdf, 1).getParameter("/TrimBox")).get(0)).get(), 0.01);
	}

	@Test
	void conversionsRefuseUnembeddedFonts() throws Exception {
		File in = TestPdfs.write(new File(dir, "in.pdf"), 1), out = new File(dir, "out.pdf");
		for (String method : new String[] { "Method=PDFAConverter", "Method=PDFXConverter" }) {
			assertTrue(TestPdfs.exec(in, out, method, "OutputICCProfilePath=" + cmykProfile()).contains("InputValidationException"));
			assertNull(new PDF(out.getPath()).getCatalogObject().getParameter("/OutputIntents"));
		}
	}

	/** /MediaBox を /Pages から継承し、/Names の /Dests がページを指す入力でも、ページは残り TrimBox が付く。 */
	@Test
	void conversionsKeepNamedPagesWithInheritedMediaBox() throws Exception {
		PDF src = new PDF(rgbPdf().getPath());
		src.getPagesObject().setParameter("/MediaBox", page(src, 1).getParameter("/MediaBox"));
		page(src, 1).deleteParameter("/MediaBox");
		int no = src.getNextObjectNumber();
		src.addObject(new PDFObject((no + " 0 obj\r<< /Dests << /Names [(p1) [3 0 R /Fit]] >> >>\rendobj\r").getBytes(StandardCharsets.ISO_8859_1), src, no, 0));
		src.getCatalogObject().setParameter("/Names", new PDFDataIndirect(no, 0));
		File in = new File(dir, "named.pdf"), out = new File(dir, "out.pdf");
		Files.write(in.toPath(), src.rebuildPDF());
		for (String method : new String[] { "Method=PDFAConverter", "Method=PDFXConverter" }) {
			TestPdfs.exec(in, out, method, "OutputICCProfilePath=" + cmykProfile());
			PDF pdf = new PDF(out.getPath());
			assertNull(pdf.getCatalogObject().getParameter("/Names"), method);
			assertEquals(1, pdf.getLastPageNumber(), method);
			assertTrue(content(pdf, 1).contains("/Im1 Do"), method);
		}
		assertEquals(842, ((PDFDataDecimal) ((PDFDataArray) page(new PDF(out.getPath()), 1).getParameter("/TrimBox")).get(3)).get(), 0.01);
	}

	@Test
	void pdfaConverterAddsPdfA1bMarkers() throws Exception {
		File out = new File(dir, "a.pdf");
		TestPdfs.exec(rgbPdf(), out, "Method=PDFAConverter");
		PDF pdf = new PDF(out.getPath());
		String xmp = new String(pdf.getObject((PDFDataIndirect) pdf.getCatalogObject().getParameter("/Metadata")).getStream().doUnfilter(), StandardCharsets.UTF_8);
		assertTrue(xmp.contains("<pdfaid:part>1</pdfaid:part>") && xmp.contains("<pdfaid:conformance>B</pdfaid:conformance>"), xmp);
		assertEquals("/GTS_PDFA1", outputIntent(pdf).getParameter("/S").toString());
		assertEquals(3, ((PDFDataDecimal) pdf.getObject((PDFDataIndirect) outputIntent(pdf).getParameter("/DestOutputProfile")).getParameter("/N")).getInt());
		assertEquals(2, ((PDFDataArray) pdf.getTrailer().getParameter("/ID")).size());
	}

	/** The All edition on the test classpath does not enable GidToEmbedFontConverter (checked by hand with the .GidToEmbed build). */
	@Test
	void gidToEmbedFontConverterIsRefusedWhereTheEditionLacksIt() throws Exception {
		File in = TestPdfs.write(new File(dir, "in.pdf"), 1);
		assertTrue(TestPdfs.exec(in, new File(dir, "out.pdf"), "Method=GidToEmbedFontConverter", "FontFilePath=" + dir.getPath())
				.contains("NoSuchMethodException"));
		assertThrows(NoSuchMethodException.class, () -> new PDFUtil(in.getPath()).GidToEmbedFontConverter(dir.getPath()));
	}

	@Test
	void apiSecurity() throws Exception {
		assertEquals(0xFFFFFAC4, PDFUtil.Permission(true, false, PDFUtil.PERM_MODIFY_NOT, PDFUtil.PERM_PRINT_ALL));
		assertEquals(0xFFFFFFC4, PDFUtil.Permission(true, false, false, false));
		PDFUtil util = new PDFUtil(TestPdfs.write(new File(dir, "in.pdf"), 1).getPath());
		util.EncryptPDF("user", "owner", PDFUtil.PERM_MODIFY_NOT, PDFUtil.PERM_PRINT_LOW_RESOLUTION);
		PDF pdf = new PDF(util.GetFileImage());
		PDFData permission = ((PDFDataDictionary) resolve(pdf, pdf.getTrailer().getParameter("/Encrypt"))).getParameter("/P");
		assertEquals(PDFEncrypter.getPermission(true, true, 0, 1), ((PDFDataDecimal) permission).getInt());
		pdf.decryptPDF(new PDFDecrypter("user", null));
		assertTrue(pdf.isEncrypted(), "the open password must not be the owner password");
		pdf = new PDF(util.GetFileImage());
		pdf.decryptPDF(new PDFDecrypter("owner", null));
		assertTrue(content(pdf, 1).contains("(Page 1) Tj"));
	}

	@Test
	void apiStamping() throws Exception {
		PDFUtil util = new PDFUtil(TestPdfs.write(new File(dir, "in.pdf"), 3).getPath());
		util.DrawStringPDF(100, 400, "STAMP", "Helvetica", false, false, false, 48, 100, new double[] { 1, 0, 0 }, false, new int[] { 2 });
		util.HyperLinkPDF(72, 72, 200, 20, "http://www.example.com/", new int[] { 1, 3 });
		File csv = new File(dir, "data.csv"), png = new File(dir, "icon.png");
		Files.writeString(csv.toPath(), "a,b\n1,2\n");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		util.EmbedFilePDF(20, 20, 24, 24, png.getPath(), csv.getPath(), "note", new int[] { 2 });
		PDF pdf = new PDF(util.GetFileImage());
		assertTrue(content(pdf, 2).contains("<5354414D50>") && !content(pdf, 1).contains("<5354414D50>"), content(pdf, 2));
		assertEquals("http://www.example.com/", ((PDFDataDictionary) resolve(pdf, annot(pdf, 3).getParameter("/A"))).getParameter("/URI").toString());
		PDFData file = ((PDFDataDictionary) resolve(pdf, ((PDFDataDictionary) resolve(pdf, annot(pdf, 2).getParameter("/FS"))).getParameter("/EF"))).getParameter("/F");
		assertEquals("a,b\n1,2\n", new String(pdf.getObject((PDFDataIndirect) file).getStream().doUnfilter(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void apiPageAssembly() throws Exception {
		String three = TestPdfs.write(new File(dir, "three.pdf"), 3).getPath(), one = rgbPdf().getPath();
		PDFUtil util = new PDFUtil(three);
		util.MergePDF(new String[] { one, three }, 1, 1);
		util.MergePDF(new String[] { three }, 2, 3);
		util.MergePDF(new Object[] { one, Files.readAllBytes(Paths.get(one)) });
		util.MergePDF((Object) Files.readAllBytes(Paths.get(three)));
		assertEquals(3 + 2 + 2 + 2 + 3, util.GetPageCount());
		PDF merged = new PDF(util.GetFileImage());
		assertTrue(content(merged, 5).contains("(Page 1)") && content(merged, 6).contains("(Page 2)") && content(merged, 7).contains("(Page 3)"));
		assertThrows(Exception.class, () -> new PDFUtil(three).GetPageSize(4));
		util = new PDFUtil(three);
		util.ExtractPDF(new int[] { 3, 1 });
		util.InsertPDF(2, 300, 500, 200, 280, one, 1, 1);
		PDF pdf = new PDF(util.GetFileImage());
		assertTrue(content(pdf, 1).contains("(Page 3)") && content(pdf, 2).contains("(Page 1)") && content(pdf, 2).contains(" Do"));
		File tif = new File(dir, "scan.tif");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "tiff", tif);
		util = new PDFUtil();
		util.ImageBuildPDF(tif.getPath(), 210, 297);
		assertArrayEquals(new int[][] { { 842, 595 } }, util.GetPageSize(), "a landscape image gets landscape A4");
	}

	@Test
	void apiConversion() throws Exception {
		PDFUtil util = new PDFUtil(rgbPdf().getPath());
		util.PDFXConverter("unused.pdf", cmykProfile(), 0, false, "", "", "", new double[] { 5, 5, 5, 5 }, null, new double[] { 10, 10, 10, 10 }, null);
		assertThrows(InputValidationException.class, util::PDFAConverter, "PDF/X input is refused and the held document kept");
		PDF pdf = new PDF(util.GetFileImage());
		assertEquals("PDF/X-1a:2003", pdf.getObject((PDFDataIndirect) pdf.getTrailer().getParameter("/Info")).getParameter("/GTS_PDFXVersion").toString());
		assertNotNull(page(pdf, 1).getParameter("/CropBox"));
		assertNull(pdf.getCatalogObject().getParameter("/Metadata"));
	}

	/** A CMYK output profile installed with Ghostscript (Debian: libgs-common); the test is skipped without one. */
	private static String cmykProfile() {
		File icc = new File("/usr/share/color/icc/ghostscript/default_cmyk.icc");
		Assumptions.assumeTrue(icc.isFile(), "no CMYK ICC profile installed");
		return icc.getPath();
	}

	/** A page without fonts (so PDF/X and PDF/A accept it): a red fill, a blue stroke and a 16x16 orange RGB image. */
	private File rgbPdf() throws Exception {
		String samples = "\u00ff\u0080\u0000".repeat(16 * 16);
		String c = "q\n1 0 0 rg\n50 50 200 200 re f\n0 0 1 RG\n300 300 100 100 re S\n100 0 0 100 300 500 cm\n/Im1 Do\nQ\n";
		return pdf("rgb.pdf", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /XObject << /Im1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream",
				"<< /Type /XObject /Subtype /Image /Width 16 /Height 16 /ColorSpace /DeviceRGB /BitsPerComponent 8 /Length 768 >>\nstream\n" + samples + "\nendstream");
	}

	/** A one-page classic-xref PDF: catalog and page tree, then the given objects from number 3 on. */
	private File pdf(String name, String... objects) throws Exception {
		String[] objs = Stream.concat(Stream.of("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>"), Stream.of(objects)).toArray(String[]::new);
		StringBuilder s = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", s.length()));
			s.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		s.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + s.length() + "\n%%EOF\n");
		return Files.write(new File(dir, name).toPath(), s.toString().getBytes(StandardCharsets.ISO_8859_1)).toFile();
	}

	private static PDFObject page(PDF pdf, int n) {
		return (PDFObject) pdf.getAllPageList().get(n - 1);
	}

	private static PDFDataDictionary annot(PDF pdf, int n) {
		return (PDFDataDictionary) resolve(pdf, ((PDFDataArray) resolve(pdf, page(pdf, n).getParameter("/Annots"))).get(0));
	}

	private static PDFDataDictionary outputIntent(PDF pdf) {
		return (PDFDataDictionary) ((PDFDataArray) resolve(pdf, pdf.getCatalogObject().getParameter("/OutputIntents"))).get(0);
	}

	private static String content(PDF pdf, int n) throws Exception {
		PDFData c = page(pdf, n).getParameter("/Contents");
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < (c.isArray() ? ((PDFDataArray) c).size() : 1); i++) {
			PDFData ref = c.isArray() ? ((PDFDataArray) c).get(i) : c;
			all.append(new String(pdf.getObject((PDFDataIndirect) ref).getStream().doUnfilter(), StandardCharsets.ISO_8859_1)).append('\n');
		}
		return all.toString();
	}

	private static PDFData resolve(PDF pdf, PDFData d) {
		return d != null && d.isIndirect() ? pdf.getObject((PDFDataIndirect) d).get(0) : d;
	}
}
