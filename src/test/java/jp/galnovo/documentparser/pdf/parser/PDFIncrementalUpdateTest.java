/*
 * Builds a small PDF in memory and checks that an incremental update in a cross-reference stream
 * replaces older objects. The first section stores the catalog, page tree and page in an object
 * stream and lists them in a cross-reference stream. A second section rewrites the page and
 * content stream and is chained back with /Prev. obj and entry record each object's offset in a
 * per-section map, and xref turns that map into /Index and rows, then clears it. The result is
 * read both directly and after rebuildPDF.
 */
package jp.galnovo.documentparser.pdf.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * 相互参照ストリーム (ISO 32000-1 7.5.8) で書かれた増分更新 (7.5.6) の読み込みを確かめます。
 */
class PDFIncrementalUpdateTest {

	/**
	 * The header is the first thing in the buffer, so each file.length() taken later is a byte
	 * offset from the start of the file.
	 */
	private final StringBuilder file = new StringBuilder("%PDF-1.5\n");
	/** この節の相互参照エントリ (オブジェクトナンバー → /W [1 2 1] の 4 バイト)。 */
	private final TreeMap<Integer, String> entries = new TreeMap<Integer, String>();

	private void entry(int num, int type, int field2, int field3) {
		// Packs one row as a type byte, field2 as two big-endian bytes and field3 as one byte. For
		// example, entry(3, 1, 300, 0) gives 0x01 0x01 0x2C 0x00. Offsets must stay below 65536 to
		// fit.
		entries.put(num, "" + (char)type + (char)(field2 >> 8) + (char)(field2 & 0xff) + (char)field3);
	}

	private void obj(int num, String body) {
		// The offset is taken before anything is appended, so it points at the "num 0 obj" line.
		entry(num, 1, file.length(), 0);
		file.append(num).append(" 0 obj\n").append(body).append("\nendobj\n");
	}

	private static String stream(String dict, String data) {
		return "<<" + dict + " /Length " + data.length() + ">>\nstream\n" + data + "\nendstream";
	}

	/** この節で書いたオブジェクトの相互参照ストリーム (/W [1 2 1]) と startxref を書きます。 */
	private int xref(int num, String extra) {
		int start = file.length();
		// The stream's own entry must be in the map before /Index and the rows are built from it
		// below.
		entry(num, 1, start, 0);
		StringBuilder index = new StringBuilder();
		// TreeMap iterates in ascending order, so the "n 1" subsections come in the same order as
		// the rows.
		for(int n : entries.keySet()) {
			index.append(n).append(" 1 ");
		}
		String rows = String.join("", entries.values());
		obj(num, stream("/Type /XRef /Size " + (num + 1) + " /Root 1 0 R /W [1 2 1] /Index [" + index + "]" + extra, rows));
		file.append("startxref\n").append(start).append("\n%%EOF\n");
		// Clearing makes the next section list only the objects written after this point.
		entries.clear();
		return start;
	}

	@Test
	void laterSectionsReplaceDirectAndCompressedObjects() {
		String page = "<</Type /Page /Parent 2 0 R /Contents 5 0 R /MediaBox [0 0 %s]>>";
		String catalog = "<</Type /Catalog /Pages 2 0 R>> ";
		String pages = "<</Type /Pages /Kids [3 0 R] /Count 1>> ";
		// The object stream header pairs each object number with its offset from /First; the
		// trailing spaces in catalog and pages keep adjacent objects apart.
		String head = "1 0 2 " + catalog.length() + " 3 " + (catalog.length() + pages.length()) + " ";
		obj(4, stream("/Type /ObjStm /N 3 /First " + head.length(), head + catalog + pages + String.format(page, "300 200")));
		obj(5, stream("", "BT (OLD) Tj ET"));
		for(int i = 0; i < 3; i++) {
			// Type 2 rows hold the containing stream's number (4) and the index inside it (0 to
			// 2).
			entry(i + 1, 2, 4, i);
		}
		// Keeps the first cross-reference stream's offset for the update's /Prev.
		int prev = xref(6, "");
		// 増分更新: ページ (元はオブジェクトストリーム内) と内容ストリームを置き換えます。
		obj(3, String.format(page, "400 250"));
		obj(5, stream("", "BT (NEW) Tj ET"));
		xref(7, " /Prev " + prev);

		PDF pdf = new PDF(file.toString().getBytes(StandardCharsets.ISO_8859_1));
		// Checks both the parsed file and a copy rebuilt from it.
		for(PDF read : new PDF[] {pdf, new PDF(pdf.rebuildPDF())}) {
			assertEquals(1, read.getLastPageNumber());
			assertEquals("[0 0 400 250]", read.getPageObject(1).getParameter("/MediaBox").toString());
			assertTrue(new String(read.getObject(5).getStream().doUnfilter(), StandardCharsets.ISO_8859_1).contains("NEW"));
		}
	}
}
