/*
 * Base class for plug-ins that transform an already parsed PDF, plus static helpers they share.
 * When the class loads, it reads an RC4-encrypted property list of enabled features from the jar
 * and decrypts it. Each constructor then looks up the concrete class's simple name in that list
 * and throws when the feature is not enabled. Subclasses supply exec, getPanel and
 * getPluginVersion, and may record a log string and a return object on the instance. The static
 * helpers build image XObjects, wrap page contents in q/Q pairs, follow /Parent inheritance,
 * remove the /Names tree, add restriction JavaScript with a masking field, and turn PDF dates into
 * W3C form; main writes the encrypted feature lists.
 */
package jp.co.cybelio.pdfutilities;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.galnovo.documentparser.image.BitmapImage;
import jp.galnovo.documentparser.image.ImageManager;
import jp.galnovo.documentparser.image.JpegImage;
import jp.galnovo.documentparser.image.RGBQuad;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypter;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.galnovo.documentparser.util.UnicodeCharacter;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.L10nUtility;

/**
 * このパッケージ中のplug-inは、全てこのクラスを継承しています。
 * plugin開発の際には、このクラスを継承すれば一定のルールに従ったplug-inとして動作します。
 */
public abstract class PDFUtilPlugin {

	/** 
	 * plug-inリストのRC4暗号化用のキー
	 */
	public static final byte[] PRODUCT_LIST_ENCRYPT_KEY = {(byte)0x00,(byte)0x00,(byte)0x00};

	/**
	 * plug-inのリストを読み取るエンコーディング
	 */
	private final static String PLUGINLIST_ENCODING = "MS932";
	/** ユニコード文字変換クラス */
	public static UnicodeCharacter unicodeCharacter =
		new UnicodeCharacter(PLUGINLIST_ENCODING).getEncodingDependence();
	/** リソースファイル */
	protected static L10nUtility l10n =
		L10nUtility.getL10n("jp.co.cybelio.pdfutilities.resource.DispString");
	/** plug-inの一覧プロパティーファイル */
	private static PropertyFile fEnablePlugins;

	static {
		// A jar resource is loaded here; a null result stands for a missing resource, and the two
		// branches below handle each case.
		byte[] pluginList = ResourceLoader.load ( "jar://jp/co/cybelio/pdfutilities/resource/pluginlist.properties" );
		if ( pluginList != null ) {
			// RC4 is a stream cipher whose keystream is XORed with the data, so running it with
			// the key main encrypts with turns the stored bytes back into property text. Using any
			// other key would produce unreadable properties.
			byte[] pluginListB = PDFCrypter.RC4 ( PRODUCT_LIST_ENCRYPT_KEY, pluginList );
			fEnablePlugins = new PropertyFile( pluginListB, PLUGINLIST_ENCODING );
		} else {
			// fEnablePlugins is assigned on this branch too, so getPluginList and isEnable always
			// find the field set; how a null source reads is decided by PropertyFile.
			fEnablePlugins = new PropertyFile( pluginList, PLUGINLIST_ENCODING );
		}
	}

	/**
	 * for product generator
	 */
	public static void main (String[] args) {
		// args[0] is a path prefix that every list file name starts from; without an argument this
		// line throws ArrayIndexOutOfBoundsException. For example, "out/" gives
		// "out/$pluginlist.properties" plus each variant's suffix.
		final String path = args[0]+"$pluginlist.properties";
		StringBuffer sb;
		byte[] band = null;
		// One buffer is reused for every variant, so each block starts with setLength(0); without
		// it one variant's lines would carry into the next file.
		sb = new StringBuffer();
		// SVF for PDF Font Converter
		sb.setLength(0);
		// Apart from ProductName and the Enable* entries, each key is compared with a plug-in's
		// simple class name in isEnable. A key spelled differently from its class leaves that
		// plug-in disabled.
		sb.append ( "ProductName=SVF for PDF Font Converter\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		// The text is encoded in MS932, the same charset the static block decodes with, so
		// non-ASCII product names survive the round trip. The fallback uses the platform default
		// charset.
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		// The list is encrypted with the same key the static block decrypts with; changing the key
		// in one place only makes every stored list unreadable.
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		// Each variant goes to its own suffixed file. This first list is also written to the
		// unsuffixed path, but the next block writes that path again.
		DocumentParserImplements.saveimg ( path+".pdffontconv", band );
		// This unsuffixed file is overwritten by the next block, so after main runs it holds the
		// all-features list.
		DocumentParserImplements.saveimg ( path+"", band );
		
		// SVF for PDF Utility - All Enable Demo
		sb.setLength(0);
		// This is the widest list, and the only one that enables FontChart; the later variants are
		// subsets of it, with GidToEmbedFontConverter added in one case.
		sb.append ( "ProductName=SVF for PDF Utility - All Enable Demo\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "ImageBuilder=true \r\n" );
		sb.append ( "FontChart=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "PDFAConverter=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".all", band );
		// This second write to the unsuffixed path is the last one in main, so the all-features
		// list is what that file finally keeps.
		DocumentParserImplements.saveimg ( path+"", band );

		sb.setLength(0);
		// This feature set matches the widest list without ImageBuilder and FontChart, and it is
		// written only to its suffixed file.
		sb.append ( "ProductName=SVF for PDF Utility - for ExampleCo\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "PDFAConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util90exampleco", band );

		// SVF for PDF Utility TIFF図面
		sb.setLength(0);
		// This variant omits FontChart and PDFAConverter but keeps ImageBuilder.
		sb.append ( "ProductName=SVF for PDF Utility - TIFF図面\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "ImageBuilder=true \r\n" );	// TIFF図面
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util90sampleco", band );

		// SVF for PDF Utility
		sb.setLength(0);
		// This variant omits ImageBuilder, FontChart and PDFAConverter.
		sb.append ( "ProductName=SVF for PDF Utility\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util90", band );

		sb.setLength(0);
		// This variant omits only FontChart.
		sb.append ( "ProductName=SVF for PDF Utility - TIFF図面\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "ImageBuilder=true \r\n" );	// TIFF図面
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "PDFAConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util91sampleco", band );

		// SVF for PDF Utility
		sb.setLength(0);
		// This variant has the same set as the next block plus GidToEmbedFontConverter, the only
		// place that key is written.
		sb.append ( "ProductName=SVF for PDF Utility\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "PDFAConverter=true \r\n" );
		sb.append ( "GidToEmbedFontConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".GidToEmbed", band );

		sb.setLength(0);
		// This variant omits ImageBuilder and FontChart, like the earlier company-specific list,
		// but goes to its own suffix.
		sb.append ( "ProductName=SVF for PDF Utility\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "PDFXConverter=true \r\n" );
		sb.append ( "PDFAConverter=true \r\n" );
		sb.append ( "InsertSwf=true \r\n" );
		sb.append ( "InsertPdf=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util91", band );

		sb.setLength(0);
		// This variant stops at Extract plus ImageBuilder and TaskPanel: no PDFXConverter,
		// PDFAConverter, InsertSwf or InsertPdf.
		sb.append ( "ProductName=SVF for PDF Utility - TIFF図面\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "ImageBuilder=true \r\n" );	// TIFF図面
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util75sampleco", band );

		sb.setLength(0);
		// This is the same as the previous list without ImageBuilder.
		sb.append ( "ProductName=SVF for PDF Utility\r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util75", band );

		// SVF for Web/PDF Utility
		sb.setLength(0);
		// This matches the previous list except that EnableComOut is false.
		sb.append ( "ProductName=SVF for Web/PDF Utility \r\n" );
		sb.append ( "Decrypt=true \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "Encrypt=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "Merge=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "Extract=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "EnableGui=true \r\n" );
		sb.append ( "EnableComOut=false \r\n" );
		sb.append ( "EnableCommandLine=true \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".util", band );

		// SVF for Web/PDF Security Option
		sb.setLength(0);
		// This list has no Decrypt, Encrypt, Merge or Extract; only EnableComOut is true among the
		// three Enable* switches.
		sb.append ( "ProductName=SVF for Web/PDF Security Option \r\n" );
		sb.append ( "DrawImage=true \r\n" );
		sb.append ( "DrawString=true \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "RestrictByDate=true \r\n" );
		sb.append ( "RestrictByLocation=true \r\n" );
		sb.append ( "Restrict=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "EnableGui=false \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=false \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".secuop", band );

		// PDF Parser for SVF7
		sb.setLength(0);
		// This list enables just EmbedFile, HyperLink and TaskPanel, with only EnableComOut set to
		// true.
		sb.append ( "ProductName=PDF Parser for SVF 7 \r\n" );
		sb.append ( "EmbedFile=true \r\n" );
		sb.append ( "HyperLink=true \r\n" );
		sb.append ( "TaskPanel=true \r\n" );
		sb.append ( "EnableGui=false \r\n" );
		sb.append ( "EnableComOut=true \r\n" );
		sb.append ( "EnableCommandLine=false \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".svf7", band );

		// PDF Parser for SVF6
		sb.setLength(0);
		// This list contains no feature keys, so isEnable is false for every plug-in, and all
		// three Enable* switches are false.
		sb.append ( "ProductName=PDF Parser for SVF 6.x \r\n" );
		sb.append ( "EnableGui=false \r\n" );
		sb.append ( "EnableComOut=false \r\n" );
		sb.append ( "EnableCommandLine=false \r\n" );
		try { band = sb.toString().getBytes(PLUGINLIST_ENCODING); }
		catch(UnsupportedEncodingException unsupported) { band = sb.toString().getBytes(); }
		band = PDFCrypter.RC4(PRODUCT_LIST_ENCRYPT_KEY, band);
		DocumentParserImplements.saveimg ( path+".svf6", band );
	}
	
	/**
	 * plug-in利用の可否状態
	 */
	public boolean isEnable() {
		// The lookup key is the simple class name from getPluginName, and the default false
		// disables any plug-in missing from the list. For example, a class ending in ".Merge"
		// reads the "Merge" entry.
		return fEnablePlugins.getProperty( getPluginName(), false );
	}
	
	/**
	 * A single static list is shared by every plug-in, so changes a caller makes to it are seen by
	 * all of them.
	 */
	public static PropertyFile getPluginList() {
		return fEnablePlugins;
	}

	/**
	 * plug-inコンストラクタ
	 */
	protected PDFUtilPlugin() throws NoSuchMethodException {
		// getClass inside getPluginName already reports the subclass while this superclass
		// constructor runs, so the check uses the concrete plug-in's name. A disabled plug-in
		// therefore never finishes construction.
		if ( isEnable() == false )
			throw new NoSuchMethodException (
				"この機能は使用できません。"
			);
	}

	/**
	 * plug-in本体定義
	 * @param	srcPdf						読み込み済みのPDF文書
	 * @param	parameters					様々なパラメータが入ったプロパティファイル
	 * @return								処理済みのPDF文書
	 * @throws	java.lang.Exception					処理中に例外が起こった場合
	 */
	public abstract PDF exec ( PDF srcPdf, PropertyFile parameters )
	throws Exception;

	/**
	 * plug-inのGUI定義
	 * @return		このplug-inを実行するためのGUIパネル
	 */
	public abstract PDFUtilPluginUI getPanel();

	/**
	 * plug-inの動作バージョン情報
	 * @return		このplug-inのバージョン
	 */
	public abstract String getPluginVersion();
	
	/**
	 * plug-inのログを追加
	 * @param text		ログ文字列
	 */
	public void setLog (String text) {
		// Text is concatenated with no separator, so callers must include their own line breaks.
		fExecLog = fExecLog + text;
	}
	/**
	 * Starting from an empty string keeps the first append from producing "null" text.
	 */
	private String fExecLog = "";
	
	/**
	 * plug-inのログを取得
	 * @return		このplug-inのログ
	 */
	public String getLog() {
		// Returns everything appended through setLog on this instance; nothing in this class
		// clears it.
		return fExecLog;
	}
	
	/**
	 * 本plug-inの返りのオブジェクトを取得
	 * @see #setReturnCode
	 */
	public Object getReturnCode () {
		// Returns null until a plug-in calls setReturnCode.
		return fMethodReturnCode;
	}
	/**
	 * 本plug-inの返りのオブジェクトを指定
	 * @param o		オブジェクト
	 */
	public void setReturnCode (Object o) {
		fMethodReturnCode = o;
	}
	private Object fMethodReturnCode;
	
	public String getPluginName() {
		// Takes the text after the last dot, so "a.b.Merge" gives "Merge". A class with no package
		// gives its whole name, because lastIndexOf returns -1 and substring(0) keeps everything.
		// A nested class keeps its '$' part.
		return getPluginPath().substring( getPluginPath().lastIndexOf('.') + 1);
	}
	public String getPluginPath() {
		// getClass reports the runtime subclass, not this base class.
		return getClass().getName();
	}
	
	/**
	 * PDFの日付形式に従った更新日を生成
	 * 
	 * @return	更新日
	 */
	public final static String getFormatedDate() {
		SimpleDateFormat format = null;
		StringBuffer buffer = null;
		try {
			// The pattern letter Z yields a four-digit offset such as +0900. The insert places an
			// apostrophe before its last two digits, and the append closes it, giving
			// yyyyMMddHHmmss+09'00'.
			format = new SimpleDateFormat("yyyyMMddHHmmssZ");
			buffer = new StringBuffer(format.format(new Date()));
			buffer.insert(buffer.toString().length()-2, '\'');
			buffer.append('\'');
		} catch (IllegalArgumentException ex) {
			// This branch writes "D:" followed by local time digits and no zone offset.
			buffer = new StringBuffer("D:");
			format = new SimpleDateFormat("yyyyMMddHHmmss");
			buffer.append(format.format(new Date()));
		}
		return buffer.toString();
	}

	// ====================================================

	/**
	 * PDF Utilityのparserインスタンスの取得
	 * 
	 * @param pu	インスタンス元
	 * @return		インスタンス
	 */
	public final static PDF getParserInstance(PDFUtil pu) {
		// This reads the fPDF field of PDFUtil directly, which works only because both classes
		// share a package.
		return pu.fPDF;
	}
	/**
	 * グラフィック状態の保存(q)と復元(Q)だけのストリームを追加し、
	 * <code>/Contents</code>の前後をそれで囲みます。
	 * 
	 * @param	target		補正するコンテンツを持つObject
	 * @param	parser		補正するPDFインスタンス
	 */
	public final static void fixSvf6StreamBugs2(PDFObject target, PDF parser) {
		// Any exception, such as a page with no /Contents, is caught and ignored, and the page
		// keeps whatever changes were made before the failure.
		try {
			// 最初に検出したContentsの前後にstate
			int next_number;
			int last_number;
			int i;
	
			// The second object number is requested only after the first object is stored with
			// setObject, so the q and Q streams get distinct numbers.
			next_number = parser.getNextObjectNumber();
			// The stream body is the save-state operator followed by a carriage return, so the
			// first token of the page's own content cannot merge with it. That makes /Length 2.
			byte[] band = { 'q', 13 };
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The stream is written uncompressed with no /Filter, so /Length is simply
			// band.length.
			out.write(("" + next_number + " 0 obj" + "\r" + "<< /Length " + band.length + " >>" + "\r" ).getBytes());
			out.write("stream\r\n".getBytes());
			out.write(band);
			out.write("endstream\r".getBytes());
			out.write("endobj\r".getBytes());
			parser.setObject(new PDFObject(out.toByteArray(), parser, next_number, 0));
	
			last_number = parser.getNextObjectNumber();
			band = new byte[]{ 'Q', 13 };
			out = new ByteArrayOutputStream();
			out.write(("" + last_number + " 0 obj" + "\r" + "<< /Length " + band.length + " >>" + "\r" ).getBytes());
			out.write("stream\r\n".getBytes());
			out.write(band);
			out.write("endstream\r".getBytes());
			out.write("endobj\r".getBytes());
			parser.setObject(new PDFObject(out.toByteArray(), parser, last_number, 0));

			/**
			 * /Contentsの前後にq/Qのストリームを追加
			 */
			PDFData contents = target.getParameter("/Contents");
			// Both new objects already exist at this point. For an array such as [5 0 R 6 0 R],
			// the result is [n 0 R 5 0 R 6 0 R m 0 R]; for any /Contents that is neither an array
			// nor a reference, nothing further changes.
			if (contents.isArray()) {
				
				// array
				PDFDataArray contents_array = new PDFDataArray();
				contents_array.add(new PDFDataIndirect(next_number, 0));
				for ( i = 0; i < ((PDFDataArray)contents).size(); i++) {
					contents_array.add(((PDFDataArray)contents).get(i));
				}
				contents_array.add(new PDFDataIndirect(last_number, 0));
				target.setParameter("/Contents", contents_array);

			} else if (contents.isIndirect()) {
				
				// indirect
				parser.getObject((PDFDataIndirect)contents);
				PDFDataArray contents_array = new PDFDataArray();
				contents_array.add(new PDFDataIndirect(next_number, 0));
				contents_array.add(contents);
				contents_array.add(new PDFDataIndirect(last_number, 0));
				target.setParameter("/Contents", contents_array);
			}
		} catch (Exception ex) {}
	}
	/**
	 * <code>/Contents</code>のストリームをFlateDecodeで圧縮し直し、
	 * その前後をq/Qで囲みます。
	 * 
	 * @param		target			補正するコンテンツを保持する<code>PDFObject</code>
	 * @param		parser			補正するPDFインスタンス
	 */
	public final static void fixSvf6StreamBugs3(PDFObject target, PDF parser) {
		// streams stays null if /Contents is neither an array nor a reference; the loop then
		// throws, and the catch below handles it.
		PDFDataStream[] streams = null;

		try {
	
			// Every array entry is cast to a reference and resolved to its stream. A direct entry
			// raises ClassCastException, which stops the rescan.
			PDFData contents = target.getParameter("/Contents");
			if (contents.isArray()) {

				streams = new PDFDataStream[((PDFDataArray)contents).size()];
				for (int i = 0; i < streams.length; i++) {
					streams[i] = parser.getObject(((PDFDataIndirect)((PDFDataArray)contents).get(i)).getObjectNumber()).getStream();
				}

			} else if (contents.isIndirect()) {

				streams = new PDFDataStream[1];
				streams[0] = parser.getObject(((PDFDataIndirect)contents).getObjectNumber()).getStream();

			}


			int cnt_q = 0;
			int cnt_Q = 0;
			for (int i = 0; i < streams.length; i++) {
				byte[] input_data = streams[i].doUnfilter();
				boolean inInline = false;
				boolean inText = false;
		
				// Cp1252 maps each byte to one char, so token text lines up with the raw
				// operators. Only CR, LF and space separate tokens.
				StringTokenizer st = new StringTokenizer(new String(input_data, "Cp1252"), "\r\n ");
		
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					// BI
					if (token.equals("BI") && inInline == false) {
						inInline = true;
					}
					// EI
					else if (token.equals("EI") && inInline == true) {
						inInline = false;
					}
					// BT
					if (token.equals("BT") && inInline == false) {
						inText = true;
					}
					// ET
					else if (token.equals("ET") && inInline == true) {
						inText = false;
					}
		
					if (token.equals("q") && inInline == false) {
						cnt_q++;
					} else if (token.equals("Q") && inInline == false) {
						cnt_Q++;
					}
				}

				// /FlateDecode is added to the stream's filters, and the re-encoded bytes replace
				// its data, so the content is written compressed.
				streams[i].addFilter("/FlateDecode");
				streams[i].set(streams[i].doFilter());
			}
		} catch(Exception ex) { ex.printStackTrace(); }
		
		// This call sits outside the try, so the q/Q wrapping runs even when the rescan or
		// recompression failed partway.
		fixSvf6StreamBugs2(target, parser);
	}
	/**
	 * 引数のオブジェクト配列に含まれる最初のストリームの先頭にqを、
	 * 最後のストリームの末尾にQを追加します。
	 * 最後のストリームが修正済の場合はQを追加しません。
	 * 
	 * @param		targets					補正するコンテンツを持つObjectの配列
	 */
	public final static void fixSvf6StreamBugs(PDFObject[] targets) {

		// 最初のストリームを捕らえる
		PDFDataStream stream = targets[0].getStream();
		// The flag is read before the first stream is touched. When targets has a single element,
		// first and last are the same stream, and marking it fixed below must not suppress the
		// closing Q.
		boolean lastFixed = targets[targets.length - 1].getStream().isFixedSVF6Bugs();
		if (stream.isFixedSVF6Bugs() == true) {
		}
		// q
		byte[] contents = stream.doUnfilter();
		// The decoded content is shifted two bytes right to make room for 'q' and a carriage
		// return. A 6-byte body therefore becomes 8 bytes.
		byte[] duplicate = new byte[contents.length + 2];
		System.arraycopy(contents, 0, duplicate, 2, contents.length);
		duplicate[0] = 'q';
		duplicate[1] = 13;
		stream.set(duplicate);
		// Marking the stream lets later calls see it as already handled through isFixedSVF6Bugs.
		stream.setFixedSVF6Bugs(true);

		// 最後のストリームを捕らえる
		stream = targets[targets.length - 1].getStream();
		// すでに修正済のコンテンツである場合は無視
		if (lastFixed == true)
			return;
		// Q
		contents = stream.doUnfilter();
		// The buffer gets two spare bytes at the end for 'Q' and a carriage return. An empty
		// targets array fails earlier with an index error.
		duplicate = new byte[contents.length + 2];
		System.arraycopy(contents, 0, duplicate, 0, contents.length);
		duplicate[duplicate.length - 2] = 'Q';
		duplicate[duplicate.length - 1] = 13;
		stream.set(duplicate);
		stream.setFixedSVF6Bugs(true);
	}
	/**
	 * ページ自身に無い継承可能な項目（/Resources、/MediaBox など）を、/Parent を辿って取得します。
	 *
	 * @param	pdf		ページを含むPDF
	 * @param	page	ページのObject
	 * @param	key		項目名
	 * @return	最も近いノードの値（どのノードにも無い場合はnull）
	 */
	public final static PDFData getInheritedParameter(PDF pdf, PDFObject page, String key) {
		// The search climbs /Parent while the value is missing, the parent is a reference, and
		// that reference resolves. A page without /MediaBox under a /Pages node that has one gets
		// the node's value; if no node has it, null is returned.
		PDFObject node = page;
		PDFData value = node.getParameter(key);
		while (value == null && node.getParameter("/Parent") instanceof PDFDataIndirect
				&& (node = pdf.getObject((PDFDataIndirect) node.getParameter("/Parent"))) != null) {
			value = node.getParameter(key);
		}
		return value;
	}
	/**
	 * カタログの/Namesを削除し、その参照先のうちカタログから辿れなくなったオブジェクトも削除します。
	 * ページなど、カタログから辿れるオブジェクトは残します。
	 *
	 * @param	pdf		対象のPDF
	 * @param	catalog	カタログのObject
	 */
	public final static void deleteNames(PDF pdf, PDFObject catalog) {
		PDFData names = catalog.getParameter("/Names");
		// A catalog without /Names is left untouched.
		if (names == null) {
			return;
		}
		// /Names is removed first, so the reachability walk below no longer passes through it.
		// Objects reachable only via /Names then fall outside the kept set.
		catalog.deleteParameter("/Names");
		// A direct /Names dictionary owns no separate objects, so removing the key is all that is
		// done.
		if (names instanceof PDFDataIndirect) {
			Vector kept = pdf.getObjectTree(catalog.getObjectNumber());
			// This set holds the number of every object still reachable from the catalog, boxed as
			// Integer for the contains check below.
			HashSet keptNumbers = new HashSet();
			for (int k = 0; k < kept.size(); k++) {
				PDFObject keptObj = (PDFObject)kept.get(k);
				if (keptObj != null)
					keptNumbers.add(Integer.valueOf(keptObj.getObjectNumber()));
			}
			// Only objects under the old /Names that are not in the kept set are deleted. If the
			// tree holds objects 10 and 11 and the pages also reach 11, only 10 is removed.
			Vector tree = pdf.getObjectTree((PDFDataIndirect)names);
			for (int k = 0; k < tree.size(); k++) {
				PDFObject obj = (PDFObject)tree.get(k);
				if ((obj != null) && !keptNumbers.contains(Integer.valueOf(obj.getObjectNumber())))
					pdf.deleteObject(obj.getObjectNumber());
			}
		}
	}
	/**
		 * 画像ファイルをImage XObjectに変換
		 * @return Image XObject（対応しない形式の場合はnull）
		 */
		public final static PDFObject getImageXObject(PDF inpdf, String fileName, 
											String alias, int Obj, double width, double height) throws Exception {
		
			// The file name is handed to ImageManager, which recognises the format; formats it
			// does not report as bitmap or JPEG lead to a null result.
			ImageManager manager = new ImageManager(fileName);
			PDFObject imageObj = null;
			
			// Width and height come from the original image before any GIF or PNG conversion, and
			// they become /Width and /Height.
			int w = manager.getImage().getWidth();
			int h = manager.getImage().getHeight();
			// GIF and PNG images are first converted to a bitmap, so they share the bitmap path
			// below.
			if ( manager.isGIF() || manager.isPNG() ) {
				manager = new ImageManager( manager.convertToBITMAP() );
			}
	
			if ( manager.isBITMAP() ) {
				BitmapImage bitmap = (BitmapImage)manager.getImage();
				byte[] b;
				int bit;
				// Anything other than 1 bit per pixel is expanded to 24-bit RGB samples; 1-bit
				// images become an image mask.
				if (bitmap.getBitCount() != 1) {
					b = bitmap.get24bitImageBits(false,false,false);
					bit = 24;
				} else {
					boolean pdfInversion = false;
					// Palette entry 0 decides the third argument: if any of its channels is below
					// 255, the inversion flag is set.
					RGBQuad rq1 = (bitmap.getRGBQuad())[0];
					if (rq1.getBlue() != 255 || rq1.getGreen() != 255 || rq1.getRed() != 255) {
						pdfInversion = true;
					}
					b = bitmap.get1bitImageBits(false,false, pdfInversion);
					bit = 1;
				}
				// The samples are Flate-compressed here, and /Length below is the compressed size.
				byte[] buf =  PDFFilter.getFilter("/FlateDecode").encode(b);
	
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Lines end in CR, and Obj becomes the object number with generation 0. alias is
				// written as is after /Name, so it must already be a PDF name such as /Im1.
				out.write(("" + Obj + " 0 obj" + "\r" + "<<" + "\r").getBytes());
				out.write(("/Type /XObject" + "\r").getBytes());
				out.write(("/Subtype /Image" + "\r").getBytes());
				out.write(("/Name " + alias + "\r").getBytes());
				out.write(("/Width " + w + "\r").getBytes());
				out.write(("/Height " + h + "\r").getBytes());
				// RGB images use 8 bits per component in DeviceRGB. A 1-bit mask has no colour
				// space, because an image mask paints with the current fill colour.
				if ( bit == 24 ) {
					out.write("/BitsPerComponent 8\r".getBytes());
					out.write("/ColorSpace /DeviceRGB\r".getBytes());
				} else {
					out.write("/BitsPerComponent 1\r".getBytes());
					out.write("/ImageMask true\r".getBytes());
				}
				out.write("/Filter /FlateDecode\r".getBytes());
				out.write(("/Length " + buf.length + "\r").getBytes());
				out.write(">>\r".getBytes()); 
				out.write("stream\r\n".getBytes());
				out.write(buf);
				// The CR before endstream sits outside the counted data; /Length covers only buf.
				out.write("\rendstream\r".getBytes());
				out.write("endobj\r".getBytes());
	
				// The object is parsed from the built bytes but not added to inpdf; the caller
				// must store it under number Obj.
				imageObj = new PDFObject(out.toByteArray(), inpdf, Obj, 0);
			} else if ( manager.isJPEG() ) {
				// The JPEG data is embedded unchanged and decoded by /DCTDecode, so no re-encoding
				// happens.
				byte[] buf = ((JpegImage)manager.getImage()).getJpegImage();
	
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(("" + Obj + " 0 obj" + "\r" + "<<" + "\r").getBytes());
				out.write(("/Type /XObject" + "\r").getBytes());
				out.write(("/Subtype /Image" + "\r").getBytes());
				out.write(("/Name " + alias + "\r").getBytes());
				out.write(("/Width " + manager.getImage().getWidth() + "\r").getBytes());
				out.write(("/Height " + manager.getImage().getHeight() + "\r").getBytes());
				out.write("/BitsPerComponent 8\r".getBytes());
				// The colour space follows the JPEG's component count: 1 gray, 4 CMYK, else RGB.
				int colorType = ((JpegImage)manager.getImage()).getJpegColorType();
				out.write((colorType == JpegImage.COLOR_GRAYSCALE ? "/ColorSpace /DeviceGray\r"
						: colorType == JpegImage.COLOR_CMYK ? "/ColorSpace /DeviceCMYK\r" : "/ColorSpace /DeviceRGB\r").getBytes());
				out.write("/Filter /DCTDecode\r".getBytes());
				out.write(("/Length " + buf.length  + "\r").getBytes());
				out.write(">>\r".getBytes()); 
				out.write("stream\r\n".getBytes());
				out.write(buf);
				out.write("\rendstream\r".getBytes());
				out.write("endobj\r".getBytes());
	
				imageObj = new PDFObject(out.toByteArray(), inpdf, Obj, 0);
			}
			
			return imageObj;
		}

	/**
	 * PDF全ページにJavaScriptによる閲覧時の警告を配置します。
	 */
	public final static void embedRestrictScript ( PDF parser, String pageScript, String downloadScript, String uploadScript ) {
		// page ends up holding the page objects that receive the mask annotation.
		PDFObject[] page = null;
		PDFDataIndirect pageRef;
		StringBuffer buffer;
		
		buffer = new StringBuffer();
		// いくつのページがあるのか調べる
		PDFData kids = parser.getPagesObject().getParameter("/Kids");
		// An array of /Kids may hold intermediate /Pages nodes, so the page list is taken from
		// getAllPageList. A single reference is treated as the only page. Any other form leaves
		// page null, and the access below throws.
		if ( kids.isArray() == true ) {
			// 中間の /Pages ノードを辿り、葉のページだけを集める
			page = (PDFObject[])parser.getAllPageList().toArray(new PDFObject[0]);
		} else if ( kids.isIndirect() == true ) {
			pageRef = (PDFDataIndirect)kids;
			page = new PDFObject[1];
			page[0] = parser.getObject(pageRef);
		}
		
		// 最初のページを開いた時のJavaScriptを設定
		PDFObject fileOpen = page[0];
		// open script
		PDFDataDictionary openScript = new PDFDataDictionary();
		// additional actions for page
		PDFDataDictionary addOnActionOfPage = new PDFDataDictionary();
		// object
		openScript.addParameter("/S", new PDFDataName("/JavaScript"));
		// The /O entry of a page's additional actions runs when that page opens; here only the
		// first page gets pageScript.
		openScript.addParameter("/JS", new PDFDataString(pageScript, "UTF-16"));
		addOnActionOfPage.addParameter("/O", openScript);
		fileOpen.addParameter("/AA", addOnActionOfPage);

		// 文書の印刷前・保存前のJavaScriptを設定する
		PDFObject fileCatalog = parser.getCatalogObject();
		PDFDataDictionary willPrintScript = new PDFDataDictionary();
		PDFDataDictionary willSaveScript = new PDFDataDictionary();
		PDFDataDictionary docOpenScript = new PDFDataDictionary();
		PDFDataDictionary docAdditionalActions = new PDFDataDictionary();
		// In the catalog's /AA, /WP runs before printing and gets downloadScript, while /WS runs
		// before saving and gets uploadScript.
		willPrintScript.addParameter("/S", new PDFDataName("/JavaScript"));
		willPrintScript.addParameter("/JS", new PDFDataString(downloadScript, "UTF-16"));
		willSaveScript.addParameter("/S", new PDFDataName("/JavaScript"));
		willSaveScript.addParameter("/JS", new PDFDataString(uploadScript, "UTF-16"));
		docAdditionalActions.addParameter("/WP", willPrintScript);
		docAdditionalActions.addParameter("/WS", willSaveScript);
		fileCatalog.addParameter("/AA", docAdditionalActions);
		// This sets /PageLayout to /SinglePage, so viewers show one page at a time.
		fileCatalog.addParameter("/PageLayout", new PDFDataName("/SinglePage"));

		// 全ページを覆うマスク用のフォームフィールドを作成
		int acroformObjNo = parser.getNextObjectNumber();
		int fieldObjNo = parser.getNextObjectNumber()+1;
		int apObjNo = parser.getNextObjectNumber()+2;

		// The catalog's /AcroForm now points to a new form whose /Fields lists only the mask
		// field.
		fileCatalog.addParameter("/AcroForm", new PDFDataIndirect(acroformObjNo, 0));
		buffer.setLength(0);
		buffer.append(""+(acroformObjNo)+" 0 obj\r");
		buffer.append("<<\r");
		buffer.append("/Fields [ "+(fieldObjNo)+" 0 R ]\r");
		buffer.append(">>\r");
		buffer.append("endobj\r");
		parser.addObject(new PDFObject(buffer.toString().getBytes(), parser, acroformObjNo, 0));

		// annotationの付与
		// 対象ページの参照部分の作成
		buffer.setLength(0);
		// This builds a list of references to every collected page, such as " 12 0 R 15 0 R", for
		// the field's /P entry.
		for (int cnt = 0; cnt < page.length; cnt++) {
			buffer.append(" " + page[cnt].getObjectNumber() + " 0 R");
		}
		String pageDest = buffer.toString();
		
		buffer.setLength(0);
		buffer.append("" + fieldObjNo + " 0 obj\r");
		buffer.append("<<\r");
		buffer.append("/Type /Annot\r");
		buffer.append("/Subtype /Widget\r");
		buffer.append("/FT /Tx\r");
		// /FT /Tx makes it a text field. The large /Rect covers the page area, /F 4 is the Print
		// annotation flag, and /Ff 1 is the ReadOnly field flag.
		buffer.append("/Rect [ -10 -10 4000 4000 ]\r");
		buffer.append("/P [" + pageDest + " ]\r");
		buffer.append("/T ($Mask$)\r");
		buffer.append("/F 4\r");
		buffer.append("/Ff 1\r");
		buffer.append("/AP << /N " + apObjNo +" 0 R >>\r");
		buffer.append(">>\r");
		buffer.append("endobj\r");
		parser.addObject(new PDFObject(buffer.toString().getBytes(), parser, fieldObjNo, 0));

		buffer.setLength(0);
		buffer.append("" + apObjNo + " 0 obj\r");
		// /Length 26 is the exact byte count of "1 g -10 -10 4000 4000 re f", so editing the
		// drawing text requires changing this number. The form fills the rectangle with white,
		// since 1 g sets a gray of 1.
		buffer.append("<< /Length 26 /Subtype /Form /BBox [ -10 -10 4000 4000 ] /Resources << /ProcSet [ /PDF ] >> >>\r\n");
		buffer.append("stream\r\n");
		buffer.append("1 g -10 -10 4000 4000 re f\r");
		buffer.append("endstream\r\n");
		buffer.append("endobj\r");
		parser.addObject(new PDFObject(buffer.toString().getBytes(), parser, apObjNo, 0));

		// 対象ページオブジェクトごとにannotationを付与する
		for (int cntPage = 0; cntPage < page.length; cntPage++) {
			PDFObject pageObj = page[cntPage];
			PDFDataArray annotArray = null;
			PDFData annot = pageObj.getParameter("/Annots");
			if (annot == null) {
				annotArray = new PDFDataArray();
				annotArray.add(new PDFDataIndirect(fieldObjNo, 0));
				pageObj.addParameter("/Annots", annotArray);
			} else if (annot.isIndirect() == true) {
				PDFDataIndirect annotRef = (PDFDataIndirect)annot;
				annotArray = (PDFDataArray)parser.getObject(annotRef.getObjectNumber()).get(0);
				annotArray.add(new PDFDataIndirect(fieldObjNo, 0));
			} else if (annot.isArray() == true) {
				annotArray = (PDFDataArray)annot;
				annotArray.add(new PDFDataIndirect(fieldObjNo, 0));
			}
		}
	}
		
	/**
	 * 入力文字列がサロゲートペアならtrue
	 * @param str 入力文字列
	 * @return サロゲートペアならtrue
	 */
	public static boolean isSurrogatePair(String str) {
		// Null and empty input both return false.
		if (str == null || str.length() == 0) {
			return false;
		}
		
		char[] charArray = str.toCharArray();
		boolean retValue = false;

		// Each UTF-16 unit is checked on its own. The first surrogate outside the IVS ranges
		// returns true; surrogates inside them are skipped.
		for (char ch : charArray) {
			if (Character.isHighSurrogate(ch) || Character.isLowSurrogate(ch)) {
				// サロゲートペアのうち、IVSに該当するものは除外
				if ((IVS_MIN_HIGH_SURROGATE <= ch && ch <= IVS_MAX_HIGH_SURROGATE) 
						|| (IVS_MIN_LOW_SURROGATE <= ch && ch <= IVS_MAX_LOW_SURROGATE)) {
					// IVSの場合は何もしない
					continue;
				}
				retValue = true;
				break;
			}
		}
		return retValue;
	}
	// サロゲートペアのうち、IVSに該当する範囲は除く
	public static final char IVS_MIN_HIGH_SURROGATE = (char) 0xDB40;
	/**
	 * U+E0100 to U+E01EF encode as high 0xDB40 with low 0xDD00 to 0xDDEF, because (0xE0100 -
	 * 0x10000) >> 10 = 0x340 and 0xD800 + 0x340 = 0xDB40. A base character followed only by such a
	 * selector therefore yields false, while U+20BB7 (high 0xD842) yields true.
	 */
	public static final char IVS_MAX_HIGH_SURROGATE = (char) 0xDB40;
	public static final char IVS_MIN_LOW_SURROGATE = (char) 0xDD00;
	public static final char IVS_MAX_LOW_SURROGATE = (char) 0xDDEF;

    // 暗号化されているか、バージョンがおかしい場合は例外スロー
	public void validateInputPDF (PDF inputPdf) throws InputValidationException {
		// NULLバイトファイルからのvalidate
		if (inputPdf == null || inputPdf.getHeader() == null || (inputPdf.getHeader().getVersion().equals("0.0"))) {
			// Input with no header, or with version "0.0", fails with message key pdfutility.016.
			throw new InputValidationException("pdfutility.016", new String[]{"Input PDF"});
		}
		
		// 暗号化されたファイルからのvalidate
		if (!("Decrypt".equals(getPluginName()))) {
			if (inputPdf.isEncrypted()) {
				throw new InputValidationException("pdfutility.021", new String[]{"Input PDF"});
			}
		}
		
		// 有効なPDF情報を整理
		if (PDFUtilLogger.isDebugEnabled()) {
			debugLogPDFDocInfo(inputPdf);
		}
	}
	
	private static void debugLogPDFDocInfo(PDF inputPdf) {
		// Everything sits inside one try, so any failure, such as a trailer without /Info, simply
		// ends the logging early.
		try {
			if (inputPdf == null) {
				return;
			}
			PDFUtilLogger.debug("[Input PDF Infomations]");
			if (inputPdf.isEncrypted()) {
				PDFUtilLogger.debug("- This PDF is encrypted.");
			}
			PDFDataIndirect ref = null;
			PDFData dictData;
			// A missing /Info leaves ref and info null, and the first getParameter call on info
			// then throws into the catch.
			ref = (PDFDataIndirect) inputPdf.getTrailer().getParameter("/Info");
			PDFObject info = inputPdf.getObject(ref);
			
			PDFDataString strCreator = null;
			PDFDataString strProducer = null;
			PDFDataString strCreationDate = null;
			PDFDataString strModDate = null;
			if(inputPdf.isEncrypted() == false) {
				// 暗号化されていない場合(trailerに/InfoがあってもCreatorやProducer読めないため）
				// Creator
				if((dictData = info.getParameter("/Creator")) != null) {
					strCreator = (PDFDataString) dictData;
					// getEncodedString picks UTF-16 or Cp1252 from the string's leading bytes
					// before logging it.
					PDFUtilLogger.debug("- " + "Creator is '" + getEncodedString(strCreator.get()) + "'");
				}
				// Producer
				if((dictData = info.getParameter("/Producer")) != null) {
					strProducer = (PDFDataString) dictData;					
					PDFUtilLogger.debug("- " + "Producer is " + "'" + getEncodedString(strProducer.get()) + "'");
				}
				// CreationDate
				if((dictData = info.getParameter("/CreationDate")) != null) {
					strCreationDate = (PDFDataString) dictData;					
					PDFUtilLogger.debug("- " + "CreationDate is " + "'" + getEncodedString(strCreationDate.get()) + "'");
				}
				// ModDate
				if((dictData = info.getParameter("/ModDate")) != null) {
					strModDate = (PDFDataString) dictData;					
					PDFUtilLogger.debug("- " + "ModDate is " + "'" + getEncodedString(strModDate.get()) + "'");
				}
			}
			// The page count and highest object number are logged even for encrypted files.
			PDFUtilLogger.debug("- " + (inputPdf.getLastPageNumber()) + " page(s), " + inputPdf.getMaxObjectNumber() + " object(s)." );
			List pages = inputPdf.getAllPageList();
			PDFObject page;
			PDFData resources;
			PDFData fonts;
			Hashtable names = new Hashtable();
			int usecount = 0;
			// Each page's /Resources and its /Font entry are resolved when given as references. A
			// page without /Resources throws and ends the logging.
			for (int i = 0; i < pages.size(); i++) {
				page = (PDFObject)pages.get(i);
				dictData = page.getParameter("/Resources");
				if (dictData.isIndirect()) {
					dictData = inputPdf.getObject(((PDFDataIndirect)dictData).getObjectNumber()).getDictionary();
				} 
				resources = dictData;
				if ((resources = ((PDFDataDictionary)resources).getParameter("/Font")) != null) {
					if (resources.isIndirect()) {
						resources = inputPdf.getObject(((PDFDataIndirect)resources).getObjectNumber()).getDictionary();
					}
					fonts = resources;
					// The dictionary is read as a flat vector of alternating keys and values, so j
					// steps by 2 and j + 1 is the value. Each value must be a reference, or the
					// cast throws.
					Vector param_list = ((PDFDataDictionary)fonts).get();
					for (int j = 0; j < param_list.size(); j += 2) {
						PDFDataName key = (PDFDataName)param_list.get(j);
						PDFDataIndirect value = (PDFDataIndirect)param_list.get(j + 1);
						// Fonts are deduplicated by resource name, such as /F1, across all pages.
						// Two pages using /F1 for different fonts are therefore logged and counted
						// once.
						if (names.get(key.toString()) == null) {
							names.put(key.toString(), key);
						} else {
							continue;
						}
						usecount++;
					
						// fontの構造を取得
						PDFObject familyObj;
						// The first object in the font's tree is taken as the font dictionary. The
						// font counts as embedded when any object in the tree has /FontFile2 or
						// /FontFile3.
						Vector list = inputPdf.getObjectTree(value);
						PDFObject object[] = new PDFObject[list.size()];
						PDFDataIndirect fontParent_indirect = null;
						for (int k = 0; k < list.size(); k++) {
							object[k] = (PDFObject)list.get(k);
							if (fontParent_indirect == null) {
								fontParent_indirect = (PDFDataIndirect)object[k].getParameter ( "/FontFile2" );
								if (fontParent_indirect == null) {
									fontParent_indirect = (PDFDataIndirect)object[k].getParameter ( "/FontFile3" );
								}
							}
						}
						boolean embeded = false;
						if (fontParent_indirect != null) {
							embeded = true;
						}
						familyObj = object[0];

						// BaseFont
						String basename = familyObj.getParameter("/BaseFont").toString();
						String basename1;
						// A subset name such as "/ABCDEF+Name" logs "Name"; without a plus sign,
						// only the leading slash is dropped, so "/Helvetica" logs "Helvetica".
						if (basename.indexOf('+') != -1) {
							basename1 = basename.substring(basename.indexOf('+') + 1);
						} else {
							basename1 = basename.substring(1);
						}
						
						PDFData encodingObject =  familyObj.getParameter("/Encoding");
						String encoder;
						if (encodingObject != null) {
							 encoder = encodingObject.toString();
						} else {
							// A font dictionary with no /Encoding entry is logged with this fixed
							// label.
							encoder = "Type1(Ansi)";
						}
						
						// DebugLog出力
						PDFUtilLogger.debug("- " + "(" + (key.toString()) + ")");
						PDFUtilLogger.debug("- " + "FontName  = " +  basename1);
						PDFUtilLogger.debug("- " + "BaseName  = " +  basename);
						PDFUtilLogger.debug("- " + "Encoder   = " +  encoder);
						PDFUtilLogger.debug("- " + "Embedded  = " +  embeded);
					}
				}
			}
			// usecount equals the number of distinct font resource names seen across all pages.
			PDFUtilLogger.debug("- Found " + usecount + " using font(s).\r\n");
		} catch(Exception e) {
			// Infomation debug loggingなので無視
		}
	}
    
    /**
     * UTF-16（BOM付き）を含んだバイト配列を変換し文字列として取得します。
     * @param bytes 対象のバイト配列
     * @return 変換された文字列
     */
    public static String getEncodedString(byte[] bytes) {
        // A null array throws at bytes.length. An encoding failure returns the empty string.
        String value = "";
        int length = bytes.length;
        String enc = "Cp1252";

        // Java's UTF-16 charset reads the byte order mark and drops it, so {0xFE,0xFF,0x00,0x41}
        // decodes to "A". Without a mark, Cp1252 maps each byte to one char.
        if (length >= 2) {
            byte b0 = bytes[0];
            byte b1 = bytes[1];
            // UTF-16 BE
            if (b0 == (byte)0XFE && b1 == (byte)0XFF) {
                enc = "UTF-16";
            // UTF-16 LE 
            } else if (b0 == (byte)0XFF && b1 == (byte)0XFE) {
                enc = "UTF-16";
            }
        }

        try {
            value = new String(bytes, enc);
        } catch(UnsupportedEncodingException e) {
            ;
        }

        return value;
    }
    
	/**
	 * W3CDTFタイムゾーン仕様に合わせて生成します。
	 * ただし必要な項目が不正な場合はそれ以前の情報のみ生成します。
	 * @param dateString PDFで使用される日付文字列　例）D:20080101010101-08'00'
	 * @return W3CDATE形式　例）2008-01-01T01:01:01-08:00
	 */
	public static String getW3CDateString(String dateString) {
		// 先頭のD:を除く
		if(dateString.startsWith("D:")){
			// Each step below consumes its digits from the front of dateString and returns what it
			// has built so far once the input runs out.
			dateString = dateString.substring(2);
		}

		StringBuffer date = new StringBuffer();

		// 
		// 4 digits represent the year
		// 
		if(dateString.length() < "2000".length()){
			// Input with fewer than four characters after the prefix returns "0000".
			return "0000";
		}
		date.append(dateString.substring(0, "2000".length()));
		dateString = dateString.substring("2000".length());


		// 
		// 2 digits represent the month
		// 
		if(dateString.length() < "01".length()){
			return date.toString();
		}
		date.append('-').append(dateString.substring(0, "01".length()));
		dateString = dateString.substring("01".length());


		// 
		// 2 digits represent the day of month
		// 
		if(dateString.length() < "02".length()){
			return date.toString();
		}
		date.append('-').append(dateString.substring(0, "02".length()));
		dateString = dateString.substring("02".length());


		// 
		// 2 digits represent the hour
		// 
		if(dateString.length() < "00".length()){
			return date.toString();
		}
		date.append('T').append(dateString.substring(0, "00".length()));
		dateString = dateString.substring("00".length());


		// 
		// 2 digits represent the minute within the hour
		// 
		if(dateString.length() < "00".length()){
			// Without minutes, the result gets ":00Z", so "D:YYYYMMDDHH" becomes
			// "YYYY-MM-DDTHH:00Z".
			date.append(":00Z");		// PDFに指定なし＝UTC+0
			return date.toString();
		}
		date.append(':').append(dateString.substring(0, "00".length()));
		dateString = dateString.substring("00".length());


		// 
		// 2 digits represent the second within the minute
		// 
		if(dateString.length() < "00".length()){
			// Without seconds, the zone defaults to Z directly after the minutes.
			date.append('Z');
			return date.toString();
		}
		date.append(':').append(dateString.substring(0, "00".length()));
		dateString = dateString.substring("00".length());


		// 
		// now there should be a + sign or a - sign
		// 
		if(dateString.startsWith("-") || dateString.startsWith("+")){

			String sign = dateString.substring(0, 1);
			dateString = dateString.substring(1);

			String hours = "00";
			String minutes = "00";

			// A sign with no hour digits falls back to Z.
			if(dateString.length() < "00".length()){
				date.append('Z');
				return date.toString();
			}
			hours = dateString.substring(0, "00".length());
			dateString = dateString.substring("00".length());


			// One character after the hours, normally an apostrophe, is skipped before the minutes
			// are read. "+09'00'" gives "+09:00", and "+09" alone gives "+09:00" from the default
			// minutes.
			if(dateString.length() > 0){
				// 時と分の間の区切り文字を読み飛ばす
				dateString = dateString.substring(1);
				if(dateString.length() >= "00".length()){
					minutes = dateString.substring(0, "00".length());
				}
			}

			date.append(sign).append(hours).append(':').append(minutes);
			return date.toString();
		}
		else{
			// must be Z indicating UTC+0
			date.append('Z');
			return date.toString();
		}
    }
}
