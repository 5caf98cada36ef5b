package jp.co.cybelio.pdfutilities.plugins;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 *
 * cross-reference streamの修復プラグイン<br>
 *
 * PDFUtilPlugin のサブクラス。
 *
 */
public class FixXRefStmBug extends PDFUtilPlugin {
	
	private static final int RET_OK = 0;
	private static final int RET_SKIP = 1;
	
	public FixXRefStmBug() throws NoSuchMethodException {
	}
	
	public String getPluginVersion() {
		return "1.0.0";
	}
	
	public boolean isEnable() {
		return true;
	}
	
	public PDFUtilPluginUI getPanel() {
		return null;
	}
	
	public PDF exec(PDF pdf, PropertyFile prop) throws Exception {
		return exec(pdf, prop.getProperty("PDFFilePath", ""));
	}

	public PDF exec(PDF pdf, String filename) throws Exception {
		this.validate(pdf, filename);
		
		if (filename != null && filename.length() > 0) {
			// filenameが指定されている場合はファイルリストを取得して実行する
			String[] files = DocumentParserImplements.getFileList(new String[] { filename }, new String[] { ".pdf" });
			PDFUtilLogger.info("Searching PDF files ---");
			PDFUtilLogger.debug("---> " + files.length + " file(s) found.");
			for (int jj = 0; jj < files.length; jj++) {
				PDFUtilLogger.debug("---> " + files[jj]);
			}
			
			int OK = 0;
			int NG = 0;
			int SKIP = 0;
			
			for (int ii = 0; ii < files.length; ii++) {
				PDFUtilLogger.info("Processing... " + files[ii] + " ---");
				
				int ret = -1;
				try {
					PDF inpdf = new PDF(files[ii]);
					this.validate(inpdf, "");
					
					ret = this.convert(inpdf);
					if (ret == FixXRefStmBug.RET_OK) {
						PDFUtilLogger.debug("---> File writing...");
						
						byte[] img = inpdf.rebuildPDF();
						DocumentParserImplements.saveimg(files[ii], img);
						
						OK++;
					} else {
						SKIP++;
					}
				} catch(Exception e) {
					NG++;
					PDFUtilLogger.error("--> Converting error!! :", e, null);
				}
			}
			PDFUtilLogger.info("Converting Results ---");
			PDFUtilLogger.info("---> Total   : " + files.length);
			PDFUtilLogger.info("---> OK      : " + OK);
			PDFUtilLogger.info("---> NG      : " + NG);
			PDFUtilLogger.info("---> Skipped : " + SKIP);
			if (NG > 0) {
				throw new Exception("Some of the files were not successfully converted. Please check the debug log.");
			}
			return null;
		}
		
		int ret = this.convert(pdf);
		if (ret != FixXRefStmBug.RET_OK) {
			return null;
		}
		return pdf;
	}
	
	public void validate(PDF pdf, String filename) throws Exception {
		if (filename == null || filename.length() == 0) {
			// no filename
			this.validateInputPDF(pdf);
		} else if (InputValidator.isFile(filename) || InputValidator.isDirectory(filename)) {
			// OK
		} else {
			throw new InputValidationException("pdfutility.errors.checkfile", new String[] { filename });
		}
	}
	
	private int convert(PDF pdf) throws Exception {
		if (pdf.isEncrypted()) {
			PDFUtilLogger.warn("---> !!! Warning !!! This PDF is encrypted. Skipped", null);
			return FixXRefStmBug.RET_SKIP;
		}
		PDFUtilLogger.debug("---> " + pdf.getLastPageNumber() + " page(s), " + pdf.getMaxObjectNumber() + " object(s).");
		
		
		if (pdf.isExistObjStm() == false) {
			PDFUtilLogger.warn("---> !!! Warning !!! This PDF no needs convert. Skipped.", null);
			return FixXRefStmBug.RET_SKIP;
		}
		
		int xrefstm_size = pdf.getXRefStmSize();
		int hignum = pdf.getMaxObjectNumber();
		 PDFUtilLogger.debug("---> Cross-reference stream's size:" + xrefstm_size);
		 PDFUtilLogger.debug("---> the highest object number:" + hignum);
		if (xrefstm_size <= hignum) {
			PDFUtilLogger.info("---> converting...");
			return FixXRefStmBug.RET_OK;
		}
		PDFUtilLogger.warn("---> !!! Warning !!! This PDF no needs convert. Skipped.", null);
		return FixXRefStmBug.RET_SKIP;
	}
}
