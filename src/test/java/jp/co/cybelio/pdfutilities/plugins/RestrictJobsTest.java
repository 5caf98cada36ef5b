/*
 * Runs the three restriction jobs on a two-page input and reads back the page-open JavaScript and
 * the catalog entries. pageScript takes the /JS string from the /AA /O action of page 1.
 * assertMask checks the shared parts: a "$Mask$" form field placed last in /AcroForm /Fields, used
 * as the last annotation on every page, and an /OpenAction aimed at page 1. The script checks
 * compare exact fragments, so any change to the generated JavaScript needs matching changes here.
 */
package jp.co.cybelio.pdfutilities.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.TestPdfs;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;

/** Restrict / RestrictByLocation / RestrictByDate を -exec と同じ経路で実行し、埋め込まれたスクリプトとマスクを確かめる。 */
class RestrictJobsTest {

	@TempDir
	File dir;

	/** 白紙ページが先頭に入り、その1ページ目のスクリプトが場所と期間を確かめて指定ページへ移る。 */
	@Test
	void restrictEmbedsChecksLayoutAndBlankPage() throws Exception {
		PDF pdf = run("Method=Restrict", "AcceptURI=http://intra.example/docs/", "TimeLimitFrom=202501010000",
				"TimeLimit=202512312359", "AcceptViewer=4", "AdmitBrowser=false", "PageLayout=3", "InitialViewPage=2",
				"InsertBlankPage=true", "PrintPreset=true");
		// InsertBlankPage adds a page without content in front of the two input pages.
		assertEquals(3, pdf.getLastPageNumber());
		assertNull(page(pdf, 1).getParameter("/Contents"));
		String js = pageScript(pdf);
		assertTrue(js.contains("doc.URL.indexOf(\"http://intra.example/docs/\")!=0"), js);
		// The timestamps are compared as strings, which works because both sides use the same
		// fixed-width digit form.
		assertTrue(js.contains("t<\"202501010000\"||t>\"202512312359\""), js);
		assertTrue(js.contains("app.viewerVersion<6)"), js);
		// AdmitBrowser=false adds a check of doc.external. InitialViewPage=2 moves the view to
		// page 2, capped by Math.min.
		assertTrue(js.contains("doc.external") && js.contains("this.pageNum=Math.min(2,"), js);
		// PageLayout=3 maps to /TwoColumnLeft.
		assertEquals("/TwoColumnLeft", pdf.getCatalogObject().getParameter("/PageLayout").toString());
		PDFDataDictionary prefs = (PDFDataDictionary) pdf.getCatalogObject().getParameter("/ViewerPreferences");
		PDFDataArray range = (PDFDataArray) prefs.getParameter("/PrintPageRange");
		// PrintPreset limits printing to pages 2 to 3, which are the original pages after the
		// blank one.
		assertEquals(2, ((PDFDataDecimal) range.get(0)).getInt());
		assertEquals(3, ((PDFDataDecimal) range.get(1)).getInt());
		assertMask(pdf);
	}

	/** Alert2 があればバージョンを先に確かめ、それぞれの警告を出す。 */
	@Test
	void restrictByLocationChecksUrlAndViewerVersion() throws Exception {
		PDF pdf = run("Method=RestrictByLocation", "RestrictURI=http://www.viewer-site.example/", "Alert=場所が違います",
				"Alert2=古いビューアです");
		String js = pageScript(pdf);
		// With Alert2 set, the viewer-version check comes first in $ok and shows Alert2. The q
		// flag suppresses the alerts.
		assertTrue(js.startsWith("function $ok(q,doc){if(app.viewerVersion<6){if(!q)app.alert(\"古いビューアです\");"), js);
		assertTrue(js.contains("doc.URL.indexOf(\"http://www.viewer-site.example/\")!=0){if(!q)app.alert(\"場所が違います\")"), js);
		assertMask(pdf);
	}

	/** 期限の日時がスクリプトに入り、不正な日時では何も埋め込まない。 */
	@Test
	void restrictByDateChecksLimitAndRejectsBadDate() throws Exception {
		PDF pdf = run("Method=RestrictByDate", "TimeLimit=203001311200");
		assertTrue(pageScript(pdf).contains("if(t>\"203001311200\")"), pageScript(pdf));
		assertMask(pdf);
		File out = new File(dir, "bad.pdf");
		String log = TestPdfs.exec(TestPdfs.write(new File(dir, "in.pdf"), 2), out, "Method=RestrictByDate",
				"TimeLimit=202502301200");
		assertTrue(log.contains("TimeLimit"), log);
		// The failed job may leave no output or an unchanged copy. Either way, page 1 must carry
		// no open action.
		assertTrue(!out.exists() || page(new PDF(out.getPath()), 1).getParameter("/AA") == null);
	}

	private PDF run(String... keys) throws Exception {
		File out = new File(dir, "out.pdf");
		TestPdfs.exec(TestPdfs.write(new File(dir, "in.pdf"), 2), out, keys);
		return new PDF(out.getPath());
	}

	/** 1ページ目を開いた時のスクリプト。 */
	private static String pageScript(PDF pdf) {
		PDFDataDictionary open = (PDFDataDictionary) ((PDFDataDictionary) page(pdf, 1).getParameter("/AA")).getParameter("/O");
		// getEncodedString turns the raw string bytes into text, so the non-ASCII alerts can be
		// matched.
		return PDFUtilPlugin.getEncodedString(((PDFDataString) open.getParameter("/JS")).get());
	}

	/** AcroForm の "$Mask$" フィールドが全ページの注釈にあり、文書は1ページ目で開く。 */
	private static void assertMask(PDF pdf) {
		PDFDataArray fields = (PDFDataArray) dict(pdf, pdf.getCatalogObject().getParameter("/AcroForm")).getParameter("/Fields");
		// The mask field is the last entry of /Fields, after any existing fields.
		PDFDataIndirect mask = (PDFDataIndirect) fields.get(fields.size() - 1);
		assertEquals("$Mask$", PDFUtilPlugin.getEncodedString(((PDFDataString) dict(pdf, mask).getParameter("/T")).get()));
		List<?> pages = pdf.getAllPageList();
		for (Object p : pages) {
			PDFDataArray annots = (PDFDataArray) ((PDFObject) p).getParameter("/Annots");
			assertEquals(mask.getObjectNumber(), ((PDFDataIndirect) annots.get(annots.size() - 1)).getObjectNumber());
		}
		PDFDataArray open = (PDFDataArray) pdf.getCatalogObject().getParameter("/OpenAction");
		assertEquals(((PDFObject) pages.get(0)).getObjectNumber(), ((PDFDataIndirect) open.get(0)).getObjectNumber());
	}

	private static PDFObject page(PDF pdf, int n) {
		return (PDFObject) pdf.getAllPageList().get(n - 1);
	}

	private static PDFDataDictionary dict(PDF pdf, PDFData d) {
		// An indirect value becomes the first item of the referenced object. A direct value is
		// cast as it is.
		return (PDFDataDictionary) (d.isIndirect() ? pdf.getObject((PDFDataIndirect) d).get(0) : d);
	}
}
