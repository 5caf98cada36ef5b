/*
 * Adds a single expiry check. It normalises the date, validates it, prepares an Encrypt only when
 * an open password is given, embeds Restrict.timeCheck with no lower bound through Restrict.embed,
 * and encrypts last with a random owner password.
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
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * <p>RestrictByDate</p>
 * <p>説明: 指定した日時を過ぎると閲覧できないようにします。期限後に開くと警告を出し、
 * 全ページを覆うマスクを表示したままにします。</p>
 */
public class RestrictByDate extends PDFUtilPlugin {

	/**
	 * コンストラクタ
	 * @throws NoSuchMethodException
	 */
	public RestrictByDate() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	/**
	 * 画面はありません。
	 */
	public PDFUtilPluginUI getPanel() {
		return null;
	}

	/**
	 * TimeLimit (yyyyMMddHHmm、RestrictUI と同じ形式) まで閲覧を許可します。
	 */
	public PDF exec(PDF pdf, PropertyFile parameter) throws Exception {
		// The profile path passes no password, so its result is never encrypted.
		return exec(pdf, parameter.getProperty("TimeLimit"), null);
	}

	/**
	 * 閲覧日付による制限を行います。
	 * @param date 閲覧を許可する最後の日時 (yyyyMMddHHmm、または yyyyMMdd でその日の終わりまで)
	 * @param openPassword 文書を開くためのパスワード (null 可)
	 */
	public PDF exec(PDF pdf, String date, String openPassword) throws Exception {
		// An 8-character date gets "2359" appended, so yyyyMMdd allows the whole of that day;
		// other lengths go to validation unchanged.
		if (date != null && date.length() == 8) {
			date += "2359";
		}
		validate(pdf, date);
		// 文書を開くパスワードだけが指定された場合、オーナーパスワードは乱数にしてスクリプトの削除を防ぐ
		String owner = new BigInteger(128, new SecureRandom()).toString(36);
		// Printing and copying stay permitted. The random owner password above is not returned or
		// kept by this method.
		int permission = PDFEncrypter.getPermission(true, false, true, false);
		Encrypt encrypt = InputValidator.isInput(openPassword)
				? Restrict.encrypter(pdf, owner, openPassword, PDFUtil.ACROBAT_VER5_ENCRYPT, permission) : null;

		// initialPage 1 means no page jump after the check passes.
		Restrict.embed(pdf, Restrict.timeCheck(null, date, "このPDFの閲覧期限を過ぎています。"), 1);
		return encrypt == null ? pdf : encrypt.exec(pdf, owner, openPassword, PDFUtil.ACROBAT_VER5_ENCRYPT, permission);
	}

	/**
	 * 検証を行います。
	 */
	public void validate(PDF pdf, String date) throws Exception {
		validateInputPDF(pdf);
		// A missing or empty date is reported as required before its format is checked.
		if (!InputValidator.isInput(date)) {
			throw new InputValidationException("pdfutility.errors.required", new String[] { "TimeLimit" });
		}
		Restrict.checkDate("TimeLimit", date);
	}
}
