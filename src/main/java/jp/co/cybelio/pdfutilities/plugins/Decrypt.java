/*
 * A plugin that removes PDF encryption. The profile exec reads Password, and the one-password
 * overload passes it as both owner and open password to the three-argument overload, which does
 * the work and stores success as a Boolean return code. Only the profile variant turns a false
 * code into an InputValidationException; the direct overloads return the still-encrypted PDF.
 */
package jp.co.cybelio.pdfutilities.plugins;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.util.CharacterEncoding;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.DecryptUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;

/**
 *
 * 復号化プラグイン<br>
 *
 * PDFUtilPlugin のサブクラス。戻り値コードにパスワードが受け付けられたかどうか(Boolean)を設定します。
 *
 */
public class Decrypt extends PDFUtilPlugin {

	public Decrypt() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new DecryptUI(this.getPluginName(), this.getPluginVersion());
	}

	/**
	 * プロファイルの Password で復号化します。パスワードが受け付けられない場合は例外となります。
	 */
	public PDF exec(PDF pdf, PropertyFile parameter) throws Exception {
		// A missing Password defaults to the empty string.
		PDF result = exec(pdf, parameter.getProperty("Password", ""));
		// Depends on the return code that the three-argument overload has just set.
		if (!((Boolean) getReturnCode()).booleanValue()) {
			throw new InputValidationException("pdfutility.034");
		}
		return result;
	}

	/**
	 * 文書を開くパスワードで復号化します。
	 *
	 * @param pdf 対象のPDF
	 * @param openPassword パスワード
	 * @return 復号化したPDF(失敗した場合は元のPDF)
	 */
	public PDF exec(PDF pdf, String openPassword) throws Exception {
		// The same string is tried as both the owner and the open password.
		return exec(pdf, openPassword, openPassword);
	}

	/**
	 * パスワードを指定して復号化します。
	 *
	 * @param pdf 対象のPDF
	 * @param openPassword 文書を開くパスワード
	 * @param ownerPassword 権限パスワード
	 * @return 復号化したPDF(失敗した場合は元のPDF)
	 */
	public PDF exec(PDF pdf, String openPassword, String ownerPassword) throws Exception {
		validateInputPDF(pdf);
		// Unencrypted input skips decryption and is still reported as success.
		if (pdf.isEncrypted()) {
			pdf.decryptPDF(new PDFDecrypter(ownerPassword, openPassword,
					CharacterEncoding.getDefaultEncodingName()));
		}
		// Success is judged by whether the PDF is still encrypted after the attempt, not by
		// anything the decrypter returns.
		setReturnCode(Boolean.valueOf(!pdf.isEncrypted()));
		return pdf;
	}
}
