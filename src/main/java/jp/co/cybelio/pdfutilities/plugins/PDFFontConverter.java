/*
 * Converts non-embedded GID fonts by delegating to GidToEmbedFontConverter. Both exec variants
 * validate, then run builds a FontMapper from a .properties map or a font file or folder and may
 * write the map out; for a file or folder the map also goes to a temporary .properties file that
 * the converter reads. run converts either the in-memory PDF or each .pdf file found, overwriting
 * changed files, writing one tab-separated log line per document and rethrowing the last failure
 * afterwards. convert decrypts encrypted input with the given passwords and re-encrypts it with
 * the original /R and /P.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.File;

import jp.galnovo.documentparser.fonts.FontMapper;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.util.CharacterEncoding;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.PDFFontConverterUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 *
 * 埋め込みフォント変換プラグイン<br>
 *
 * PDFUtilPlugin のサブクラス。埋め込まれていないGIDフォントを、フォントマップのTrueTypeフォントを
 * 埋め込んだフォントに変換します。変換そのものは GidToEmbedFontConverter が行い、このクラスは
 * PDFファイル/フォルダの一括処理、保護されたPDFの復号化と再暗号化、フォントマップと変換ログの出力を行います。
 *
 */
public class PDFFontConverter extends PDFUtilPlugin {

	/** 変換ログの結果 */
	private static final String OK = "OK";
	private static final String NG = "NG";
	/**
	 * SKIPPED means the conversion added no objects to the document.
	 */
	private static final String SKIPPED = "SKIPPED";

	public PDFFontConverter() throws NoSuchMethodException {
		super();
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	/**
	 * Reports the plugin as enabled unconditionally.
	 */
	public boolean isEnable() {
		return true;
	}

	public PDFUtilPluginUI getPanel() {
		return new PDFFontConverterUI(this.getPluginName(), this.getPluginVersion());
	}

	/**
	 * プロファイルで変換します。PDFFilePath を指定した場合はそのファイル/フォルダのPDFを上書きし、null を返します。
	 * 指定しない場合は入力PDFを変換して返します。
	 */
	public PDF exec(PDF pdf, PropertyFile parameter) throws Exception {
		String pdfPath = parameter.getProperty("PDFFilePath", "");
		String fontPath = parameter.getProperty("FontFilePath", "");
		String mapPath = parameter.getProperty("FontMapOutputPath", "");
		String logPath = parameter.getProperty("ConvertLogOutputPath", "");
		validate(pdf, pdfPath, fontPath, "FontFilePath");
		// getFileList expands the file or folder to .pdf paths; without PDFFilePath, files stays
		// null and run works on the input PDF.
		String[] files = InputValidator.isInput(pdfPath)
				? DocumentParserImplements.getFileList(new String[]{pdfPath}, new String[]{".pdf"}) : null;
		PDF result = run(pdf, files, fontPath, mapPath, logPath, null,
				parameter.getProperty("OwnerPassword", ""), parameter.getProperty("UserPassword", ""));
		// In file mode the results are saved over the files on disk, so nothing is returned.
		return files == null ? result : null;
	}

	/**
	 * PDF文書の埋込フォントの変換を行います。
	 *
	 * @param pdf 対象のPDF
	 * @param fontMappingPropertiesPath フォントマップ(.properties)、フォントファイルまたはフォルダ
	 * @param outputPath 変換したPDFを書き出すファイル(未指定なら書き出さない)
	 * @param fontDirectory フォントマップを指定しない場合に使うフォントのフォルダ
	 * @param tmpDirectory フォントを走査して作るフォントマップの一時フォルダ(未指定ならシステムの一時フォルダ)
	 * @param swfDirectory 使用しません(SWFは出力しません)
	 * @param fontMetrics 使用しません(メトリクスはフォントファイルから取ります)
	 * @return 変換したPDF
	 */
	public PDF exec(PDF pdf, String fontMappingPropertiesPath, String outputPath, String fontDirectory,
			String tmpDirectory, String swfDirectory, String fontMetrics) throws Exception {
		// A given map path takes priority over fontDirectory, and the key named in validation
		// errors follows that choice.
		boolean useMap = InputValidator.isInput(fontMappingPropertiesPath);
		String fontPath = useMap ? fontMappingPropertiesPath : fontDirectory;
		validate(pdf, "", fontPath, useMap ? "fontMappingPropertiesPath" : "fontDirectory");
		// No map or log output and empty passwords, so encrypted input here is decrypted with
		// empty owner and user passwords.
		PDF result = run(pdf, null, fontPath, null, null, tmpDirectory, "", "");
		if (InputValidator.isInput(outputPath)) {
			// The converted document is written with rebuildPDF only when outputPath is given.
			DocumentParserImplements.saveimg(outputPath, result.rebuildPDF());
		}
		return result;
	}

	/**
	 * 検証を行います。
	 */
	public void validate(PDF pdf, String pdfPath, String fontPath, String fontKey) throws Exception {
		// 入力PDFは PDFFilePath を指定しない場合だけ使う
		if (!InputValidator.isInput(pdfPath)) {
			// The in-memory PDF must be valid only when no PDFFilePath is given; otherwise the
			// path must be an existing file or folder.
			validateInputPDF(pdf);
		} else if (!InputValidator.isFile(pdfPath) && !InputValidator.isDirectory(pdfPath)) {
			throw new InputValidationException("pdfutility.errors.checkfile", new String[]{pdfPath});
		}
		if (!InputValidator.isInput(fontPath)) {
			throw new InputValidationException("pdfutility.errors.required", new String[]{fontKey});
		}
		if (!InputValidator.isFile(fontPath) && !InputValidator.isDirectory(fontPath)) {
			throw new InputValidationException("pdfutility.errors.checkfile", new String[]{fontPath});
		}
	}

	// フォントマップを作って書き出し、files(null なら pdf)を変換する。ログは1ファイル1行
	private PDF run(PDF pdf, String[] files, String fontPath, String mapOut, String logOut, String tmpDir,
			String owner, String user) throws Exception {
		String encoding = CharacterEncoding.getDefaultEncodingName();
		// Only a .properties suffix is read as a font map; any other path is scanned as a font
		// file or folder.
		boolean isMap = fontPath.endsWith(".properties");
		// 書き出したフォントマップを別の作業フォルダからも使えるよう、フォントは絶対パスで登録する
		FontMapper mapper = isMap ? new FontMapper(fontPath) : new FontMapper(new String[]{new File(fontPath).getAbsolutePath()});
		byte[] map = mapper.getFontMap().toString().getBytes(encoding);
		if (InputValidator.isInput(mapOut)) {
			DocumentParserImplements.saveimg(mapOut, map);
		}
		// GidToEmbedFontConverter にはフォントマップを渡し、フォントの走査を1回で済ませる
		File tmp = null;
		if (!isMap) {
			// A null directory makes createTempFile use the system temporary folder.
			tmp = File.createTempFile("fontmap", ".properties", InputValidator.isInput(tmpDir) ? new File(tmpDir) : null);
			DocumentParserImplements.saveimg(tmp.getPath(), map);
		}
		StringBuilder log = new StringBuilder();
		Exception failure = null;
		// The finally block deletes the temporary map and writes the log even if the converter
		// cannot be created.
		try {
			GidToEmbedFontConverter converter = new GidToEmbedFontConverter();
			int count = files == null ? 1 : files.length;
			for (int i = 0; i < count; i++) {
				String name = files == null ? "-" : files[i];
				try {
					// Each file is opened fresh, and the input pdf is used only when files is
					// null.
					PDF target = files == null ? pdf : new PDF(files[i]);
					String ret = convert(converter, target, tmp == null ? fontPath : tmp.getPath(), owner, user);
					// Only files whose conversion added objects are written back; skipped files
					// are left untouched on disk.
					if (files != null && ret == OK) {
						DocumentParserImplements.saveimg(files[i], target.rebuildPDF());
					}
					log.append(ret).append('\t').append(name).append("\r\n");
				} catch (Exception e) {
					// A failure does not stop the batch; only the last exception is kept and
					// rethrown after the log is written.
					failure = e;
					PDFUtilLogger.error("pdfutility.006", new String[]{name}, e, PDFFontConverter.class);
					log.append(NG).append('\t').append(name).append('\t').append(e.getMessage()).append("\r\n");
				}
			}
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
			if (InputValidator.isInput(logOut)) {
				DocumentParserImplements.saveimg(logOut, log.toString().getBytes(encoding));
			}
		}
		if (failure != null) {
			throw failure;
		}
		// Returns the input pdf, which is the converted document only when files is null.
		return pdf;
	}

	// 1文書を変換する。保護された文書はオーナーパスワードで復号化して変換し、元の /R と /P、指定のパスワードで
	// 暗号化し直す(UserPassword を指定しなければ、開くときのパスワードは無しになる)
	private String convert(GidToEmbedFontConverter converter, PDF pdf, String fontMap, String owner, String user)
			throws Exception {
		PDFEncrypter reencrypter = null;
		if (pdf.isEncrypted()) {
			PDFData dic = pdf.getTrailer().getParameter("/Encrypt");
			// /Encrypt may be given inline or as an indirect reference to its dictionary.
			if (dic.isIndirect()) {
				dic = pdf.getObject((PDFDataIndirect) dic).getDictionary();
			}
			// /R and /P are read before decryption so that re-encryption can reuse the same
			// revision and permissions.
			int rev = ((PDFDataDecimal) ((PDFDataDictionary) dic).getParameter("/R")).getInt();
			int perm = ((PDFDataDecimal) ((PDFDataDictionary) dic).getParameter("/P")).getInt();
			String encoding = CharacterEncoding.getDefaultEncodingName();
			pdf.decryptPDF(new PDFDecrypter(owner, user, encoding));
			// A document that stays encrypted means the passwords were rejected, and that document
			// is logged as failed.
			if (pdf.isEncrypted()) {
				throw new InputValidationException("pdfutility.034");
			}
			reencrypter = new PDFEncrypter(owner, user, rev, perm, encoding);
		}
		// 変換するとフォントプログラムのオブジェクトが追加される
		int max = pdf.getMaxObjectNumber();
		converter.exec(pdf, fontMap, "");
		if (reencrypter != null) {
			// Re-encryption runs after conversion with the same owner and user strings that were
			// used to decrypt.
			pdf.encryptPDF(reencrypter);
		}
		return pdf.getMaxObjectNumber() > max ? OK : SKIPPED;
	}
}
