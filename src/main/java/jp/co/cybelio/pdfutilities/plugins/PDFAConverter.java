/*
 * Converts a parsed PDF toward PDF/A-1b in place and returns the same instance. exec first runs
 * general validation and a series of conformance checks that throw InputValidationException. It
 * then appends an sRGB ICC stream with an output-intent array and an XMP metadata stream, links
 * both from the catalog, and patches each distinct font referenced from page resources. Font
 * patching adds /CIDToGIDMap /Identity to a CIDFontType2 descendant that lacks one. It also builds
 * a Flate-compressed CIDSet bitmap from the codes in the font's ToUnicode CMap, which
 * getToUnicodeCMap parses with the help of getBracketHexBytes and lineEndOffset. New objects take
 * numbers from getNextObjectNumber and are stored with setObject; metadata creation also sets
 * static state on the PDF class.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.PDFAConverterUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;

/**
 * PDF/A-1b対応コンバータ
 */

public class PDFAConverter extends PDFUtilPlugin {

    /* Dictionary Name */
    public static final PDFDataName GTS_PDFA1 = new PDFDataName("/GTS_PDFA1");

    /**
     * Presence of this key in the Info dictionary makes checkPDFAConformance reject the file.
     */
    public static final PDFDataName GTS_PDFXVERSION = new PDFDataName("/GTS_PDFXVersion");

    public static final PDFDataName INFO = new PDFDataName("/Info");

    public static final PDFDataName RESOURCES = new PDFDataName("/Resources");

    public static final PDFDataName LENGTH = new PDFDataName("/Length");

    public static final PDFDataName FONT = new PDFDataName("/Font");

    public static final PDFDataName FONT_FILE_2 = new PDFDataName("/FontFile2");

    public static final PDFDataName FONT_FILE_3 = new PDFDataName("/FontFile3");

    public static final PDFDataName OUTPUTINTENT = new PDFDataName("/OutputIntent");

    public static final PDFDataName REGISTRY_NAME = new PDFDataName("/RegistryName");

    public static final PDFDataName OUTPUTCONDITIONIDENTIFIER = new PDFDataName(
            "/OutputConditionIdentifier");

    public static final PDFDataName TYPE = new PDFDataName("/Type");

    public static final PDFDataName SUBTYPE = new PDFDataName("/Subtype");

    /**
     * Key of the output intent subtype; its value here is GTS_PDFA1.
     */
    public static final PDFDataName S = new PDFDataName("/S");

    public static final PDFDataName DESTOUTPUT_PROFILE = new PDFDataName("/DestOutputProfile");

    public static final PDFDataName OUTPUTINTENTS = new PDFDataName("/OutputIntents");

    public static final PDFDataName METADATA = new PDFDataName("/Metadata");

    public static final PDFDataName XML = new PDFDataName("/XML");

    public static final PDFDataName TITLE = new PDFDataName("/Title");

    public static final PDFDataName CREATION_DATE = new PDFDataName("/CreationDate");

    public static final PDFDataName EXTGSTATE = new PDFDataName("/ExtGState");

    /**
     * Key read from each ExtGState entry; a value below 1.0 counts as transparency and rejects the
     * file.
     */
    public static final PDFDataName CA = new PDFDataName("/CA");

    public static final PDFDataName ANNOTS = new PDFDataName("/Annots");

    /**
     * Key giving the ICC stream's colour component count, set to 3 for the sRGB profile.
     */
    public static final PDFDataName N = new PDFDataName("/N");

    public static final PDFDataName OCPROPERTIES = new PDFDataName("/OCProperties");

    public static final PDFDataName OCGS = new PDFDataName("/OCGs");

    /**
     * Written as the RegistryName string of the output-intent dictionary.
     */
    public static final String STD_REGISTRY_URL = "http://www.color.org";

    /**
     * Written as the OutputConditionIdentifier string of the output-intent dictionary.
     */
    public static final String ICC_PROFILE_SRGB = "sRGB";

    /**
     * コンストラクタ
     * @throws NoSuchMethodException
     */
    public PDFAConverter() throws NoSuchMethodException {
        super();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.cybelio.pdfutilities.PDFUtilPlugin#getPluginVersion()
     */
    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.cybelio.pdfutilities.PDFUtilPlugin#getPanel()
     */
    @Override
    public PDFUtilPluginUI getPanel() {
        // A new UI instance is built on every call, labelled with this plugin's name and version.
        return new PDFAConverterUI(getPluginName(), getPluginVersion());
    }

    /*
     * (非 Javadoc)
     * 本メソッドはオーバーライドすべきではありません.代わりにexec(PDF pdf)を使用してください．
     * @see jp.co.cybelio.pdfutilities.PDFUtilPlugin#exec(jp.galnovo.documentparser.pdf.parser.PDF,
     *  jp.galnovo.documentparser.util.PropertyFile)
     */
    @Override
    public PDF exec(PDF pdf, PropertyFile prop) throws Exception {
        // The property file is ignored; all work happens in the single-argument exec.
        return exec(pdf);
    }

    /**
     * PDF/A-1b へのコンバートを行う
     * 
     * @param pdf
     *            変換対象のPDF
     * @exception InputValidationException
     *                ValidationエラーがあるPDFファイルの場合に発生
     * @return 変換後のPDF
     */
    public PDF exec(PDF pdf)
            throws Exception {

        // 入力PDFの一般的な問題を確認
        validate(pdf);
        // PDF/A-1bとの非準拠事由を検出
        checkPDFAConformance(pdf);
        // 最上位のカタログオブジェクトを取得
        PDFObject mostTopCatalog = pdf.getCatalogObject();
        // OutputIntent Dictionary を登録
        int objectNo = createOutputIntentsDictionary(pdf);
        // The catalog's /OutputIntents points to the array object whose number is returned, and
        // that array holds the single output-intent dictionary.
        mostTopCatalog.setParameter(OUTPUTINTENTS, new PDFDataIndirect(objectNo, 0));
        // Meta Data Dictionary を作成
        objectNo = createMetaDataDictionary(pdf);
        // The catalog's /Metadata points to the new XMP stream object; the same call may also
        // create an Info object and register it in the trailer.
        mostTopCatalog.setParameter(METADATA, new PDFDataIndirect(objectNo, 0));

        // Fonts are de-duplicated by font object number, so each font object is passed to
        // addFontInfo once. The stored value only marks presence.
        Hashtable fonts = new Hashtable();
        // /Resources and /Font may each be direct or indirect; an indirect one is replaced by the
        // referenced object's dictionary. Font entries are read as alternating name/reference
        // pairs, so a font given inline rather than by reference would fail the cast.
        List pageList = pdf.getAllPageList();
        for (int i = 0; i < pageList.size(); i++) {
            PDFObject curPageObject = (PDFObject)pageList.get(i);
            PDFData resource = curPageObject.getParameter("/Resources");
            if (resource == null) {
                continue;
            }
            if (resource.isIndirect()) {
                resource = pdf.getObject(((PDFDataIndirect)resource).getObjectNumber())
                        .getDictionary();
            }
            PDFData fontDic = ((PDFDataDictionary)resource).getParameter("/Font");
            if (fontDic != null) {
                if (fontDic.isIndirect()) {
                    fontDic = pdf.getObject(((PDFDataIndirect)fontDic).getObjectNumber())
                            .getDictionary();
                }
                Vector fontList = ((PDFDataDictionary)fontDic).get();
                for (int j = 0; j < fontList.size(); j = j + 2) {
                    PDFDataName fontNameData = (PDFDataName)fontList.get(j);
                    PDFDataIndirect fontEntity = (PDFDataIndirect)fontList.get(j + 1);
                    if (fonts.get(Integer.valueOf(fontEntity.getObjectNumber())) == null) {
                        this.addFontInfo(pdf, fontEntity);
                        fonts.put(Integer.valueOf(fontEntity.getObjectNumber()), new String(""));
                    }
                }
            }
        }
        return pdf;
    }

    /**
     * INFOオブジェクトとXMPメタデータストリームを作成する
     * 
     * @param pdf
     *            入力PDF
     * @return 生成したXmpメタデータのオブジェクト番号
     * @throws Exception
     */
    private int createMetaDataDictionary(PDF pdf) throws Exception {
        // Trailer内にInfoオブジェクトが存在するかどうか確認
        PDFObject infoObject = pdf.getObject((PDFDataIndirect)pdf.getTrailer()
                .getParameter(INFO));
        // InfoおよびTrailerのInfoが存在しなければ新規にInfoを生成
        if (infoObject == null) {
            // InfoObjectの生成
            int objectNo = pdf.getNextObjectNumber();
            // Reached only when no Info object was obtained from the trailer; the new one gets a
            // UTF-16 title from the product name and a Cp1252 creation date, and is then linked
            // from the trailer under /Info.
            infoObject = new PDFObject(pdf, objectNo, 0);
            infoObject.add(new PDFDataDictionary());
            // TitleObject生成
            PDFDataString strData = new PDFDataString(PDFUtil.getProductName()
                    + "", "UTF-16");
            infoObject.setParameter(TITLE, strData);
            // CreationDateObject生成
            strData = new PDFDataString(getFormatedDate(), "Cp1252");
            infoObject.setParameter(CREATION_DATE, strData);
            // 生成したデータをセット
            pdf.getTrailer().addParameter(INFO, new PDFDataIndirect(objectNo, 0));
            pdf.setObject(infoObject);
        }
        // 生成したInfoを保持
        PDF.setInfoData(infoObject);
        // 強制的に再構築フラグをonにする。
        PDF.REBUILD_FOR_SVF = true;
        // XmpMetaDataストリームの作成
        byte[] xmpMetaData = createXmpMetadataBytes(infoObject);
        // The XMP is built from the Info object as settled above (existing or new), and that step
        // may add /ModDate to it; setInfoData and REBUILD_FOR_SVF just before are static, so they
        // apply at PDF class level rather than to this document only.
        int objectNo = pdf.getNextObjectNumber();
        PDFObject metadataObject = new PDFObject(pdf, objectNo, 0);
        metadataObject.add(new PDFDataDictionary());
        metadataObject.setParameter(TYPE, METADATA);
        metadataObject.setParameter(SUBTYPE, XML);
        // Length counts only the XMP bytes; the stream/endstream framing written below is stored
        // inside the stream data but not counted.
        metadataObject.setParameter(LENGTH, new PDFDataDecimal(xmpMetaData.length));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The stream and endstream keywords are written into the stream's own byte data; the ICC
        // stream uses the same framing.
        bout.write("stream\r\n".getBytes());
        bout.write(xmpMetaData);
        bout.write("\rendstream\r".getBytes());
        PDFDataStream metaDataStream = new PDFDataStream(bout.toByteArray());

        // The object's dictionary is tied to the stream as its stream dictionary before the stream
        // is added, so the stream and the dictionary holding /Length stay paired.
        metaDataStream.setStreamDictionary(metadataObject);
        metadataObject.add(metaDataStream);
        pdf.setObject(metadataObject);
        return objectNo;
    }

    /**
     * ICCデータストリームとOutputIntentDictionaryを生成する
     * 
     * @param pdf
     *            入力PDF
     * @return 生成したOutputIntentDictionaryのオブジェクト番号
     * @throws Exception
     */
    private int createOutputIntentsDictionary(PDF pdf) throws Exception {
        // ICCデータストリームの作成
        int objectNo = pdf.getNextObjectNumber();
        // The profile bytes come from Java's built-in sRGB ICC_Profile, so no external profile
        // file is read.
        byte[] iccdata = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        PDFObject iccObject = new PDFObject(pdf, objectNo, 0);
        iccObject.add(new PDFDataDictionary());
        // Length is the raw profile size; no filter is set, so the data is stored uncompressed.
        iccObject.setParameter(LENGTH, new PDFDataDecimal(iccdata.length));
        // sRGBプロファイルの色成分数
        iccObject.setParameter(N, new PDFDataDecimal(3));

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write("stream\r\n".getBytes());
        bout.write(iccdata);
        bout.write("\rendstream\r".getBytes());
        PDFDataStream iccStream = new PDFDataStream(bout.toByteArray());

        iccStream.setStreamDictionary(iccObject);
        iccObject.add(iccStream);
        pdf.setObject(iccObject);

        // OutputIntent Dictionary の生成
        PDFDataDictionary outputIntentDict = new PDFDataDictionary();
        // The output-intent dictionary stays direct and is embedded in the array object built
        // next.
        outputIntentDict.addParameter(TYPE, OUTPUTINTENT);
        outputIntentDict.addParameter(S, GTS_PDFA1);
        outputIntentDict.addParameter(OUTPUTCONDITIONIDENTIFIER, new PDFDataString(
                ICC_PROFILE_SRGB, "UTF-16"));
        outputIntentDict.addParameter(REGISTRY_NAME, new PDFDataString(
                STD_REGISTRY_URL, "UTF-16"));
        // DestOutputProfile references the ICC stream object created above by its number.
        outputIntentDict.addParameter(DESTOUTPUT_PROFILE, new PDFDataIndirect(objectNo, 0));

        // OutputIntent ArrayObjectの作成
        objectNo++;
        // The array object takes the ICC object's number plus one instead of asking
        // getNextObjectNumber again; for example, ICC stream 25 gives array 26, and 26 is
        // returned.
        PDFDataArray arrayData = new PDFDataArray();
        arrayData.add(outputIntentDict);

        PDFObject arrayObject = new PDFObject(pdf, objectNo, 0);
        arrayObject.add(arrayData);
        pdf.setObject(arrayObject);

        return objectNo;

    }

    /**
     * UTF-8文字列のXmpMetaDataを生成して返却する
     * 
     * @param infoObject
     *            InfoPDFObject
     * @return 生成されたXmpMetaDataのbyte[]
     * @throws IOException
     */
    private byte[] createXmpMetadataBytes(PDFObject infoObject) throws IOException {
        // Missing Info entries leave their variable empty, so the matching XMP element is still
        // written, just with empty content.
        StringBuffer xmpsb = new StringBuffer();
        String title = "";
        String author = "";
        String creator = "";
        String producer = "";
        String createDate = "";
        String modDate = "";

        // Infoオブジェクト値の確認
        PDFDataString element = (PDFDataString)infoObject.getParameter("/Title");
        // Each Info value is cast to PDFDataString, so a non-string value of any of these keys
        // throws ClassCastException.
        if (element != null) {
            title = PDFUtilPlugin.getEncodedString(element.get());
        }
        element = (PDFDataString)infoObject.getParameter("/Author");
        if (element != null) {
            author = PDFUtilPlugin.getEncodedString(element.get());
        }
        element = (PDFDataString)infoObject.getParameter("/Creator");
        if (element != null) {
            creator = PDFUtilPlugin.getEncodedString(element.get());
        }
        element = (PDFDataString)infoObject.getParameter("/Producer");
        if (element != null) {
            producer = PDFUtilPlugin.getEncodedString(element.get());
        }
        // The creation date element is kept in its own variable so it can be reused as the
        // modification date below.
        PDFDataString creationDateElement = (PDFDataString)infoObject.getParameter("/CreationDate");
        if (creationDateElement != null) {
            createDate = PDFUtilPlugin.getW3CDateString(creationDateElement
                    .toString());
        }
        element = (PDFDataString)infoObject.getParameter("/ModDate");
        if (element != null) {
            modDate = PDFUtilPlugin.getW3CDateString(element
                    .toString());
        } else {
            // ModDateが無ければCreationDateを使用する
            if (creationDateElement != null) {
                // Mutates the Info object: a missing /ModDate is set to the same PDFDataString
                // instance as /CreationDate, so both dates match in Info and in XMP; if both are
                // missing, both XMP dates stay empty.
                infoObject.setParameter("/ModDate", creationDateElement);
                modDate = createDate;
            }
        }
        // xmpstream生成
        xmpsb
                .append("<?xpacket begin=\""
                        + '\uFEFF'
                        + "\" id='W5M0MpCehiHzreSzNTczkc9d'?>\n<x:xmpmeta xmlns:x='adobe:ns:meta/'>\n")
                .append("    <rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>\n")
                .append("        <rdf:Description rdf:about='' xmlns:dc='http://purl.org/dc/elements/1.1/'>\n")
                .append("            <dc:format>application/pdf</dc:format>\n")
                .append("            <dc:title>\n")
                .append("                <rdf:Alt><rdf:li>" + escapeXml(title) + "</rdf:li></rdf:Alt>\n")
                .append("            </dc:title>\n").append("            <dc:creator>\n")
                .append("                <rdf:Seq><rdf:li>" + escapeXml(author) + "</rdf:li></rdf:Seq>\n")
                .append("            </dc:creator>\n")
                .append("        </rdf:Description>\n")
                .append("        <rdf:Description rdf:about='' xmlns:pdf='http://ns.adobe.com/pdf/1.3/'>\n")
                .append("            <pdf:Producer>" + escapeXml(producer) + "</pdf:Producer>\n")
                .append("        </rdf:Description>\n")
                .append("        <rdf:Description rdf:about='' xmlns:xmp='http://ns.adobe.com/xap/1.0/'>\n")
                .append("            <xmp:CreateDate>" + escapeXml(createDate) + "</xmp:CreateDate>\n")
                .append("            <xmp:ModifyDate>" + escapeXml(modDate) + "</xmp:ModifyDate>\n")
                .append("            <xmp:CreatorTool>" + escapeXml(creator) + "</xmp:CreatorTool>\n")
                .append("        </rdf:Description>\n")
                .append("        <rdf:Description rdf:about='' xmlns:pdfaid='http://www.aiim.org/pdfa/ns/id/'>\n")
                .append("            <pdfaid:conformance>B</pdfaid:conformance>\n")
                .append("            <pdfaid:part>1</pdfaid:part>\n")
                .append("        </rdf:Description>\n").append("      </rdf:RDF>\n")
                .append("</x:xmpmeta>\n").append("<?xpacket end='w'?>\n");
        // In the template, Info Author fills dc:creator, Info Creator fills xmp:CreatorTool and
        // Producer fills pdf:Producer, and conformance B, part 1 is declared; encoding as UTF-8
        // turns the U+FEFF in the xpacket begin attribute into the three-byte byte order mark.
        return xmpsb.toString().getBytes("UTF-8");

    }

    /**
     * XMLのテキストとして出力できるよう文字列をエスケープする
     * 
     * @param value
     *            対象文字列
     * @return エスケープ後の文字列
     */
    private static String escapeXml(String value) {
        // A null input yields an empty string instead of throwing.
        if (value == null) {
            return "";
        }
        // Only these five characters are replaced and everything else is copied unchanged; for
        // example "A&B<1>" becomes "A&amp;B&lt;1&gt;".
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 実行可能なPDFファイルかを判定して、実行可能でないならExceptionを発生させる
     * 
     * @param pdf
     *            入力PDF
     * @throws Exception
     *             実行可能でない場合発生
     */
    private void validate(PDF pdf) throws Exception {
        // Delegates to the inherited validateInputPDF; any exception it throws propagates out of
        // exec before conformance checks run.
        validateInputPDF(pdf);
    }

    /**
     * PDF/A-1bとの非準拠事由を検出して、非準拠の場合はInputValidationExceptionを発生させる
     * 
     * <pre>
     * 1.Info辞書に/GTS_PDFXVersionが存在する場合
     * 2.暗号化されている場合
     * 3.フォントが内部に含まれていないものが存在する場合
     * 4.リソースの中の透過属性
     * 5.Annotationが存在する場合
     * 6.OCPropertiesにOCGsが存在する場合
     * 7.LZWDecodeフィルターが使用されている場合
     * </pre>
     * 
     * また、カタログの/Namesは削除する。
     * 
     * @param pdf
     *            入力PDF
     * @throws Exception
     */
    private void checkPDFAConformance(PDF pdf) throws Exception {
        // 1.Info辞書の/GTS_PDFXVersionが存在する場合
        PDFObject infoObject = pdf.getObject((PDFDataIndirect)pdf.getTrailer()
                .getParameter(INFO));
        // The Info lookup mirrors createMetaDataDictionary; a present /GTS_PDFXVersion, whatever
        // its value, rejects the file.
        if ((infoObject != null)
                && (infoObject.getParameter(GTS_PDFXVERSION) != null)) {
            throw new InputValidationException("pdfutility.026");
        }

        // 2.暗号化されている場合
        if (pdf.isEncrypted()) {
            // Encryption is checked before pages are walked, so an encrypted file fails here with
            // its own message key.
            throw new InputValidationException("pdfutility.027");
        }

        // Pages are checked in list order, and the first page that breaks a rule throws; later
        // pages are not examined.
        List pageList = pdf.getAllPageList();
        for (int i = 0; i < pageList.size(); i++) {
            PDFObject curPageObject = (PDFObject)pageList.get(i);
            PDFData resource = curPageObject.getParameter(RESOURCES);
            if (resource != null) {
                if (resource.isIndirect()) {
                    resource = pdf.getObject(
                            ((PDFDataIndirect)resource).getObjectNumber()).getDictionary();
                }
                PDFData fontDic = ((PDFDataDictionary)resource).getParameter(FONT);
                if (fontDic != null) {
                    if (fontDic.isIndirect()) {
                        fontDic = pdf.getObject(((PDFDataIndirect)fontDic).getObjectNumber())
                                .getDictionary();
                    }
                    Vector fontList = ((PDFDataDictionary)fontDic).get();
                    for (int j = 0; j < fontList.size(); j = j + 2) {
                        // Each font value is cast to an indirect reference and its whole object
                        // tree is fetched, so the embedded font file may sit in a descendant font
                        // or font descriptor object.
                        Vector objectTree = pdf.getObjectTree((PDFDataIndirect)fontList
                                .get(j + 1));
                        PDFDataIndirect indirect = null;
                        // 3.Font Object Tree に FontFile が存在しないものが存在したら例外
                        for (int k = 0; k < objectTree.size(); k++) {
                            PDFObject fontObject = (PDFObject)objectTree.get(k);
                            // /Widths などの配列オブジェクトには辞書がない
                            if (fontObject.getDictionary() == null) continue;
                            // まだFontFile自体が見つかっていなければ検索を続行
                            if (indirect == null) {
                                // Tree objects are searched in order for /FontFile2, then
                                // /FontFile3; the loop stops as soon as one is found. Only these
                                // two keys count as embedding, so a font whose tree has neither is
                                // rejected.
                                indirect = (PDFDataIndirect)fontObject.getDictionary()
                                        .getParameter(FONT_FILE_2);
                                if (indirect == null) {
                                    indirect = (PDFDataIndirect)fontObject
                                            .getDictionary().getParameter(FONT_FILE_3);
                                } else {
                                    // 見つかっていればループ抜ける
                                    break;
                                }
                            } else {
                                // 見つかっていればループ抜ける
                                break;
                            }
                        }
                        // ループ終了後になおFontFileが定義されていなければ例外スロー
                        if (indirect == null) {
                            throw new InputValidationException("pdfutility.028");
                        }
                    }
                }
                // ExtGState entries are also read as name/reference pairs, and each referenced
                // dictionary's /CA is cast to a decimal; for example, 0.5 rejects the file while
                // 1.0 or an absent /CA passes.
                PDFData extGS = ((PDFDataDictionary)resource).getParameter(EXTGSTATE);
                // 4.リソースの中の透過に関係がある属性
                if (extGS != null) {
                    if (extGS.isIndirect()) {
                        extGS = pdf.getObject(((PDFDataIndirect)extGS).getObjectNumber())
                                .getDictionary();
                    }
                    Vector extGSList = ((PDFDataDictionary)extGS).get();
                    for (int j = 0; j < extGSList.size(); j = j + 2) {
                        PDFData tmp = pdf
                                .getObject(
                                        ((PDFDataIndirect)extGSList.get(j + 1))
                                                .getObjectNumber()).getDictionary()
                                .getParameter(CA);
                        if ((tmp != null)
                                && (((PDFDataDecimal)tmp).get() < 1.0f)) {
                            throw new InputValidationException("pdfutility.029");
                        }
                    }
                }
            }

            // 5.Annotationが存在する場合
            PDFData annots = curPageObject.getParameter(ANNOTS);
            // Any /Annots entry on a page rejects the file, even an empty array, and this check
            // runs whether or not the page has resources.
            if (annots != null) {
                throw new InputValidationException("pdfutility.030");
            }
        }

        // 6.OCProperties に OCGs が存在する場合
        // OCGsの検出

        PDFObject catalogObject = pdf.getCatalogObject();
        // /OCProperties may be indirect and is resolved to its dictionary; only a non-empty /OCGs
        // array rejects, so an empty one passes.
        if (catalogObject != null) {
            PDFData ocData = catalogObject.getParameter(OCPROPERTIES);
            if ((ocData != null) && ocData.isIndirect()) {
                ocData = pdf.getObject(((PDFDataIndirect)ocData).getObjectNumber())
                        .getDictionary();
            }
            PDFDataDictionary ocProperties = (PDFDataDictionary)ocData;
            if (ocProperties != null) {
                PDFDataArray ocgs = (PDFDataArray)ocProperties.getParameter(OCGS);
                if ((ocgs != null) && (ocgs.size() > 0)) {
                    throw new InputValidationException("pdfutility.031");
                }
            }

            // /Namesが存在する場合は削除
            deleteNames(pdf, catalogObject);
        }

        // 7.LZW Decode フィルターが使用されている可能性がないかを確認
        if (catalogObject != null) {
            // deleteNames runs before this step, so a file rejected for LZW already has /Names
            // removed from its catalog. Every object reachable from the catalog except the catalog
            // itself (index 0) is visited, and each stream's filter list is scanned for
            // /LZWDecode.
            Vector tree = pdf.getObjectTree(catalogObject.getObjectNumber());
            // 最初の内容はカタログオブジェクトなので飛ばす．
            for (int i = 1; i < tree.size(); i++) {
                PDFObject obj = (PDFObject)tree.get(i);
                if (obj != null) {
                    PDFDataStream ds = obj.getStream();
                    if (ds != null) {
                        Vector filterName = ds.getFilter();
                        for (int j = 0; j < filterName.size(); j++) {
                            if ("/LZWDecode".equals(((PDFDataName)filterName
                                    .get(j)).toString())) {
                                throw new InputValidationException("pdfutility.033");
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * CIDSetを作成してPDFに登録する
     * 
     * @param pdf
     * @param indirect
     * @throws IOException
     */
    private void addFontInfo(PDF pdf, PDFDataIndirect indirect) throws IOException {
        PDFObject[] objArray;
        PDFObject fontDescriptor = null;
        PDFObject descendantFont = null;
        byte[] tmpByte;
        PDFDataIndirect toUnicode = null;

        // Every object reachable from the font reference is scanned, and each kind of match keeps
        // the last object found.
        Vector objectTree = pdf.getObjectTree(indirect);

        objArray = new PDFObject[objectTree.size()];
        // If several objects in the tree match, the later one replaces the earlier in
        // descendantFont, fontDescriptor or toUnicode.
        for (int i = 0; i < objectTree.size(); i++) {
            objArray[i] = (PDFObject)objectTree.get(i);
            PDFData subType = objArray[i].getParameter("/Subtype");
            if ((subType != null)
                    && (((PDFDataName)subType).toString().equals("/CIDFontType2"))) {
                descendantFont = objArray[i];
            }
            PDFData type = objArray[i].getParameter("/Type");
            if ((type != null)
                    && (((PDFDataName)type).toString().equals("/FontDescriptor"))) {
                fontDescriptor = objArray[i];
            }
            PDFData toUnicodeObj = objArray[i].getParameter("/ToUnicode");
            if ((toUnicodeObj != null) && (toUnicodeObj.isIndirect())) {
                toUnicode = (PDFDataIndirect)toUnicodeObj;
            }
        }
        // CIDToGIDMapが存在しなければ追加
        if (descendantFont != null) {
            // The map is added as the direct name /Identity, and the changed object is stored back
            // with setObject.
            if (descendantFont.getParameter("/CIDToGIDMap") == null) {
                descendantFont.addParameter("/CIDToGIDMap", new PDFDataName("/Identity"));
                pdf.setObject(descendantFont);
            }
        }

        // CIDSetが存在しなければ作成すして追加
        if (fontDescriptor != null) {
            // A CIDSet is built only when the descriptor lacks one and an indirect ToUnicode
            // stream was found; otherwise only a warning is logged. The ToUnicode stream is
            // unfiltered first so the CMap text can be parsed.
            if (fontDescriptor.getParameter("/CIDSet") == null) {
                // ToUnicodeが存在しない場合はここでは作成しない。
                if (toUnicode != null) {
                    tmpByte = pdf.getObject(toUnicode.getObjectNumber()).getStream()
                            .doUnfilter();
                    fontDescriptor.addParameter("/CIDSet", createCIDSet(pdf, tmpByte));
                    pdf.setObject(fontDescriptor);
                } else {
                    // CMapがないので追加できなかった旨出力
                    PDFUtilLogger.warn("pdfutility.032", PDFAConverter.class);
                }
            }
        }
    }

    /**
     * 新規にCIDSetオブジェクトを作成する
     * 
     * @param pdf
     *            登録先PDF
     * @param tmpByte
     *            デコード済みのToUnicodeストリームのデータ
     * @return 作成したCIDSetオブジェクトへの参照
     * @throws IOException
     */
    private PDFDataIndirect createCIDSet(PDF pdf, byte[] tmpByte) throws IOException {
        // CIDSETの作成
        Map cmap = getToUnicodeCMap(tmpByte);

        // 8192 bytes hold 65536 bits, one per two-byte code; every key from getToUnicodeCMap is
        // built from exactly two bytes, so it lies in 0..0xFFFF and always fits.
        byte[] cidset = new byte[8192];
        int index = 0;
        int max = 0;
        Iterator itr = cmap.keySet().iterator();
        while (itr.hasNext()) {
            index = ((Integer)itr.next()).intValue();
            // Bits are set most significant first; for example, code 10 sets byte 10/8 = 1 with
            // mask 0x80 >>> 2 = 0x20.
            cidset[index / 8] |= 0x80 >>> (index & 0x0007);
            if (max < index) {
                max = index;
            }
        }
        // The bitmap is cut after the byte holding the highest code; max 10 keeps 10/8+1 = 2
        // bytes, and an empty map keeps a single zero byte.
        if (max < 0xFFF8) {
            byte[] trunc = new byte[max / 8 + 1];
            System.arraycopy(cidset, 0, trunc, 0, trunc.length);
            cidset = trunc;
        }

        // The trimmed bitmap is Flate-compressed, and the /Length below is the compressed size.
        byte[] data = PDFFilter.getFilter("/FlateDecode").encode(cidset);

        // PDFDataStreamを作成してPDFObjectに設定
        int objectNo = pdf.getNextObjectNumber();
        // Unlike the metadata and ICC objects, this object is written as complete raw bytes
        // (header, dictionary, stream, endobj) and handed to the byte-array PDFObject constructor
        // to parse.
        StringBuilder cidsetString = new StringBuilder();
        cidsetString.append(objectNo).append(" 0 obj\r<<");
        cidsetString.append("/Filter").append("/FlateDecode");
        cidsetString.append("/Length ").append(data.length).append(">>\r");
        cidsetString.append("stream\r\n");
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        tmp.write(cidsetString.toString().getBytes());
        tmp.write(data);
        tmp.write("\rendstream\rendobj\r".getBytes());

        pdf.setObject(new PDFObject(tmp.toByteArray(), pdf, objectNo, 0));

        // The reference uses generation 0, matching the header written above.
        return new PDFDataIndirect(objectNo, 0);
    }

    /**
     * ToUnicode可能に変換するCMapを取得する
     * <p>
     * 引数に与えるのはデコード済みのToUnicodeのストリームデータ。
     * bfrange・bfcharの各セクションを解析して，以下の変換MAPを作成する。 変換MAP
     * <ul>
     * <li>変換前のコード→Unicode(byte配列)のMAP</li>
     * </ul>
     * 
     * 
     * @param tmpByte
     *            CMapストリームのデータ
     * @return 変換MAP
     */
    private Map<Integer, byte[]> getToUnicodeCMap(byte[] tmpByte) {
        // A byte-level state machine: outside a section it looks for the beginbf range or char
        // keywords, and inside one it reads one entry per line until that section's end keyword.
        Map map = new HashMap();
        int end;
        int start;
        boolean hasRangeSection = false;
        boolean hasCharSection = false;

        // Stopping 20 bytes short keeps the chained ++i lookahead, at most 12 bytes past i, inside
        // the array; bytes in the last 20 positions are never taken as the start of a token.
        for (int i = 0; i < tmpByte.length - 20; i++) {
            // A line starting with byte 0x25 is skipped to its line end, and the loop's i++ moves
            // to the next line.
            if (tmpByte[i] == 0x25)
                i = lineEndOffset(tmpByte, i);
            else if (hasRangeSection) {
                // A fixed keyword followed by CR or LF ends the range section. Every successful
                // comparison advances i, so a partial match leaves i past the bytes already
                // compared.
                if (tmpByte[i] == 0x65 && tmpByte[++i] == 0x6e
                        && tmpByte[++i] == 0x64 && tmpByte[++i] == 0x62
                        && tmpByte[++i] == 0x66 && tmpByte[++i] == 0x72
                        && tmpByte[++i] == 0x61 && tmpByte[++i] == 0x6e
                        && tmpByte[++i] == 0x67 && tmpByte[++i] == 0x65
                        && (tmpByte[++i] == 0x0d || tmpByte[i] == 0x0a)) {
                    hasRangeSection = false;
                } else {
                    // -1 marks an unparsed bound; both bounds must be bracketed hex of exactly two
                    // bytes.
                    start = -1;
                    end = -1;
                    int tmpEnd[] = new int[1];
                    byte[] startHex = getBracketHexBytes(tmpByte, i, tmpEnd);
                    byte[] endHex = null;
                    if ((startHex != null) && (startHex.length == 2)
                            && null != (endHex = getBracketHexBytes(tmpByte, tmpEnd[0],
                                    tmpEnd)) && endHex.length == 2) {
                        // Bounds are big-endian; for example, <0010> gives 16 and <0012> gives 18.
                        start = ((startHex[0] & 0xff) << 8) + (startHex[1] & 0xff);
                        end = ((endHex[0] & 0xff) << 8) + (endHex[1] & 0xff);
                    }
                    // A failed parse or end below start skips the entry without jumping to the
                    // line end, so scanning continues one byte later.
                    if ((start >= 0) && (end >= start)) {
                        int j;
                        // The rest of the line after the end bound is searched for the
                        // destination; a CR or LF with neither form found leaves the range
                        // unmapped.
                        for (j = tmpEnd[0]; j < tmpByte.length - 20; j++) {
                            // Byte 0x5b opens a list with one value per code from start; the list
                            // may stop early, so bounds 5..7 with two values map only codes 5 and
                            // 6.
                            if (tmpByte[j] == 0x5b) {
                                int cur = j + 1;
                                for (int k = start; k <= end; k++) {
                                    byte[] value = getBracketHexBytes(tmpByte, cur, tmpEnd);
                                    if (value != null) {
                                        cur = tmpEnd[0];
                                        map.put(new Integer(k), value);
                                    } else
                                        break;
                                }

                                break;
                            }
                            // Byte 0x3c starts a single value that is stored for start and
                            // incremented for each later code; for example, <0010> <0012> <0041>
                            // maps 16, 17 and 18 to 0041, 0042 and 0043.
                            if (tmpByte[j] == 0x3c) {
                                byte[] value = getBracketHexBytes(tmpByte, j, tmpEnd);
                                if (value != null)
                                    for (int k = start; k <= end; k++) {
                                        map.put(new Integer(k), value);
                                        if (k < end) {
                                            // The copy is needed because the previous array is
                                            // already stored in the map; incrementing it in place
                                            // would change the earlier code's value too.
                                            byte temp[] = new byte[value.length];
                                            System.arraycopy(value, 0, temp, 0, temp.length);
                                            value = temp;
                                            boolean finish = false;
                                            // Big-endian increment with carry: {00,FF} becomes
                                            // {01,00}, and when every byte overflows, as with
                                            // {FF}, the array grows to {01,00}.
                                            for (int m = value.length - 1; !finish && m >= 0; m--) {
                                                int n = (value[m] & 0xff) + 1;
                                                if (n <= 0xff) {
                                                    value[m] = (byte)n;
                                                    finish = true;
                                                } else {
                                                    value[m] = 0x0;
                                                    if (m == 0) {
                                                        byte wk[] = new byte[value.length + 1];
                                                        wk[0] = 1;
                                                        System.arraycopy(value, 0, wk, 1,
                                                                value.length);
                                                        value = wk;
                                                        finish = true;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                break;
                            }
                            if (tmpByte[j] == 0x0d || tmpByte[j] == 0x0a)
                                break;
                        }

                        // Jumping to the line end lets the loop's i++ land on the next line; the
                        // last successful bracket end is used, or j when none succeeded.
                        i = lineEndOffset(tmpByte, tmpEnd[0] <= 0 ? j : tmpEnd[0]);
                    }
                }
            } else if (hasCharSection) {
                // As with ranges, a fixed keyword followed by CR or LF ends the char section.
                if (tmpByte[i] == 0x65 && tmpByte[++i] == 0x6e
                        && tmpByte[++i] == 0x64 && tmpByte[++i] == 0x62
                        && tmpByte[++i] == 0x66 && tmpByte[++i] == 0x63
                        && tmpByte[++i] == 0x68 && tmpByte[++i] == 0x61
                        && tmpByte[++i] == 0x72
                        && (tmpByte[++i] == 0x0d || tmpByte[i] == 0x0a)) {
                    hasCharSection = false;
                } else {
                    int tmpEnd[] = new int[1];
                    byte[] src = getBracketHexBytes(tmpByte, i, tmpEnd);
                    byte dest[] = null;
                    // Each char entry needs a two-byte source code, while the destination may be
                    // any length; for example, <0003> <0020> maps 3 to {0x20}.
                    if ((src != null) && (src.length == 2)
                            && null != (dest = getBracketHexBytes(tmpByte, tmpEnd[0], tmpEnd)))
                        map.put(new Integer(((src[0] & 0xff) << 8) + (src[1] & 0xff)), dest);
                    // Moves to the line end whether or not the entry parsed, so a malformed line
                    // is skipped whole.
                    i = lineEndOffset(tmpByte, tmpEnd[0] <= 0 ? i : tmpEnd[0]);
                }
            } else {
                // "beginbf" に続けて "range" または "char" を判定
                if (tmpByte[i] == 0x62 && tmpByte[++i] == 0x65
                        && tmpByte[++i] == 0x67 && tmpByte[++i] == 0x69
                        && tmpByte[++i] == 0x6e && tmpByte[++i] == 0x62
                        && tmpByte[++i] == 0x66) {
                    // If the range test fails, the char test starts from the byte where the range
                    // test stopped, that is, just past the shared prefix when its first byte
                    // differed.
                    if (tmpByte[++i] == 0x72 && tmpByte[++i] == 0x61
                            && tmpByte[++i] == 0x6e && tmpByte[++i] == 0x67
                            && tmpByte[++i] == 0x65
                            && (tmpByte[++i] == 0x0d || tmpByte[i] == 0x0a)) {
                        hasRangeSection = true;
                    } else if (tmpByte[i] == 0x63 && tmpByte[++i] == 0x68
                            && tmpByte[++i] == 0x61 && tmpByte[++i] == 0x72
                            && (tmpByte[++i] == 0x0d || tmpByte[i] == 0x0a)) {
                        hasCharSection = true;
                    }
                }
                continue;
            }
        }
        return map;
    }

    /**
     * Byte配列から”&lt;”と”&gt;”とで括られた領域を取り出して，それを左詰めのbyte配列として返す。
     * <p>
     * 引数にわたされたbyte配列と調査開始位置の要素を受け取り，次に”&lt;”が始まる位置から”&gt;”が終わる位置までを探索する。
     * この中の文字列について，アルファベットの大文字小文字は考慮せず，数字のみ・英数字のみ・英字のみを想定した16進数の文字列ととらえ直し，
     * byte配列としてその値を返す。 64進数など16進数以上の表現があった場合，「解析失敗した」とみなしてnullを返す。
     * </p>
     * 
     * @param text
     *            処理対象のbyte配列
     * @param fromIndex
     *            調査開始位置のindex
     * @param endIndex
     *            処理が終了した位置のindexを格納する配列 (戻り値として値がセットされる)
     * @return &lt;xx xx xxxxxx&gt;の形をした文字列から“&lt;”と“&gt;”を取り除き，
     *         2文字ずつ区切って数値に直したbyte[]値。
     * 
     */
    private byte[] getBracketHexBytes(byte[] text, int fromIndex, int endIndex[]) {
        // start stays 0 until a bracket opens; since start is set to i+1, a bracket at index 0
        // still gives start 1, so the start > 0 test works.
        int start = 0;
        int end = 0;
        for (int i = fromIndex; i < text.length; i++) {
            // A second opening bracket before the closing one restarts the region after it.
            if (text[i] == '<')
                start = i + 1;
            else if ((start > 0) && (text[i] == '>')) {
                end = i;
                break;
            } else if ((text[i] == '\r') || (text[i] == '\n')) {
                break;
            }
        }
        // On null, endIndex is left untouched, which is why callers check tmpEnd[0] <= 0.
        if (end == 0)
            return null;
        endIndex[0] = end + 1;
        // n hex digits give (n+1)/2 bytes; for example, <0041> gives {0x00,0x41}, and the odd
        // <ABC> gives {0xAB,0xC0}.
        byte[] target = new byte[(end - start + 1) / 2];
        for (int i = start; i < end; i++) {
            int tmp = 0;
            // Any byte other than a hex digit, including a space between digits, makes the whole
            // result null.
            if (('0' <= text[i]) && (text[i] <= '9'))
                tmp = text[i] - 0x30;
            else if (('a' <= text[i]) && (text[i] <= 'f'))
                tmp = (text[i] - 'a') + 10;
            else if (('A' <= text[i]) && (text[i] <= 'F'))
                tmp = (text[i] - 'A') + 10;
            else
                return null;
            // An even offset writes the high nibble, overwriting the zeroed byte, and the next odd
            // offset adds the low nibble; for example, '4' then '1' gives 0x40 + 1 = 0x41.
            if (((i - start) & 0x1) == 0) {
                target[(i - start) / 2] = (byte)(tmp << 4);
            } else {
                target[(i - start) / 2] += tmp;
            }
        }
        return target;
    }

    /**
     * byte配列のindex番目の文字から探索して，最初に現れる行末のindexを返す
     * <p>
     * CRLFの場合はLFのindexを，CRまたはLF単独の場合はそのindexを返す。
     * 行末が見つからなかった場合byte配列の最終要素番号を返す。
     * </p>
     * 
     * @param text
     *            処理対象のbyte配列
     * @param index
     *            処理開始するindex番号
     * @return 行末のindex番号
     * 
     */
    private int lineEndOffset(byte[] text, int index) {
        // Returning the LF of a CRLF pair keeps the caller's i++ from treating that LF as an empty
        // line of its own.
        for (int i = index; i < text.length; i++) {
            if (text[i] == '\r') {
                if ((i + 1 < text.length) && (text[i + 1] == '\n'))
                    return i + 1;
                else
                    return i;
            }
            if (text[i] == '\n')
                return i;
        }
        // With no line end left, the last index is returned so the caller's loop runs out.
        return text.length - 1;
    }
}
