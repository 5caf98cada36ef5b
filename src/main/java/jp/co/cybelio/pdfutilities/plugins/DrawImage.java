/*
 * A plugin that places one image on chosen pages. Both exec variants funnel into draw, which
 * validates the input and resolves the page list. It then registers a single image XObject,
 * optional OCG and ExtGState objects made by DrawString, and, in tile mode, a tiling pattern. For
 * each page it builds a small content stream, reusing identical streams across pages, adds it
 * before or after the existing /Contents, and registers the resource names in the page's own or
 * inherited /Resources.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.DrawImageUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * 画像 (BMP/GIF/PNG/JPEG) をページに描画するプラグイン.
 * <p>配置方法はページに合わせる、ページ全体に並べる (タイリングパターン)、位置とサイズを指定する、の3通りです。</p>
 */
public class DrawImage extends PDFUtilPlugin {

	/**
	 * プラグインコンストラクタ.
	 * @throws NoSuchMethodException このエディションで使用できない場合
	 */
	public DrawImage() throws NoSuchMethodException {
	}

	/**
	 * 対応PDFUtilPluginUIインターフェイス.
	 * @return PDFUtilPluginUI
	 */
	@Override
	public PDFUtilPluginUI getPanel() {
		return new DrawImageUI(getPluginName(), getPluginVersion());
	}

	/**
	 * プラグインのバージョン.
	 * @return バージョン文字列
	 */
	@Override
	public String getPluginVersion() {
		return "1.0.0";
	}

	/**
	 * プロファイルを使用する実行メソッド.
	 * FitPage の指定が無いプロファイルはページに合わせます。FitPage=false かつ TilePage=true なら並べて描画し、
	 * どちらでもなければ X, Y, HSize, VSize で配置します。
	 * @param pdf 入力PDFオブジェクト
	 * @param param プロファイル
	 * @return 出力PDFオブジェクト
	 * @throws Exception 入力エラー、画像の読み込みエラー
	 */
	@Override
	public PDF exec(PDF pdf, PropertyFile param) throws Exception {
		// FitPage defaults to true, so a profile without it ignores X, Y, HSize and VSize;
		// TilePage counts only when FitPage is explicitly false.
		boolean fitPage = param.getProperty("FitPage", true);
		// The profile path never keeps the aspect ratio or draws an outline, and Page defaults to
		// {0}, which draw treats as every page.
		return draw(pdf,
			param.getProperty("X", 0d),
			param.getProperty("Y", 0d),
			param.getProperty("HSize", 0d),
			param.getProperty("VSize", 0d),
			param.getProperty("Path", ""),
			fitPage,
			!fitPage && param.getProperty("TilePage", false),
			false, false,
			param.getProperty("LastLayer", true),
			param.getProperty("Page", new int[] {0}),
			param.getProperty("Action", 0),
			param.getProperty("Transparency", 100));
	}

	/**
	 * 画像を指定の位置とサイズで描画します (最背面に描画).
	 * @param pdf PDFオブジェクト
	 * @param left 左下X座標(pt)
	 * @param top 左下Y座標(pt)
	 * @param width 横幅(pt)
	 * @param height 高さ(pt)
	 * @param imagePath 画像ファイルのパス
	 * @param isAspect 縦横比を維持して width × height の枠に収める
	 * @param isOutline 描画した画像の外枠を線で描く
	 * @param fixQrMain 使用しません
	 * @param pageArray 対象ページ (null または範囲外の番号を含む場合は全ページ)
	 * @param printAttr 0 表示・印刷 / 1 表示のみ / 2 印刷のみ
	 * @param alpha 不透明度 (%)
	 * @return 出力PDFオブジェクト
	 * @throws Exception 入力エラー、画像の読み込みエラー
	 */
	public PDF exec(PDF pdf, double left, double top, double width, double height, String imagePath,
			boolean isAspect, boolean isOutline, boolean fixQrMain, int[] pageArray, int printAttr, int alpha)
			throws Exception {
		// fitPage and tilePage are false and lastLayer is true, so the image fills the given
		// rectangle behind existing content; fixQrMain is not passed on.
		return draw(pdf, left, top, width, height, imagePath, false, false, isAspect, isOutline, true,
			pageArray, printAttr, alpha);
	}

	/*
	 * 描画本体. 画像XObjectを1つ作り、対象ページごとのコンテンツストリーム (内容が同じなら共有) から参照する。
	 */
	private PDF draw(PDF pdf, double x, double y, double width, double height, String path,
			boolean fitPage, boolean tilePage, boolean aspect, boolean outline, boolean lastLayer,
			int[] pageList, int action, int transparency) throws Exception {
		// useSize is !fitPage, so width and height are checked in tile mode too, where they set
		// the tile cell size.
		validate(pdf, width, height, path, !fitPage, action, transparency);
		int last = pdf.getLastPageNumber();
		if (pageList != null) {
			for (int i = 0; i < pageList.length; i++) {
				// One out-of-range number discards the whole list and falls back to all pages. A 0
				// does this silently, while any other value also logs a warning; e.g. with 5
				// pages, {2, 7} logs 7 and draws on pages 1 to 5.
				if (pageList[i] < 1 || pageList[i] > last) {
					if (pageList[i] != 0) {
						PDFUtilLogger.warn("pdfutility.007", new Integer[] {Integer.valueOf(pageList[i])}, DrawImage.class);
					}
					pageList = null;
					break;
				}
			}
		}
		if (pageList == null) {
			pageList = new int[last];
			for (int i = 0; i < last; i++) {
				pageList[i] = i + 1;
			}
		}

		// 画像XObject
		int imageObjNo = pdf.getNextObjectNumber();
		// The nanoTime suffix gives each resource name a fresh value per call, keeping it apart
		// from names already in the page resources.
		String imageKey = "/Im" + System.nanoTime();
		PDFObject image = getImageXObject(pdf, path, imageKey, imageObjNo, width, height);
		// A null image XObject is reported as an unsupported file type.
		if (image == null) {
			throw new InputValidationException("pdfutility.errors.invalid", new String[] {"Path", ".bmp|.jpg|.png|.gif"});
		}
		pdf.setObject(image);
		if (aspect) {
			// Scales uniformly by the smaller ratio so the whole image fits in the box, e.g. a
			// 200x100 image in a 100x100 box gives scale 0.5 and a 100x50 result.
			double iw = ((PDFDataDecimal) image.getParameter("/Width")).get();
			double ih = ((PDFDataDecimal) image.getParameter("/Height")).get();
			double scale = Math.min(width / iw, height / ih);
			width = iw * scale;
			height = ih * scale;
		}

		// 表示・印刷の制御と透明度 (DrawString と同じオブジェクト)
		int ocgObjNo = DrawString.createOCGObject(pdf, action);
		int gsObjNo = DrawString.createExtGStateObject(pdf, transparency);
		double ver = Double.parseDouble(pdf.getHeader().getVersion());
		// Optional content needs PDF 1.5 and ExtGState transparency needs 1.4, so the header is
		// raised but never lowered; when both exist, raising to 1.5 covers both.
		if (ocgObjNo > 0 && ver < 1.5) {
			pdf.getHeader().setVersion(1.5);
			PDFUtilLogger.info("pdfutility.023", DrawImage.class);
		} else if (gsObjNo > 0 && ver < 1.4) {
			pdf.getHeader().setVersion(1.4);
			PDFUtilLogger.info("pdfutility.024", DrawImage.class);
		}
		String ocKey = "/oc" + System.nanoTime();
		String gsKey = "/TransOn" + System.nanoTime();
		String patKey = "/Ptn" + System.nanoTime();

		// 並べる場合は画像1枚を1セルとするタイリングパターン (パターン空間はページの既定座標系)
		int patObjNo = 0;
		if (tilePage) {
			String w = Utility.toOrdinaryDecimalString(width);
			String h = Utility.toOrdinaryDecimalString(height);
			// The cell is one image of width x height, and XStep and YStep equal the cell so the
			// tiles abut. The pattern has its own /Resources naming the image, since pattern
			// content is drawn with those resources rather than the page's.
			patObjNo = addStream(pdf, "/Type /Pattern /PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 " + w + " " + h
					+ "] /XStep " + w + " /YStep " + h + " /Resources << /XObject << " + imageKey + " " + imageObjNo + " 0 R >> >>",
					"q " + w + " 0 0 " + h + " 0 0 cm " + imageKey + " Do Q\r");
		}

		List pages = pdf.getAllPageList();
		// Maps the exact content-stream text to its object number, so pages that produce the same
		// operators share one stream object.
		Map<String, Integer> streams = new HashMap<String, Integer>();
		for (int i = 0; i < pageList.length; i++) {
			PDFObject page = (PDFObject) pages.get(pageList[i] - 1);
			double[] box = InsertPdf.getPageMediaBox(page, pdf);
			double px = x, py = y, pw = width, ph = height;
			// Fit and tile modes cover the whole media box, read as llx, lly, urx, ury; e.g. [0 0
			// 595 842] gives origin (0,0) and size 595x842.
			if (fitPage || tilePage) {
				px = box[0];
				py = box[1];
				pw = box[2] - box[0];
				ph = box[3] - box[1];
			}
			String rect = Utility.toOrdinaryDecimalString(px) + " " + Utility.toOrdinaryDecimalString(py) + " ";
			// The outer q/Q keeps the gs, colour space and cm changes from leaking into the page's
			// other content.
			StringBuffer sb = new StringBuffer("q\r");
			if (ocgObjNo > 0) sb.append("/OC ").append(ocKey).append(" BDC\r");
			if (gsObjNo > 0) sb.append(gsKey).append(" gs\r");
			if (tilePage) {
				// Fills the target rectangle with the pattern colour so the tiles repeat across
				// it.
				sb.append("/Pattern cs ").append(patKey).append(" scn ").append(rect)
					.append(Utility.toOrdinaryDecimalString(pw)).append(' ').append(Utility.toOrdinaryDecimalString(ph)).append(" re f\r");
			} else {
				// An image XObject fills the unit square, so cm with the width, the height and a
				// px, py translation maps it onto the target rectangle.
				sb.append("q ").append(Utility.toOrdinaryDecimalString(pw)).append(" 0 0 ").append(Utility.toOrdinaryDecimalString(ph))
					.append(' ').append(rect).append("cm ").append(imageKey).append(" Do Q\r");
			}
			if (outline) {
				// Black 1pt stroke around the same rectangle.
				sb.append("0 G 1 w ").append(rect).append(Utility.toOrdinaryDecimalString(pw)).append(' ')
					.append(Utility.toOrdinaryDecimalString(ph)).append(" re S\r");
			}
			if (ocgObjNo > 0) sb.append("EMC\r");
			sb.append("Q\r");
			Integer streamObjNo = streams.get(sb.toString());
			if (streamObjNo == null) {
				streamObjNo = Integer.valueOf(addStream(pdf, "", sb.toString()));
				streams.put(sb.toString(), streamObjNo);
			}

			// 最前面に描く場合は既存コンテンツの q/Q 不整合を補正する (DrawString と同じ)
			if (!lastLayer) {
				// The correction applied depends on the global PDFImplements.FIX_SVF6_STREAM_BUGS
				// setting; any value other than 1 or 2 skips it.
				if (PDFImplements.FIX_SVF6_STREAM_BUGS == 1) {
					fixSvf6StreamBugs2(page, pdf);
				} else if (PDFImplements.FIX_SVF6_STREAM_BUGS == 2) {
					fixSvf6StreamBugs3(page, pdf);
				}
			}
			// 最背面なら /Contents の先頭に、最前面なら末尾に追加する
			PDFData value = page.getParameter("/Contents");
			PDFDataArray contents = new PDFDataArray();
			PDFDataIndirect ref = new PDFDataIndirect(streamObjNo.intValue(), 0);
			if (lastLayer) contents.add(ref);
			// An existing array is copied entry by entry and a single stream is wrapped, so
			// /Contents always ends up an array with the new reference first or last.
			if (value != null && value.isArray()) {
				for (int j = 0; j < ((PDFDataArray) value).size(); j++) {
					contents.add(((PDFDataArray) value).get(j));
				}
			} else if (value != null) {
				contents.add(value);
			}
			if (!lastLayer) contents.add(ref);
			page.setParameter("/Contents", contents);

			// リソース (ページに無ければ継承元の辞書に追加する)
			PDFObject holder = page;
			// Walks up /Parent until a node has /Resources; entries added to an inherited
			// dictionary become visible to every page that inherits it.
			while (holder.getParameter("/Resources") == null && holder.getParameter("/Parent") instanceof PDFDataIndirect) {
				holder = pdf.getObject((PDFDataIndirect) holder.getParameter("/Parent"));
			}
			PDFDataDictionary resources = subDictionary(pdf, holder.getDictionary(), "/Resources");
			if (tilePage) {
				// Tile mode registers only the pattern; the image is reached through the pattern's
				// own resources.
				subDictionary(pdf, resources, "/Pattern").setParameter(patKey, new PDFDataIndirect(patObjNo, 0));
			} else {
				subDictionary(pdf, resources, "/XObject").setParameter(imageKey, new PDFDataIndirect(imageObjNo, 0));
			}
			if (ocgObjNo > 0) subDictionary(pdf, resources, "/Properties").setParameter(ocKey, new PDFDataIndirect(ocgObjNo, 0));
			if (gsObjNo > 0) subDictionary(pdf, resources, "/ExtGState").setParameter(gsKey, new PDFDataIndirect(gsObjNo, 0));
		}
		return pdf;
	}

	/* 辞書 dic のキー key の辞書 (直接または間接参照) を返す。無ければ作成する。 */
	private static PDFDataDictionary subDictionary(PDF pdf, PDFDataDictionary dic, String key) {
		// Follows an indirect entry to its object's dictionary. If that fails, or the entry is
		// missing or is not a dictionary, a new direct dictionary replaces it.
		PDFData data = dic.getParameter(key);
		if (data != null && data.isIndirect()) {
			PDFObject obj = pdf.getObject((PDFDataIndirect) data);
			if (obj != null && obj.getDictionary() != null) {
				return obj.getDictionary();
			}
		}
		if (data == null || !data.isDictionary()) {
			data = new PDFDataDictionary();
			dic.setParameter(key, data);
		}
		return (PDFDataDictionary) data;
	}

	/* 新しいストリームオブジェクトを登録し、オブジェクト番号を返す。 */
	private static int addStream(PDF pdf, String dictionary, String content) throws Exception {
		// Writes a complete "n 0 obj" stream object as ISO-8859-1 bytes for PDFObject to parse;
		// ISO-8859-1 gives one byte per character, so /Length matches the content.
		int objNo = pdf.getNextObjectNumber();
		byte[] data = content.getBytes("ISO-8859-1");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The CRLF after "stream" starts the data, and the "\r" before endstream is not counted in
		// /Length.
		out.write((objNo + " 0 obj\r<< " + dictionary + " /Length " + data.length + " >>\rstream\r\n").getBytes("ISO-8859-1"));
		out.write(data);
		out.write("\rendstream\rendobj\r".getBytes("ISO-8859-1"));
		pdf.setObject(new PDFObject(out.toByteArray(), pdf, objNo, 0));
		return objNo;
	}

	/**
	 * 入力チェック.
	 * @param pdf 入力PDF
	 * @param width 横幅
	 * @param height 高さ
	 * @param path 画像ファイルのパス
	 * @param useSize 横幅・高さを使用する配置か
	 * @param action 0-2 表示・印刷の制御
	 * @param transparency 不透明度 (%)
	 * @throws Exception 入力エラー
	 */
	public void validate(PDF pdf, double width, double height, String path, boolean useSize, int action, int transparency)
			throws Exception {
		// Checks run in a fixed order (PDF, path present, valid name, file exists), and the first
		// failure throws.
		validateInputPDF(pdf);
		if (!InputValidator.isInput(path)) {
			throw new InputValidationException("pdfutility.errors.required", new String[] {"Path"});
		}
		if (InputValidator.isInvalidFileName(path)) {
			throw new InputValidationException("pdfutility.errors.invalidFileName", new String[] {"Path"});
		}
		if (!InputValidator.isFile(path)) {
			throw new InputValidationException("pdfutility.errors.checkfile", new String[] {path});
		}
		if (useSize) {
			// 幅・高さが0以下では画像が描けず、タイルも並べられない
			if (width <= 0) {
				// Negative and zero sizes raise different messages, e.g. -5 gives "minus" and 0
				// gives "nozero".
				throw new InputValidationException(width < 0 ? "pdfutility.errors.minus" : "pdfutility.errors.nozero", new String[] {"HSize", "0"});
			}
			if (height <= 0) {
				throw new InputValidationException(height < 0 ? "pdfutility.errors.minus" : "pdfutility.errors.nozero", new String[] {"VSize", "0"});
			}
		}
		// An invalid Action or Transparency only logs a warning and does not stop drawing.
		if (action != 0 && action != 1 && action != 2) {
			PDFUtilLogger.warn("pdfutility.errors.invalid", new String[] {"Action", "0|1|2"}, DrawImage.class);
		}
		if (!InputValidator.inRange(transparency, 0.0, 100.0)) {
			PDFUtilLogger.warn("pdfutility.errors.range", new String[] {"Transparency", "0", "100"}, DrawImage.class);
		}
	}
}
