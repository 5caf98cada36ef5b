/*
 * Turns an SVF command string into command profiles queued for the inherited exec, and sets the
 * static PDF.REBUILD_FOR_SVF flag. VrComOut only queues commands; a caller still has to call exec
 * to process a file.
 */
package jp.co.cybelio.pdfutilities;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.Tokenizer;

/**
 * SVFを使用する場合に各プラグインから処理を実行させる
 */
public class SvfConnect extends ProfileExecutor {

	/**
	 * SVFの命令文字列を解析し、命令ごとに登録する
	 * @param  commandFile "/{PDFU " で始まり "}/" で終わる、'&'区切りの命令文字列
	 * @param  encoding 命令文字列の文字コード
	 */
	public void VrComOut( String commandFile, String encoding) throws Exception{

		// The flag is static and so shared across the whole process, not just this object. It is
		// cleared below if any queued profile has Method PDFXConverter.
		PDF.REBUILD_FOR_SVF = true;
		
		// Drops the 7-character prefix and the 2-character suffix, so input shorter than 9
		// characters makes substring throw. For the sample in main, the '&' parts become three
		// lines: Method=RestrictByLocation, RestrictURI=... and Alert=...
		String commandListString = commandFile.substring( 7, commandFile.length() - 2);
		
		Tokenizer tokens = new Tokenizer( commandListString, '&');
		StringBuffer sb = new StringBuffer();
		while( tokens.hasMoreTokens())
		{
			sb.append( tokens.nextToken().trim());
			sb.append("\r\n");
		}
		commandListString = sb.toString();
		
		// 文字コードの確認を行う
		// サロゲートペア文字を含む場合はUTF-8を使用する
		if (PDFUtilPlugin.isSurrogatePair(commandListString)) encoding = "UTF-8";
		
		PropertyFile pf = new PropertyFile( commandListString.getBytes( encoding), encoding);
			
		// プロファイルの展開を行う
		String[] profiles = pf.getProperty("Profile", new String[]{});
		
		String strResult = "";
				
		if(profiles.length > 0) 
		{
				
			for (int j = 0; j < profiles.length; j++) {
				
				// Profile files are first read with the caller's charset rather than the MS932
				// used in execCommandLine, then reparsed with their own Encoding if one is given.
				PropertyFile prfFile = new PropertyFile( DocumentParserImplements.loadBytes(profiles[j]), encoding);
				
				// 設定ファイルの文字コードを確認
				String prfEncode = prfFile.getProperty("Encoding");
				if (prfEncode!=null && prfEncode.length() > 0) {
					prfFile = new PropertyFile(DocumentParserImplements.loadBytes(profiles[j]), prfEncode);
				}
				
				command(prfFile);	// 命令リストに追加
				
				String commandStr;
				commandStr = prfFile.getProperty("Method");
				if (commandStr != null && commandStr.equals("PDFXConverter"))
				{
					PDF.REBUILD_FOR_SVF = false;
				}
				
			}
		}
		
		else {
			
			command(pf);		// 命令リストに追加
			
			String commandStr;
			commandStr = pf.getProperty("Method");
			if (commandStr != null && commandStr.equals("PDFXConverter"))
			{
				PDF.REBUILD_FOR_SVF = false;
			}
		}
		
	}
	
	/**
	 * サンプルの命令文字列で実行する
	 */
	public static void main( String[] args) throws Exception
	{
		SvfConnect cl = new SvfConnect();
		String cmd = "/{PDFU Method=RestrictByLocation & RestrictURI=http://www.viewer-site.example/ & Alert=このPDFは閲覧制限されています}/";
		// Only queues the sample command; exec is never called, so no PDF is processed.
		cl.VrComOut( cmd, "MS932");
	}
	
}
