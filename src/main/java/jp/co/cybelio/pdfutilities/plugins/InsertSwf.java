/*
 * Embeds an SWF movie into one page of a PDF as a RichMedia annotation. exec first calls validate,
 * which checks the page, sizes and path, reads the file and parses the stage size with
 * SwfSizeParser. exec then shrinks one side of the requested rectangle to keep the movie's aspect
 * ratio, and createFlashAnnotation builds a chain of new objects: embedded file stream, file
 * specification, names, instance, configuration, content, settings and annotation. Each new object
 * is registered with setObject before the next number is fetched. Finally the annotation reference
 * is added to the page's /Annots, and a header version below 1.7 is raised to 1.7.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.InflaterInputStream;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

public class InsertSwf extends PDFUtilPlugin {

    //  コンストラクタ
    public InsertSwf() throws NoSuchMethodException {}

    //  プラグイン未実装のためUIの提供なし
    public PDFUtilPluginUI getPanel(){
        // Asking for a panel always fails with a RuntimeException, so the plugin can only be
        // driven through exec.
        throw new RuntimeException("UI not implemented. (" + this.getClass().getName() + ")");
    }

    /**
     * プラグイン固有バージョン
     * @return プラグインのバージョン<br/>
     */
    public String getPluginVersion(){ return "1.0.0"; }

    /**
     * PropertyFileの設定値でプラグインを実行する<br/>
     * @param PDFオブジェクト(PDF)<br/>
     */
    public PDF exec(PDF pdf, PropertyFile pf) throws Exception {
        // Defaults are page 1, origin (0,0), a 100 by 100 rectangle, no context click and an empty
        // SwfPath, which validate then judges with InputValidator.isInput.
        return exec(pdf,
            pf.getProperty("DestPage", 1),
            pf.getProperty("X", (double)0),
            pf.getProperty("Y", (double)0),
            pf.getProperty("HSize", (double)100),
            pf.getProperty("VSize", (double)100),
            pf.getProperty("SwfPath", ""),
            pf.getProperty("PassContextClick", false));
    }

    //  PDFにSWFファイルを組み込む
    public PDF exec(PDF pdf,
                     int pageNo,
                     double x,
                     double y,
                     double h,
                     double v,
                     String path,
                     boolean passCL) throws Exception {

    //  入力チェック
    SwfSizeParser swfData = validate(pdf, pageNo, x, y, h, v, path);

    //  Rectを計算
    double[] rect = new double[]{x, y, x + h, y + v};       //  左下座標, 右上座標
    int swfw = swfData.getFrameWidth();                     //  フレームの幅(単位:Twips, 1Twips = 1/20point)
    int swfh = swfData.getFrameHeight();                    //  フレームの高さ(単位:Twips, 1Twips = 1/20point)
    // The rates divide rectangle points by stage twips, so they are not true scale factors, but
    // comparing the two still shows which side limits the fit.
    double hrate = h / swfw;                                //  横方向の拡大縮小率
    double vrate = v / swfh;                                //  縦方向の拡大縮小率
    // Example: h=100, v=100 and a stage of 11000 by 8000 twips give hrate≈0.00909 and
    // vrate=0.0125. Width limits the fit, so rect[3] becomes y + ceil(8000×0.00909×10)/10 = y +
    // 72.8, and the width stays 100. Rates within 0.0001 of each other leave the rectangle as
    // requested.
    if (Math.abs(hrate - vrate) > 0.0001) {                 //  縦横の拡大縮小率に差があれば縦横比が合うように小さい方の比率に合わせる
        if (Math.abs(hrate) < Math.abs(vrate)) {            //  (0.1ポイント単位)
            rect[3] = rect[1]
                    + Math.ceil(swfh * hrate * 10) / 10;
        } else {
            rect[2] = rect[0]
                    + Math.ceil(swfw * vrate * 10) / 10;
        }
    }

    //  Annotationを作成
    int annotObjNo = createFlashAnnotation(
            pdf,
            swfData.getData(),
            rect,
            passCL);

    //  Annotationをページに設定して完了
    PDFObject pageObj = (PDFObject)pdf.getAllPageList().get(pageNo - 1);
    // A direct array, or the array that an indirect /Annots holds as its object's first item, is
    // appended to in place, so a reference stays as it is. Any other /Annots value, or none, is
    // replaced by a new array holding just this annotation.
    PDFData annotsData = pageObj.getParameter("/Annots");
    if (annotsData != null && annotsData.isIndirect()) {
        annotsData = pdf.getObject((PDFDataIndirect)annotsData).get(0);
    }
    PDFDataArray annotsArray = (annotsData != null && annotsData.isArray()) ?
            (PDFDataArray)annotsData : new PDFDataArray();
    // Generation 0 matches the "N 0 obj" header that createFlashAnnotation writes for the
    // annotation.
    annotsArray.add(new PDFDataIndirect(annotObjNo, 0));
    // The identity test tells an array that was appended to in place from a freshly made one,
    // which must still be stored on the page.
    if (annotsArray != annotsData) {
        pageObj.setParameter("/Annots", annotsArray);
    }

    //  PDFのバーションが1.7より低かった場合、1.7に変更する。
    if (1.7d > Double.parseDouble(pdf.getHeader().getVersion())) {
        pdf.getHeader().setVersion(1.7d);
        PDFUtilLogger.info("SWF(Flash)埋め込みのため、PDFバージョンをPDF1.7に置換します。",
                InsertSwf.class);
    }

    return pdf;
    }

    //  RichMedia アノテーションと関連オブジェクトを生成してPDFに追加する
    private int createFlashAnnotation(
            PDF pdf,
            byte[] data,
            double[] rect,
            boolean passCL)
            throws IOException {

        // The number returned here is that of the file specification, not of the stream. Both the
        // /Names entry and the instance's /Asset point at it.
        int embObjNo = createEmbeddedFile(pdf, data, "(embedded.swf)");

        //  Names オブジェクト を生成　(-> Assets)
        int nnoObjNo = pdf.getNextObjectNumber();
        // The names array pairs the literal "(embedded.swf)" with the file specification. The same
        // name is used for the spec's /F and the annotation's /NM.
        StringBuilder nno = new StringBuilder();
        nno.append(nnoObjNo).append(" 0 obj\r");
        nno.append("<<");
        nno.append("/Names[");
        nno.append("(embedded.swf)")
           .append(" ")
           .append(embObjNo)
           .append(" 0 R]");
        nno.append(">>\r");
        nno.append("endobj\r");
        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(nno.toString()),
                pdf,
                nnoObjNo, 0));

        //  RichMedia インスタンスオブジェクトを生成
        int pnoObjNo = pdf.getNextObjectNumber();
        // The instance refers to the same file specification as its asset and sets empty
        // FlashVars.
        StringBuilder pno = new StringBuilder();
        pno.append(pnoObjNo).append(" 0 obj\r");
        pno.append("<<");
        pno.append("/Type/RichMediaInstance");
        pno.append("/Params<<");
        pno.append("/Type/RichMediaParams");
        pno.append("/FlashVars()");               //  フラッシュ変数(空)
        pno.append("/Binding/Background");
        pno.append(">>");
        pno.append("/Asset ").append(embObjNo).append(" 0 R");
        pno.append(">>\r");
        pno.append("endobj\r");

        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(pno.toString()),
                pdf,
                pnoObjNo, 0));

        //  RichMedia コンフィグ オブジェクトを生成
        int cnoObjNo = pdf.getNextObjectNumber();
        // The configuration lists the single instance just created, so the instance number must
        // already be known.
        StringBuilder cno = new StringBuilder();
        cno.append(cnoObjNo).append(" 0 obj\r");
        cno.append("<<");
        cno.append("/Type/RichMediaConfiguration");
        cno.append("/Subtype/Flash");
        cno.append("/Name(ElFlash)");
        cno.append("/Instances[").append(pnoObjNo).append(" 0 R]");
        cno.append(">>\r");
        cno.append("endobj\r");

        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(cno.toString()),
                pdf,
                cnoObjNo, 0));

        //  RichMedia コンテント オブジェクトを生成
        int rmcoObjNo = pdf.getNextObjectNumber();
        // The content object ties the names object, as /Assets, to the one-element configuration
        // array.
        StringBuilder rmco = new StringBuilder();
        rmco.append(rmcoObjNo).append(" 0 obj\r");
        rmco.append("<<");
        rmco.append("/Type/RichMediaContent");
        rmco.append("/Assets ").append(nnoObjNo).append(" 0 R");
        rmco.append("/Configurations[").append(cnoObjNo).append(" 0 R]");
        rmco.append(">>\r");
        rmco.append("endobj\r");

        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(rmco.toString()),
                pdf,
                rmcoObjNo, 0));

        //  RichMedia設定オブジェクトを生成
        int rmsoObjNo = pdf.getNextObjectNumber();
        // Activation uses condition /PO, which is page opened, and deactivation uses /XD, which is
        // explicit deactivation. The Presentation dictionary is written only when passCL is true.
        StringBuilder rmso = new StringBuilder();
        rmso.append(rmsoObjNo).append(" 0 obj\r");
        rmso.append("<<");
        rmso.append("/Type/RichMediaSettings");
        rmso.append("/Subtype/Flash");                          //  Flash固有
        rmso.append("/Activation<<");
        rmso.append("/Type/RichMediaActivation");
        rmso.append("/Condition/PO");
        if(passCL) {
            rmso.append("/Presentation<<");                           //  Flash固有
            rmso.append("/PassContextClick true");                    //  Flash固有
            rmso.append(">>");                                        //  Flash固有
        }
        rmso.append(">>");
        rmso.append("/Deactivation<<");
        rmso.append("/Type/RichMediaDeactivation");
        rmso.append("/Condition/XD");
        // The four closing brackets end both the Deactivation dictionary and the settings
        // dictionary.
        rmso.append(">>>>\r");
        rmso.append("endobj\r");
        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(rmso.toString()),
                pdf,
                rmsoObjNo, 0));

        //  RichMedia 配置 オブジェクトを生成
        int rmnoObjNo = pdf.getNextObjectNumber();
        // The annotation links content and settings by reference and writes the rectangle,
        // possibly shrunk by exec, as a bracketed number array.
        StringBuilder rmno = new StringBuilder();
        rmno.append(rmnoObjNo).append(" 0 obj\r");
        rmno.append("<<");
        rmno.append("/Type/Annot/Subtype/RichMedia");
        rmno.append("/RichMediaContent ").append(rmcoObjNo).append(" 0 R");
        rmno.append("/Rect").append(InsertSwf.toArrayStr(rect, true));
        rmno.append("/NM").append("(embedded.swf)");
        rmno.append("/RichMediaSettings ").append(rmsoObjNo).append(" 0 R");
        rmno.append(">>\r");
        rmno.append("endobj\r");
        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(rmno.toString()),
                pdf,
                rmnoObjNo, 0));

        // This number is the one exec adds to the page's /Annots.
        return rmnoObjNo;
    }

    /**
     * Writes the SWF as a Flate-compressed /EmbeddedFile stream, then a /Filespec pointing to it,
     * and returns the filespec number. filename must already be a PDF literal string with
     * parentheses, because it is appended as is. /DL records the raw length and /Length the
     * encoded length.
     */
    private int createEmbeddedFile(PDF pdf, byte[] swfdat, String filename)
            throws IOException {

        //  埋め込みファイルオブジェクトを生成
        int fileObjectNo = pdf.getNextObjectNumber();
        ByteArrayOutputStream bodyEncBuff = new ByteArrayOutputStream();
        StringBuilder efo = new StringBuilder();

        PDFFilter filter = PDFFilter.getFilter("/FlateDecode");
        byte[] swfEncData = filter.encode(swfdat);
        efo.append(fileObjectNo).append(" 0 obj\r");
        efo.append("<<");
        efo.append("/Type/EmbeddedFile");
        efo.append("/DL ").append(swfdat.length);
        efo.append("/Filter/FlateDecode");
        efo.append("/Length ").append(swfEncData.length);
        efo.append(">>\r");
        // The PDF standard requires CRLF or LF after the stream keyword, unlike the bare CR used
        // elsewhere.
        efo.append("stream\r\n");

        // The header and trailer go through asciiBytes, but the compressed body is written as raw
        // bytes, so binary data is never passed through character conversion.
        bodyEncBuff.write(InsertSwf.asciiBytes(efo.toString()));
        bodyEncBuff.write(swfEncData);
        bodyEncBuff.write(InsertSwf.asciiBytes("\rendstream\rendobj\r"));

        pdf.setObject(new PDFObject(
                bodyEncBuff.toByteArray(),
                pdf,
                fileObjectNo, 0));

        //  ファイル仕様オブジェクトを生成
        int filespecObjNo = pdf.getNextObjectNumber();
        StringBuilder filespecObj = new StringBuilder();
        filespecObj.append(filespecObjNo).append(" 0 obj\r");
        filespecObj.append("<<");
        filespecObj.append("/EF<</F ").append(fileObjectNo).append(" 0 R>>");
        filespecObj.append("/Type/Filespec");
        filespecObj.append("/F").append(filename);
        filespecObj.append(">>\r");
        filespecObj.append("endobj\r");

        pdf.setObject(new PDFObject(
                InsertSwf.asciiBytes(filespecObj.toString()),
                pdf,
                filespecObjNo, 0));


        return filespecObjNo;

    }

    //  入力チェック
    public SwfSizeParser validate(PDF pdf, int destPage,
            double x, double y, double hSize, double vSize, String swfPath)
            throws Exception {

        //  PDFファイルが指定されていない場合のチェック
        validateInputPDF(pdf);

        //  ページ範囲のチェック
        if( destPage < 1 || pdf.getLastPageNumber() < destPage ){
            // The checks run in a fixed order: input PDF, page range 1..last page, nonzero VSize,
            // nonzero HSize, path present, file readable, SWF format. The first failure is the one
            // reported. Negative sizes pass.
            throw new InputValidationException(
                    "pdfutility.errors.range",
                    new Object[]{"DestPage",
                                "1",
                                String.valueOf(pdf.getLastPageNumber())});
        }

        //  縦サイズゼロチェック
        if ( vSize == 0) {
            throw new InputValidationException(
                    "pdfutility.errors.nozero",
                    new Object[]{"VSize", "0"});
        }
        //  横サイズゼロチェック
        if ( hSize == 0) {
            throw new InputValidationException(
                    "pdfutility.errors.nozero",
                    new Object[]{"HSize", "0"});
        }

        //  SWFファイルパス未指定チェック
        if( !InputValidator.isInput(swfPath)) {
            throw new InputValidationException(
                    "pdfutility.errors.required",
                    new String[]{"SwfPath"});
        }

        //  SWFファイル読み込みテスト
        byte[] swfData;
        try {
            swfData = readBytes(swfPath);
        } catch(IOException ex) {
            // Only read failures become checkfile validation errors. Format errors thrown by the
            // SwfSizeParser constructor below propagate as plain IOException.
            throw new InputValidationException(
                    "pdfutility.errors.checkfile",
                    new String[]{swfPath});
        }

        //  SWFファイルフォーマットの解析
        return new SwfSizeParser(swfData);

    }

    /*--------------------------------------------*/
    // SWFファイル（.swf）の解析
    /*--------------------------------------------*/

    public class SwfSizeParser {

        /**
         * Holds the inflated bytes while the header is parsed, then the original bytes passed to
         * the constructor.
         */
        private byte[] _data;
        /**
         * The byte cursor for getUB, starting at the first byte after the 8-byte header.
         */
        private int _idx;
        /**
         * The bit offset 0–7 within _data[_idx], counted from the most significant bit.
         */
        private int _bitpos;
        /**
         * Taken from the rectangle's maximum X field, so it equals the width only when the minimum
         * X is 0.
         */
        private int _frameWidthTwips;
        private int _frameHeightTwips;

        //  コンストラクタ
        public SwfSizeParser(byte[] dat) throws IOException {

            //  SWF フォーマット確認
            if( (dat[0] != 0x46 && dat[0] != 0x43) //  buff[0]は'F'または'C'
            || dat[1] != 0x57       //  buff[1]は'W'
            || dat[2] != 0x53) {    //  buff[2]は'S'
                throw new IOException("illigal SWF data format.");
            }

            // A compressed ('C') file is accepted only with version 6 or above.
            int headerversion = dat[3] & 0xFF;              //  SWFフォーマットバージョン番号(4byte(buff[3])めのバイト)

            //  本体のサイズチェック
            long expectlen = (dat[4] & 0x00FF)              //  ファイル長(リトルエンディアン)
                            | (dat[5] & 0x00FF) <<  8
                            | (dat[6] & 0x00FF) << 16
                            | (dat[7] & 0x00FF) << 24;

            // The checks on dat[0] compare the signed byte with the ASCII codes of 'F' and 'C', so
            // both forms pass the signature check.
            if (dat[0] == 'C') {                            //  buff[0]は'C'の場合、データが圧縮されている
                if(headerversion < 6){
                    throw new IOException("illigal SWF data format. (SWC format but header version="
                        + headerversion + " < 6)");
                }
                //  ヘッダを取得する
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The first 8 bytes are stored uncompressed and copied as they are, so the
                // inflated buffer has the same layout and length as an uncompressed file.
                baos.write(dat, 0, 8);

                //  残りの本体データを解凍する
                InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(dat, 8, dat.length - 8));
                int cols;
                // The stream is inflated one byte at a time until end of stream. Only the bytes
                // after the header are fed to the inflater.
                while(-1 != (cols = iis.read())){
                    baos.write(cols);
                }
                iis.close();

                //  展開後のデータを本体とする。
                _data = baos.toByteArray();

            } else {
                //  圧縮されていないフォーマットの場合、引数をそのまま使用する。
                _data = dat;
            }

            //　ファイルサイズチェック
            if(_data.length != expectlen){
                // The header length counts the whole uncompressed file, header included. For
                // example, bytes 2C 01 00 00 give 300, so only a 300-byte buffer passes.
                throw new IOException("illigal SWF data format. (illigal file length:"
                    + expectlen + ", data length:" + _data.length + ")");
            }

            //  SWFデータ解析
            _idx = 8;       //  getUB()で使用するのでフィールドにしておく。
            _bitpos = 0;    //  同上

            //  画面サイズの解析
            int nbits = (int)getUB(5);                      //  画面サイズ座標に使われているビット数
            getUB(nbits);                                   //  画面左上のX座標(Twips単位)(スキップ)
            _frameWidthTwips = (int)getUB(nbits);           //  画面右上のX座標(Twips単位)
            getUB(nbits);                                   //  画面左上のY座標(Twips単位)(スキップ)
            _frameHeightTwips = (int)getUB(nbits);          //  画面右下のY座標(Twips単位)


            //  埋め込み用に元のデータへ戻す
            if(_data != dat) {
                _data = dat;
            }

        }

        public byte[] getData(){
            return _data;
        }

        public int getFrameWidth(){
            return _frameWidthTwips;
        }

        public int getFrameHeight(){
            return _frameHeightTwips;
        }

        //  SWFデータの_idx,_bitpos位置からビット文字列を取得する。
        private long getUB(int bits) {
            long rtn = 0;
            // Reads bits from the most significant end of each byte and moves across byte
            // boundaries. Example: starting at 0x78 (0111 1000) with _bitpos 0, getUB(5) returns
            // 01111 = 15 and leaves _bitpos at 5.
            while (--bits >= 0) {
                //  ビット列からbits番目のビットをみる
                int mask = (_bitpos == 0) ?
                        0x80                    //  1000 0000
                        : (0x80 >> _bitpos);  //   _bitpos個分右にシフトした値を使う
                if((_data[_idx] & mask) != 0){
                    // The first bit read gets weight 2^(bits−1), so the result is a big-endian
                    // unsigned value.
                    rtn += (1 << bits);         //  該当ビットが立っていたら自身を加算
                }
                // The cursor advances even after the last bit, so consecutive calls continue where
                // the previous one stopped.
                if (++_bitpos == 8) { //  一周したらデータのバイト位置を一つ進める。
                    _bitpos = 0;
                    _idx++;
                }
            }
            return rtn;
        }
    }


    /*--------------------------------------------*/
    // 共通ユーティリティ
    /*--------------------------------------------*/

    //    byteデータ読み込み
    public static byte[] readBytes(String path) throws IOException {

        InputStream is = null;
        try {
            //  入力ストリームを取得する
            String urist = path.toLowerCase();      //  小文字に変更
            // The scheme test is case-insensitive because it uses the lowercased copy, but the
            // original path is what gets opened.
            if (urist.startsWith("file:")           //  通常のURI/URL
                    || urist.startsWith("http:")
                    || urist.startsWith("ftp:")) {
                is = new URL(path).openStream();
            } else {                                //  上記以外はファイルパスとして扱う
                is = new FileInputStream(path);
            }

            //  入力ストリームを直接byte配列として取得する
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int cols;
            byte[] buffer = new byte[64*1024];
            // Copies in 64 KB chunks until end of stream. An empty source yields an empty array.
            while ((cols = is.read(buffer)) != -1) {
                baos.write(buffer, 0, cols);
            }
            return baos.toByteArray();

        } finally {
            // The stream is closed in every case, including when opening or reading fails partway.
            if(is != null) {
                is.close();
            }
        }
    }

    //    double配列（１次元のみ対象）を文字列表現"[値1 値2 ...値n]"にして返す。
    public static String toArrayStr(double[] array, boolean bracket) {

        StringBuilder sb = new StringBuilder();
        if (bracket) {
            sb.append('[');
        }
        // Values are separated by single spaces with no trailing space, each formatted by
        // Utility.toOrdinaryDecimalString. Example: four values with bracket set give "[a b c d]",
        // and an empty array gives "[]".
        int idx = array.length - 1;
        if (idx >= 0) {
            for (int ii = 0; ii < idx; ii++) {
                //  小数表記の数値文字列を追加
                sb.append(Utility.toOrdinaryDecimalString(array[ii]));
                sb.append(' ');
            }
            sb.append(Utility.toOrdinaryDecimalString(array[idx]));
        }
        if (bracket) {
            sb.append(']');
        }
        return sb.toString();

    }

    //  文字列→byte
    //  "US-ASCII用"
    public static byte[] asciiBytes(String str){
        byte[] byt = new byte[str.length()];
        for(int ii = 0; ii < byt.length; ii++){
            // The output length always equals the string length, which holds for the ASCII-only
            // PDF syntax built in this class.
            byt[ii] = (byte)str.charAt(ii);     //  String内の各文字の下位8ビットを取り出す(マルチバイト文字はつぶれる)。
        }
        return byt;
    }

}
