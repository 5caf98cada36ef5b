/*
 * Runs the DrawImage job through TestPdfs.exec on a freshly written two-page PDF, then reopens the
 * output with the parser and inspects the page /Contents arrays, the /Resources entries and the
 * image, pattern and graphics-state objects they point to. Test images are 12×4 pixels with a red
 * left half and a blue right half, so dimensions and pixel bytes can be checked exactly. The
 * helpers resolve indirect references and require a resource dictionary to hold exactly one entry,
 * which fixes how many objects the job may add.
 */
package jp.co.cybelio.pdfutilities.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import jp.co.cybelio.pdfutilities.TestPdfs;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;

/** DrawImage を -exec と同じ経路で実行し、出力PDFの画像・配置・重なり順を確かめる。 */
class DrawImageJobTest {

	/**
	 * JUnit gives each test a fresh temporary directory, and every input, image and output file is
	 * created inside it.
	 */
	@TempDir
	File dir;

	/** 画像形式ごとに、画像XObject (上端の行が先頭で左上が赤) と XY 配置、不透明度、最前面への追加を確かめる。 */
	@ParameterizedTest
	@ValueSource(strings = {"bmp", "jpeg", "png", "gif"})
	void drawsImageAtXyOnTopWithOpacity(String format) throws Exception {
		File out = new File(dir, "out.pdf");
		TestPdfs.exec(in(), out, "Method=DrawImage", "Path=" + image(format), "X=50", "Y=50", "HSize=120", "VSize=40",
				"FitPage=false", "TilePage=false", "LastLayer=false", "Action=0", "Transparency=80", "Page=1");
		PDF pdf = new PDF(out.getPath());
		PDFObject page = page(pdf, 1);
		PDFDataArray contents = (PDFDataArray) page.getParameter("/Contents");
		// 最前面: 既存コンテンツを q/Q で囲んだ後ろに追加される
		assertEquals(4, contents.size());
		assertEquals("Q\r", stream(pdf, contents.get(2)));
		String added = stream(pdf, contents.get(3));
		// The cm matrix takes HSize and VSize as the scale and X and Y as the translation: 120 0 0
		// 40 50 50. The outer q/Q saves and restores the graphics state around the ExtGState.
		assertTrue(added.matches("(?s)q\r/TransOn\\d+ gs\rq 120 0 0 40 50 50 cm /Im\\d+ Do Q\rQ\r"), added);
		PDFDataDictionary res = dict(pdf, page.getParameter("/Resources"));
		PDFObject image = pdf.getObject((PDFDataIndirect) only(dict(pdf, res.getParameter("/XObject"))));
		assertEquals(12, ((PDFDataDecimal) image.getParameter("/Width")).getInt());
		assertEquals(4, ((PDFDataDecimal) image.getParameter("/Height")).getInt());
		// JPEG data is kept as DCT-compressed bytes, so pixel values are checked only for the
		// lossless formats.
		if (format.equals("jpeg")) {
			assertEquals("/DCTDecode", image.getParameter("/Filter").toString());
			assertEquals("/DeviceRGB", image.getParameter("/ColorSpace").toString());
		} else {
			byte[] rgb = image.getStream().doUnfilter();
			// The decoded samples use 3 bytes per pixel, so 12 × 4 × 3 = 144. The first pixel has
			// red 0xff and blue 0, and the last has blue 0xff and red 0, which matches the red
			// left half and the blue right half.
			assertEquals(12 * 4 * 3, rgb.length);
			assertEquals(0xff, rgb[0] & 0xff);
			assertEquals(0, rgb[2] & 0xff);
			assertEquals(0xff, rgb[rgb.length - 1] & 0xff);
			assertEquals(0, rgb[rgb.length - 3] & 0xff);
		}
		PDFDataDictionary gs = dict(pdf, only(dict(pdf, res.getParameter("/ExtGState"))));
		// Transparency=80 becomes a fill alpha /ca of 0.8.
		assertEquals(0.8, ((PDFDataDecimal) gs.getParameter("/ca")).get(), 1e-9);
		// Page=1 limits the job to page 1, so page 2 keeps a single, unwrapped /Contents
		// reference.
		assertFalse(page(pdf, 2).getParameter("/Contents").isArray());
	}

	/** FitPage の無いプロファイルはページ全面、TilePage はパターンで全面に並べ、どちらも最背面 (先頭) に入る。 */
	@Test
	void fitsAndTilesPageBeneathContent() throws Exception {
		File out = new File(dir, "fit.pdf");
		// No X, Y, HSize or VSize is given, and Action=2 is set. The trailing comma in "Page=2,"
		// is accepted.
		TestPdfs.exec(in(), out, "Method=DrawImage", "Path=" + image("png"), "Action=2", "Page=2,");
		PDF pdf = new PDF(out.getPath());
		PDFDataArray contents = (PDFDataArray) page(pdf, 2).getParameter("/Contents");
		// The image fills the 595×842 page inside an optional-content BDC/EMC. It sits at index 0,
		// so the page's own text stream at index 1 draws over it.
		assertTrue(stream(pdf, contents.get(0)).matches("(?s)q\r/OC /oc\\d+ BDC\rq 595 0 0 842 0 0 cm /Im\\d+ Do Q\rEMC\rQ\r"));
		assertTrue(stream(pdf, contents.get(1)).contains("(Page 2) Tj"));
		// After optional content is added, the header must report version 1.5.
		assertEquals("1.5", pdf.getHeader().getVersion());

		// This reuses the same output file. With no Page key, both pages are processed.
		TestPdfs.exec(in(), out, "Method=DrawImage", "Path=" + image("gif"), "HSize=60", "VSize=20", "FitPage=false",
				"TilePage=true");
		pdf = new PDF(out.getPath());
		for (int n = 1; n <= 2; n++) {
			contents = (PDFDataArray) page(pdf, n).getParameter("/Contents");
			// Tiling fills the whole page rectangle with a pattern instead of drawing the image
			// once.
			assertTrue(stream(pdf, contents.get(0)).matches("(?s)q\r/Pattern cs /Ptn\\d+ scn 0 0 595 842 re f\rQ\r"));
			PDFDataDictionary res = dict(pdf, page(pdf, n).getParameter("/Resources"));
			PDFObject pattern = pdf.getObject((PDFDataIndirect) only(dict(pdf, res.getParameter("/Pattern"))));
			// The pattern step equals the tile size, 60 by 20, and its cell draws the image scaled
			// to exactly that size at the origin.
			assertEquals(60, ((PDFDataDecimal) pattern.getParameter("/XStep")).getInt());
			assertEquals(20, ((PDFDataDecimal) pattern.getParameter("/YStep")).getInt());
			assertTrue(new String(pattern.getStream().doUnfilter(), StandardCharsets.ISO_8859_1).matches("q 60 0 0 20 0 0 cm /Im\\d+ Do Q\r"));
		}
	}

	/** グレースケールの JPEG は /DeviceGray の画像になる。 */
	@Test
	void grayJpegKeepsItsColourSpace() throws Exception {
		File gray = new File(dir, "gray.jpeg"), out = new File(dir, "gray.pdf");
		// ImageIO.write returns false when no writer exists for the format, so the assertion stops
		// the test before an empty file reaches the job.
		assertTrue(ImageIO.write(new BufferedImage(12, 4, BufferedImage.TYPE_BYTE_GRAY), "jpeg", gray));
		// A gray JPEG is passed through as DCT data, and its colour space must follow the source's
		// single channel.
		TestPdfs.exec(in(), out, "Method=DrawImage", "Path=" + gray, "X=50", "Y=50", "HSize=120", "VSize=40", "FitPage=false", "Page=1");
		PDF pdf = new PDF(out.getPath());
		PDFDataDictionary res = dict(pdf, page(pdf, 1).getParameter("/Resources"));
		PDFObject image = pdf.getObject((PDFDataIndirect) only(dict(pdf, res.getParameter("/XObject"))));
		assertEquals("/DeviceGray", image.getParameter("/ColorSpace").toString());
	}

	/** 並べる場合の幅0と、読めない画像は処理されない。 */
	@Test
	void rejectsZeroTileSizeAndUnknownImage() throws Exception {
		File out = new File(dir, "err.pdf");
		String log = TestPdfs.exec(in(), out, "Method=DrawImage", "Path=" + image("png"), "HSize=0", "VSize=20",
				"FitPage=false", "TilePage=true");
		// When tiling, a tile width of zero is rejected and the log names the key.
		assertTrue(log.contains("HSize"), log);
		File text = new File(dir, "text.png");
		// A text file with an image extension checks that the job looks at the content rather than
		// the file name.
		java.nio.file.Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.ISO_8859_1));
		log = TestPdfs.exec(in(), out, "Method=DrawImage", "Path=" + text.getPath());
		assertTrue(log.contains("UnsupportedImageFormatException"), log);
	}

	private File in() throws Exception {
		// Rewrites in.pdf with two pages on every call, so each exec starts from an unmodified
		// input.
		return TestPdfs.write(new File(dir, "in.pdf"), 2);
	}

	/** 12×4 の画像 (左半分が赤、右半分が青) を書きます。 */
	private File image(String format) throws Exception {
		BufferedImage im = new BufferedImage(12, 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 6, 4);
		g.setColor(Color.BLUE);
		g.fillRect(6, 0, 6, 4);
		g.dispose();
		// The file extension is the same format name that ImageIO.write uses to pick the encoder.
		File file = new File(dir, "logo." + format);
		assertTrue(ImageIO.write(im, format, file));
		return file;
	}

	private static PDFObject page(PDF pdf, int n) {
		// Page numbers start at 1 and list indexes start at 0.
		return (PDFObject) pdf.getAllPageList().get(n - 1);
	}

	private static String stream(PDF pdf, PDFData ref) throws Exception {
		// Removes the stream filters and reads the bytes as ISO-8859-1, so each byte maps to one
		// char for regex matching.
		return new String(pdf.getObject((PDFDataIndirect) ref).getStream().doUnfilter(), StandardCharsets.ISO_8859_1);
	}

	private static PDFDataDictionary dict(PDF pdf, PDFData d) {
		// An indirect reference is resolved to the first value held by the referenced object. A
		// direct dictionary is returned unchanged.
		return (PDFDataDictionary) (d.isIndirect() ? pdf.getObject((PDFDataIndirect) d).get(0) : d);
	}

	/** 辞書の唯一の値。 */
	private static PDFData only(PDFDataDictionary d) {
		// Entries are stored as alternating keys and values, so index 1 holds the value of the
		// only key.
		assertEquals(1, d.size());
		return d.get(1);
	}
}
