/*
 * Adds a file-attachment annotation that shows an icon at a chosen rectangle on chosen pages of a
 * PDF. exec(PDF, PropertyFile) only reads the properties and passes them to the typed exec. The
 * typed exec validates the input and turns the page list into concrete 1-based page numbers. It
 * then appends new objects in a fixed order: the icon image XObject, a form XObject that draws
 * that image, the Flate-compressed embedded file stream, a file specification that points at that
 * stream, and the annotation that points at the file specification and the form. Finally it links
 * the annotation into the /Annots of each target page.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.EmbedFileUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * ドキュメントの好きな位置に、アノテーションとして、任意のファイルを貼り付けます。
 */
public class EmbedFile extends PDFUtilPlugin {

	/** コンストラクタ */
	public EmbedFile() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new EmbedFileUI(this.getPluginName(),this.getPluginVersion());
	}

	public PDF exec(PDF pdf, PropertyFile propertyFile) throws Exception {
		return exec(
			pdf,
			propertyFile.getProperty("X",0.0),
			propertyFile.getProperty("Y", 0.0),
			propertyFile.getProperty("HSize", 0.0),
			propertyFile.getProperty("VSize", 0.0),
			propertyFile.getProperty("IconPath", ""),
			propertyFile.getProperty("Path",""),
			propertyFile.getProperty("MIME",""),
			propertyFile.getProperty("Page",new int[]{0}));
	}

	public PDF exec(
		PDF pdf,
		double x,
		double y,
		double hsize,
		double vsize,
		String iconPath,
		String path,
		String mime,
		int[] pagenum)
		throws Exception {

		//検証
		validate(pdf,x,y,hsize,vsize,iconPath,path,mime,pagenum);

		/**
		 * ページ番号が無い場合は対象全ページ
		 */
		if (pagenum != null) {
			// A single out-of-range entry makes the whole document the target. For example, {2, 9}
			// on a 5-page PDF keeps 2, then fails on 9, logs a warning and becomes {1, 2, 3, 4,
			// 5}. An entry of 0 also selects every page but is not logged. An empty array skips
			// the loop, so no page receives the annotation.
			for (int i = 0; i < pagenum.length; i++) {
				if ((pagenum[i] >= 1 && pagenum[i] <= pdf.getLastPageNumber())) {
					continue;
				}
				if (pagenum[i] != 0) {
					//PDF-UTILITY-007=ページ番号に{0}が入力され、文書全体が対象となります。
					PDFUtilLogger.warn("pdfutility.007",
						new Integer[] { Integer.valueOf(pagenum[i])},
						EmbedFile.class);
				}
				pagenum = new int[pdf.getLastPageNumber()];
				for (int j = 0, k = 1; j < pagenum.length; j++, k++) {
					pagenum[j] = k;
				}
				break;
			}
		} else {
			pagenum = new int[pdf.getLastPageNumber()];
			for (int j = 0, k = 1; j < pagenum.length; j++, k++) {
				pagenum[j] = k;
			}
		}

		// Only the last path component is used, both for the annotation text and for the /F entry
		// of the file specification.
		String fileName = new File(path).getName();

		//注釈の内容にはUTF-16、ファイル指定にはMS932でエンコードしたファイル名を使用する。
		byte[] contents = new PDFDataString(fileName, "UTF-16").getHexValue();
		byte[] contents_ms932 =new PDFDataString(fileName, "MS932").getHexValue();

		// The MIME value is prefixed with a slash so that it is written as a PDF name in the
		// embedded file's /Subtype.
		byte[] mimedata = new PDFDataName("/" + mime).getRawData();
		long lastModified = new File(path).lastModified();

		// The image resource name joins the current time and the object number, so repeated runs
		// on one document do not reuse a resource name.
		int index = pdf.getNextObjectNumber();
		String imageName =
			"/im" + System.currentTimeMillis() + index;
		pdf.setObject(
			getImageXObject(pdf, iconPath, imageName, index, hsize,vsize));

		int formIndex = pdf.getNextObjectNumber();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The image is painted in a unit square, so the cm matrix scales it to the annotation
		// size. For example, hsize 20 and vsize 30 give "q 20 0 0 30 0 0 cm". The q and Q pair
		// restores the graphics state after the Do.
		content.write(
			(
				"q "
					+ Utility.toOrdinaryDecimalString(hsize)
					+ " 0 0 "
					+ Utility.toOrdinaryDecimalString(vsize)
					+ " 0 0 cm\r")
				.getBytes());
		content.write((imageName + " Do\r").getBytes());
		content.write("Q\r".getBytes());
		byte[] contentb = content.toByteArray();
		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n[XObject]");
			PDFUtilLogger.debug(new String(contentb));
		}

		int objno = pdf.getNextObjectNumber();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The form XObject's /BBox spans the same hsize by vsize box as the content stream. Its
		// /Resources map imageName to the image object number stored in index, which is how Do
		// finds the icon.
		os.write(("" + formIndex + " 0 obj\r<<\r").getBytes());
		os.write(("/Length " + contentb.length + "\r").getBytes());
		os.write(("/Type /XObject\r").getBytes());
		os.write(("/Subtype /Form\r").getBytes());
		os.write(
			("/BBox [ 0 0 "
				+ Utility.toOrdinaryDecimalString(hsize)
				+ " "
				+ Utility.toOrdinaryDecimalString(vsize)
				+ " ]\r")
				.getBytes());
		os.write(
			(
				"/Resources << /ProcSet [ /PDF ] /XObject << "
					+ imageName
					+ " "
					+ index
					+ " 0 R >> >>\r")
					.getBytes());
		os.write(("/FormType 1\r").getBytes());
		os.write(("/Matrix [ 1 0 0 1 0 0 ]\r").getBytes());
		os.write((">>\r").getBytes());
		os.write(("stream\r\n").getBytes());
		os.write(contentb);
		os.write(("endstream\r").getBytes());
		os.write(("endobj\r").getBytes());

		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug(new String(os.toByteArray()));
		}

		PDFObject embedded = new PDFObject(os.toByteArray(), pdf, objno, 0);
		pdf.setObject(embedded);

		os = new ByteArrayOutputStream();
		index = pdf.getNextObjectNumber();

		//イメージを圧縮して埋め込む
		byte[] rawdata = DocumentParserImplements.loadimg(path);
		//原データのサイズを取得
		int orgSize = 0;
		// The uncompressed size has to be captured here, before encode replaces rawdata, because
		// /Params /Size reports the original length.
		orgSize = rawdata.length;
		PDFFilter pf = PDFFilter.getFilter("/FlateDecode");
		rawdata = pf.encode(rawdata);

		os.write(("" + index + " 0 obj\r<<\r").getBytes());
		os.write(("/Type /EmbeddedFile\r").getBytes());
		os.write(("/Subtype ").getBytes());
		os.write(mimedata);
		os.write("\r".getBytes());

		//データを圧縮するためフィルタ設定
		os.write(("/Filter /FlateDecode\r").getBytes());

		// /Length is the compressed byte count, which matches the /FlateDecode filter declared
		// above.
		os.write(("/Length " + rawdata.length + "\r").getBytes());
		// /ModDate is built from the attached file's last-modified time through getDateToInfoData.
		os.write(
			(
				"/Params << "
					+ "/Size "
					+ orgSize
					+ " /ModDate ("
					+ new PDFDataString(
						getDateToInfoData(lastModified).getHexValue())
						+ ") >>\r")
				.getBytes());

		os.write((">>\r").getBytes());
		os.write(("stream\r\n").getBytes());
		// The debug output is taken before the compressed bytes are appended, so only the
		// dictionary text is logged.
		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n[EmbeddedFile]");
			PDFUtilLogger.debug(new String(os.toByteArray()));
		}
		os.write(rawdata);
		os.write("\rendstream\rendobj\r".getBytes());
		embedded = new PDFObject(os.toByteArray(), pdf, index, 0);
		pdf.setObject(embedded);

		os = new ByteArrayOutputStream();
		int fileSpec = pdf.getNextObjectNumber();
		// The file specification names the file with the MS932 bytes and points /EF /F at the
		// embedded file stream numbered index.
		os.write(("" + fileSpec + " 0 obj\r<<\r").getBytes());
		os.write(("/Type /FileSpec\r").getBytes());
		os.write(("/F ").getBytes());
		os.write(contents_ms932);
		os.write("\r".getBytes());
		os.write(("/EF << /F " + index + " 0 R >>\r").getBytes());
		os.write((">>\rendobj\r").getBytes());
		embedded = new PDFObject(os.toByteArray(), pdf, fileSpec, 0);
		pdf.setObject(embedded);
		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n[FileSpec]");
			PDFUtilLogger.debug(new String(os.toByteArray()));
		}
		os = new ByteArrayOutputStream();
		int annot = pdf.getNextObjectNumber();;
		// /Rect runs from (x, y) to (x + hsize, y + vsize). For example, x 100, y 200, hsize 20
		// and vsize 30 give [ 100 200 120 230 ]. /AP uses the one form XObject for the normal,
		// rollover and down appearances.
		os.write(("" + annot + " 0 obj\r<<\r").getBytes());
		os.write(("/Type /Annot\r").getBytes());
		os.write(("/Subtype /FileAttachment\r").getBytes());
		os.write(
			(
				"/Rect [ "
					+ Utility.toOrdinaryDecimalString(x)
					+ " "
					+ Utility.toOrdinaryDecimalString(y)
					+ " "
					+ Utility.toOrdinaryDecimalString(x + hsize)
					+ " "
					+ Utility.toOrdinaryDecimalString(y + vsize)
					+ " ]\r")
				.getBytes());
		os.write(("/Contents ").getBytes());
		os.write(contents);
		os.write("\r".getBytes());
		os.write(("/C [ 0 0.6 1 ]\r").getBytes());
		os.write(("/FS " + fileSpec + " 0 R\r").getBytes());
		os.write(
			(
				"/AP << /N "
					+ (formIndex)
					+ " 0 R /R "
					+ (formIndex)
					+ " 0 R /D "
					+ (formIndex)
					+ " 0 R >>\r")
					.getBytes());
		os.write((">>\rendobj\r").getBytes());
		embedded = new PDFObject(os.toByteArray(), pdf, annot, 0);
		pdf.setObject(embedded);
		if (PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n[FileAttachment]");
			PDFUtilLogger.debug(new String(os.toByteArray()));
		}

		// Page numbers are 1-based, hence the -1. A page with no /Annots gets a new one-element
		// array. An indirect /Annots is resolved and the item at position 0 of that object is
		// appended to as an array. A direct array is appended to in place.
		List pageList = pdf.getAllPageList();
		for (int j = 0; j < pagenum.length; j++) {
			PDFObject po = (PDFObject) pageList.get(pagenum[j] - 1);
			PDFObject parameters = null;
			
			PDFData data = po.getParameter("/Annots");
			if (data == null) {
				PDFDataArray array = new PDFDataArray();
				array.add(new PDFDataIndirect(annot, 0));
				po.addParameter("/Annots", array);
			}
			else if (data.isIndirect()) {
					parameters = pdf.getObject(((PDFDataIndirect) data).getObjectNumber());
					((PDFDataArray)parameters.get(0)).add(new PDFDataIndirect(annot, 0));
			} else if (data.isArray()) {
				((PDFDataArray) data).add(new PDFDataIndirect(annot, 0));
			}
		}
		return pdf;
	}
	
	/**
	 * Checks the PDF first, then each of path and iconPath in turn: both must be present, then
	 * both must be valid file names, then both must name existing files. The first failure throws
	 * an InputValidationException. The coordinates, sizes, MIME type and pages are not checked
	 * here.
	 */
	public void validate(
		PDF pdf,
		double x,
		double y,
		double hsize,
		double vsize,
		String iconPath,
		String path,
		String mime,
		int[] pagenum) throws Exception {

		validateInputPDF(pdf);

		if (!InputValidator.isInput(path)) {
			//PDF-UTILITY-003=項目{0}が未入力です。必須項目です。
			throw new InputValidationException(
					"pdfutility.errors.required", new String[] { "Path" });
		}
		
		if (!InputValidator.isInput(iconPath)) {
			//PDF-UTILITY-003=項目{0}が未入力です。必須項目です。
			throw new InputValidationException(
					"pdfutility.errors.required", new String[] { "IconPath" });
		}

		if (InputValidator.isInvalidFileName(path)) {
			//PDF-UTILITY-024=項目{0}にWindowsでのファイル命名規約に違反する文字が含まれています。
			throw new InputValidationException(
					"pdfutility.errors.invalidFileName",
					new String[] { "Path" });
		}

		if (InputValidator.isInvalidFileName(iconPath)) {
			//PDF-UTILITY-024=項目{0}にWindowsでのファイル命名規約に違反する文字が含まれています。
			throw new InputValidationException(
					"pdfutility.errors.invalidFileName",
					new String[] { "IconPath" });
		}
		
		if (!InputValidator.isFile(path)) {
			//PDF-UTILITY-016=項目{0}で指定されたファイルが存在しません。
			throw new InputValidationException(
				"pdfutility.errors.checkfile",
				new String[] { path });
		}
		
		if (!InputValidator.isFile(iconPath)) {
			//PDF-UTILITY-016=項目{0}で指定されたファイルが存在しません。
			throw new InputValidationException(
				"pdfutility.errors.checkfile",
				new String[] { iconPath });
		}

	}

	/**
	 * longからPDFの/Info 辞書形式のDを返すメソッド
	 * @param date
	 * @return PDFDataString
	 */

	public static PDFDataString getDateToInfoData(long date) {
		//Info辞書データの更新日付
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssZ");
		// The "Z" pattern yields an offset such as +0900. Inserting an apostrophe before its last
		// two characters and appending one more turns it into +09'00', giving the form
		// D:yyyyMMddHHmmss+09'00'.
		StringBuffer modDate = new StringBuffer("D:");
		modDate.append(df.format(new Date(date)));
		//タイムゾーンを調整
		modDate.insert(modDate.toString().length() - 2, "'");
		modDate.append("'");
		return new PDFDataString(modDate.toString());
	}
}
