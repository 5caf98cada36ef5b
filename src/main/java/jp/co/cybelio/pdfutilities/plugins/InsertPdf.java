/*
 * Pastes one page of another PDF onto a page of a target PDF and returns the modified target. exec
 * first validates the inputs and loads the inner PDF. It turns each content stream of the chosen
 * inner page into a Form XObject in the target and registers each under a fresh /Ipfm name in the
 * page's XObject resources. It then adds a content stream that draws an optional frame and invokes
 * those forms, carries link annotations over with transformed rectangles, and raises the header
 * version when needed. Objects reachable from resources and annotations are copied into the target
 * recursively; their renumbering is recorded in a static cache, weakly keyed by the target PDF and
 * checked against the inner file's SHA-1 and path. The instance fields hold per-call state shared
 * across the private methods, so concurrent exec calls on one instance would interfere.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * 別のPDFデータを貼り付けます。
 */
public class InsertPdf extends PDFUtilPlugin {

	/**
	 * SHA-1 of the inner file bytes, set by validate, or null when SHA-1 is unavailable; a null
	 * hash never matches a cache entry, so each call then starts a fresh mapping.
	 */
	private byte[]	_innerPdfDataHash;

	/** 
	 * 貼り付け先PDFごとに、移植済みオブジェクト番号のMapを保持するキャッシュ。
	 */
	private static Map<PDF, MigratedChache> _migratedChacheMap = new WeakHashMap<PDF, MigratedChache>();
	/**
	 * Cache entry for the current target, chosen in exec; its map translates inner object numbers
	 * to target object numbers.
	 */
	private MigratedChache	_migrated;
	/**
	 * References already rewritten during this call, checked with List.contains, so reference
	 * cycles end and no reference is renumbered twice.
	 */
	private List<PDFDataIndirect> _migrIndirects;

	/**
	 * create instance.
	 * @throws NoSuchMethodException
	 */
	public InsertPdf() throws NoSuchMethodException {
		super();
	}

	/**
	 * {my versionString}
	 */
	public String getPluginVersion() {
		return "1.0.0";
	}

	/**
	 * {not support-UI}
	 */
	public PDFUtilPluginUI getPanel() {
		throw new RuntimeException("UI not implemented. ("
				+ getClass().getName() + ")");
	}

	/**
	 * parse-string way
	 */
	public PDF exec(PDF pdf, PropertyFile prop) throws Exception {
		// Missing properties default to page 1, origin 0,0, a 100 by 100 area, inner page 1 and
		// flags 0.
		return this.exec(pdf,
				prop.getProperty("DestPage", 1),
				prop.getProperty("X", 0d),
				prop.getProperty("Y", 0d),
				prop.getProperty("HSize", 100d),
				prop.getProperty("VSize", 100d),
				prop.getProperty("InnerPdfPath", ""),
				prop.getProperty("InnerPdfPage", 1),
				prop.getProperty("OptFlag", 0)
		);
	}

	/**
	 * @param pdf 挿入先となるPDFデータ
	 * @param destPage 貼り付け先となるページ番号
	 * @param x 貼り付け領域のX位置
	 * @param y 貼り付け領域のY位置
	 * @param hSize 貼り付け領域の幅
	 * @param vSize 貼り付け領域の高さ
	 * @param innerPdfPath 貼り付けるPDFファイルのパス
	 * @param innerPdfPage 貼り付けるPDFのページ番号
	 * @param optFlag オプションのフラグ。指定は複数の定数のORにする
	 * @return 出力するPDFデータ
	 * @throws Exception
	 */
	public PDF exec(PDF pdf, int destPage, double x, double y, double hSize, double vSize,
					String innerPdfPath, int innerPdfPage, int optFlag) throws Exception {
		// validate also sets _innerPdfDataHash, which the next line reads, so it must run first.
		PDF innerPdf = validate(pdf, destPage, x, y, hSize, vSize, innerPdfPath, innerPdfPage, optFlag); // validate
		_migrated = getMigratedChacheData(pdf, _innerPdfDataHash, innerPdfPath);
		// Reset per call, so references handled by an earlier call can be visited again.
		_migrIndirects = new ArrayList<PDFDataIndirect>();

		// Page numbers are 1-based; validate has already checked that this one is in range.
		PDFObject innerPageObject = (PDFObject) innerPdf.getAllPageList().get(innerPdfPage - 1);
		List<PDFDataIndirect> innerContents = new ArrayList<PDFDataIndirect>();
		// /Contents may be a single reference or an array, possibly nested; both are flattened to
		// a list of references.
		addArrayableObjectList(innerContents, innerPageObject.getParameter("/Contents"));
		double[] pageMediaBox = getPageMediaBox(innerPageObject, innerPdf);
		// The matrix is [s 0 0 s tx ty] with one uniform scale s, so only indices 0, 4 and 5 are
		// needed.
		double[] innerMatrix = getInnerMatrix(pageMediaBox, x, y, hSize, vSize);
		double scale = innerMatrix[0];
		double tx = innerMatrix[4];
		double ty = innerMatrix[5];

		PDFObject destPageObject = (PDFObject) pdf.getAllPageList().get(destPage - 1);

		// Resourcesオブジェクトの設定
		PDFDataDictionary destResources = getDictionary(getInheritedParameter(pdf, destPageObject, "/Resources"), pdf);
		PDFDataDictionary xObjectDict = null;
		// With no resources at all, a new dictionary is attached directly to the destination page.
		if (destResources == null) {
			destResources = new PDFDataDictionary();
			destPageObject.setParameter("/Resources", destResources);
		} else {
			xObjectDict = getDictionary(destResources.getParameter("/XObject"), pdf);
		}

		// XObjectオブジェクトの設定
		Set<String> existingKeys = null;
		if (xObjectDict == null) {
			xObjectDict = new PDFDataDictionary();
			destResources.setParameter("/XObject", xObjectDict);
		} else {
			// Existing XObject names are collected so the generated names cannot overwrite them.
			existingKeys = getDictionaryElementKey(xObjectDict);
		}

		int num = 0;
		String xObjName;
		List<String> xObjNames = new ArrayList<String>();
		PDFDataIndirect form;
		for (PDFDataIndirect innerContent : innerContents) {
			form = createFormXObject(pdf, innerPdf, innerPageObject,
					innerPdf.getObject(innerContent.getObjectNumber()), pageMediaBox, innerMatrix);
			// Content objects without a stream or without data are skipped and use up no name.
			if (form == null) {
				continue;
			}
			// The counter only grows, so names created here never collide with each other.
			// Example: if /Ipfm0 already exists, the first form gets /Ipfm1 and the next /Ipfm2.
			xObjName = "/Ipfm" + num++;
			if (existingKeys != null) {
				while (existingKeys.contains(xObjName)) {
					xObjName = "/Ipfm" + num++;
				}
			}
			xObjectDict.setParameter(xObjName, form);
			xObjNames.add(xObjName);
		}

		// コンテンツの描画
		addXObjDrawingContents(pdf, destPageObject,
				xObjNames,
				new double[] {
					pageMediaBox[0] * scale + tx,
					pageMediaBox[1] * scale + ty,
					(pageMediaBox[2] - pageMediaBox[0]) * scale,
					(pageMediaBox[3] - pageMediaBox[1]) * scale
				},
				new OptionFlags(optFlag));

		// 注釈オブジェクトの設定
		addLinkAnnots(pdf, destPageObject, innerPdf, innerPageObject, innerMatrix);

		// バージョンのセット
		double innerVersion = Double.parseDouble(innerPdf.getHeader().getVersion());
		// Versions are compared as decimals. Example: an inner header of 1.7 against a target of
		// 1.4 sets the target to 1.7.
		if (innerVersion > Double.parseDouble(pdf.getHeader().getVersion())) {
			pdf.getHeader().setVersion(innerVersion);

			PDFUtilLogger.info("埋め込まれるPDFよりも前のPDFバージョンだったため、PDFバージョンをPDF"
					+ innerVersion + "に置換します。", InsertPdf.class);
		}
		return pdf;
	}

	/* Indirectオブジェクトをリストに格納（配列は展開する） */
	private void addArrayableObjectList(List<PDFDataIndirect> list, PDFData data) {
		if (data == null) {
			return;
		}

		if (data.isArray()) {
			PDFDataArray array = (PDFDataArray) data;
			for (int i = 0; i < array.size(); i++) {
				addArrayableObjectList(list, array.get(i));
			}
		} else if(data.isIndirect()) {
			list.add((PDFDataIndirect) data);
		}
	}

	/* MediaBoxの情報を4要素(左下X、左下Y、右上X、右上Y)で返す（なければ親ページツリーを辿る） */
	static double[] getPageMediaBox(PDFObject pageObject, PDF pdf) {
		PDFData mediaBox = null;
		PDFObject obj = pageObject;
		// While this object has no /MediaBox array, move to its /Parent, so an inherited box from
		// the page tree is found.
		while ((mediaBox = obj.getParameter("/MediaBox")) == null 
				|| ! mediaBox.isArray()) {
			obj = pdf.getObject(((PDFDataIndirect) 
					obj.getParameter("/Parent")).getObjectNumber());
		}

		PDFDataArray mbArray = (PDFDataArray) mediaBox; 
		// Entries are read as PDFDataDecimal in the order llx, lly, urx, ury.
		return new double[] {
			((PDFDataDecimal) mbArray.get(0)).get(),
			((PDFDataDecimal) mbArray.get(1)).get(),
			((PDFDataDecimal) mbArray.get(2)).get(),
			((PDFDataDecimal) mbArray.get(3)).get()
		};
	}

	/* Rect属性の座標を4要素(左下X、左下Y、右上X、右上Y)で返す */
	private double[] getRectPoints(PDFObject object) {
		PDFData dataRect = null;
		if ((dataRect = object.getParameter("/Rect")) == null 
				|| ! dataRect.isArray()) {
			// Null tells addLinkAnnots to leave this annotation unchanged.
			return null;
		}

		PDFDataArray mbArray = (PDFDataArray) dataRect; 
		return new double[] {
				((PDFDataDecimal) mbArray.get(0)).get(),
				((PDFDataDecimal) mbArray.get(1)).get(),
				((PDFDataDecimal) mbArray.get(2)).get(),
				((PDFDataDecimal) mbArray.get(3)).get()
				};
	}

	/* 内部で使用しているフォームXObjectのMatrixを生成する */
	private double[] getInnerMatrix(double[] innerRect, double x, double y, double hSize, double vSize) {
		// Example: a MediaBox of 0 0 612 792 in a 306 by 306 area gives factors 0.5 and about
		// 0.386; the smaller one is used, so the whole page fits and keeps its aspect ratio.
		double srcWidth = innerRect[2] - innerRect[0];
		double srcHeight = innerRect[3] - innerRect[1];

		double xScaleFactor = Math.abs(hSize / srcWidth);
		double yScaleFactor = Math.abs(vSize / srcHeight);
		double factor = xScaleFactor < yScaleFactor ? xScaleFactor : yScaleFactor;

		AffineTransform tx = new AffineTransform();
		// A negative size means the area extends left or down from x or y, so the origin is moved
		// to the lower-left corner. Example: x=200 and hSize=-100 give x=100. The scale uses
		// absolute values, so nothing is mirrored.
		if (hSize < 0) {
			x += hSize;
		}
		if (vSize < 0) {
			y += vSize;
		}
		// Translate then scale maps a point p to factor*p + (x, y); the MediaBox origin is not
		// subtracted, so a nonzero lower-left corner shifts the placement by factor times that
		// corner.
		tx.translate(x, y);
		tx.scale(factor, factor);

		double[] matrix = new double[6];
		// getMatrix fills {m00, m10, m01, m11, m02, m12}, which is the PDF [a b c d e f] order
		// used for /Matrix.
		tx.getMatrix(matrix);
		return matrix;
	}

	/* 挿入先に格納するフォームXObjectデータを作成する */
	private PDFDataIndirect createFormXObject(PDF pdf, PDF innerPdf, PDFObject innerPageObject, PDFObject innerContentObject,
												double[] bboxArray, double[] matrixArray) throws IOException {
		PDFDataStream innerStream = innerContentObject.getStream();
		if (innerStream == null) { // 中身がないコンテンツオブジェクトは無視。
			// A null return makes exec skip this content without using a name.
			return null; 
		}

		byte[] streamData = innerStream.get();
		if (streamData == null) {
			return null;
		}

		// Form XObjectヘッダの作成
		int num = pdf.getNextObjectNumber();
		StringBuilder buff = new StringBuilder();
		buff.append(num).append(" 0 obj\r<</Subtype/Form");
		buff.append("/BBox").append(InsertSwf.toArrayStr(bboxArray, true));
		buff.append("/Matrix").append(InsertSwf.toArrayStr(matrixArray, true));
		// /Length is the byte count of streamData, which is written unchanged.
		buff.append("/Length ").append(streamData.length).append(">>\r");
		buff.append("stream\r\n");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(InsertSwf.asciiBytes(buff.toString()));
		bos.write(streamData);
		bos.write(InsertSwf.asciiBytes("\rendstream\rendobj\r"));

		PDFObject form = new PDFObject(bos.toByteArray(), pdf, num, 0);
		pdf.setObject(form);

		// Form XObjectに対する内部リソースのコピー
		PDFDataDictionary formResources = getDictionary(getInheritedParameter(innerPdf, innerPageObject, "/Resources"), innerPdf);
		if (formResources != null) {
			setReferencedObject(pdf, innerPdf, formResources);
			form.setParameter("/Resources", formResources); // 現在のリソースの内容を上書き
		}

		// コンテンツストリームのフィルタ情報（デコード方法）のコピー
		PDFData filter = innerContentObject.getParameter("/Filter");
		// The stream bytes were copied as they are, so the same /Filter is needed for readers to
		// decode them.
		if (filter != null) {
			form.setParameter("/Filter", filter);
		}

		return new PDFDataIndirect(num, 0);
	}

	/* ページのContents配列にXObjectの描画Streamオブジェクトを追加する */
	private void addXObjDrawingContents(PDF pdf, PDFObject destPageObject,
										List<String> xObjNames, double[] frame, OptionFlags optFlag) throws IOException {

		// Default order: [q stream, old contents, new stream beginning with Q], which isolates the
		// old graphics state and draws the inserted page on top. With the last-layer flag the
		// order is [new stream, old contents], so the old content is drawn over the insert.
		List<PDFDataIndirect> destContentsList = new ArrayList<PDFDataIndirect>();
		StringBuilder cBuff = new StringBuilder();

		// background layer
		if (optFlag.isLastLayer() == false) {
			// グラフィック状態の保存(Layerとして分離する)
			destContentsList.add(createContentStream(pdf, "q\r"));

			PDFData oldDestContents = destPageObject.getParameter("/Contents");
			addArrayableObjectList(destContentsList, oldDestContents);
			// This Q closes the q emitted as the first stream, around the old content.
			cBuff.append("Q\r");
		}

		// 描画補助フレーム用の描画コマンドの追加
		cBuff.append("q\r");
		// The frame is skipped only when both flags are set (value 3). Otherwise flags 0 give B
		// (fill and stroke), 1 gives S (stroke only) and 2 gives f (fill only); a 0.36 line width
		// is set whenever the frame is stroked.
		if (!optFlag.isNoFrame() || !optFlag.isNoFilling()) {
			int palam = 'B'; // fill & stroke
			if (optFlag.isNoFrame()) {
				palam = 'f'; // fill only
			} else {
				if (optFlag.isNoFilling()) {
					palam = 'S'; // stroke only
				}
				// 枠線の幅を設定
				cBuff.append("0.36 w\r");
			}
			// 描画補助枠の位置を記述
			cBuff.append(InsertSwf.toArrayStr(frame, false));
			cBuff.append(" re\r");
			cBuff.append("0 G\r"); // 線色を黒に

			cBuff.append("1 g\r"); // 塗り色を白に
			cBuff.append((char) palam).append("\r"); // 描画命令の追加
			// Q restores the state so the frame's colours and width do not affect the forms, and q
			// opens a new state for them.
			cBuff.append("Q\r");
			cBuff.append("q\r");
		}

		// 貼り付けるPDFのContents情報を追加
		// Contents内容例：/Ipfm0 Do
		for (String name : xObjNames) {
			cBuff.append(name).append(" Do\r");
		}
		cBuff.append("Q\r");

		// そこに貼り付けるPDFを含むContentストリームを追加
		destContentsList.add(createContentStream(pdf, cBuff.toString()));

		// 最下層にする場合は既存のContents情報を後ろに追加して上に描画させる
		if (optFlag.isLastLayer()) {
			// The old contents are appended after the new stream, so they are drawn over the
			// inserted page.
			PDFData oldDestContents = destPageObject.getParameter("/Contents");
			addArrayableObjectList(destContentsList, oldDestContents);
		}

		PDFDataArray destContentsArray = new PDFDataArray();
		for (PDFData pdfData : destContentsList) {
			destContentsArray.add(pdfData);
		}
		// /Contents is always replaced with a direct array, even when it held one reference
		// before.
		destPageObject.setParameter("/Contents", destContentsArray);
	}

	/* リンク情報の追加 */
	private void addLinkAnnots(PDF pdf, PDFObject destPage, PDF innerPdf, PDFObject innerPage, double[] matrix)
			throws IOException {
		PDFData innerAnnotsData = innerPage.getParameter("/Annots");
		if (innerAnnotsData != null && innerAnnotsData.isIndirect()) {
			// An indirect /Annots is resolved to the first value of its object, which is cast to
			// an array below.
			innerAnnotsData = innerPdf.getObject(((PDFDataIndirect) innerAnnotsData).getObjectNumber()).get(0);
		}
		PDFDataArray innerAnnots = (PDFDataArray) innerAnnotsData;
		if (innerAnnots != null) {
			int objectNumber;
			PDFObject annot;
			// Rect属性の変換(ページ内内のリンクを意識しない)
			AffineTransform tx = new AffineTransform(matrix);
			for (int i = 0; i < innerAnnots.size(); i++) {
				objectNumber = ((PDFDataIndirect) innerAnnots.get(i)).getObjectNumber();
				annot = innerPdf.getObject(objectNumber);

				double[] rect;
				if ((rect = getRectPoints(annot)) == null) {
					continue;
				}
				
				// Both corners are transformed in place. With a uniform positive scale the
				// lower-left and upper-right order is kept. Example: rect 0 0 100 50, factor 0.5
				// and translation 10,20 give 10 20 60 45.
				tx.transform(rect, 0, rect, 0, rect.length / 2);
				PDFDataArray transedRect = new PDFDataArray();
				transedRect.add(new PDFDataDecimal(rect[0]));
				transedRect.add(new PDFDataDecimal(rect[1]));
				transedRect.add(new PDFDataDecimal(rect[2]));
				transedRect.add(new PDFDataDecimal(rect[3]));
				// The Rect is changed on the inner annotation before it is migrated, so the copy
				// carries the new position.
				annot.setParameter("/Rect", transedRect);
				
				// Dropping any cached mapping forces this annotation to be copied again with the
				// Rect for this placement, instead of reusing an earlier copy.
				if (_migrated._objNumMap.get(objectNumber) != null) {
					_migrated._objNumMap.remove(objectNumber);
				}
			}

			// This copies the annotation objects, and everything they reference, into the target
			// and rewrites innerAnnots' references to target numbers in place.
			setReferencedObject(pdf, innerPdf, innerAnnots);

			// 貼り付け先の/Annotに追加する
			PDFData destAnnots = null;
			if ((destAnnots = destPage.getParameter("/Annots")) == null) {
				// With no existing /Annots, the rewritten array itself becomes the page's array.
				destPage.addParameter("/Annots", innerAnnots);
			} else {
				if (destAnnots.isIndirect()) {
					PDFDataIndirect destAnnotsInd = (PDFDataIndirect) destAnnots;
					// An indirect destination array is extended inside its own object. New
					// references are built from the already rewritten numbers.
					PDFDataArray destAnnots_ = (PDFDataArray) pdf.getObject(destAnnotsInd.getObjectNumber()).get(0);
					for (int i = 0; i < innerAnnots.size(); i++) {
						destAnnots_.add(new PDFDataIndirect(
								((PDFDataIndirect) innerAnnots.get(i)).getObjectNumber(), 0));
					}
				} else if (destAnnots.isArray()) {
					// A direct array is extended in place; /Annots of any other type is left
					// unchanged.
					PDFDataArray destAnnots_ = (PDFDataArray) destAnnots;
					for (int i = 0; i < innerAnnots.size(); i++) {
						destAnnots_.add(new PDFDataIndirect(
								((PDFDataIndirect) innerAnnots.get(i)).getObjectNumber(), 0));
					}
				}
			}
		}
	}

	/* Streamオブジェクトの作成 */
	private PDFDataIndirect createContentStream(PDF pdf, String str) throws IOException {
		// The drawing commands are Flate-compressed and written as a numbered object in the same
		// way as the Form XObject.
		byte[] contentData = InsertSwf.asciiBytes(str);
		int num = pdf.getNextObjectNumber();
		StringBuilder buff = new StringBuilder();
		buff.append(num).append(" 0 obj\r<<");
		PDFFilter filter = PDFFilter.getFilter("/FlateDecode"); // FlateDecodeフィルタで圧縮
 		byte[] filteredStreamContent = filter.encode(contentData);
 		buff.append("/Filter/FlateDecode");
 		
		buff.append("/Length ").append(filteredStreamContent.length).append(">>\r");
		buff.append("stream\r\n");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(InsertSwf.asciiBytes(buff.toString()));
		bos.write(filteredStreamContent);
		bos.write(InsertSwf.asciiBytes("\rendstream\rendobj\r"));

		PDFObject contentObject = new PDFObject(bos.toByteArray(), pdf, num, 0);
		pdf.setObject(contentObject);
		
		return new PDFDataIndirect(num, 0);
	}

	/* 
	 * Form XObjectの中のリソース情報が参照する関連オブジェクトを挿入先PDFにコピーし
	 * コピーされたオブジェクトを参照するように、リソース情報、リソース参照先の両方の情報を更新する
	 */
	private void setReferencedObject(PDF pdf, PDF innerPdf, PDFDataIndirect ref) {
		// A reference already in the list was handled earlier in this call, and its number may
		// already point into the target.
		if (_migrIndirects.contains(ref)) {// 再訪時
			return;
		} else {
			_migrIndirects.add(ref);
		}

		// （以下前回変換結果があれば再利用、なければ新規に移植）
		Integer innerRefNumObj = new Integer(ref.getObjectNumber());
		Integer destNewNumObj = _migrated._objNumMap.get(innerRefNumObj);

		// A cached mapping is reused only when its target number is above _orgObjSize, the target
		// size recorded when the cache was made. Example: with 50 recorded, a mapping 7 to 55 is
		// reused, but a mapping to 40 is copied again.
		if (destNewNumObj == null
				|| destNewNumObj.intValue() <= _migrated._orgObjSize) {// 前回作成の移植済みデータが現在の挿入先PDFにないので移植する必要がある。
			
			// 挿入先PDFにオブジェクトをコピー
			destNewNumObj = new Integer(pdf.getNextObjectNumber());
			// The mapping is stored before recursing, so a cycle that comes back to this object
			// resolves to the same new number.
			_migrated._objNumMap.put(innerRefNumObj, destNewNumObj);
			PDFObject innerRefObj = innerPdf.getObject(innerRefNumObj.intValue());
			// The object taken from innerPdf is renumbered, given generation 0 and parented to the
			// target, then added to it.
			innerRefObj.setObjectNumber(destNewNumObj);
			innerRefObj.setGenerateNumber(0);
			innerRefObj.setParent(pdf);
			pdf.setObject(innerRefObj); // 挿入先のPDFデータにオブジェクトを追加

			// コピーしたオブジェクトが持っているオブジェクトも再帰的にコピー
			PDFDataDictionary innerRefParams = null;
			// The copied object's dictionary, or else its first value if that is an array, is
			// scanned for further references.
			if ((innerRefParams = innerRefObj.getDictionary()) != null) {
				setReferencedObject(pdf, innerPdf, innerRefParams);
			} else {
				PDFData data = innerRefObj.get(0);
				if (data != null && data instanceof PDFDataArray) {
					setReferencedObject(pdf, innerPdf, (PDFDataArray)data);
				}
			}
		}

		// indirectで参照されていたオブジェクトのコピー、または再利用により、既存indirectオブジェクトはデータが不十分となるので値を書き換える
		ref.setObjectNumber(destNewNumObj);
		ref.setGenerateNumber(0);
	}

	/* 
	 * setReferencedObjectのサブルーチン
	 * Dictionaryが参照するオブジェクトを移植
	 */
	private void setReferencedObject(PDF pdf, PDF innerPdf, PDFDataDictionary dict) {
		// Dictionaryに含まれるIndirectオブジェクトをすべて移植
		int size = dict.size() * 2;
		// dict.get(i) indexes a flattened key/value list, so odd indices are values. Example: 3
		// entries give indices 1, 3 and 5. Nested arrays and dictionaries are scanned too.
		PDFData data;
		for (int i = 1; i < size; i += 2) {
			if ((data = dict.get(i)) != null) {
				if (data instanceof PDFDataIndirect) {
					setReferencedObject(pdf, innerPdf, (PDFDataIndirect)data);
				} else if (data instanceof PDFDataArray) {
					setReferencedObject(pdf, innerPdf, (PDFDataArray)data);
				} else if (data instanceof PDFDataDictionary) {
					setReferencedObject(pdf, innerPdf, (PDFDataDictionary)data);
				}
			}
		}
	}

	/* 
	 * setReferencedObjectのサブルーチン
	 * 配列に含まれるIndirectオブジェクトをすべて移植
	 */
	private void setReferencedObject(PDF pdf, PDF innerPdf, PDFDataArray array) {
		PDFData data;
		for (int i = 0; i < array.size(); i++) {
			if ((data = array.get(i)) != null) {
				if (data instanceof PDFDataIndirect) {
					setReferencedObject(pdf, innerPdf, (PDFDataIndirect)data);
				} else if (data instanceof PDFDataArray) {
					setReferencedObject(pdf, innerPdf, (PDFDataArray)data);
				} else if (data instanceof PDFDataDictionary) {
					setReferencedObject(pdf, innerPdf, (PDFDataDictionary)data);
				}
			}
		}
	}

	/* 
	 * 参照されるDictionaryオブジェクトを取得
	 */
	private PDFDataDictionary getDictionary(PDFData resources, PDF pdf) {
		// Returns null for null input, for a reference whose object is missing, and for any other
		// data type.
		if (resources == null) {
			return null;
		}

		PDFDataDictionary dict = null;
		if (resources instanceof PDFDataIndirect) {
			PDFObject object = pdf.getObject(((PDFDataIndirect) resources).getObjectNumber());
			if (object != null) {
				dict = object.getDictionary();
			}
		} else if (resources instanceof PDFDataDictionary) {
			dict = (PDFDataDictionary) resources;
		}
		return dict;
	}

	/* 
	 * Dictionaryのキー一覧を取得する。空の場合はnull。
	 */
	private Set<String> getDictionaryElementKey(PDFDataDictionary dict) {
		// Null for an empty dictionary lets exec treat it like having no existing names.
		if (dict == null || dict.size() == 0) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Vector<PDFData> vector = dict.get();
		Map<String, PDFData> buff = new HashMap<String, PDFData>();
		// Even indices hold keys and odd indices hold values; each key's toString form is the name
		// tested in exec.
		for (int i = 0; i < vector.size(); i += 2) {
			buff.put(vector.get(i).toString(), vector.get(i + 1));
		}
		return buff.keySet();
	}

	/**
	 * validation. {with mode.}
	 * @return 貼り付けるPDFデータ
	 * @throws Exception invalid-range
	 */
	public PDF validate(PDF pdf, int destPage, double x, double y, double hSize, double vSize,
						String innerPdfPath, int innerPdfPage, int optFlag) throws Exception {
		// Target checks come first; the inner file is read only after all numeric and path checks
		// pass.
		validateInputPDF(pdf);
		if (destPage < 1 || pdf.getLastPageNumber() < destPage) {
			throw new InputValidationException("pdfutility.errors.range",
					new Object[] { "DestPage", "1", String.valueOf(pdf.getLastPageNumber()) });
		}
		// A zero size would give a zero scale factor in getInnerMatrix.
		if (vSize == 0) {
			throw new InputValidationException("pdfutility.errors.nozero",
					new Object[] { "VSize", "0" });
		}
		if (hSize == 0) {
			throw new InputValidationException("pdfutility.errors.nozero",
					new Object[] { "HSize", "0" });
		}
		// 7 is the sum of the three OptionFlags bits 1, 2 and 4.
		if (0 > optFlag || optFlag > 7) {
			throw new InputValidationException("pdfutility.errors.range",
					new Object[] { "OptFlag", "0", "7" });
		}
		if (!InputValidator.isInput(innerPdfPath)) {
			throw new InputValidationException("pdfutility.errors.required",
					new String[] { "InnerPdfPath" });
		}
		byte[] buff;
		try {
			buff = InsertSwf.readBytes(innerPdfPath);
		} catch (IOException e) {
			// A read failure is reported as a validation error naming the path.
			throw new InputValidationException("pdfutility.errors.checkfile",
					new String[] { innerPdfPath });
		}
		PDF innerPdf = new PDF(buff);
		validateInputPDF(innerPdf);
		if (innerPdfPage < 1 || innerPdf.getLastPageNumber() < innerPdfPage) {
			throw new InputValidationException("pdfutility.errors.range",
					new Object[] { "InnerPdfPage", "1", String.valueOf(innerPdf.getLastPageNumber()) });
		}

		try {
			// The hash covers the raw file bytes, so changed contents at the same path do not
			// reuse old mappings.
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			messageDigest.update(buff);
			_innerPdfDataHash = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			_innerPdfDataHash = null;
		}

		return innerPdf;
	}

	/* 
	 * 移植済みオブジェクト情報のキャッシュデータを取得。
	 */
	private MigratedChache getMigratedChacheData(PDF pdf, byte[] innerPdfDataHash, String innerPdfPath) {
		MigratedChache chacheData;
		// The map is static and shared by all instances, so access is synchronized. Its weak keys
		// let entries go once a target PDF is no longer reachable.
		synchronized (_migratedChacheMap) {
			chacheData = _migratedChacheMap.get(pdf);
			// A different hash or path, or a null hash, replaces the entry and discards the
			// previous mappings.
			if (chacheData == null || chacheData.equals(innerPdfDataHash, innerPdfPath) == false) {
				// The target's size at this moment is the reference point for the reuse test in
				// setReferencedObject.
				chacheData = new MigratedChache(innerPdfDataHash, innerPdfPath, pdf.size());
				_migratedChacheMap.put(pdf, chacheData);
			}
		}
		return chacheData;
	}

	/**
	 * InsertPdfのオプションフラグ処理クラス
	 */
	public static class OptionFlags {
		/**
		 * Bits 1, 2 and 4 can be combined by OR. For example, 6 means no frame and drawing the
		 * insert below the existing content.
		 */
		public static final int INNER_NO_FILLING = 1 << 0;
		public static final int INNER_NO_FRAME = 1 << 1;
		public static final int INNER_LAST_LAYER = 1 << 2;
		private int _flags;

		/**
		 * @param flags
		 */
		public OptionFlags(int flags) {
			_flags = flags;
		}

		public boolean isNoFilling() {
			return (_flags & INNER_NO_FILLING) != 0;
		}

		public boolean isNoFrame() {
			return (_flags & INNER_NO_FRAME) != 0;
		}

		public boolean isLastLayer() {
			return (_flags & INNER_LAST_LAYER) != 0;
		}
	}

	/* 
	 * このパラメータの組み合わせのPDFに対して以前に実行した移植結果の再利用をするためのデータクラス。<br>
	 * （挿入先PDF, 挿入するPDFのハッシュとパスの組み合わせに対してチェックする）
	 */
	private static class MigratedChache {
		private byte[] _hash;
		private String _path;
		/**
		 * Target size when this entry was made; mapped numbers at or below it are not reused.
		 */
		protected int _orgObjSize;
		protected Map<Integer, Integer> _objNumMap;

		/**
		 * @param hash
		 * @param path
		 * @param orgObjSize
		 */
		public MigratedChache(byte[] hash, String path, int orgObjSize) {
			_hash = hash;
			_path = path;
			_orgObjSize = orgObjSize;
			_objNumMap = new HashMap<Integer, Integer>();
		}

		/**
		 * @param hash
		 * @param path
		 * @return 引数のパラメータがこのオブジェクトを生成した時と同じであるか
		 */
		public boolean equals(byte[] hash, String path) {
			// A null or different-length hash never matches, so a missing SHA-1 always creates a
			// new entry.
			if (hash == null || _hash == null || hash.length != _hash.length) {
				return false;
			}
			if (path == null || !path.equals(_path)) {
				return false;
			}
			for (int i = 0; i < hash.length; i++) {
				if (hash[i] != _hash[i]) {
					return false;
				}
			}
			return true;
		}
	}
}
