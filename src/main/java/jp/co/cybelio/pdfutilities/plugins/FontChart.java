/*
 * Builds a new multi-page A4 PDF describing one font and ignores the input PDF. exec validates the
 * profile and loads the font; text, sample and chart then append content operators to the last
 * entry of fPages while moving fY down, calling newPage whenever the bottom margin would be
 * crossed. build writes the page tree, catalog, a Helvetica font and one content stream per page,
 * then the embedded font objects. fPages and fY are instance state reset by each exec, so one
 * instance cannot build two charts at once.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFHeader;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.PDFTrailer;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.util.PDFFont;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.FontChartUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 *
 * フォントチャート作成プラグイン<br>
 *
 * PDFUtilPlugin のサブクラス。フォントの情報、サンプル文字列、文字の一覧表を、
 * そのフォントを埋め込んだ新しいPDFに書き出します(入力PDFは使いません)。
 *
 */
public class FontChart extends PDFUtilPlugin {

	/** ロケール(FontChartUI の選択肢) */
	private static final String[] LOCALES = {"Embed", "ja_JP", "zh_CN", "zh_TW", "ko_KR", "cs_CZ", "fr_FR", "en", "GID"};
	/** サンプル文字列 */
	private static final String[] SAMPLES = {"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyz",
			"0123456789 !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"};
	/** A4 の幅・高さ、余白、一覧表の列数と行の高さ */
	private static final double WIDTH = 595, HEIGHT = 842, MARGIN = 40, ROW = 36;
	/**
	 * 16 columns across 515pt of usable width give cells 32.1875pt wide.
	 */
	private static final int COLUMNS = 16;

	/** ページごとのコンテンツ */
	private List<StringBuilder> fPages = new ArrayList<StringBuilder>();
	/** 現在ページの書き込み位置(上から下へ) */
	private double fY;

	public FontChart() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new FontChartUI(this.getPluginName(), this.getPluginVersion());
	}

	/**
	 * プロファイルのフォントでフォントチャートを作り、新しいPDFとして返します。
	 */
	public PDF exec(PDF pdf, PropertyFile p) throws Exception {
		String uri = p.getProperty("FontURI", "");
		int num = p.getProperty("FontNum", 0);
		String locale = p.getProperty("Locale", "Embed");
		boolean gidOrigin = p.getProperty("GIDOrigin", false);
		validate(uri, num, locale);
		// GID出力ではグリフIDで登録できるフォント(最後の引数 true)を使う
		PDFFont font = gidOrigin ? new PDFFont(null, uri, num, null, locale, 1033, false, true)
				: new PDFFont(null, uri, num, null, locale, 1033);
		// Only OpenType instances are accepted, because the info lines and chart call OpenType
		// methods.
		if (!(font.getFontInstance() instanceof OpenType)) {
			throw new InputValidationException("pdfutility.013", new String[]{uri});
		}
		OpenType ot = (OpenType) font.getFontInstance();
		// Clearing drops pages from any earlier run, and newPage puts fY at the top of a fresh
		// page.
		fPages.clear();
		newPage();
		text("Font chart: " + font.getPostscriptName(), 16);
		if (p.getProperty("FontInformation", true)) {
			// FontNum is zero-based but shown one-based, e.g. FontNum 0 in a 2-font collection
			// prints "font 1 of 2".
			text("File: " + uri + "  (font " + (num + 1) + " of " + PDFFont.howManyFont(uri) + ")", 10);
			text("PostScript name: " + font.getPostscriptName() + "   Outline: " + ot.getOutlineFormat()
					+ "   Glyphs: " + font.getNumGlyphs() + "   Units per em: " + font.getUnit(), 10);
			text("Ascent: " + font.getAscent() + "   Descent: " + ot.getDescent() + "   Cap height: " + font.getCapHeight()
					+ "   BBox: [" + font.getXMin() + " " + font.getYMin() + " " + font.getXMax() + " " + font.getYMax() + "]", 10);
			text("Fixed pitch: " + font.isFixPitch() + "   Bold: " + font.isBold() + "   Italic: " + font.isItalic()
					+ "   Serif: " + font.isSerif() + "   Locale: " + locale + "   Embedded: " + font.isEmbed()
					+ "   CID: " + font.isCid(), 10);
		}
		if (p.getProperty("SampleStrings", true)) {
			for (String s : SAMPLES) {
				sample(font, s, 18);
			}
		}
		String test = p.getProperty("TestString", "");
		if (test.length() > 0) {
			// The test string is written three times, at 12, 24 and 36pt.
			for (int size : new int[]{12, 24, 36}) {
				sample(font, test, size);
			}
		}
		if (p.getProperty("CharacterChart", true)) {
			chart(font, ot, gidOrigin, p.getProperty("UTF16ReverseReference", false), p.getProperty("WidthPrint", false));
		}
		// build runs last, after every glyph has been used, since the embedded font objects are
		// produced there.
		return build(font, p.getProperty("FlateEncode", true));
	}

	/**
	 * 検証を行います。
	 */
	public void validate(String uri, int num, String locale) throws Exception {
		if (!InputValidator.isInput(uri)) {
			throw new InputValidationException("pdfutility.errors.required", new String[]{"FontURI"});
		}
		if (!InputValidator.isFile(uri)) {
			throw new InputValidationException("pdfutility.errors.checkfile", new String[]{uri});
		}
		// A count below 1 means no usable font in the file; num must then lie in 0..count-1, e.g.
		// count 3 allows 0 to 2.
		int count = PDFFont.howManyFont(uri);
		if (count < 1) {
			throw new InputValidationException("pdfutility.013", new String[]{uri});
		}
		if (num < 0 || count <= num) {
			throw new InputValidationException("pdfutility.errors.range", new String[]{"FontNum", "0", Integer.toString(count - 1)});
		}
		// Locale must match one of LOCALES exactly, including case.
		if (!Arrays.asList(LOCALES).contains(locale)) {
			throw new InputValidationException("pdfutility.errors.invalid", new String[]{"Locale", String.join(",", LOCALES)});
		}
	}

	// 文字の一覧表。1セルに、コード(GID)・グリフ・(指定時)送り幅を書く
	private void chart(PDFFont font, OpenType ot, boolean gidOrigin, boolean reverse, boolean widthPrint) {
		// codeOfGid maps each glyph ID to the lowest code point from U+0020 to U+FFFD that reaches
		// it, or -1 if none does.
		int[] codeOfGid = new int[font.getNumGlyphs()];
		Arrays.fill(codeOfGid, -1);
		List<Integer> entries = new ArrayList<Integer>();
		for (int c = 0x20; c <= 0xFFFD; c++) {
			// Surrogate code units are given glyph 0, so they are skipped along with .notdef and
			// IDs outside the glyph count.
			int gid = Character.isSurrogate((char) c) ? 0 : ot.getGlyphID(c, false);
			if (gid > 0 && gid < codeOfGid.length) {
				if (codeOfGid[gid] < 0) {
					codeOfGid[gid] = c;
				}
				// In character mode every mapped code point gets its own cell, even when several
				// share one glyph.
				if (!gidOrigin) {
					entries.add(c);
				}
			}
		}
		if (gidOrigin) {
			// GID mode lists every glyph, including 0 and glyphs no code point reaches.
			for (int gid = 0; gid < codeOfGid.length; gid++) {
				entries.add(gid);
				// GIDで登録し、ToUnicode には逆引きした文字(指定が無い・見つからない場合は U+FFFD)を書く
				font.setGlyphId((char) gid);
				font.setGlyphID((char) gid, reverse && codeOfGid[gid] >= 0 ? codeOfGid[gid] : 0xFFFD);
			}
			font.setThaiOpenTypeLayoutStatus(true);
		}
		// Cell width: (595 - 2*40) / 16.
		double cell = (WIDTH - 2 * MARGIN) / COLUMNS;
		fY -= ROW / 3;
		for (int i = 0; i < entries.size(); i++) {
			// A page break is considered only when a row of 16 starts, so a row is never split
			// across pages; e.g. fY 60 gives 60 - 36 < 40 and a new page.
			if (i % COLUMNS == 0) {
				if (fY - ROW < MARGIN) {
					newPage();
				}
				fY -= ROW;
			}
			int e = entries.get(i);
			double x = MARGIN + (i % COLUMNS) * cell;
			int gid = gidOrigin ? e : ot.getGlyphID(e, false);
			// Labels look like "U+0041" in character mode, and like "65 0041" or "GID 65" in GID
			// mode, depending on reverse lookup.
			String label = gidOrigin ? (reverse && codeOfGid[gid] >= 0 ? String.format("%d %04X", gid, codeOfGid[gid]) : "GID " + gid)
					: String.format("U+%04X", e);
			StringBuilder page = fPages.get(fPages.size() - 1);
			page.append("0.5 w ").append(num(x)).append(' ').append(num(fY)).append(' ').append(num(cell)).append(' ')
					.append(num(ROW)).append(" re S\r");
			// A 5pt label sits in the top-left corner of the cell, 7pt below its top edge.
			helvetica(page, label, 5, x + 2, fY + ROW - 7);
			// In GID mode the glyph ID is written as two big-endian bytes, e.g. 300 becomes 01 2c;
			// otherwise the font supplies the bytes for the character.
			byte[] code = gidOrigin ? new byte[]{(byte) (gid >> 8), (byte) gid} : font.getTextOperand((char) e);
			page.append("BT /F1 16 Tf ").append(num(x + 8)).append(' ').append(num(fY + 11)).append(" Td <")
					.append(hex(code)).append("> Tj ET\r");
			if (widthPrint) {
				// The advance is multiplied by 1000 and rounded, e.g. 0.556 prints 556.
				helvetica(page, Long.toString(Math.round(font.getCharAdvanceByGlyphId(false, (char) gid) * 1000)), 5, x + 2, fY + 3);
			}
		}
	}

	// フォントでの1行(入りきらなければ改ページ)
	private void sample(PDFFont font, String s, double size) {
		// Each line takes 1.5 times the font size, e.g. 27pt for 18pt samples, and the same amount
		// is checked against the margin before writing.
		if (fY - size * 1.5 < MARGIN) {
			newPage();
		}
		fY -= size * 1.5;
		// Written as a hex string under /F1, the embedded font, using the bytes the font returns
		// for the string.
		fPages.get(fPages.size() - 1).append("BT /F1 ").append(num(size)).append(" Tf ").append(num(MARGIN)).append(' ')
				.append(num(fY)).append(" Td <").append(hex(font.getTextOperand(s))).append("> Tj ET\r");
	}

	// Helvetica での1行(入りきらなければ改ページ)
	private void text(String s, double size) {
		if (fY - size * 1.5 < MARGIN) {
			newPage();
		}
		fY -= size * 1.5;
		helvetica(fPages.get(fPages.size() - 1), s, size, MARGIN, fY);
	}

	private void helvetica(StringBuilder page, String s, double size, double x, double y) {
		// Backslashes are escaped before parentheses so the added backslashes are not doubled
		// again; the result is a PDF literal string for /F0.
		String escaped = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		page.append("BT /F0 ").append(num(size)).append(" Tf ").append(num(x)).append(' ').append(num(y)).append(" Td (")
				.append(escaped).append(") Tj ET\r");
	}

	private void newPage() {
		fPages.add(new StringBuilder());
		// Writing restarts 40pt below the top edge, at y = 802.
		fY = HEIGHT - MARGIN;
	}

	// ページ・フォント・カタログから新しいPDFを作る
	private PDF build(PDFFont font, boolean flate) throws Exception {
		PDF pdf = new PDF();
		pdf.setHeader(new PDFHeader(PDFImplements.PDF_HEADER_DEFAULT, pdf));
		// Layout: Pages, Catalog and Helvetica at pagesNo to pagesNo+2, then each page at
		// pagesNo+3+2i with its content stream next to it, and the font after that. E.g. pagesNo 1
		// with 2 pages gives pages 4 and 6, contents 5 and 7, font 8.
		int pagesNo = pdf.getNextObjectNumber();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < fPages.size(); i++) {
			// Kids references are written before those page objects are created, so they depend on
			// the numbering below staying in step.
			kids.append(pagesNo + 3 + i * 2).append(" 0 R ");
		}
		addObject(pdf, pagesNo, "<</Type /Pages /Count " + fPages.size() + " /Kids [" + kids + "]>>");
		addObject(pdf, pagesNo + 1, "<</Type /Catalog /Pages " + pagesNo + " 0 R>>");
		addObject(pdf, pagesNo + 2, "<</Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding>>");
		int fontNo = pagesNo + 3 + fPages.size() * 2;
		for (int i = 0; i < fPages.size(); i++) {
			// Cp1252 matches Helvetica's WinAnsiEncoding for the literal strings; the hex strings
			// are plain ASCII.
			byte[] data = fPages.get(i).toString().getBytes("Cp1252");
			String filter = "";
			if (flate) {
				// With flate on, /Length is the compressed size, because data is replaced before
				// the dictionary is written.
				data = PDFFilter.getFilter("/FlateDecode").encode(data);
				filter = " /Filter /FlateDecode";
			}
			int pageNo = pagesNo + 3 + i * 2;
			addObject(pdf, pageNo, "<</Type /Page /Parent " + pagesNo + " 0 R /MediaBox [0 0 " + num(WIDTH) + " " + num(HEIGHT)
					+ "] /Resources <</Font <</F0 " + (pagesNo + 2) + " 0 R /F1 " + fontNo + " 0 R>>>> /Contents "
					+ (pageNo + 1) + " 0 R>>");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(((pageNo + 1) + " 0 obj\r<</Length " + data.length + filter + ">>\rstream\r\n").getBytes("Cp1252"));
			stream.write(data);
			stream.write("\rendstream\rendobj\r".getBytes("Cp1252"));
			pdf.setObject(new PDFObject(stream.toByteArray(), pdf, pageNo + 1, 0));
		}
		// 使用したグリフが揃ってから埋め込みフォントのオブジェクトを作る(DrawString と同じ)
		Vector fontParam = font.getFontResource(fontNo, true, null);
		for (int i = 0; i < fontParam.size(); i++) {
			// The font resources take consecutive object numbers starting at fontNo, which every
			// page's /F1 already points to.
			pdf.setObject(new PDFObject((byte[]) fontParam.get(i), pdf, fontNo + i, 0));
		}
		// The trailer points /Root at the catalog; /Size and startxref are written as 0.
		pdf.setTrailer(new PDFTrailer(("trailer\r<</Size 0 /Root " + (pagesNo + 1) + " 0 R>>\rstartxref\r0\r%%EOF\r").getBytes(), pdf));
		return pdf;
	}

	private static void addObject(PDF pdf, int no, String dictionary) {
		pdf.setObject(new PDFObject((no + " 0 obj\r" + dictionary + "\rendobj\r").getBytes(), pdf, no, 0));
	}

	private static String num(double d) {
		return Utility.toOrdinaryDecimalString(d);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masks to an unsigned value before formatting, e.g. byte -1 gives "ff".
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}
}
