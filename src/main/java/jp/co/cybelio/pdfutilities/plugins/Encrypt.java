/*
 * Encrypts a PDF with owner and user passwords. exec(PDF, PropertyFile) reads the passwords, the
 * revision (default 2) and the permission flags (default -4). The five-argument exec then adds the
 * default character encoding. The six-argument exec validates the input, rejects a PDF that is
 * already encrypted, and hands a PDFEncrypter to pdf.encryptPDF, returning the same PDF instance.
 */
package jp.co.cybelio.pdfutilities.plugins;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.util.CharacterEncoding;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.EncryptUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * 入力で指定したDocument Open Passwordがドキュメントに設定した後、暗号化します。<BR>
 * また、オーナーパスワードは、ドキュメントの暗号化解除や編集などの制限を解除する権利が与えられます。<BR>
 * </BR>
 *
 */
public class Encrypt extends PDFUtilPlugin {

	/**
	 * コンストラクタ
	 * @throws NoSuchMethodException
	 */
	public Encrypt() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public PDFUtilPluginUI getPanel() {
		return new EncryptUI(this.getPluginName(),this.getPluginVersion());
	}

	public PDF exec(PDF pdf, PropertyFile parameter)
			throws Exception {
		return exec(pdf,
				parameter.getProperty("OwnerPassword", ""),
				parameter.getProperty("UserPassword", ""),
				parameter.getProperty("Revision", 2 ),
				parameter.getProperty("Permission", -4 ));
	}

	/**
	 * 入力で指定したDocument Open Passwordがドキュメントに設定した後、暗号化します。<BR>
	 * また、オーナーパスワードは、ドキュメントの暗号化解除や編集などの制限を解除する権利が与えられます。<BR>
	 * </BR>
	 */
	public PDF exec(
		PDF pdf,
		String ownerPassword,
		String userPassword,
		int rev,
		int permission) throws Exception {
		// The encoding comes from CharacterEncoding's default, so callers that need another
		// encoding must use the six-argument form.
		return exec(
			pdf,
			ownerPassword,
			userPassword,
			rev,
			permission,
			CharacterEncoding.getDefaultEncodingName());
	}

	public PDF exec(
		PDF pdf,
		String ownerPassword,
		String userPassword,
		int rev,
		int permission,
		String encoding) throws Exception {

		//検証
		validate(pdf,ownerPassword,userPassword,rev,permission,encoding);

		// This check runs after validation and throws a plain Exception rather than an
		// InputValidationException.
		if (pdf.isEncrypted()) {
			//PDF-UTILITY-012=入力したPDFファイルは既に暗号化されています。
			throw new Exception("The input PDF file was already encrypted." );
		}

		//暗号化
		pdf.encryptPDF(
			new PDFEncrypter(
				ownerPassword,
				userPassword,
				rev,
				permission,
				encoding));
		return pdf;
	}

	/**
	 * 検証を行います。
	 */
	public void validate(
		PDF pdf,
		String ownerPassword,
		String userPassword,
		int rev,
		int permission,
		String encoding) throws Exception {

		// Either password may be empty, but not both. Each non-empty password is limited by
		// longerThan(…, 32). The revision must be one of 2 to 6. The permission and encoding
		// values are passed through unchecked.
		validateInputPDF(pdf);

		if ( !InputValidator.isInput(ownerPassword) && !InputValidator.isInput(userPassword) ){
			//PDF-UTILITY-002=項目{0}、{1}いずれかが未入力です。
			throw new InputValidationException(
					"pdfutility.errors.onerequired",
						new String[] { "OwnerPassword" , "UserPassword" });
		}

		if ( InputValidator.isInput(ownerPassword) &&
				InputValidator.longerThan(ownerPassword, 32)) {
			//PDF-UTILITY-023=項目{0}に{1}より大きいサイズの値が入力されています
			throw new InputValidationException(
					"pdfutility.errors.maxlength",
					new String[] { "OwnerPassword" , "32" });
		}

		if ( InputValidator.isInput(userPassword) &&
				InputValidator.longerThan(userPassword, 32)) {
			//PDF-UTILITY-023=項目{0}に{1}より大きいサイズの値が入力されています
			throw new InputValidationException(
					"pdfutility.errors.maxlength",
					new String[] { "UserPassword" , "32" });
		}

		// Any revision outside 2 to 6, such as 1 or 7, is rejected before a PDFEncrypter is built.
		if ( rev !=2 && rev !=3 && rev !=4 && rev !=5 && rev !=6 ){
			throw new InputValidationException(
					"pdfutility.errors.invalid",
					new String[] {"Revision","2|3|4|5|6"});
		}
	}
}
