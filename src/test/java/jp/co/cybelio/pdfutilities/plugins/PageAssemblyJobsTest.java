/*
 * Exercises the page-assembly jobs: merging, extracting, inserting a PDF or SWF, building a PDF
 * from a multi-page TIFF and repairing an xref stream. It also covers the profile, task list,
 * ProfileExecutor and SvfConnect entry points. Inputs come from TestPdfs.write, whose pages each
 * show "(Page n)", so the pages helper turns any output into a digit string such as "42" that
 * records which source page ended up where. param and ref work on the text form of dictionary
 * values and follow the first indirect reference found in it.
 */
package jp.co.cybelio.pdfutilities.plugins;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.cybelio.pdfutilities.ProfileExecutor;
import jp.co.cybelio.pdfutilities.SvfConnect;
import jp.co.cybelio.pdfutilities.TestPdfs;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;

/** 結合・抽出・貼り付け・画像からの生成・xref 修復と、プロファイル経由の実行のテスト */
class PageAssemblyJobsTest {

	/**
	 * Each test gets a fresh directory, and the merge and repair tests also create subfolders in
	 * it.
	 */
	@TempDir
	File dir;

	/** 各ページの内容ストリームにある "Page n" を、ページ順に "n" として並べます。 */
	private static String pages(File f) throws Exception {
		PDF pdf = new PDF(f.getPath());
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= pdf.getLastPageNumber(); i++) {
			// Reads the stored stream bytes without removing filters and takes the first "(Page
			// n)" found. A page without one shows as "?".
			byte[] content = ref(pdf, param(pdf.getPageObject(i), "/Contents")).getStream().get();
			Matcher m = Pattern.compile("\\(Page (\\d+)\\)").matcher(new String(content, ISO_8859_1));
			sb.append(m.find() ? m.group(1) : "?");
		}
		return sb.toString();
	}

	private static String param(PDFObject o, String key) {
		// Returns the value's text form, trimmed, so callers can match or compare it as a string.
		return o.getDictionary().getParameter(key).toString().trim();
	}

	/** 文字列中の最初の間接参照が指すオブジェクトを返します。 */
	private static PDFObject ref(PDF pdf, String text) {
		// Only generation-0 references match, and the first hit in the text is used.
		Matcher m = Pattern.compile("(\\d+) 0 R").matcher(text);
		assertTrue(m.find(), text);
		return pdf.getObject(Integer.parseInt(m.group(1)));
	}

	private File pdf(String name, int pages) throws Exception {
		return TestPdfs.write(new File(dir, name), pages);
	}

	@Test
	void mergeSortsNamedFilesAndFolderEntries() throws Exception {
		// in.pdf has 2 pages and b.pdf has 1. The annex folder holds a.pdf with 3 pages, z.pdf
		// with 4, and a text file that must not appear in the result.
		File in = pdf("in.pdf", 2), b = pdf("b.pdf", 1), out = new File(dir, "out.pdf"), sub = new File(dir, "annex");
		sub.mkdir();
		File a = TestPdfs.write(new File(sub, "a.pdf"), 3), z = TestPdfs.write(new File(sub, "z.pdf"), 4);
		Files.write(new File(sub, "note.txt").toPath(), new byte[] {'x'});
		long time = 1000000L;
		// time is increased before each use, giving b 2000000, z 3000000 and a 4000000 ms. Sorted
		// by time, the order is therefore b, z, a.
		for (File f : new File[] {b, z, a}) {
			f.setLastModified(time += 1000000L);
		}
		// Folder entries and listed files are sorted together as one set.
		String files = "Files=" + sub + "," + b;
		TestPdfs.exec(in, out, "Method=Merge", files, "SortMode=ByName", "SortOrder=DescentOrder");
		// The input's own pages always come first. Descending by name gives z, b, a, which reads
		// as 1234, 1, 123.
		assertEquals("12" + "1234" + "1" + "123", pages(out));
		TestPdfs.exec(in, out, "Method=Merge", files, "SortMode=ByTime", "SortOrder=AscentOrder");
		// Ascending by time gives b, z, a.
		assertEquals("12" + "1" + "1234" + "123", pages(out));
		TestPdfs.exec(in, out, "Method=Merge", "Files=" + z + "," + b + "," + a, "SortMode=None");
		// With SortMode=None the listed order z, b, a is kept.
		assertEquals("12" + "1234" + "1" + "123", pages(out));
	}

	@Test
	void extractKeepsTheListedOrder() throws Exception {
		File out = new File(dir, "out.pdf");
		TestPdfs.exec(pdf("in.pdf", 4), out, "Method=Extract", "Page=3,1,3");
		// Duplicates are kept, and the listed order rather than page order decides the result.
		assertEquals("313", pages(out));
	}

	@Test
	void insertPdfDrawsTheInnerPageAsAForm() throws Exception {
		File out = new File(dir, "out.pdf");
		TestPdfs.exec(pdf("in.pdf", 2), out, "Method=InsertPdf", "DestPage=2", "X=300", "Y=400", "HSize=200",
				"VSize=280", "InnerPdfPath=" + pdf("inner.pdf", 1), "OptFlag=0");
		PDF pdf = new PDF(out.getPath());
		String xobj = param(pdf.getPageObject(2), "/Resources");
		// Finds the resource name /Ipfm0 and follows the first reference after it to check that it
		// is a Form XObject.
		assertEquals("/Form", param(ref(pdf, xobj.substring(xobj.indexOf("/Ipfm0"))), "/Subtype"));
	}

	@Test
	void insertSwfAddsARichMediaAnnotationInTheMovieAspect() throws Exception {
		// 320x240 px (6400x4800 twips) のフレーム、1 フレームだけの非圧縮 SWF
		File movie = new File(dir, "movie.swf"), out = new File(dir, "out.pdf");
		Files.write(movie.toPath(), new byte[] {'F', 'W', 'S', 10, 26, 0, 0, 0, 0x78, 0x00, 0x03, 0x20, 0x00, 0x00, 0x09, 0x60, 0x00,
				0x00, 0x00, 0x18, 0x01, 0x00, 0x40, 0x00, 0x00, 0x00});
		TestPdfs.exec(pdf("in.pdf", 1), out, "Method=InsertSwf", "X=50", "Y=300", "HSize=320", "VSize=100",
				"SwfPath=" + movie);
		PDF pdf = new PDF(out.getPath());
		// Adding a RichMedia annotation must raise the header to 1.7.
		assertEquals("1.7", pdf.getHeader().getVersion());
		PDFObject annot = ref(pdf, param(pdf.getPageObject(1), "/Annots"));
		assertEquals("/RichMedia", param(annot, "/Subtype"));
		// The right edge of 183.4 is well inside the requested 370, because the width follows the
		// movie's 320:240 ratio at a height of 100.
		assertEquals("50 300 183.4 400", param(annot, "/Rect").replaceAll("[\\[\\]]", " ").trim().replaceAll("\\s+", " "));

		// 間接参照の /Annots 配列にある既存の注釈は残り、その後ろに追加される
		pdf = new PDF(pdf("annots.pdf", 1).getPath());
		// Puts a one-element annotation array into a new object numbered after the last one, so
		// /Annots can point to it indirectly.
		int n = pdf.getNextObjectNumber();
		pdf.setObject(new PDFObject((n + " 0 obj\r[<< /Type /Annot /Subtype /Text /Rect [0 0 9 9] >>]\rendobj\r").getBytes(ISO_8859_1), pdf, n, 0));
		pdf.getPageObject(1).setParameter("/Annots", new PDFDataIndirect(n, 0));
		// rebuildPDF serializes the modified parser state, which becomes the input for the next
		// job.
		Files.write(new File(dir, "annots.pdf").toPath(), pdf.rebuildPDF());
		TestPdfs.exec(new File(dir, "annots.pdf"), out, "Method=InsertSwf", "X=50", "Y=300", "HSize=320", "VSize=100", "SwfPath=" + movie);
		pdf = new PDF(out.getPath());
		String annots = param(pdf.getPageObject(1), "/Annots");
		// The output /Annots may be an indirect reference or an inline array. A reference is
		// resolved to its array before the check.
		annots = annots.endsWith("R") ? ref(pdf, annots).get(0).toString() : annots;
		// The old /Text annotation must remain, and a reference must appear for the added
		// annotation.
		assertTrue(annots.contains("/Text") && annots.matches("(?s).*\\d+ 0 R.*"), annots);
	}

	private static void writeTiff(File f, BufferedImage[] images, String[] compressions) throws Exception {
		// Uses the first TIFF writer ImageIO offers. prepareWriteSequence and writeToSequence add
		// one image per page to a single file.
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream os = ImageIO.createImageOutputStream(f)) {
			w.setOutput(os);
			w.prepareWriteSequence(null);
			for (int i = 0; i < images.length; i++) {
				ImageWriteParam p = w.getDefaultWriteParam();
				// A null entry disables compression for that page. Otherwise the named type is
				// set, which requires MODE_EXPLICIT first.
				p.setCompressionMode(compressions[i] == null ? ImageWriteParam.MODE_DISABLED : ImageWriteParam.MODE_EXPLICIT);
				if (compressions[i] != null) {
					p.setCompressionType(compressions[i]);
				}
				w.writeToSequence(new IIOImage(images[i], null, null), p);
			}
			w.endWriteSequence();
		}
	}

	@Test
	void imageBuilderMakesOnePagePerTiffImage() throws Exception {
		BufferedImage rgb = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), bw = new BufferedImage(60, 30, BufferedImage.TYPE_BYTE_BINARY),
				gray = new BufferedImage(30, 50, BufferedImage.TYPE_BYTE_GRAY);
		File tif = new File(dir, "scan.tif"), out = new File(dir, "out.pdf");
		// Writes four pages with different pixel types and compressions: none, CCITT T.6 on the
		// bilevel image, LZW on gray and Deflate on RGB.
		writeTiff(tif, new BufferedImage[] {rgb, bw, gray, rgb}, new String[] {null, "CCITT T.6", "LZW", "Deflate"});
		// No input PDF is given, so the job builds the output from the image file alone.
		TestPdfs.exec(null, out, "Method=ImageBuilder", "ImageURI=" + tif);
		PDF pdf = new PDF(out.getPath());
		String[] boxes = {"40 20", "60 30", "30 50", "40 20"};
		assertEquals(4, pdf.getLastPageNumber());
		for (int i = 0; i < 4; i++) {
			// Each MediaBox ends with the image's pixel width and height, for example "40 20" on
			// the first page.
			assertTrue(param(pdf.getPageObject(i + 1), "/MediaBox").replaceAll("[\\[\\]\\s]+", " ").trim().endsWith(boxes[i]));
		}
		// PackBits is not among the compressions the job accepts: it must be reported
		writeTiff(tif, new BufferedImage[] {rgb}, new String[] {"PackBits"});
		assertTrue(TestPdfs.exec(null, out, "Method=ImageBuilder", "ImageURI=" + tif).contains("CompressionType=32773"));
	}

	@Test
	void fixXRefStmBugRepairsEveryPdfOfAFolder() throws Exception {
		// 1-3 がオブジェクトストリーム 5 に入り、xref ストリーム 6 の /Size が 1 足りない PDF
		String objs = "1 0 2 34 3 76 << /Type /Catalog /Pages 2 0 R >> << /Type /Pages /Kids [3 0 R] /Count 1 >> "
				+ "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R >>";
		StringBuilder pdf = new StringBuilder("%PDF-1.5\n");
		// Holds the byte offsets of objects 4 to 6, indexed by object number. Slots 0 to 3 stay
		// unused.
		int[] off = new int[7];
		off[4] = pdf.length();
		// The content is exactly 26 characters, which matches /Length 26.
		pdf.append("4 0 obj\n<< /Length 26 >>\nstream\nBT /F1 9 Tf (Page 1) Tj ET\nendstream\nendobj\n");
		off[5] = pdf.length();
		pdf.append("5 0 obj\n<< /Type /ObjStm /N 3 /First 14 /Length " + objs.length() + " >>\nstream\n" + objs + "\nendstream\nendobj\n");
		off[6] = pdf.length();
		// /W [1 2 1] makes each entry 4 bytes, so the 7 entries for objects 0 to 6 give /Length
		// 28. That is one entry more than /Size 6 allows.
		pdf.append("6 0 obj\n<< /Type /XRef /Size 6 /W [1 2 1] /Root 1 0 R /Length 28 >>\nstream\n");
		for (int i = 0; i < 7; i++) {
			// Entry 0 is free (type 0). Objects 1 to 3 are compressed (type 2) in stream 5 at
			// index i-1. Objects 4 to 6 are plain (type 1), with the offset split into a high and
			// a low byte.
			int f2 = i == 0 ? 0 : i <= 3 ? 5 : off[i];
			pdf.append((char) (i == 0 ? 0 : i <= 3 ? 2 : 1)).append((char) (f2 >> 8)).append((char) (f2 & 255)).append((char) (i <= 3 && i > 0 ? i - 1 : 0));
		}
		pdf.append("\nendstream\nendobj\nstartxref\n" + off[6] + "\n%%EOF\n");
		File sub = new File(dir, "pdfs"), bad = new File(sub, "bad.pdf");
		sub.mkdir();
		// ISO-8859-1 maps each char from 0 to 255 to one byte, so the binary xref entries survive
		// the conversion through String.
		Files.write(bad.toPath(), pdf.toString().getBytes(ISO_8859_1));
		// Before repair, the parser reports the short /Size.
		assertEquals(6, new PDF(bad.getPath()).getXRefStmSize());
		// With no input or output file, the job rewrites every PDF in the folder in place.
		TestPdfs.exec(null, null, "Method=FixXRefStmBug", "PDFFilePath=" + sub);
		PDF fixed = new PDF(bad.getPath());
		// After repair /Size exceeds the highest object number, and the page text can still be
		// read.
		assertTrue(fixed.getXRefStmSize() > fixed.getMaxObjectNumber());
		assertEquals("1", pages(bad));
	}

	@Test
	void profilesTaskListsAndProgrammaticCallsRunCommandsInOrder() throws Exception {
		// The extra file's non-ASCII name checks that a UTF-8 profile passes the path through
		// intact.
		File in = pdf("in.pdf", 5), extra = pdf("結合.pdf", 3), out = new File(dir, "out.pdf");
		File a = new File(dir, "a.profile"), b = new File(dir, "b.profile"), n = new File(dir, "n.profile"), t = new File(dir, "t.tasklist");
		Files.write(a.toPath(), "Method=Extract\r\nPage=4,2\r\n".getBytes(ISO_8859_1));
		Files.write(b.toPath(), ("Encoding=UTF-8\r\nMethod=Merge\r\nFiles=" + extra + "\r\n").getBytes(UTF_8));
		Files.write(n.toPath(), "Method=NoSuchMethod\r\n".getBytes(ISO_8859_1));
		// The task list runs profile a and then profile b. The trailing comma leaves an empty
		// entry.
		Files.write(t.toPath(), ("Encoding=UTF-8\r\nMethod=TaskPanel\r\nProfile=" + a + "," + b + ",\r\n").getBytes(UTF_8));
		TestPdfs.exec(in, out, "Profile=" + t);
		// Profile a extracts pages 4 and 2, then profile b appends the 3-page extra file.
		assertEquals("42" + "123", pages(out));
		String log = TestPdfs.exec(in, out, "Profile=" + n + "," + a);
		// The unknown method is reported, yet profile a still runs on the input and gives 42.
		assertTrue(log.contains("InputValidationException") && log.contains("NoSuchMethod"), log);
		assertEquals("42", pages(out));
		// ProfileExecutor と SvfConnect から直接
		ProfileExecutor pe = new ProfileExecutor();
		// Commands queue up and run in order during one exec. Extract 5,1 leaves pages 5 and 1,
		// then Extract 2 keeps the second of those, which is original page 1.
		pe.command("Method=Extract\r\nPage=5,1\r\n", "MS932");
		pe.command("Method=Extract\r\nPage=2\r\n", "MS932");
		pe.exec(in.getPath(), out.getPath());
		assertEquals("1", pages(out));
		SvfConnect svf = new SvfConnect();
		// The /{PDFU ... }/ form carries key=value pairs joined by &, here the same Extract of
		// pages 4 and 2.
		svf.VrComOut("/{PDFU Method=Extract & Page=4,2 }/", "MS932");
		svf.exec(in.getPath(), out.getPath());
		assertEquals("42", pages(out));
	}
}
