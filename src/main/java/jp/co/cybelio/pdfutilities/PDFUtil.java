package jp.co.cybelio.pdfutilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.galnovo.documentparser.DocumentParserInfo;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.util.FileProperties;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.galnovo.documentparser.xaml.XPS;
import jp.galnovo.documentparser.xaml.util.FixedInternalResourceManager;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.plugins.Decrypt;
import jp.co.cybelio.pdfutilities.plugins.DrawImage;
import jp.co.cybelio.pdfutilities.plugins.DrawString;
import jp.co.cybelio.pdfutilities.plugins.EmbedFile;
import jp.co.cybelio.pdfutilities.plugins.EnableCommandLine;
import jp.co.cybelio.pdfutilities.plugins.EnableGui;
import jp.co.cybelio.pdfutilities.plugins.Encrypt;
import jp.co.cybelio.pdfutilities.plugins.Extract;
import jp.co.cybelio.pdfutilities.plugins.GidToEmbedFontConverter;
import jp.co.cybelio.pdfutilities.plugins.HyperLink;
import jp.co.cybelio.pdfutilities.plugins.ImageBuilder;
import jp.co.cybelio.pdfutilities.plugins.InsertPdf;
import jp.co.cybelio.pdfutilities.plugins.InsertSwf;
import jp.co.cybelio.pdfutilities.plugins.Merge;
import jp.co.cybelio.pdfutilities.plugins.PDFAConverter;
import jp.co.cybelio.pdfutilities.plugins.PDFFontConverter;
import jp.co.cybelio.pdfutilities.plugins.PDFXConverter;
import jp.co.cybelio.pdfutilities.plugins.Restrict;
import jp.co.cybelio.pdfutilities.plugins.RestrictByDate;
import jp.co.cybelio.pdfutilities.plugins.RestrictByLocation;

/**
 * <p>PDF文書の各種変換・編集・暗号化などを行うユーティリティクラスです。</p>
 * <p>コマンドプロンプトからの実行時のオプションは以下の通り。<br>
 * 使用方法 : java -jar &lt;jarファイル&gt; [-ui|-ver|-usage|-exec] [-silent] [input file] [output file] [parameter(s)...]
 * </p>
 */
public class PDFUtil {

    private static String PRODUCT_NAME="";
    private static String VERSION_NUMBER="";
    private static String[] PLUGIN_NAMES=null;
    private static String PACKAGE_JAR_NAME=null;
    /**
     * This is initialized before the static block below, so the product info logged there already
     * sees this description.
     */
    private static String PACKAGE_DESCRIPTION=DocumentParserInfo.PACKAGE_DESCRIPTION;

    /**
     * Returns the shared array itself, not a copy, so a caller that changes it changes the list
     * for everyone. It is null if loading the properties failed before the list was built.
     */
    protected static String[] getPluginsNames(){
        return PLUGIN_NAMES;
    }

    static{
        // PRODUCT_NAME is initialized to "" just above, so this block runs once, when the class
        // loads. Any exception is printed and swallowed, and the fields keep whatever they held at
        // that moment. PRODUCT_NAME and VERSION_NUMBER may stay "", PACKAGE_JAR_NAME may stay
        // null, and PLUGIN_NAMES stays null if the failure came before the array was assigned.
        if(PRODUCT_NAME.length()==0){
            try{
                byte[] properties_byte = FixedInternalResourceManager.getResource("jar://jp/co/cybelio/pdfutilities/resource/PDFUtil.properties");
                FileProperties properties = new FileProperties();
                // The properties resource is read as MS932 text. This must match the encoding of
                // the file, or non-ASCII values come out garbled.
                properties.setCharacterEncoding("MS932");
                properties.load(new ByteArrayInputStream(properties_byte));

                PRODUCT_NAME = properties.getProperty("Product.Name","none.");
                // Double quotes are stripped, so a value written as "1.2" in the file yields 1.2.
                VERSION_NUMBER = properties.getProperty("Product.Version","none.").replaceAll("\"","");
                // Plugin names are a comma-separated list with double quotes removed. Tokens are
                // not trimmed, and StringTokenizer skips empty entries: "A, B,,C" becomes {"A", "
                // B", "C"}.
                String plugins_name = properties.getProperty("Product.Plugin.Names","").replaceAll("\"","");

                // Starting from an empty array means an absent or empty Product.Plugin.Names
                // leaves a zero-length list rather than null.
                PLUGIN_NAMES = new String[0];
                if(plugins_name != null && plugins_name.length() > 0){
                    StringTokenizer st = new StringTokenizer(plugins_name,",");
                    // countTokens() sizes the array exactly, so the loop fills every slot and
                    // count ends at the array length.
                    PLUGIN_NAMES = new String[st.countTokens()];
                    int count=0;
                    while(st.hasMoreElements()){
                        PLUGIN_NAMES[count] = st.nextToken();
                        count++;
                    }
                }

                PACKAGE_JAR_NAME = properties.getProperty("Product.jar.name","none.");
                // 製品情報出力
                PDFUtilLogger.info(getProductInfo());


            } catch(Exception ie){
                // A failure is only printed. Class loading still succeeds, and the getters return
                // whatever defaults remain.
                ie.printStackTrace();
            }
        }
    }

    /**
     * Static initializers run in source order, and the static block above already reads this field
     * through getProductInfo() and getBuildNumber(). The build shown in that logged text therefore
     * depends on whether this expression is a compile-time constant, so moving this declaration
     * changes what is logged at class load.
     */
    private static final String BUILD_NUMBER="Build "+ DocumentParserInfo.PACKAGE_BUILD;

    /**
     * コマンドラインからの起動
     * @param  args - Options[ -ui|-ver|-usage|-exec -silent input output plugin-options... ]
     */
    public static void main(String[] args) throws Exception {

        // Extract parameters
        Vector v_args = new Vector();
        // Any argument starting with "-" other than -silent becomes the control option, and if
        // several are given the last one wins. Such arguments are never handed to the plugin, so a
        // plugin parameter cannot begin with "-", for example a negative number such as "-5".
        String control=null;
        boolean v_silent=false;
        if(args.length > 0){

            for(int i=0; i<args.length; i++) {

                // Matching is case-insensitive and by prefix, so "-SILENT" and "-silentx" both
                // turn on silent mode. -silent is tested first, so it never becomes the control
                // option.
                if(args[i].toLowerCase().startsWith("-silent")){ v_silent=true;
                } else if(! args[i].toLowerCase().startsWith("-silent") && args[i].toLowerCase().startsWith("-")){ control = args[i];
                } else v_args.addElement(args[i]);
            }

            // Everything that is neither -silent nor a control option is kept in its original
            // order. For -exec this is the input file, the output file, then the plugin
            // parameters.
            String[] plugin_args = new String[v_args.size()];
            for(int i=0; i<plugin_args.length; i++) plugin_args[i]=(String)v_args.get(i);

            // 制御オプションなしの場合は使用方法を表示
            if(control == null) control = "";

            // Prefix matching means "-version" selects the -ver branch. "-ui" is tested before
            // "-usage": both start with "-u", but only an argument starting with "-ui" matches
            // here.
            if(control.toLowerCase().startsWith("-ui")){
                // Boot GUI
                new EnableGui();
                // The EnableGui instance on the previous line is discarded, so only its
                // constructor's effects matter, and it is created before the GUI starts.
                PDFUtilUI.main(null);

            }else if(control.toLowerCase().startsWith("-usage")){
                // Show Usage
                if(v_silent==false){
                    System.out.println("");
                    // PACKAGE_JAR_NAME is null if the properties could not be loaded, and it then
                    // prints as "null" here.
                    System.out.println("Usage : java -jar "+PACKAGE_JAR_NAME+" [-ui|-ver|-usage|-exec] [-silent] [input file] [output file] [parameter(s)...]");
                    System.out.println("");
                }

            }else if(control.toLowerCase().startsWith("-exec")){
                // Execute plugin function
                new EnableCommandLine();
                // EnableCommandLine, constructed just before, is likewise kept only for its
                // constructor's effects.
                ProfileExecutor exec = new ProfileExecutor();

                String msg = exec.execCommandLine(plugin_args);
                // The message returned by the plugin run is printed only without -silent.
                if(v_silent==false) System.out.println(msg);

            }else if(control.toLowerCase().startsWith("-ver")){
                // Show Version
                if(v_silent==false){
                    System.out.println("");
                    System.out.println(getProductName()+" Version "+getVersionNumber()+ "(" + getBuildNumber() +")");
                    System.out.println(PACKAGE_DESCRIPTION);
                    System.out.println("");
                    System.out.println("[ pluginlist.properties ]");

                    // プラグイン一覧
                    byte[] properties_byte = ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/pluginlist.properties");
                    // The plugin list is stored transformed and is passed through PDFCrypter.RC4
                    // with PDFUtilPlugin.PRODUCT_LIST_ENCRYPT_KEY before printing. RC4 is
                    // symmetric, so the same call turns the stored bytes back into text. new
                    // String uses the platform default charset.
                    properties_byte = PDFCrypter.RC4(PDFUtilPlugin.PRODUCT_LIST_ENCRYPT_KEY, properties_byte);
                    System.out.println(new String(properties_byte));

                    // コアライブラリ情報
                    PDF.main(null);

                    try{
                        // XPS classes may be absent from the class path. NoClassDefFoundError is
                        // caught so that -ver still completes; other exceptions are printed and
                        // ignored.
                        XPS.main(null);
                    } catch(NoClassDefFoundError ncde){
                        // Ignore
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }else{
                // Reached when arguments exist but the control option is unknown or missing.
                if(v_silent==false){
                    // Show Usage & Version
                    System.out.println("");
                    System.out.println(getProductName()+" Version "+getVersionNumber()+ "(" + getBuildNumber() +")");
                    System.out.println(PACKAGE_DESCRIPTION);
                    // コアライブラリ情報
                    PDF.main(null);
                    System.out.println("");
                    System.out.println("Usage : java -jar "+PACKAGE_JAR_NAME+" [-ui|-ver|-usage|-exec] [-silent] [input file] [output file] [parameter(s)...]");
                    System.out.println("");
                }
            }

        }else{
            // With no arguments at all, v_silent is still false here, so this summary is always
            // printed.
            if(v_silent==false){
                // Show Usage
                System.out.println("");
                System.out.println(getProductName()+" Version "+getVersionNumber()+ "(" + getBuildNumber() +")");
                System.out.println(PACKAGE_DESCRIPTION);
                System.out.println("");
                System.out.println("Boot GUI                : -ui");
                System.out.println("Show Product Details    : -version");
                System.out.println("Show Command Line Usage : -usage");
                System.out.println("Execute Plugin Function : -exec ...");
            }
        }
    }

    /*
     * 処理対象のPDF文書
     */
    protected PDF fPDF = null;

    /**
     * コンストラクタ<br>
     */
    public PDFUtil(){
        // Creates an empty document. Each operation below replaces fPDF with the document its
        // plugin returns, so successive calls chain on the latest result.
        fPDF = new PDF();
    }

    /**
     * ファイルパスをもとにデータをロードします。
     */
    public PDFUtil(String path){
        fPDF = new PDF(path);
    }

    /**
     * URLをもとにデータをロードします。
     */
    public PDFUtil(URL url){
        fPDF = new PDF(url);
    }

    /**
     * InputStreamをもとにデータをロードします。
     */
    public PDFUtil(InputStream in){
        fPDF = new PDF(in);
    }

    /**
     * byte配列をもとにデータをロードします。
     */
    public PDFUtil(byte[] byteArray){
        fPDF = new PDF(byteArray);
    }

    /**
     * PDFを再構築し、OutputStreamにPDFファイルの出力を行います。
     * @param out OutputStream
     */
    public void GetFileImage(OutputStream out){
        // Rebuilds the whole file on each call. The stream is handed to rebuildPDF and is not
        // closed here.
        fPDF.rebuildPDF(out);
    }

    /**
     * PDFを再構築し、byte配列を返します。
     * @return byte 配列
     */
    public byte[] GetFileImage(){
        // A ByteArrayOutputStream needs no closing. Every call performs a fresh, full rebuild.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fPDF.rebuildPDF(out);
        return out.toByteArray();
    }

    /**
     * Adobe Acrobat 3.0で暗号化。
     */
    public static final int ACROBAT_VER3_ENCRYPT = 2;

    /**
     * Adobe Acrobat 5.0以降で暗号化。
     */
    public static final int ACROBAT_VER5_ENCRYPT = 3;

    /**
     * Adobe Acrobat 6.0以降で暗号化。
     */
    public static final int ACROBAT_VER6_ENCRYPT = 4;

    /**
     * Adobe Acrobat 7.0以降で暗号化。
     */
    public static final int ACROBAT_VER7_ENCRYPT = 5;

    /**
     * Adobe Acrobat 9.0以降で暗号化。
     */
    public static final int ACROBAT_VER9_ENCRYPT = 6;

    /**
     * Document can not be modified.
     */
    public static final int PERM_MODIFY_NOT = 0;

    /**
     * Document can be assembled.
     */
    public static final int PERM_MODIFY_ASSEMBLE = 1;

    /**
     * Document can be input(form input & annotation input).
     */
    public static final int PERM_MODIFY_INPUT = 2;

    /**
     * Document can be annotated.
     */
    public static final int PERM_MODIFY_ANNOTATION = 3;

    /**
     * Document can be modified.
     */
    public static final int PERM_MODIFY_ALL = 4;

    /**
     * Document can not be printed.
     */
    public static final int PERM_PRINT_NOT = 0;

    /**
     * Document can be printed in low resolution.
     */
    public static final int PERM_PRINT_LOW_RESOLUTION = 1;

    /**
     * Document can be printed.
     */
    public static final int PERM_PRINT_ALL = 2;

    /**
     * ファイル抽出ソート条件 - ファイルの更新時間をソート基準とする。
     */
    public static final int SORT_BY_TIME = 1;

    /**
     * ファイル抽出ソート条件 - ファイル名をソート基準とする。
     */
    public static final int SORT_BY_NAME = 2;

    /**
     * ファイル抽出ソート条件 - ソートを行わない。
     */
    public static final int SORT_NONE = 0;

    /**
     * 昇順です。
     */
    public static final int SORT_ORDER_ASCENT = 1;

    /**
     * 降順です。
     */
    public static final int SORT_ORDER_DESCENT = 2;

    /**
     * ストリーム不整合を修正しない。
     */
    public static final int STREAM_FIX_NONE = 0;

    /**
     * ストリーム不整合の修正モード - ストリーム長を宣言範囲内に閉じ込める。
     */
    public static final int STREAM_FIX_SHUT_IN = 1;

    /**
     * ストリーム不整合の修正モード - ストリームの終端を検索し、ストリーム長を再構築する。
     */
    public static final int STREAM_FIX_GABAGE_SEARCH = 2;


    /**
     * Document Open して良いかどうかの制御 - 制限なし。
     */
    public static final int RESTRICT_VIEWER_ANY = 0;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat5.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO5_OR_LATER = 1;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 5.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER5_OR_LATER = 2;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat 6.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO6_OR_LATER = 3;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 6.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER6_OR_LATER = 4;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat 7.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO7_OR_LATER = 5;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 7.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER7_OR_LATER = 6;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat 8.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO8_OR_LATER = 7;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 8.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER8_OR_LATER = 8;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat 9.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO9_OR_LATER = 9;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 9.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER9_OR_LATER = 10;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat 10.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO10_OR_LATER = 11;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 10.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER10_OR_LATER = 12;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat 11.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRO11_OR_LATER = 13;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader 11.0」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READER11_OR_LATER = 14;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat DC」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_ACRODC_OR_LATER  =  15;

    /**
     * Document Open して良いかどうかの制御 - 「Acrobat Reader DC」以降でオープンできる。
     */
    public static final int RESTRICT_VIEWER_READERDC_OR_LATER = 16;


    /**
     * ドキュメントの初期レイアウト - 利用ビューアのデフォルトレイアウトを使用
     */
    public static final int RESTRICT_LAYOUT_PREFERRED = 0;

    /**
     * ドキュメントの初期レイアウト - 単ページレイアウト表示
     */
    public static final int RESTRICT_LAYOUT_SINGLE_PAGE = 1;

    /**
     * ドキュメントの初期レイアウト - 縦スクロール表示（１ページ幅）
     */
    public static final int RESTRICT_LAYOUT_ONE_COLUMN = 2;

    /**
     * ドキュメントの初期レイアウト - 縦スクロール表示（２ページ幅）左から見開き
     */
    public static final int RESTRICT_LAYOUT_TWO_COLUMN_LEFT = 3;

    /**
     * ドキュメントの初期レイアウト - 縦スクロール表示（２ページ幅）右から見開き
     */
    public static final int RESTRICT_LAYOUT_TWO_COLUMN_RIGHT = 4;


    /**
     * 文字列、画像の画面表示・印刷の制御 - 画面表示・印刷ともに行う。
     */
    public static final int DRAWIMAGE_ALWAYS = 0;

    /**
     * 文字列、画像の画面表示・印刷の制御 - 画面表示のみ行い、印刷しない。
     */
    public static final int DRAWIMAGE_VIEW_ONLY = 1;

    /**
     * 文字列、画像の画面表示・印刷の制御 - 印刷のみ行い、画面表示しない。
     */
    public static final int DRAWIMAGE_PRINT_ONLY = 2;


    /**
     * PDF/X-1a:2003形式への変換を行います。<br>
     *
     * @param outputPath PDF文書の出力ファイルパスです。
     * @param level 暗号化レベル
     * @param isUseCompress 圧縮の有効化
     * @param open_password 文書を開くためのパスワード
     * @param main_password 暗号化の全般の制御。
     * @param permission ファイルの許可情報
     */
    public void PDFXConverter(String outputPath, String outputIntent, int level, boolean isUseCompress,
                              String open_password, String main_password, String permission) throws Exception {
        try {
            // outputIntent is the output ICC profile; the input profile is sRGB and the conformance
            // "PDF/X-1a:2003". PDF/X allows no encryption, so the plugin takes no output path,
            // level, compression, passwords or permission. null is passed for the four page boxes.
            fPDF = (new PDFXConverter()).exec(fPDF, "sRGB", outputIntent, "PDF/X-1a:2003", 0, false,
                    false, "", "", "", null, null, null, null);
        } catch(Exception e){
            // Pattern used across this class: on failure fPDF is not reassigned, because the
            // assignment never completes. The error is logged under "pdfutility.006" with the
            // method name, and the original exception is rethrown.
            PDFUtilLogger.error("pdfutility.006", new String[]{ "PDFXConverter" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF/X-1a:2003形式への変換を行います。<br>
     *
     * @param outputPath PDF文書の出力ファイルパスです。
     * @param level 暗号化レベル
     * @param isUseCompress 圧縮の有効化
     * @param open_password 文書を開くためのパスワード
     * @param main_password 暗号化の全般の制御。
     * @param permission ファイルの許可情報
     */
    public void PDFXConverter(String outputPath, String outputIntent, int level, boolean isUseCompress,
                              String open_password, String main_password, String permission,
                              double[] widthArray, double[] heightArray, double[] topArray, double[] bottomArray) throws Exception {
        try {
            // Same call as the overload above, with the arrays forwarded as the crop, bleed, trim
            // and art box offsets.
            fPDF = (new PDFXConverter()).exec(fPDF, "sRGB", outputIntent, "PDF/X-1a:2003", 0, false,
                    false, "", "", "", widthArray, heightArray, topArray, bottomArray);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "PDFXConverter" }, e, PDFUtil.class);
            throw e;
        }
    }
    /**
     * PDF/A形式への変換を行います。<br>
     */
    public void PDFAConverter() throws Exception {
        try {
            fPDF = (new PDFAConverter()).exec(fPDF);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "PDFAConverter" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * 文書の各ページの文書の大きさを取得します。
     *
     * @return 取得結果を格納した配列です。<br>
     * index:指定ページ(元の文書の順番に沿ってインデックスされている）<br>
     * index[0]:ページの横幅（ポイント）<br>
     * index[1]:ページの縦幅（ポイント）<br>
     */
    public int[][] GetPageSize() throws Exception {
        try {
            List pages = null;
            int lastPageNumber = fPDF.getLastPageNumber();
            // There is one row per page, so a document reporting zero pages yields an empty array.
            int[][] sizes = new int[lastPageNumber][2];
            pages = fPDF.getAllPageList();
            for(int i=0; i<lastPageNumber; i++){
                PDFObject pageNode = (PDFObject)pages.get(i);
                PDFData mediaBox = pageNode.getParameter("/MediaBox");
                // Pages whose /MediaBox is not an array keep {0, 0}.
                if(mediaBox != null && mediaBox.isArray()){
                    // Entries 2 and 3 of a MediaBox [llx lly urx ury] are the upper-right corner.
                    // They equal the width and height when the box starts at 0 0: [0 0 595.28
                    // 841.89] gives 595 and 842 after rounding. Math.round returns a long, which
                    // is cast to int.
                    sizes[i][0] = (int)Math.round( ((PDFDataDecimal)((PDFDataArray)mediaBox).get(2)).get());
                    sizes[i][1] = (int)Math.round( ((PDFDataDecimal)((PDFDataArray)mediaBox).get(3)).get());
                }
            }
            return sizes;
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "GetPageSize" }, e, PDFUtil.class);
            throw e;
        }

    }

    /**
     * 文書の指定ページの文書の大きさを取得します。
     *
     * @param pageNo 取得を行うページNOを指定します。
     * @return 指定ページ(元の文書の順番に沿ってインデックスされている）<br>
     * index[0]:ページの横幅（ポイント）<br>
     * index[1]:ページの縦幅（ポイント）<br>
     */
    public int[] GetPageSize(int pageNo) throws Exception {
        int[] sizes = new int[2];
        try {
            // Page numbers are 1-based: the valid range is 1 to getLastPageNumber(), and page 1
            // reads list index 0. The exception thrown here is also logged by the catch below
            // before it leaves the method.
            if(pageNo > fPDF.getLastPageNumber() || pageNo <= 0) throw new Exception("Illegal pageNo!! " + pageNo);

            PDFObject pageNode = (PDFObject)fPDF.getAllPageList().get(pageNo-1);
            PDFData mediaBox = pageNode.getParameter("/MediaBox");
            // If /MediaBox is not an array, {0, 0} is returned.
            if(mediaBox != null && mediaBox.isArray()){
                sizes[0] = (int)Math.round( ((PDFDataDecimal)((PDFDataArray)mediaBox).get(2)).get());
                sizes[1] = (int)Math.round( ((PDFDataDecimal)((PDFDataArray)mediaBox).get(3)).get());
            }
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "GetPageSize" }, e, PDFUtil.class);
            throw e;
        }
        return sizes;
    }

    /**
     * 現在読み込まれている文書のページ数の総数を取得します。
     *
     * @return ドキュメントの総ページ数です。
     */
    public int GetPageCount() throws Exception {
        try {
            // This is the same count used as the upper bound in GetPageSize(int).
            return fPDF.getLastPageNumber();
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "GetPageCount" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * SWFファイルをPDF文書に挿入します。<br>
     */
    public void InsertSWF(int pageNo, double left, double top, double width, double height, String swfPath)  throws Exception {
       // Navigation is off by default.
       InsertSWF(pageNo,left,top,width,height,swfPath,false);
    }

    /**
     * SWFファイルをPDF文書に挿入します。<br>
     */
    public void InsertSWF(int pageNo, double left, double top, double width, double height, String swfPath, boolean showNavigation)  throws Exception {
        try {
            fPDF = (new InsertSwf()).exec(fPDF, pageNo, left, top, width, height, swfPath, showNavigation);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "InsertSWF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * 指定のPDF文書の指定範囲のページを現在のPDF文書に挿入します。<br>
     *
     * @param page 挿入先のページです。
     * @param left インサートするPDFのページ内左座標です。
     * @param top インサートするPDFのページ内上座標です。
     * @param width インサートするPDFの横幅です。
     * @param height インサートするPDFの縦幅です。
     * @param path インサートするPDF文書のURI。
     * @param firstPage 指定するPDF文書の挿入を開始するページです。
     * @param lastPage 指定するPDF文書の挿入を終了するページです。
     */
    public void InsertPDF(int page, double left, double top, double width, double height, String path, int firstPage, int lastPage) throws Exception {
        try {
            // InsertPdf places one page per call, so each page of the range goes to the next
            // destination page.
            for (int innerPage = firstPage; innerPage <= lastPage; innerPage++) {
                fPDF = (new InsertPdf()).exec(fPDF, page + innerPage - firstPage, left, top, width, height, path, innerPage, 0);
            }
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "InsertPDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * GID指定の文字を埋め込みフォントに変換します。<br>
     **/
    public void GidToEmbedFontConverter(String fontMappingPropertiesPath) throws Exception {
        try {
            fPDF = (new GidToEmbedFontConverter()).exec(fPDF, fontMappingPropertiesPath, null);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "GidToEmbedFontConverter" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * GID指定の文字を埋め込みフォントに変換します。<br>
     * @param fontDirecory フォントファイルの保存場所を指定します。
     **/
    public void GidToEmbedFontConverter(String fontMappingPropertiesPath, String fontDirecory) throws Exception {
        try {
             // The font map names each font file by its path, so the folder is not passed on;
             // the plugin would take a second path as the PDF files to convert.
             fPDF = (new GidToEmbedFontConverter()).exec(fPDF, fontMappingPropertiesPath, null);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "GidToEmbedFontConverter" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * PDF文書の埋込フォントの変換を行います。
     **/
    public void PDFFontConverter(String fontMappingPropertiesPath, String outputPath) throws Exception {
        // Unlike the other operations, the PDFFontConverter overloads neither log nor wrap
        // failures, so exceptions reach the caller unlogged. fPDF is unchanged when exec throws.
        // This overload passes empty strings for the font and temporary directories and null for
        // the rest.
        fPDF = (new PDFFontConverter()).exec(fPDF, fontMappingPropertiesPath, outputPath, "", "", null, null);
    }

    /**
     * PDF文書の埋込フォントの変換を行います。
     **/
    public void PDFFontConverter(String fontMappingPropertiesPath, String outputPath, String fontDirectory, String tmpDirectory) throws Exception {
        fPDF = (new PDFFontConverter()).exec(fPDF, fontMappingPropertiesPath, outputPath, fontDirectory, tmpDirectory, null, null);
    }

    /**
     * PDF文書の埋込フォントの変換を行います。
     **/
    public void PDFFontConverter(String fontMappingPropertiesPath, String outputPath, String fontDirectory, String tmpDirectory, String swfDirectory) throws Exception {
        fPDF = (new PDFFontConverter()).exec(fPDF, fontMappingPropertiesPath, outputPath, fontDirectory, tmpDirectory, swfDirectory, null);
    }

    /**
     * PDF文書の埋込フォントの変換を行います。
     **/
    public void PDFFontConverter(String fontMappingPropertiesPath, String outputPath, String fontDirectory, String tmpDirectory, String swfDirectory, String fontMetrics) throws Exception {
        fPDF = (new PDFFontConverter()).exec(fPDF, fontMappingPropertiesPath, outputPath, fontDirectory, tmpDirectory, swfDirectory, fontMetrics);
    }




    /**
     * イメージをもとにPDF文書を構築します。
     */
    public void ImageBuildPDF(String imagePath) throws Exception {
        try {
            // A single path is wrapped in a one-element array, so this overload and the array
            // overload reach the same exec.
            fPDF = (new ImageBuilder()).exec(fPDF, new String[]{ imagePath });
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "ImageBuildPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * イメージをもとにPDF文書を構築します。
     */
    public void ImageBuildPDF(String[] imagePaths) throws Exception {
        try {
            fPDF = (new ImageBuilder()).exec(fPDF, imagePaths);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "ImageBuildPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * イメージをもとにPDF文書を構築します。
     */
    public void ImageBuildPDF(String imagePath, double width, double height) throws Exception {
        try {
            // Adds an explicit paper width and height (mm), with false as the third argument.
            fPDF = (new ImageBuilder()).exec(fPDF, new String[]{ imagePath }, false, width, height);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "ImageBuildPDF" }, e, PDFUtil.class);
            throw e;
        }
    }




    /**
     * PDF文書の暗号化を行います。<br>
     *
     * @param open_password 文書を開くためのパスワード
     * @param main_password 暗号化の全般の制御。
     * @param modification 文書の変更の制御
     * @param printing 印刷の制御
     */
    public void EncryptPDF(String open_password, String main_password, int modification, int printing) throws Exception {
        try {
            fPDF = (new Encrypt()).exec(fPDF, main_password, open_password, ACROBAT_VER5_ENCRYPT, PDFEncrypter.getPermission(true, true, modification, printing));
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "EncryptPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF文書の暗号化を行います。<br>
     *
     * @param open_password 文書を開くためのパスワード
     * @param main_password 暗号化の全般の制御。
     * @param modification 文書の変更の制御
     * @param printing 印刷の制御
     * @param encryptedKey 暗号化キー
     */
    public void EncryptPDF(String open_password, String main_password, int modification, int printing, String encryptedKey) throws Exception {
        try {
            fPDF = (new Encrypt()).exec(fPDF, main_password, open_password, ACROBAT_VER5_ENCRYPT, PDFEncrypter.getPermission(true, true, modification, printing), encryptedKey);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "EncryptPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF 文書のパスワードロックを解除します。
     *
     * @param open_password 文書を開くためのパスワード
     * @return 戻り値です。true - 復号化に成功しました。　false - 復号化に失敗しました。
     */
    public boolean DecryptPDF(String open_password) throws Exception {
        // The Decrypt instance is kept so that its return code can be read after exec.
        Decrypt decrypt = new Decrypt();
        try {
            fPDF = decrypt.exec(fPDF, open_password);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DecryptPDF" }, e, PDFUtil.class);
            throw e;
        }
        // The result comes from the plugin, not from an exception. false means decryption failed,
        // yet fPDF has still been replaced by what exec returned. If exec throws, this line is not
        // reached.
        return ((Boolean)decrypt.getReturnCode()).booleanValue();
    }

    /**
     * PDF 文書のパスワードロックを解除します。
     *
     * @param open_password 文書を開くためのパスワード
     * @param owner_password 暗号化の全般の制御。
     * @return 戻り値です。true - 復号化に成功しました。　false - 復号化に失敗しました。
     */
    public boolean DecryptPDF(String open_password, String owner_password) throws Exception {
        Decrypt decrypt = new Decrypt();
        try {
            fPDF = decrypt.exec(fPDF, open_password, owner_password);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DecryptPDF" }, e, PDFUtil.class);
            throw e;
        }
        return ((Boolean)decrypt.getReturnCode()).booleanValue();
    }


    /**
     * PDF 文書の任意の座標に文字列を描き込みます。<br>
     *
     * @param left X座標
     * @param top Y座標
     * @param text 描き込む文字列です。
     * @param fontName 描き込む文字列のフォント名です。
     * @param isBold 太字
     * @param isItalic 斜体
     * @param underline アンダーライン
     * @param colors 文字色
     * @param isOutline アウトライン
     * @param pageArray 書き込みを行うページ
     */
    public void DrawStringPDF(double left, double top, String text, String fontName, boolean isBold, boolean isItalic, boolean underline, double value1, double value2, double[] colors, boolean isOutline, int[] pageArray) throws Exception {
        try {
            // Defaults used by this shorter overload: LastLayer on (the profile default), stroke
            // width 1.0, rotation 0, alpha 100, DRAWIMAGE_ALWAYS and no tiling.
            fPDF = (new DrawString()).exec(fPDF, left, top, text, fontName, isBold, isItalic, isOutline, value1, value2, colors, true, pageArray, 1.0D, 0, 100, PDFUtil.DRAWIMAGE_ALWAYS, false);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawStringPDF" }, e, PDFUtil.class);
            throw e;
        }

    }

    /**
     * PDF 文書の任意の座標に文字列を描き込みます。<br>
     *
     * @param left X座標
     * @param top Y座標
     * @param text 描き込む文字列です。
     * @param fontName 描き込む文字列のフォント名です。
     * @param isBold 太字
     * @param isItalic 斜体
     * @param underline アンダーライン
     * @param colors RGBの色指定を行います。
     * @param isOutline true:アウトラインフォント形式を利用します。 false:アウトラインフォント形式を利用しません。
     * @param pageArray 書き込みを行うページ
     */
    public void DrawStringPDF(double left, double top, String text, String fontName, boolean isBold, boolean isItalic, boolean underline, double value1, double value2, double[] colors, boolean isOutline, int[] pageArray, double defaultCanvasSize) throws Exception {
        try {
            // Same defaults as above, except that the caller's canvas size is the stroke width.
            fPDF = (new DrawString()).exec(fPDF, left, top, text, fontName,isBold, isItalic, isOutline, value1, value2, colors, true, pageArray, defaultCanvasSize, 0, 100, PDFUtil.DRAWIMAGE_ALWAYS, false);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawStringPDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * PDF 文書の任意の座標に文字列を描き込みます。<br>
     *
     * @param left X座標
     * @param top Y座標
     * @param text 描き込む文字列です。
     * @param fontName 描き込む文字列のフォント名です。
     * @param isBold 太字
     * @param isItalic 斜体
     * @param underline アンダーライン
     * @param colors RGBの色指定を行います。
     * @param isOutline true:アウトラインフォント形式を利用します。 false:アウトラインフォント形式を利用しません。
     * @param pageArray 書き込みを行うページ
     * @param printAttr 画面表示・印刷の制御（DRAWIMAGE_ALWAYS 等）
     * @param alpha 透明度
     * @param rotate_angle 回転角度
     */
    public void DrawStringPDF(double left, double top, String text, String fontName, boolean isBold, boolean isItalic, boolean underline, double value1, double value2, double[] colors, boolean isOutline, int[] pageArray, double defaultCanvasSize, int printAttr, int alpha, int rotate_angle) throws Exception {
        try {
            fPDF = (new DrawString()).exec(fPDF, left, top, text, fontName, isBold, isItalic, isOutline, value1, value2, colors, true, pageArray, defaultCanvasSize, rotate_angle, alpha, printAttr, false);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawStringPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF 文書の任意の座標に文字列を描き込みます。<br>
     *
     * @param initialX X座標
     * @param initialY Y座標
     * @param text 描き込む文字列です。
     * @param fontName 描き込む文字列のフォント名です。
     * @param isBold 太字
     * @param isItalic 斜体
     * @param underline アンダーライン
     * @param colors RGBの色指定を行います。
     * @param isOutline true:アウトラインフォント形式を利用します。 false:アウトラインフォント形式を利用しません。
     * @param pageArray 書き込みを行うページ
     * @param printAttr 画面表示・印刷の制御（DRAWIMAGE_ALWAYS 等）
     * @param alpha 透明度
     * @param rotate_angle 回転角度
     */
    public void DrawStringPDF(double initialX, double initialY, String text, String fontName, boolean isBold, boolean isItalic, boolean underline, double value1, double value2, double[] colors, boolean isOutline, int[] pageArray, double defaultCanvasSize, int printAttr, int alpha, int rotate_angle, boolean fontMetrics) throws Exception {
        try {
            fPDF = (new DrawString()).exec(fPDF, initialX, initialY, text, fontName, isBold, isItalic, isOutline, value1, value2, colors, true, pageArray, defaultCanvasSize, rotate_angle, alpha, printAttr, false);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawStringPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * Widest overload. useEmbeddedFont, embeddedFontFile and embeddedFontIndex go to the DrawString
     * plugin as its embedded-font switch, font file and font number.
     */
    public void DrawStringPDF(double initialX, double initialY, String text, String fontName, boolean isBold, boolean isItalic, boolean underline, double value1, double value2, double[] colors, boolean isOutline, int[] pageArray, double defaultCanvasSize, int printAttr, int alpha, int rotate_angle, boolean fontMetrics, boolean useEmbeddedFont, String embeddedFontFile, int embeddedFontIndex) throws Exception {
        try {
            fPDF = (new DrawString()).exec(fPDF, initialX, initialY, text, fontName, isBold, isItalic, isOutline, value1, value2, colors, true, pageArray, defaultCanvasSize, rotate_angle, alpha, printAttr, false, useEmbeddedFont, embeddedFontFile, embeddedFontIndex);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawStringPDF" }, e, PDFUtil.class);
            throw e;
        }
    }



    /**
     * PDF 文書の任意の座標にImageを描き込みます。<br>
     *
     * @param left X座標(pt)
     * @param top Y座標(pt)
     * @param width 横幅(pt)
     * @param height 高さ(pt)
     * @param imagePath 描き込むイメージのURIです。
     * @param isAspect イメージの縦横比を維持
     * @param isOutline アウトラインBOXの表示
     * @param pageArray 書き込みを行うページ
     */
    public void DrawImagePDF(double left, double top, double width, double height, String imagePath, boolean isAspect, boolean isOutline, int[] pageArray) throws Exception {
        try {
            // fix_qr_main is false here and in the next overload. printAttr defaults to
            // DRAWIMAGE_ALWAYS and alpha to 100.
            fPDF = (new DrawImage()).exec(fPDF, left, top, width, height, imagePath, isAspect, isOutline, false, pageArray, PDFUtil.DRAWIMAGE_ALWAYS, 100);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawImagePDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * PDF 文書の任意の座標にImageを描き込みます。<br>
     *
     * @param left X座標(pt)
     * @param top Y座標(pt)
     * @param width 横幅(pt)
     * @param height 高さ(pt)
     * @param imagePath 描き込むイメージのURIです。
     * @param isAspect イメージの縦横比を維持
     * @param isOutline アウトラインBOXの表示
     * @param pageArray 書き込みを行うページ
     * @param printAttr 画面表示・印刷の制御（DRAWIMAGE_ALWAYS 等）
     * @param alpha 透明度
     */
    public void DrawImagePDF(double left, double top, double width, double height, String imagePath, boolean isAspect, boolean isOutline, int[] pageArray, int printAttr, int alpha) throws Exception {
        try {
            fPDF = (new DrawImage()).exec(fPDF, left, top, width, height, imagePath, isAspect, isOutline, false, pageArray, printAttr, alpha);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawImagePDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * PDF 文書の任意の座標にImageを描き込みます。<br>
     *
     * @param left X座標(pt)
     * @param top Y座標(pt)
     * @param width 横幅(pt)
     * @param height 高さ(pt)
     * @param imagePath 描き込むイメージのURIです。
     * @param isAspect イメージの縦横比を維持
     * @param isOutline アウトラインBOXの表示
     * @param pageArray 書き込みを行うページ
     * @param printAttr 画面表示・印刷の制御（DRAWIMAGE_ALWAYS 等）
     * @param alpha 透明度
     */
    public void DrawImagePDF(double left, double top, double width, double height, String imagePath, boolean isAspect, boolean isOutline, boolean fix_qr_main, int[] pageArray, int printAttr, int alpha) throws Exception {
        try {
            fPDF = (new DrawImage()).exec(fPDF, left, top, width, height, imagePath, isAspect, isOutline, fix_qr_main, pageArray, printAttr, alpha);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "DrawImagePDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * PDF 文書の任意の座標にハイパーリンクを埋め込みます。<br>
     *
     * @param left X座標(pt)
     * @param top Y座標(pt)
     * @param width 横幅(pt)
     * @param height 高さ(pt)
     * @param url リンク先です。
     * @param pageArray 書き込みを行うページ
     */
    public void HyperLinkPDF(double left, double top, double width, double height, String url, int[] pageArray) throws Exception {
        try {
            fPDF = (new HyperLink()).exec(fPDF, left, top, width, height, url, pageArray);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "HyperLinkPDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * PDF 文書にファイルを添付します。<br>
     *
     * @param left 添付ファイルのアイコンのX座標(pt)
     * @param top 添付ファイルのアイコンのY座標(pt)
     * @param width 添付ファイルのアイコンの横幅(pt)
     * @param height 添付ファイルのアイコンの高さ(pt)
     * @param resourcePath 添付ファイルのアイコン画像のURIです。
     * @param fileName 埋め込むファイルのパスです。その名前が添付ファイル名になります。
     * @param description 埋め込むファイルの説明文です（プラグインには渡されません）。
     * @param pageArray 書き込みを行うページ
     */
    public void EmbedFilePDF(double left, double top, double width, double height, String resourcePath, String fileName, String description, int[] pageArray) throws Exception {
        try {
            fPDF = (new EmbedFile()).exec(fPDF, left, top, width, height, resourcePath, fileName, "", pageArray);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "EmbedFilePDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * 他のPDF文書を連結します。<br>
     *
     * @param urls 連結対象PDF文書のURIの配列です。
     * @param first 指定するPDF文書の連結を開始するページです。
     * @param end 指定するPDF文書の連結を終了するページです。
     */
    public void MergePDF(String[] urls, int first, int end) throws Exception {
        try {
            // Each document is cut to its pages first..end, then appended in the given order.
            int[] pages = new int[end - first + 1];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = first + i;
            }
            for (int i = 0; i < urls.length; i++) {
                PDFUtil part = new PDFUtil(urls[i]);
                part.ExtractPDF(pages);
                fPDF = (new Merge()).exec(fPDF, (Object)part);
            }
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "MergePDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * 他のPDF文書を順番に連結します。<br>
     *
     * @param array 連結対象PDF文書の配列です。
     */
    public void MergePDF(Object[] array) throws Exception {
        // An argument whose static type is Object[] resolves to this overload at compile time,
        // because it is the more specific match. Cast the argument to Object to reach the
        // single-object overload below.
        try {
            fPDF = (new Merge()).exec(fPDF, array);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "MergePDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * 他のPDF文書を連結します。<br>
     *
     * @param bytes_array 連結対象PDF文書のデータです。
     */
    public void MergePDF(Object bytes_array) throws Exception {
        try {
            fPDF = (new Merge()).exec(fPDF, bytes_array);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "MergePDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * 閲覧場所による制限を行います。<br>
     *
     * @param location 閲覧を許可するコード
     * @param open_password 文書を開くためのパスワード
     */
    public void RestrictByLocationPDF(String location, String open_password) throws Exception {
        try {
            fPDF = (new RestrictByLocation()).exec(fPDF, location, open_password);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictByLocationPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * 閲覧場所による制限を行います。<br>
     *
     * @param location 閲覧を許可するコード
     * @param open_password 文書を開くためのパスワード
     */
    public void RestrictByLocationPDF(String location, String capsule, String open_password) throws Exception {
        try {
            fPDF = (new RestrictByLocation()).exec(fPDF, location, capsule, open_password);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictByLocationPDF" }, e, PDFUtil.class);
            throw e;
        }
    }


    /**
     * 閲覧日付による制限を行います。<br>
     *
     * @param date 閲覧を許可する日付
     * @param open_password 文書を開くためのパスワード
     */
    public void RestrictByDatePDF(String date, String open_password) throws Exception {
        try {
            fPDF = (new RestrictByDate()).exec(fPDF, date, open_password);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictByDatePDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF 文書の制限を行います。<br>
     * @param open_password 文書を開くためのパスワード
     * @param owner_password 暗号化の全般の制御。
     * @param version 閲覧可能なビューア（RESTRICT_VIEWER_ANY 等）
     * @param layout 初期レイアウト（RESTRICT_LAYOUT_PREFERRED 等）
     */
    public void RestrictPDF(String open_password, String owner_password, int level, boolean isPrinting, boolean isCopy, int version, int layout, String[] extensions) throws Exception {
        try {
            fPDF = (new Restrict()).exec(fPDF, open_password, owner_password, level, isPrinting, isCopy, version, layout, extensions);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF 文書の制限を行います。<br>
     * @param owner_password 暗号化の全般の制御。
     * @param version 閲覧可能なビューア（RESTRICT_VIEWER_ANY 等）
     * @param layout 初期レイアウト（RESTRICT_LAYOUT_PREFERRED 等）
     */
    public void RestrictPDF(String[] options, String owner_password, int level, boolean isPrinting, boolean isCopy, int version, int layout, String[] extensions) throws Exception {
        try {
            fPDF = (new Restrict()).exec(fPDF, options, owner_password, level, isPrinting, isCopy, version, layout, extensions);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF 文書の制限を行います。<br>
     * @param owner_password 暗号化の全般の制御。
     * @param version 閲覧可能なビューア（RESTRICT_VIEWER_ANY 等）
     * @param layout 初期レイアウト（RESTRICT_LAYOUT_PREFERRED 等）
     */
    public void RestrictPDF(String[] options, String owner_password, int level, boolean isPrinting, boolean isCopy, int version, int layout, String[] extensions, String email, boolean print_flag) throws Exception {
        try {
            fPDF = (new Restrict()).exec(fPDF, options, owner_password, level, isPrinting, isCopy, version, layout, extensions, email, print_flag);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * PDF 文書の制限を行います。<br>
     * @param open_password 文書を開くためのパスワード
     * @param owner_password 暗号化の全般の制御。
     * @param version 閲覧可能なビューア（RESTRICT_VIEWER_ANY 等）
     * @param layout 初期レイアウト（RESTRICT_LAYOUT_PREFERRED 等）
     */
    public void RestrictPDF(String open_password, String owner_password, int level, boolean isPrinting, boolean isCopy, int version, int layout) throws Exception {
        try {
            // Passes null for extensions; otherwise identical to the eight-argument overload.
            fPDF = (new Restrict()).exec(fPDF, open_password, owner_password, level, isPrinting, isCopy, version, layout, null);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "RestrictPDF" }, e, PDFUtil.class);
            throw e;
        }
    }

    /**
     * 指定ページ以外を削除します。
     *
     * @param pages 削除されないページ。
     */
    public void ExtractPDF(int[] pages) throws Exception {
        try {
            // pages lists the pages to keep; all other pages are removed.
            fPDF = (new Extract()).exec(fPDF, pages);
        } catch(Exception e){
            PDFUtilLogger.error("pdfutility.006", new String[]{ "ExtractPDF" }, e, PDFUtil.class);
            throw e;
        }
    }




    /**
     * 製品情報・システム情報の文字列を生成します。
     */
    private static String getProductInfo(){
        // Built once at class load from the static block and then logged. "\r\n" is used as the
        // line separator on every platform.
        StringBuffer info = new StringBuffer();
        info.append("Product Information's");
        info.append("\r\n");
        // バージョン情報
        info.append(getProductName()+" Version "+getVersionNumber()+ "(" + getBuildNumber() +")");
        info.append("\r\n");
        info.append(PACKAGE_DESCRIPTION);
        info.append("\r\n");
        info.append("\r\n");

        // プラグイン一覧
        info.append("[ pluginlist.properties ]");
        info.append("\r\n");
        byte[] properties_byte = ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/pluginlist.properties");
        // Same transformation as in the -ver branch of main, with the same key.
        properties_byte = PDFCrypter.RC4(PDFUtilPlugin.PRODUCT_LIST_ENCRYPT_KEY, properties_byte);
        info.append(new String(properties_byte));
        info.append("\r\n");
        info.append("\r\n");
        // コアライブラリ情報
        info.append(PDF.PRODUCT_NAME + " " + PDF.PRODUCT_VERSION + " - " + PDF.PRODUCT_BUILD);
        info.append("\r\n");
        info.append(PDF.PRODUCT_COPYRIGHT);
        info.append("\r\n");
        info.append("\r\n");
        info.append("Strength of encryption : "+PDFCrypter.getLevelToEncryptionString() + "bits");
        info.append("\r\n");
        info.append("\r\n");


        info.append("System Information :");
        info.append("\r\n");
        // String.valueOf turns a missing property into the text "null" instead of throwing.
        info.append("- Operating System Name          : " + String.valueOf(System.getProperty("os.name")));
        info.append("\r\n");
        info.append("- Operating System Version       : " + String.valueOf(System.getProperty("os.version")));
        info.append("\r\n");
        info.append("- Operating System Architecture  : " + String.valueOf(System.getProperty("os.arch")));
        info.append("\r\n");
        info.append("- Java Version                   : " + String.valueOf(System.getProperty("java.version")));
        info.append("\r\n");
        info.append("- Java Vendor                    : " + String.valueOf(System.getProperty("java.vendor")));
        info.append("\r\n");
        info.append("- Java Class Path                : " + String.valueOf(System.getProperty("java.class.path")));
        info.append("\r\n");
        info.append("- Java Installation Directory    : " + String.valueOf(System.getProperty("java.home")));
        info.append("\r\n");
        // An OutputStreamWriter created without a charset reports the JVM's default encoding,
        // which is what this line shows.
        info.append("- Character Encoding             : " + String.valueOf((new OutputStreamWriter(new ByteArrayOutputStream())).getEncoding()));
        info.append("\r\n");
        // Free and total memory are read in two separate calls, so the pair is not one snapshot.
        // {0,number} groups digits by the default locale: 12345678 prints as 12,345,678 in an
        // English locale.
        info.append("- Free / Total Memory            : " + MessageFormat.format("{0,number}/{1,number} bytes", new Object[]{ new Long(Runtime.getRuntime().freeMemory()), new Long(Runtime.getRuntime().totalMemory()) }));
        info.append("\r\n");
        info.append("\r\n");
        return info.toString();
    }

    public static String getVersionNumber(){
        // Returns "" when the properties could not be loaded.
        return VERSION_NUMBER;
    }

    public static String getBuildNumber(){
        return BUILD_NUMBER;
    }

    public static String getProductName(){
        return PRODUCT_NAME;
    }

    /**
     * ストリーム不整合の修正モードを設定します。
     * @param fixMode STREAM_FIX_NONE / STREAM_FIX_SHUT_IN / STREAM_FIX_GABAGE_SEARCH
     */
    public static void EnableStreamContradictionFix(int fixMode){
        // Assigns a static field of PDFImplements, so the mode applies to every PDF in this JVM,
        // not only to this instance. The value is stored as given; the intended values are
        // STREAM_FIX_NONE (0), STREAM_FIX_SHUT_IN (1) and STREAM_FIX_GABAGE_SEARCH (2).
        PDFImplements.FIX_SVF6_STREAM_BUGS = fixMode;
    }


    /**
     * permissionModify takes a PERM_MODIFY_* value (0 to 4) and permissionPrint takes a
     * PERM_PRINT_* value (0 to 2). These are separate scales, not bit flags, which is why both
     * have a 0. PDFEncrypter combines them into the permission value.
     */
    public static int Permission(boolean isAccessible, boolean isCopy, int permissionModify, int permissionPrint){
        return PDFEncrypter.getPermission(isAccessible, isCopy, permissionModify, permissionPrint);
    }


    /**
     * Boolean variant with one switch per right, also combined by PDFEncrypter.
     */
    public static int Permission(boolean isPrinting, boolean isModify, boolean isCopy, boolean isComment){
        return PDFEncrypter.getPermission(isPrinting, isModify, isCopy, isComment);
    }


}
