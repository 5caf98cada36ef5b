/*
 * Adds a clickable URL link area to chosen pages of a parsed PDF by writing raw PDF object text
 * and attaching it to page dictionaries. The PropertyFile overload maps settings onto the typed
 * exec, which validates, resolves the page list, builds an empty Form XObject as the appearance,
 * builds one Link annotation pointing to it, and appends a reference to that single annotation to
 * each selected page's /Annots.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.HyperLinkUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * <p>HyperLink</p>
 * <p>説明: 指定されたPDFにハイパーリンクを作成します。</p>
 */
public class HyperLink extends PDFUtilPlugin {
	
	/**
	 * コンストラクタ
	 * @throws NoSuchMethodException 
	 */
	public HyperLink() throws NoSuchMethodException {
		
	}
		
	/**
	 * プラグインのバージョンを取得します。
	 * @return プラグインのバージョン
	 */
	public String getPluginVersion() {
		return "1.0.0";
	}

	/**
	 * プラグインのパネルを取得します。 
	 * @return プラグインのパネル
	 */
	public PDFUtilPluginUI getPanel() {
		// Builds a new panel on each call, labeled with the plugin name and the version string
		// above.
		return new HyperLinkUI(getPluginName(), getPluginVersion());
	}
	
	/**
	 * 指定されたPDFに指定された設定を行います。 
	 * @param pdf 処理対象のPDF
	 * @param config 処理のための設定
	 * @return 処理後のPDF
	 * @throws Exception 例外発生時
	 */
	public PDF exec(PDF pdf, PropertyFile config) throws Exception {
		// Missing keys fall back to zero for the rectangle, an empty URL (which validate rejects),
		// and page list {0}, which the typed exec treats as out of range and so selects every page
		// without a warning.
		return exec(pdf, 
			config.getProperty("X", 0.0),
			config.getProperty("Y", 0.0),
			config.getProperty("HSize", 0.0),
			config.getProperty("VSize", 0.0),
			config.getProperty("URL", ""),
			config.getProperty("Page", new int[] {0})	);
	}
	
	/**
	 * 指定されたPDFに指定された設定を行います。 
	 * @param inPdf 処理対象のPDF
	 * @param X ハイパーリンク領域のX座標
	 * @param Y ハイパーリンク領域のY座標
	 * @param ZoomX ハイパーリンク領域の幅
	 * @param ZoomY ハイパーリンク領域の高さ
	 * @param URL リンク先URL
	 * @param InPage ハイパーリンクを作成する頁のページ番号
	 * @return 処理後のPDF
	 * @throws Exception 例外発生時
	 */
	public PDF exec(PDF inPdf, double X, double Y, double ZoomX, double ZoomY,
		String URL, int[] InPage) throws Exception {
		
		// Validation runs before any object is added, so a rejected URL leaves the PDF unchanged.
		validate(inPdf, X, Y, ZoomX, ZoomY, URL, InPage);
		
		int[] page = InPage;
		if (InPage != null) {
			// 範囲外の頁番号が含まれる場合は全頁を対象にする
			check:for (int i = 0;i < InPage.length; ++i) {
				// One bad entry discards the whole list: for a 5-page PDF, {2, 9} becomes {1, 2,
				// 3, 4, 5}. Page 0 is the silent "all pages" marker. Valid duplicates such as {2,
				// 2} are kept and add the link to that page twice.
				if (InPage[i] < 1 || InPage[i] > inPdf.getLastPageNumber()) {
					if (InPage[i] != 0) {
						PDFUtilLogger.warn("pdfutility.007", new Integer[] {InPage[i]}, HyperLink.class);
					}
					page = new int[inPdf.getLastPageNumber()];
					for (int j = 0, l = 1;j < page.length; ++j, ++l) {
						page[j] = l;
					}
					break check;
				}
			}
		} else {
			page = new int[inPdf.getLastPageNumber()];
			for (int i = 0, l = 1;i < page.length; i++, l++) {
				page[i] = l;
			}
			
		}
		
		int formObjNo = inPdf.getNextObjectNumber();
		ByteArrayOutputStream SB = new ByteArrayOutputStream();
		// The appearance stream holds only the PDF "n" operator, which ends a path without
		// painting, so the link area draws nothing.
		SB.write(("n" + '\r').getBytes());
		byte[] content = SB.toByteArray();
		
		int formNumber = inPdf.getNextObjectNumber();
		SB = new ByteArrayOutputStream();
		SB.write((formObjNo + " 0 obj" + '\r' + "<<" + '\r').getBytes());
		SB.write(("/Length " + content.length + '\r').getBytes());
		SB.write(("/Type /XObject" + '\r').getBytes());
		SB.write(("/Subtype /Form" + '\r').getBytes());
		SB.write(("/BBox [ " + "0" + ' ' + "0" + ' ' +
				Utility.toOrdinaryDecimalString(ZoomX) + ' ' +
				Utility.toOrdinaryDecimalString(ZoomY) + ' ' + "]" + '\r').getBytes());
		SB.write(("/FormType 1" + '\r').getBytes());
		SB.write(("/Matrix [ 1 0 0 1 0 0 ]" + '\r').getBytes());
		SB.write((">>" + '\r').getBytes());
		SB.write(("stream" + '\r' + '\n').getBytes());
		SB.write(content);
		SB.write(("endstream" + '\r').getBytes());
		SB.write(("endobj" + '\r').getBytes());
		
		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("----------------------------");
			PDFUtilLogger.debug(SB.toString());
			PDFUtilLogger.debug("----------------------------");
		}
		
		inPdf.setObject(new PDFObject(SB.toByteArray(), inPdf, formNumber, 0));
		
		ByteArrayOutputStream annotAry = new ByteArrayOutputStream();
		int annotNumber = inPdf.getNextObjectNumber();
		annotAry.write((annotNumber + " 0 obj" + '\r' + "<<" + '\r').getBytes());
		annotAry.write(("/Type /Annot" + '\r').getBytes());
		annotAry.write(("/Subtype /Link" + '\r').getBytes());
		// For example, X=100, Y=200, HSize=50, VSize=20 gives [ 100 200 150 220 ].
		annotAry.write(("/Rect [ "+ Utility.toOrdinaryDecimalString(X) + ' '+ Utility.toOrdinaryDecimalString(Y) + ' '+
				Utility.toOrdinaryDecimalString(X+ZoomX) + ' '+ Utility.toOrdinaryDecimalString(Y+ZoomY) + " ]" + '\r').getBytes());
		// PDF文字列の特殊文字をエスケープする
		String escapedURL = URL.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		// Backslashes are doubled before parentheses are escaped so the added escape backslashes
		// are not doubled again; a(b) becomes a\(b\).
		annotAry.write(("/A << /S /URI /URI (" + escapedURL + ") >>" + '\r').getBytes());
		// A zero border and /H /I mean no outline is drawn and the area is inverted while clicked.
		annotAry.write(("/Border [ 0 0 0 ]" + '\r').getBytes());
		annotAry.write(("/H /I" + '\r').getBytes());
		annotAry.write(("/AP << /N " + formObjNo + " 0 R /R " + formObjNo + " 0 R /D " + formObjNo + " 0 R >>" + '\r').getBytes());
		annotAry.write((">>" + '\r' + "endobj" + '\r').getBytes());
		
		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("----------------------------");
			PDFUtilLogger.debug(new String(annotAry.toByteArray()));
			PDFUtilLogger.debug("----------------------------");
		}
		
		inPdf.setObject(new PDFObject(annotAry.toByteArray(), inPdf, annotNumber, 0));
		
		List pageList = inPdf.getAllPageList();
		
		PDFData pdfData;
		for (int i = 0;i < page.length; ++i) {
			// Page numbers are 1-based, so each is shifted by one to index this list.
			PDFObject ele = (PDFObject) pageList.get(page[i] - 1);
			pdfData = null;
			// With no /Annots a new array is created; an indirect /Annots is resolved and its
			// first data element used as the array; a direct array is appended in place; any other
			// type is left alone, so that page gets no link.
			pdfData = ele.getParameter("/Annots");
			if (pdfData == null) {
				PDFDataArray pa = new PDFDataArray();
				pa.add(new PDFDataIndirect(annotNumber, 0));
				ele.addParameter("/Annots", pa);
			} else if (pdfData.isIndirect()) {
				PDFDataArray pa = (PDFDataArray) inPdf.getObject(((PDFDataIndirect)pdfData).getObjectNumber()).get(0);
				pa.add(new PDFDataIndirect(annotNumber, 0));
			} else if (pdfData.isArray()) {
				((PDFDataArray) pdfData).add(new PDFDataIndirect(annotNumber, 0));
			}
		}
		return inPdf;
	}
	
	/**
	 * 指定された設定の入力チェックを行います。 
	 * @param pdf 処理対象のPDF
	 * @param X ハイパーリンク領域のX座標
	 * @param Y ハイパーリンク領域のY座標
	 * @param ZoomX ハイパーリンク領域の幅
	 * @param ZoomY ハイパーリンク領域の高さ
	 * @param URL リンク先URL
	 * @param InPage ハイパーリンクを作成する頁のページ番号
	 * @throws Exception 例外発生時
	 */
	public void validate(PDF pdf, double X, double Y, double ZoomX, double ZoomY,
		String URL, int[] InPage) throws Exception {
		validateInputPDF(pdf);
		// Only the PDF and the presence of a URL are checked; coordinates, sizes and page numbers
		// are not.
		if (!InputValidator.isInput(URL)) {
			PDFUtilLogger.warn("pdfutility.errors.required", new String[] {"URL"}, HyperLink.class);
			throw new InputValidationException("pdfutility.errors.required", new String[] {"URL"});
		}
	}
}
