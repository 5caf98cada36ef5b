/*
 * Builds a new PDF that holds the selected pages in the order given. Before copying, exec records
 * whether the catalog carries SVF piece info and captures the object tree behind an indirect
 * /Names. It then normalizes the page list and copies each page into its own PDF. The first copy
 * becomes the base: the Names tree objects are renumbered into it, and the SVF IndexXML and
 * DataXML references gathered from the pages are written into its catalog. The remaining copies
 * are merged into the base, and the rebuilt bytes are parsed into the returned PDF.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.ExtractUI;

/**
 * 指定したページの文書を抽出します。<BR>
 * </BR>
 */
public class Extract extends PDFUtilPlugin {

	/** コンストラクタ */
	public Extract() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new ExtractUI(this.getPluginName(),this.getPluginVersion());
	}

	public PDF exec(PDF pdf, PropertyFile propertyFile) throws Exception {
		return exec(pdf,propertyFile.getProperty("Page", new int[]{0}));
	}

	/**
	 * 指定したページの文書を抽出します。
	 * @throws Exception 例外が発生した時
	 */
	public PDF exec(PDF pdf, int[] pagenum) throws Exception {

		validateInputPDF(pdf);

		//SVFの情報を保持
		Map indexXmls = null;
		// Keying both maps by object number stores a reference shared by several pages only once.
		Map dataXmls = null;
		boolean indexFlag = false;
		PDFData pieceInfo =
			pdf.getCatalogObject().getParameter("/PieceInfo");
		if (pieceInfo != null) {
			if (((PDFDataDictionary) pieceInfo).getParameter("/SVF") != null) {
				indexXmls = new HashMap();
				dataXmls = new HashMap();
				indexFlag = true;
			}
		}

		//Names辞書のオブジェクトツリーを保持
		Vector catalogTree = null;
		// Only an indirect /Names is carried over. A direct /Names dictionary is not copied into
		// the result.
		PDFData catalog = pdf.getCatalogObject().getParameter("/Names");
		if (catalog != null
				&& catalog instanceof PDFDataIndirect){
				catalogTree =
					pdf.getObjectTree((PDFDataIndirect)catalog);
		}

		//未設定の場合は全ページを指定
		if ( pagenum != null ){
			for ( int i = 0 ; i < pagenum.length ; i++ ){
				// An entry outside 1 to the last page replaces the whole list with every page. For
				// example, {3, 0} on a 4-page PDF becomes {1, 2, 3, 4}. An entry of 0 is not
				// logged as a warning.
				if ( pagenum[i] < 1 || pagenum[i] > pdf.getLastPageNumber() ){
					//ページに0が指定された場合、元の文書をすべて処理
					if ( pagenum[i] != 0 ){
						//PDF-UTILITY-007=ページ番号に{0}が入力され、文書全体が対象となります。
						PDFUtilLogger.warn("pdfutility.007",
								new Integer[]{Integer.valueOf(pagenum[i])},Extract.class);
					}
					pagenum = new int[pdf.getLastPageNumber()];
					for( int j =0 , k=1 ; j < pagenum.length ; j++,k++){
						pagenum[j]=k;
					}
					break;
				}
			}
		}else {
			pagenum = new int[pdf.getLastPageNumber()];
			for( int j =0 , k=1 ; j < pagenum.length ; j++,k++){
				pagenum[j]=k;
			}
		}

		PDF[] pages = new PDF[pagenum.length];
		PDFObject po = null;
		List allPageList = pdf.getAllPageList();
		for (int sindex = 0; sindex < pagenum.length; sindex++) {
			// ページ毎に抽出
			po = (PDFObject) allPageList.get(pagenum[sindex] - 1);
			// The chain /PieceInfo, /SVF, /Private is followed per page, and only indirect
			// /IndexXML and /DataXML entries are recorded.
			if (indexFlag) {
				PDFData pieceInfoIdx = po.getParameter("/PieceInfo");
				if (pieceInfoIdx != null) {
					PDFData svfIdx =
						((PDFDataDictionary) pieceInfoIdx)
							.getParameter("/SVF");
					if (svfIdx != null) {
						PDFData privateIdx =
							((PDFDataDictionary) svfIdx).getParameter("/Private");
						if (privateIdx != null) {
							PDFData indexXml =
								((PDFDataDictionary) privateIdx)
									.getParameter("/IndexXML");
							if (indexXml instanceof PDFDataIndirect) {
								indexXmls.put(
									Integer.valueOf(
										((PDFDataIndirect) indexXml)
											.getObjectNumber()),
										(PDFDataIndirect) indexXml);
							}
							PDFData dataXml =
								((PDFDataDictionary) privateIdx)
									.getParameter("/DataXML");
							if (dataXml instanceof PDFDataIndirect) {
								dataXmls.put(
									Integer.valueOf(
										((PDFDataIndirect) dataXml)
											.getObjectNumber()),
											(PDFDataIndirect) dataXml);
							}
						}
					}
				}
			}
			pages[sindex] =
				pdf.getPageCopy(
					new PDFDataIndirect(
						po.getObjectNumber(),
						po.getGenerateNumber()));
		}

		// pages[0] is read unconditionally, so the normalized page list must hold at least one
		// entry.
		PDF merge = pages[0];

		//Catalogのオブジェクト付け替え
		if (catalogTree != null) {
			Map replaceList = new HashMap();
			// The first pass gives each non-null tree object consecutive numbers from the base's
			// next object number and records old-to-new pairs. For example, objects 12, 15 and 20
			// with a next number of 40 become 40, 41 and 42, and /Names then points to 40 0 R.
			int startIndex = merge.getNextObjectNumber();
			merge.getCatalogObject().setParameter(
				"/Names",
				new PDFDataIndirect(startIndex, 0));

			for (int i = 0; i < catalogTree.size(); i++) {
				PDFObject pdfObject = (PDFObject) catalogTree.get(i);
				if (pdfObject != null) {
					replaceList.put(
						Integer.valueOf(pdfObject.getObjectNumber()),
						Integer.valueOf(startIndex));
					pdfObject.setObjectNumber(startIndex);
					startIndex++;
				}
			}

			// The second pass can only run after every pair is recorded, because any object may
			// refer to one that appears later in the tree.
			for (int i = 0; i < catalogTree.size(); i++) {
				PDFObject pdfObject = (PDFObject) catalogTree.get(i);

				if (pdfObject != null) {
					List t = pdfObject.absorb();
					for (int j = 0; j < t.size(); j++) {
						PDFData pdfData = (PDFData) t.get(j);
						// The tree leaves out /Parent targets, so those references keep their number.
						if (pdfData.isIndirect() && replaceList.containsKey(
								Integer.valueOf(((PDFDataIndirect) pdfData).getObjectNumber()))) {
							((PDFDataIndirect) pdfData).setObjectNumber(
								(Integer) replaceList.get(
									Integer.valueOf(
										((PDFDataIndirect) pdfData)
											.getObjectNumber())));
						}
					}
				}
			}
			// The renumbered tree objects are added to the base after its /Names entry already
			// points at them.
			merge.setObject(catalogTree);
		}

		// /PieceInfo is written only when at least one IndexXML reference was found. /DataXML is
		// set alongside it even if its array is empty, and /LastModified is stamped with the
		// current formatted date.
		if (indexFlag) {
			PDFDataDictionary pieceInfoIdx = new PDFDataDictionary();
			PDFDataDictionary svf = new PDFDataDictionary();
			PDFDataDictionary metaInfo = new PDFDataDictionary();
			PDFDataArray idxXml = new PDFDataArray();
			if (indexXmls != null) {
				Iterator itr = indexXmls.values().iterator();
				while (itr.hasNext()) {
					idxXml.add((PDFDataIndirect) itr.next());
				}
			}
			PDFDataArray dataXml = new PDFDataArray();
			if (dataXmls != null) {
				Iterator itr = dataXmls.values().iterator();
				while (itr.hasNext()) {
					dataXml.add((PDFDataIndirect) itr.next());
				}
			}
			if (idxXml.size() != 0) {
				metaInfo.setParameter("/IndexXML", idxXml);
				metaInfo.setParameter("/DataXML", dataXml);
				svf.setParameter(
					"/LastModified",
					new PDFDataString(
						PDFUtilPlugin.getFormatedDate(), "Cp1252"));
				svf.setParameter("/Private", metaInfo);
				pieceInfoIdx.setParameter("/SVF", svf);
				merge.getCatalogObject().setParameter(
					"/PieceInfo",
					pieceInfoIdx);
			}
		}

		// Merging starts at index 1, since pages[0] is the base. pagenum[i] is used only to label
		// the debug messages.
		for (int i = 1; i < pages.length; i++) {
			if (PDFUtilLogger.isDebugEnabled()){
				//PDF-UTILITY-019={0}ページの追加を開始します。
				PDFUtilLogger.debug("pdfutility.019",
						new Integer[]{Integer.valueOf(pagenum[i])},Extract.class);
			}
			merge.mergePDF(pages[i]);
			if (PDFUtilLogger.isDebugEnabled()){
				//PDF-UTILITY-020={0}ページの追加を完了しました。
				PDFUtilLogger.debug("pdfutility.020",
						new Integer[]{Integer.valueOf(pagenum[i])},Extract.class);
			}
		}
		// The merged document is serialized with rebuildPDF and parsed again into a fresh PDF
		// instance.
		return new PDF(merge.rebuildPDF());
	}

}
