/*
 * A plugin whose exec hands back the given PDF untouched and whose getPanel returns null, so it
 * has no processing or panel of its own.
 */
package jp.co.cybelio.pdfutilities.plugins;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 *
 * GUI(-ui)の利用可否を判定するプラグイン<br>
 *
 * 生成時に、plug-inリストでEnableGuiが有効でなければ例外となります。
 *
 */
public class EnableGui extends PDFUtilPlugin {

	public EnableGui() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return null;
	}

	public PDF exec(PDF pdf, PropertyFile prop) throws Exception {
		// Returns the same PDF object without changes.
		return pdf;
	}
}
