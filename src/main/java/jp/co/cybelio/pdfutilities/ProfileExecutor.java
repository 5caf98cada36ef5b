/*
 * Collects command profiles, which are property sets whose Method key names a plugin class, and
 * runs them in order against one PDF before writing the result. Profiles arrive through command,
 * as a PropertyFile or as text, or through execCommandLine, which parses arguments and expands
 * referenced profile and task files before calling exec. exec loads each plugin by reflection,
 * validates the input once, passes the PDF each plugin returns on to the next, and finally
 * rebuilds it into the output file. It returns a localized log text built alongside the logger
 * output.
 */
package jp.co.cybelio.pdfutilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;
import jp.co.cybelio.pdfutilities.util.L10nUtility;

/**
 * PDF Utility Plugin から直接使用可能にするクラス<br>
 * メソッドを直接呼び出してPDFファイルの加工を可能にする
 */
public class ProfileExecutor {

	/**
	 * プラグインへのパス
	 */
	public static final String PLUGIN_PATH = "jp.co.cybelio.pdfutilities.plugins";
	
	/**
	 * 実行ログ用リソースマッピングクラス
	 */
	protected static L10nUtility l10n = L10nUtility.getL10n("jp.co.cybelio.pdfutilities.resource.LogMessages");

	/**
	 * 受け取った命令を溜めるリスト
	 */
	Vector fCommandList = new Vector();
	
	/**
	 * コンストラクタ
	 */
	public ProfileExecutor() {
	}
	
	/**
	 * 格納されたコマンド群を基にPDFの加工を行う。<br>
	 * 入力ファイルと出力ファイルが同じ場合に使用できる。
	 * @param pdfName 入力ファイルPDF、加工後書き込みする
	 * @return 処理結果のログ文字列
	 */
	public String exec( String pdfName)
	{
		// Input and output share one path, so the rebuilt PDF overwrites the source.
		return exec( pdfName, pdfName);
	}
	
	/**
	 * 格納されたコマンド群を基にPDFの加工を行う。
	 * @param pdfName 入力ファイルPDF
	 * @param outName 出力ファイル名
	 * @return 処理結果のログ文字列
	 */
	public String exec( String pdfName, String outName)
	{
		// Later elapsed times are measured from here, so each is cumulative since exec started,
		// not a per-command time.
		long timestamp = System.currentTimeMillis();
		StringBuffer result = new StringBuffer();
		
		result.append(l10n.getString("pdfutility.004"));
		result.append("\r\n");
		PDFUtilLogger.info("pdfutility.004", ProfileExecutor.class);
		
		// The document is opened before any command runs, even for commands that skip the input
		// checks below.
		PDF pdf = new PDF(pdfName);				// 加工するPDF
		
		boolean checkFile = true;				// 最初の１回だけチェックする
		
		PDFUtilPlugin command = null;			// 実行メソッドクラス

		for (int i = 0; i < this.fCommandList.size(); i++) {

			command = null;

			PropertyFile profile = (PropertyFile) fCommandList.get(i);
			// A profile without Method only adds a warning and is skipped; it does not use up the
			// one-time input check.
			String method = profile.getProperty("Method", "");
			
			try {
				if (method.length() <= 0) {
					result.append(l10n.getString("pdfutility.017"));
					result.append("\r\n");
					PDFUtilLogger.warn("pdfutility.017", ProfileExecutor.class);
				}

				else {
					result.append(l10n.getString("pdfutility.001", method));
					result.append("\r\n");
					PDFUtilLogger.info("pdfutility.001", new String[]{method}, ProfileExecutor.class);
					result.append(l10n.getString("pdfutility.025"));
					result.append("\r\n");
					result.append(profile.toString());
					result.append("--------------------\r\n");
					PDFUtilLogger.info("\r\n[Profile]");
					PDFUtilLogger.info(profile.toString());
					PDFUtilLogger.info("\r\n");
					
					// 処理クラスをロード
					try {
						// Method names a class in PLUGIN_PATH, so Method=Decrypt loads
						// jp.co.cybelio.pdfutilities.plugins.Decrypt. The class needs a public no-arg
						// constructor.
						command = (PDFUtilPlugin) Class.forName(PLUGIN_PATH + "." + method).newInstance();
					}
					catch (ClassNotFoundException cnfe) {
						throw new InputValidationException("pdfutility.009", new String[] {method});
					}
					
					// The checks run for the first command whose plugin class loads. An unknown
					// class throws before this point and leaves checkFile true for the next
					// command.
					if (checkFile) {
						checkFile = false;

						// 入力　.PdfFileが処理対象の場合は、入力ファイルがなくてよい
						String pdfFilePath = "";
						if ("FixXRefStmBug".equals(method)) {
							pdfFilePath = profile.getProperty("PDFFilePath", "");
						}
						
						// ImageBuilder and FontChart (which make a new document), and FixXRefStmBug
						// when PDFFilePath is given, skip all input-file checks.
						if (!"ImageBuilder".equals(method) && !"FontChart".equals(method) && pdfFilePath.length() == 0)
						{
							if (!InputValidator.isFile( pdfName)) {
								// Nulling pdf before throwing makes the catch block stop the loop,
								// and no output is written.
								pdf = null;
								throw new InputValidationException("pdfutility.errors.checkfile", new String[]{pdfName});
							}
							// 処理対象PDFの確認
							else if (pdf == null || pdf.getHeader() == null || pdf.getHeader().getVersion().equals("0.0")) {
								pdf = null;
								throw new InputValidationException("pdfutility.016", new String[]{pdfName});
							}
							else if (!"Decrypt".equals(method) && pdf.isEncrypted()) {
								pdf = null;
								throw new InputValidationException("pdfutility.021", new String[]{pdfName});
							}
						}
					}
					
					// The returned PDF becomes the next command's input and is what gets written
					// at the end; if it is null, no output file is written.
					pdf = command.exec(pdf, profile);
					
					result.append( "" + (System.currentTimeMillis() - timestamp) + " ms.\r\n");
					PDFUtilLogger.info("pdfutility.003", new String[]{Long.toString(System.currentTimeMillis()-timestamp)}, ProfileExecutor.class);
					result.append(l10n.getString("pdfutility.002", method));
					result.append("\r\n");
					PDFUtilLogger.info("pdfutility.002", new String[]{method}, ProfileExecutor.class);
				}
			}
			catch (Exception e) {
				// A failure in one command, including an unknown plugin class, is logged with its
				// stack trace. The loop then continues with the unchanged PDF unless pdf is null.
				result.append(l10n.getString("pdfutility.006", method));
				result.append("\r\n");
				result.append("Stack Trace : \r\n");
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos, true);
				e.printStackTrace(ps);
				// The trace bytes are decoded with the platform default charset.
				result.append(new String(baos.toByteArray()) + "\r\n");
				
				PDFUtilLogger.error("pdfutility.006", new String[]{method}, e, ProfileExecutor.class);
				
				if (pdf == null) {
					break;
				}
			}
		}
		
		try {
			// 再構築処理
			if (pdf != null) {
				// A null or empty output name leaves the processed document unwritten and only
				// adds a warning.
				if (outName == null || outName.length() == 0) {
					result.append(l10n.getString("pdfutility.011"));
					result.append("\r\n");
					PDFUtilLogger.warn("pdfutility.011", ProfileExecutor.class);
				}

				else {
					BufferedOutputStream os = new BufferedOutputStream(
							new DataOutputStream(
							new FileOutputStream(outName)));
					try {
						pdf.rebuildPDF( os);
					}
					finally {
						// Closing in finally releases the file even when rebuildPDF throws; that
						// exception is then caught below and logged.
						os.close();
					}
				}
			}
		} catch (Exception e) {
			result.append(l10n.getString("pdfutility.010"));
			result.append("\r\n");
			PDFUtilLogger.error("pdfutility.010", e, ProfileExecutor.class);
		}

		result.append(l10n.getString("pdfutility.005"));
		result.append("\r\n");
		PDFUtilLogger.info("pdfutility.005", ProfileExecutor.class);

		return result.toString();
	}
	
	/**
	 * コマンドラインから命令群を実行する
	 * @param args 入力ファイル、出力ファイル、PDF加工命令群
	 * @return 処理結果のログ文字列
	 */
	public String execCommandLine( String[] args) throws Exception
	{
		// args must hold at least the input and output paths, and every further argument becomes
		// one line of property text. For example, {in.pdf, out.pdf, Method=Decrypt} gives the
		// single line Method=Decrypt.
		String inputFile = args[0];
		String outputFile = args[1];
		StringBuffer command = new StringBuffer();
		
		// 命令文の結合
		for( int i=2; i<args.length; i++)
		{
			command.append( args[i] + "\r\n");
		}
		
		// 命令文の取り出し
		// 文字コードの確認を行う
		String encoding = "MS932";
		// The joined text is first encoded as MS932, or as UTF-8 when it contains surrogate pairs.
		// It is then reparsed with the charset named by its own Encoding key, if one is present.
		if (PDFUtilPlugin.isSurrogatePair(command.toString())) encoding = "UTF-8";

		PropertyFile pf = new PropertyFile( command.toString().getBytes( encoding), encoding);
		
		String oldEncode = pf.getProperty("Encoding");
		if (oldEncode!=null && oldEncode.length() > 0) {
			pf = new PropertyFile(command.toString().getBytes(oldEncode), oldEncode);
		}
		
		// プロファイルの展開を行う
		String[] profiles = pf.getProperty("Profile", new String[]{});
		// When Profile entries exist, the arguments only list profile files, each loaded as MS932
		// and reparsed with its own Encoding key. Without them, the arguments themselves form the
		// single command.
		if(profiles.length > 0) {
			
			for (int j = 0; j < profiles.length; j++) {
				
				PropertyFile prfFile = new PropertyFile( DocumentParserImplements.loadBytes(profiles[j]), "MS932");
				String prfEncode = prfFile.getProperty("Encoding");
				if (prfEncode!=null && prfEncode.length() > 0) {
					prfFile = new PropertyFile(DocumentParserImplements.loadBytes(profiles[j]), prfEncode);
				}
				
				// タスクファイルをロードして命令ごとに分割する
				if (prfFile.getProperty("Method", "").equals("TaskPanel")) {
					
					// 命令を取得する
					String[] tasks = prfFile.getProperty("Profile", new String[]{});
					
					// A TaskPanel profile is not run itself; each file listed in its Profile key
					// is added as a command, in listed order.
					for (int k = 0; k < tasks.length; k++) {
						PropertyFile pfTask = new PropertyFile(DocumentParserImplements.loadBytes(tasks[k]), "MS932");
						
						String encode = pfTask.getProperty("Encoding");
						if (encode!=null && encode.length() > 0) {
							pfTask = new PropertyFile(DocumentParserImplements.loadBytes(tasks[k]), encode);
						}
						command(pfTask);
					}
				}

				// タスクファイルロード以外
				else {
					command(prfFile);	// プロファイルをそのまま使用
				}
				
			}
		}
		
		else {
			command(pf);		// プロファイルをそのまま使用
		}
		
		// Runs every command in fCommandList, including any added before this call.
		return exec( inputFile, outputFile);
	}
	
	/**
	 * 命令群を追加する
	 * @param cmd 命令文字列
	 * @param encoding 命令文字列の文字コード
	 */
	public void command(String cmd, String encoding) {
		PropertyFile pf = null;
		
		try {
			pf = new PropertyFile(cmd.getBytes(encoding), encoding);
		}
		catch (UnsupportedEncodingException e) {
			// For an unknown charset name, the bytes come from the platform default charset while
			// the name is still passed to PropertyFile.
			pf = new PropertyFile(cmd.getBytes(), encoding);
		}
		command(pf);
	}
	
	/**
	 * 命令群を追加する
	 * @param argCommand 追加する命令のプロファイル
	 */
	public void command( PropertyFile argCommand)
	{
		// Commands run in insertion order. exec does not remove them, so a later exec call on this
		// object runs them again.
		fCommandList.addElement( argCommand);
	}
	
}
