/*
 * Turns viewing conditions into an Acrobat JavaScript check, embeds it with a mask field that
 * covers the pages, and adjusts the catalog's layout and print preferences. The conditions are a
 * URL prefix, a time window, a viewer version and browser use. Every public exec overload first
 * collapses its input into a PropertyFile via settings and then reaches the private exec. That
 * method validates, prepares any Encrypt before touching the PDF, builds the check text with deny,
 * timeCheck and js, inserts the optional blank page, calls embed, sets layout and viewer
 * preferences, and encrypts last. RestrictByDate and RestrictByLocation reuse the package-level
 * helpers checkDate, encrypter, timeCheck, deny, js and embed.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.nio.charset.StandardCharsets;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.CharacterEncoding;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.RestrictUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * <p>Restrict</p>
 * <p>説明: 閲覧を許可する場所、期間、ビューアを JavaScript で確かめ、条件を満たさない場合は
 * 全ページを覆うマスクを表示したまま警告します。あわせて開いた時のレイアウトと表示ページを設定します。</p>
 * <p>API の形式ではパスワードが指定されていれば Encrypt と同じく暗号化し、スクリプトの削除を防ぎます。</p>
 */
public class Restrict extends PDFUtilPlugin {

	/** 閲覧場所が許可されていない時の警告 */
	static final String MSG_LOCATION = "このPDFは閲覧が制限されています。";

	/** ビューアの最低バージョン (AcceptViewer 1-2, 3-4, ... 15-16 の順) */
	private static final int[] VIEWER_VERSION = { 5, 6, 7, 8, 9, 10, 11, 15 };

	/** PageLayout 1-4 に対応するカタログの /PageLayout */
	private static final String[] LAYOUT = { "/SinglePage", "/OneColumn", "/TwoColumnLeft", "/TwoColumnRight" };

	/**
	 * コンストラクタ
	 * @throws NoSuchMethodException
	 */
	public Restrict() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new RestrictUI(getPluginName(), getPluginVersion());
	}

	/**
	 * RestrictUI のプロファイルで制限します。各項目の組はキーがある時だけ有効になります。
	 */
	public PDF exec(PDF pdf, PropertyFile parameter) throws Exception {
		// A missing AcceptViewer or PageLayout key becomes -1. In the private exec, -1 for
		// AcceptViewer skips the viewer and browser checks, and -1 for PageLayout also skips
		// InitialViewPage, InsertBlankPage and PrintPreset. With null passwords encrypter returns
		// null, so the profile path never encrypts.
		return exec(pdf, parameter,
				parameter.getProperty("AcceptViewer") == null ? -1 : parameter.getProperty("AcceptViewer", 0),
				parameter.getProperty("PageLayout") == null ? -1 : parameter.getProperty("PageLayout", 0),
				null, null, null, 0, 0);
	}

	/**
	 * PDF 文書の制限を行います。
	 * @param openPassword 文書を開くためのパスワード
	 * @param ownerPassword オーナーパスワード
	 * @param level 暗号化レベル (PDFUtil.ACROBAT_VER3_ENCRYPT 等)
	 * @param isPrinting 印刷を許可する
	 * @param isCopy 内容のコピーを許可する
	 * @param version 閲覧可能なビューア (PDFUtil.RESTRICT_VIEWER_ANY 等)
	 * @param layout 初期レイアウト (PDFUtil.RESTRICT_LAYOUT_PREFERRED 等)
	 * @param extensions プロファイルと同じ "キー=値" 形式の追加設定 (AcceptURI, TimeLimit 等、null 可)
	 */
	public PDF exec(PDF pdf, String openPassword, String ownerPassword, int level, boolean isPrinting,
			boolean isCopy, int version, int layout, String[] extensions) throws Exception {
		// The extensions alone form the profile, and no contact text is added to warnings.
		// Permission bits come only from the print and copy flags; the other two getPermission
		// arguments are fixed to false.
		return exec(pdf, settings(extensions), version, layout, null, openPassword, ownerPassword, level,
				PDFEncrypter.getPermission(isPrinting, false, isCopy, false));
	}

	/**
	 * PDF 文書の制限を行います (文書を開くためのパスワードなし)。
	 * @param options プロファイルと同じ "キー=値" 形式の設定 (AcceptURI, TimeLimitFrom, TimeLimit,
	 * AdmitBrowser, InitialViewPage, InsertBlankPage, PrintPreset)
	 */
	public PDF exec(PDF pdf, String[] options, String ownerPassword, int level, boolean isPrinting,
			boolean isCopy, int version, int layout, String[] extensions) throws Exception {
		// PrintPreset is read from options and extensions combined (default false) and handed on
		// as printFlag, so the full overload writes back the value it would have found anyway.
		return exec(pdf, options, ownerPassword, level, isPrinting, isCopy, version, layout, extensions, null,
				settings(options, extensions).getProperty("PrintPreset", false));
	}

	/**
	 * PDF 文書の制限を行います。
	 * @param email 閲覧できない時の警告に添える問い合わせ先
	 * @param printFlag 印刷ダイアログのプリセットを設定する (PrintPreset)
	 */
	public PDF exec(PDF pdf, String[] options, String ownerPassword, int level, boolean isPrinting,
			boolean isCopy, int version, int layout, String[] extensions, String email, boolean printFlag)
			throws Exception {
		PropertyFile p = settings(options, extensions);
		// Overwrites any PrintPreset from options or extensions, so printFlag alone decides
		// whether the print dialog defaults are written.
		p.setProperty("PrintPreset", Boolean.toString(printFlag));
		// openPassword is null here, so encryption happens only when ownerPassword is entered.
		return exec(pdf, p, version, layout, email, null, ownerPassword, level,
				PDFEncrypter.getPermission(isPrinting, false, isCopy, false));
	}

	/**
	 * 制限を行い、パスワードがあれば暗号化します。
	 * @param viewer AcceptViewer (-1 は指定なし)
	 * @param layout PageLayout (-1 は指定なし)
	 */
	private PDF exec(PDF pdf, PropertyFile p, int viewer, int layout, String email, String openPassword,
			String ownerPassword, int level, int permission) throws Exception {
		String from = p.getProperty("TimeLimitFrom");
		String to = p.getProperty("TimeLimit");
		// InitialViewPage is honoured only when a layout was requested. Otherwise it is 1, which
		// makes embed generate no page jump.
		int initialPage = layout < 0 ? 1 : p.getProperty("InitialViewPage", 1);
		// Validation and the Encrypt check both run before any edit, so an input error leaves the
		// PDF as it was.
		validate(pdf, from, to, viewer, layout, initialPage);
		Encrypt encrypt = encrypter(pdf, ownerPassword, openPassword, level, permission);

		String note = InputValidator.isInput(email) ? "\n" + email : "";
		StringBuffer checks = new StringBuffer();
		String uri = p.getProperty("AcceptURI");
		if (uri != null) {
			// Viewing passes only when the document URL starts with AcceptURI. For a prefix P, a
			// URL P + "a.pdf" gives index 0 and passes; any other index, including -1, denies.
			checks.append(deny("doc.URL.indexOf(" + js(uri) + ")!=0", MSG_LOCATION + note));
		}
		if (from != null || to != null) {
			// Either bound may be absent; timeCheck compares only against those given.
			checks.append(timeCheck(from, to, "このPDFの閲覧期間外です。" + note));
		}
		if (viewer > 0) {
			// Each pair of AcceptViewer values shares one minimum version, and the odd value also
			// rejects Reader. For 3 the index is (3-1)/2 = 1, giving version 6 and the condition
			// viewerVersion<6 || viewerType=="Reader"; 4 gives the same version without the Reader
			// test. 16 maps to index 7, version 15. The message uses the localized item numbered
			// viewer+1.
			checks.append(deny("app.viewerVersion<" + VIEWER_VERSION[(viewer - 1) / 2]
					+ (viewer % 2 == 1 ? "||app.viewerType==\"Reader\"" : ""),
					"このPDFは" + l10n.getString("Restrict.acceptviewer.item" + (viewer + 1)) + "でのみ閲覧可能です。" + note));
		}
		// AdmitBrowser defaults to true. The browser check is added for any specified
		// AcceptViewer, including 0, which itself adds no version check.
		if (viewer >= 0 && !p.getProperty("AdmitBrowser", true)) {
			checks.append(deny("doc.external", "このPDFはブラウザでは閲覧できません。" + note));
		}

		// The blank page and the PrintPreset settings both depend on a layout being specified.
		boolean blank = layout >= 0 && p.getProperty("InsertBlankPage", false);
		if (blank) {
			// Runs before embed, which takes the first entry of the page list as the page for the
			// open action and its script.
			insertBlankPage(pdf);
		}
		embed(pdf, checks.toString(), initialPage);

		PDFObject catalog = pdf.getCatalogObject();
		// embed has already removed /PageLayout. So 0 leaves the viewer default, and 1-4 pick the
		// LAYOUT entry; for example, 2 gives /OneColumn.
		if (layout == 0) {
			catalog.deleteParameter("/PageLayout");
		} else if (layout > 0) {
			catalog.setParameter("/PageLayout", new PDFDataName(LAYOUT[layout - 1]));
		}
		if (layout >= 0 && p.getProperty("PrintPreset", false)) {
			// 印刷ダイアログの既定値: 実寸で印刷し、挿入した白紙ページは印刷範囲から外す
			PDFDataDictionary prefs = (PDFDataDictionary) resolve(pdf, catalog.getParameter("/ViewerPreferences"));
			if (prefs == null) {
				prefs = new PDFDataDictionary();
				catalog.setParameter("/ViewerPreferences", prefs);
			}
			// /None asks the print dialog not to scale pages to fit the paper.
			prefs.setParameter("/PrintScaling", new PDFDataName("/None"));
			if (blank) {
				// The range starts at 2 to skip the inserted blank page, giving [2 11] when
				// getLastPageNumber returns 11.
				PDFDataArray range = new PDFDataArray();
				range.add(new PDFDataDecimal(2));
				range.add(new PDFDataDecimal(pdf.getLastPageNumber()));
				prefs.setParameter("/PrintPageRange", range);
			}
			// These preference keys need a newer header, so the version is raised to 1.7 when
			// lower and never lowered.
			if (Double.parseDouble(pdf.getHeader().getVersion()) < 1.7) {
				pdf.getHeader().setVersion(1.7);
			}
		}
		// Encryption runs after all edits, so the script and mask are part of the encrypted
		// output. Without a password the edited PDF is returned as is.
		return encrypt == null ? pdf : encrypt.exec(pdf, ownerPassword, openPassword, level, permission);
	}

	/**
	 * 検証を行います。
	 */
	public void validate(PDF pdf, String from, String to, int viewer, int layout, int initialPage)
			throws Exception {
		validateInputPDF(pdf);
		checkDate("TimeLimitFrom", from);
		checkDate("TimeLimit", to);
		// Valid values are fixed-width yyyyMMddHHmm, so string order equals time order; a start
		// later than the end is rejected.
		if (from != null && to != null && from.compareTo(to) > 0) {
			throw new InputValidationException("pdfutility.errors.range",
					new String[] { "TimeLimit", from, "999912312359" });
		}
		// -1 stands for "not specified" and passes, as PageLayout -1 does below.
		if (viewer < -1 || viewer > 16) {
			throw new InputValidationException("pdfutility.errors.range", new String[] { "AcceptViewer", "0", "16" });
		}
		if (layout < -1 || layout > 4) {
			throw new InputValidationException("pdfutility.errors.range", new String[] { "PageLayout", "0", "4" });
		}
		// InitialViewPage is checked even when the layout is -1, but exec then always passes 1.
		if (initialPage < 1 || initialPage > 99) {
			throw new InputValidationException("pdfutility.errors.range", new String[] { "InitialViewPage", "1", "99" });
		}
	}

	/**
	 * 日時 (yyyyMMddHHmm) を検証します。null は指定なしとして通します。
	 */
	static void checkDate(String key, String date) throws InputValidationException {
		// The format check is left to InputValidator.isValidDate; null means no limit.
		if (date != null && !InputValidator.isValidDate(date)) {
			throw new InputValidationException("pdfutility.errors.invalid", new String[] { key, "yyyyMMddHHmm" });
		}
	}

	/**
	 * パスワードがあれば Encrypt で検証し、暗号化に使う Encrypt を返します (なければ null)。
	 * 制限を加える前に呼び、入力の誤りでは PDF を変更しないようにします。
	 */
	static Encrypt encrypter(PDF pdf, String ownerPassword, String userPassword, int level, int permission)
			throws Exception {
		// With neither password entered, no Encrypt is built and callers skip encryption.
		if (!InputValidator.isInput(ownerPassword) && !InputValidator.isInput(userPassword)) {
			return null;
		}
		Encrypt encrypt = new Encrypt();
		// Throws on bad passwords or level before the caller edits the PDF, using the platform
		// default encoding name.
		encrypt.validate(pdf, ownerPassword, userPassword, level, permission,
				CharacterEncoding.getDefaultEncodingName());
		return encrypt;
	}

	/**
	 * 期間外なら拒否するスクリプトです。from, to は yyyyMMddHHmm (null は制限なし)。
	 */
	static String timeCheck(String from, String to, String message) {
		// The viewer's local time is formatted as yyyyMMddHHmm, with p padding to two digits
		// (month 3 and hour 9 become "03" and "09"), so plain string comparison against from and
		// to works. The end is inclusive to the minute: t equal to to still passes. Callers always
		// pass at least one bound.
		return "var d=new Date(),p=function(n){return(n<10?\"0\":\"\")+n;},"
				+ "t=\"\"+d.getFullYear()+p(d.getMonth()+1)+p(d.getDate())+p(d.getHours())+p(d.getMinutes());"
				+ deny((from == null ? "" : "t<" + js(from)) + (from != null && to != null ? "||" : "")
						+ (to == null ? "" : "t>" + js(to)), message);
	}

	/**
	 * 条件が成り立てば (q が偽なら警告して) 閲覧を拒否するスクリプトです。
	 */
	static String deny(String condition, String message) {
		// Each check becomes its own early return, so in appended order only the first failing
		// condition shows its alert. q true suppresses the alert, as in the did-save script.
		return "if(" + condition + "){if(!q)app.alert(" + js(message) + ");return false;}";
	}

	/**
	 * JavaScript の文字列リテラルにします。
	 */
	static String js(String s) {
		StringBuffer b = new StringBuffer("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/**
	 * 閲覧条件のスクリプト (関数 $ok(q, doc) の本体、doc は文書) を embedRestrictScript で埋め込みます。
	 * 1ページ目を開いた時に条件を満たせばマスクを隠して initialPage へ移り、満たさなければマスクを表示します。
	 * 印刷前にも確かめ、保存前にはマスクを表示に戻して (保存後は再び確かめて) 保存されたファイルが覆われたままになるようにします。
	 * 文書は必ず1ページ目で開き、既存の追加アクションとフォームのフィールドはマスクと置き換わらないよう整理します。
	 */
	static void embed(PDF pdf, String checks, int initialPage) {
		PDFObject catalog = pdf.getCatalogObject();
		pdf.getPagesObject();
		PDFObject first = (PDFObject) pdf.getAllPageList().get(0);
		// embedRestrictScript は辞書へ追加するだけなので、同じキーが既にあればそちらが読まれてしまう
		first.deleteParameter("/AA");
		catalog.deleteParameter("/AA");
		// /PageLayout is dropped here, and exec sets it again when a layout is given.
		catalog.deleteParameter("/PageLayout");
		// The original form is set aside so that embedRestrictScript creates a fresh /AcroForm,
		// which is merged back below.
		PDFData oldForm = catalog.getParameter("/AcroForm");
		catalog.deleteParameter("/AcroForm");

		// $ok runs the checks in order and returns true only if none denied; $m is the mask field
		// named $Mask$.
		String ok = "function $ok(q,doc){" + checks + "return true;}var $m=this.getField(\"$Mask$\");";
		// In the first script, a pass hides the mask and clears dirty so that hiding alone does
		// not mark the file as modified. The jump to initialPage happens only while the global $go
		// is still undefined, clamped to the page count and made 0-based, so 5 on a 3-page file
		// gives pageNum 2. A failure shows the mask. Per the method comment, the other two scripts
		// run before print and before save.
		embedRestrictScript(pdf,
				ok + "if($ok(false,this)){$m.display=display.hidden;this.dirty=false;"
						+ (initialPage > 1 ? "if(typeof $go==\"undefined\"){$go=1;this.pageNum=Math.min("
								+ initialPage + ",this.numPages)-1;}" : "")
						+ "}else $m.display=display.visible;",
				ok + "$m.display=$ok(false,this)?display.hidden:display.visible;",
				"this.getField(\"$Mask$\").display=display.visible;");

		// The did-save action re-checks silently (q true) and hides the mask again, so the open
		// copy stays readable while the saved file keeps the mask shown.
		PDFDataDictionary didSave = new PDFDataDictionary();
		didSave.addParameter("/S", new PDFDataName("/JavaScript"));
		didSave.addParameter("/JS", new PDFDataString(ok + "if($ok(true,this)){$m.display=display.hidden;this.dirty=false;}", "UTF-16"));
		((PDFDataDictionary) catalog.getParameter("/AA")).addParameter("/DS", didSave);

		// /OpenAction always shows the first page fitted, which is where the page-open script
		// runs; its reference assumes generation 0.
		PDFDataArray open = new PDFDataArray();
		open.add(new PDFDataIndirect(first.getObjectNumber(), 0));
		open.add(new PDFDataName("/Fit"));
		catalog.setParameter("/OpenAction", open);

		if (oldForm != null) {
			// 既存のフォームにマスクのフィールドを加え、embedRestrictScript の作った AcroForm は捨てる
			PDFDataIndirect form = (PDFDataIndirect) catalog.getParameter("/AcroForm");
			// The mask is the first field of the form that embedRestrictScript created.
			PDFData mask = ((PDFDataArray) pdf.getObject(form).getParameter("/Fields")).get(0);
			PDFDataDictionary old = (PDFDataDictionary) resolve(pdf, oldForm);
			// /Fields of the old form may be a reference or missing; a missing one is created
			// inline.
			PDFDataArray fields = (PDFDataArray) resolve(pdf, old.getParameter("/Fields"));
			if (fields == null) {
				fields = new PDFDataArray();
				old.setParameter("/Fields", fields);
			}
			fields.add(mask);
			// Deleting the new form object and restoring the old reference leaves one /AcroForm
			// holding the original fields plus the mask.
			pdf.deleteObject(form);
			catalog.setParameter("/AcroForm", oldForm);
		}
	}

	/**
	 * 1ページ目と同じ大きさの白紙ページを先頭に挿入します。
	 */
	private static void insertBlankPage(PDF pdf) {
		PDFObject pages = pdf.getPagesObject();
		PDFObject first = (PDFObject) pdf.getAllPageList().get(0);
		// /MediaBox is copied byte for byte only when it is set on the first page itself;
		// otherwise the new page carries none.
		PDFData box = first.getParameter("/MediaBox");
		int no = pdf.getNextObjectNumber();
		// The object is written as raw PDF syntax, with /Parent pointing at the object from
		// getPagesObject and an empty resource dictionary.
		pdf.addObject(new PDFObject((no + " 0 obj\r<< /Type /Page /Parent " + pages.getObjectNumber() + " 0 R"
				+ (box == null ? "" : " /MediaBox " + new String(box.getRawData(), StandardCharsets.ISO_8859_1))
				+ " /Resources << >> >>\rendobj\r").getBytes(StandardCharsets.ISO_8859_1), pdf, no, 0));
		// Count is read before the insertion. So 10 pages give /Count 11, with the new reference
		// at /Kids index 0.
		int count = pdf.getLastPageNumber();
		((PDFDataArray) resolve(pdf, pages.getParameter("/Kids"))).get().insertElementAt(new PDFDataIndirect(no, 0), 0);
		pages.setParameter("/Count", new PDFDataDecimal(count + 1));
	}

	/**
	 * "キー=値" の並びをプロファイルとして読みます。
	 */
	private static PropertyFile settings(String[]... lists) {
		// Each entry becomes one CRLF-terminated line, and the text is parsed as a UTF-8 profile.
		// Null arrays are skipped, so no entries give an empty profile.
		StringBuffer b = new StringBuffer();
		for (String[] list : lists) {
			for (int i = 0; list != null && i < list.length; i++) {
				b.append(list[i]).append("\r\n");
			}
		}
		return new PropertyFile(b.toString().getBytes(StandardCharsets.UTF_8), "UTF-8");
	}

	/**
	 * An indirect reference is replaced by the first data of the referenced object; direct values
	 * and null come back unchanged.
	 */
	private static PDFData resolve(PDF pdf, PDFData d) {
		return d != null && d.isIndirect() ? pdf.getObject((PDFDataIndirect) d).get(0) : d;
	}
}
