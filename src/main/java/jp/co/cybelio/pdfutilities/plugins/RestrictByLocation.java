/*
 * Allows viewing only from URLs that start with a given prefix. exec builds a Restrict.deny check
 * on doc.URL, optionally preceded by a viewer-version check, embeds it with Restrict.embed, and
 * encrypts last when an open password is given. Validation and the Encrypt check run before the
 * PDF changes, and the owner password is random.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.math.BigInteger;
import java.security.SecureRandom;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.RestrictByLocationUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * <p>RestrictByLocation</p>
 * <p>説明: 文書の URL が指定された場所で始まる時だけ閲覧を許可します。それ以外では警告を出し、
 * 全ページを覆うマスクを表示したままにします。</p>
 */
public class RestrictByLocation extends PDFUtilPlugin {

	/**
	 * コンストラクタ
	 * @throws NoSuchMethodException
	 */
	public RestrictByLocation() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new RestrictByLocationUI(getPluginName(), getPluginVersion());
	}

	/**
	 * RestrictURI, Alert と (バージョンを確かめる時だけ) Alert2 で制限します。
	 */
	public PDF exec(PDF pdf, PropertyFile parameter) throws Exception {
		// A missing Alert2 yields null, which turns the version check off. An empty Alert2 selects
		// the default 6.0 message and turns the check on. Any other text is used as is.
		String alert2 = parameter.getProperty("Alert2");
		return exec(pdf, parameter.getProperty("RestrictURI"), parameter.getProperty("Alert"),
				alert2 == null || alert2.length() > 0 ? alert2 : "このPDFはAcrobat/Reader6.0以降でのみ閲覧可能です。", null);
	}

	/**
	 * 閲覧場所による制限を行います。
	 * @param location 閲覧を許可する場所 (URL の先頭部分)
	 * @param openPassword 文書を開くためのパスワード (null 可)
	 */
	public PDF exec(PDF pdf, String location, String openPassword) throws Exception {
		// The public API overloads pass a null alert2 and so never add the version check.
		return exec(pdf, location, null, openPassword);
	}

	/**
	 * 閲覧場所による制限を行います。
	 * @param location 閲覧を許可する場所 (URL の先頭部分)
	 * @param capsule 閲覧できない時の警告 (null なら既定の文言)
	 * @param openPassword 文書を開くためのパスワード (null 可)
	 */
	public PDF exec(PDF pdf, String location, String capsule, String openPassword) throws Exception {
		return exec(pdf, location, capsule, null, openPassword);
	}

	/**
	 * @param alert2 Acrobat/Reader 6.0 より前のビューアで出す警告 (null ならバージョンを確かめない)
	 */
	private PDF exec(PDF pdf, String location, String alert, String alert2, String openPassword) throws Exception {
		validate(pdf, location);
		// 文書を開くパスワードだけが指定された場合、オーナーパスワードは乱数にしてスクリプトの削除を防ぐ
		String owner = new BigInteger(128, new SecureRandom()).toString(36);
		// Printing and copying stay permitted. The random owner password above is not returned or
		// kept by this method.
		int permission = PDFEncrypter.getPermission(true, false, true, false);
		Encrypt encrypt = InputValidator.isInput(openPassword)
				? Restrict.encrypter(pdf, owner, openPassword, PDFUtil.ACROBAT_VER5_ENCRYPT, permission) : null;

		// An empty or missing Alert falls back to Restrict.MSG_LOCATION.
		String checks = Restrict.deny("doc.URL.indexOf(" + Restrict.js(location) + ")!=0",
				InputValidator.isInput(alert) ? alert : Restrict.MSG_LOCATION);
		if (alert2 != null) {
			// Prepended so that a viewer older than 6 is turned away with alert2 before the URL
			// test, since deny returns at the first failure.
			checks = Restrict.deny("app.viewerVersion<6", alert2) + checks;
		}
		Restrict.embed(pdf, checks, 1);
		return encrypt == null ? pdf : encrypt.exec(pdf, owner, openPassword, PDFUtil.ACROBAT_VER5_ENCRYPT, permission);
	}

	/**
	 * 検証を行います。
	 */
	public void validate(PDF pdf, String location) throws Exception {
		validateInputPDF(pdf);
		// An empty location would match every URL through indexOf, so it is rejected as required.
		if (!InputValidator.isInput(location)) {
			throw new InputValidationException("pdfutility.errors.required", new String[] { "RestrictURI" });
		}
	}
}
