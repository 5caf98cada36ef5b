/*
 * Builds a new PDF from one or more TIFF files, making one page for each image (IFD) in each file.
 * The public exec overloads all lead to the five-argument exec. That method validates the URI
 * list, creates an empty Pages object, then calls createPage for every IFD. createPage appends
 * colour-space, image, content and page objects to the shared PDF and records each page's object
 * number in a list; afterwards exec fills /Kids and /Count from that list and adds the Catalog,
 * the Info dictionary and the trailer. A single ByteArrayOutputStream is reused as scratch space
 * for assembling each object's bytes.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.galnovo.documentparser.image.TiffImage;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFHeader;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.PDFTrailer;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.ImageBuilderUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

public class ImageBuilder extends PDFUtilPlugin {

    /**
     * <P>User Unit<P/>
     * Scale factors tried in order until the page size (in points) fits within MAX_UNIT_VALUE.
     */
    private static final int[] USER_UNIT_TABLE = {2, 4, 10, 100, 1000, 10000, 20000, 40000, 75000};
    /**
     * Largest page side, in user-space units, that PDF allows (200 inches at 72 units per inch);
     * any larger page is shrunk by a UserUnit taken from USER_UNIT_TABLE.
     */
    private static final int MAX_UNIT_VALUE = 14400;
    public ImageBuilder() throws NoSuchMethodException {

    }


    public String getPluginVersion() {
        return "1.0.1";
    }

    /**
     * Builds a fresh settings panel labelled with this plugin's name and version on each call.
     */
    public PDFUtilPluginUI getPanel() {
        return new ImageBuilderUI(this.getPluginName(), this
                .getPluginVersion());
    }

    /**
     * Reads the image URI and the alpha flag from the project properties, defaulting to an empty
     * string and false. Pages are built at image size, since this chain ends with a paper size of
     * 0 x 0.
     */
    public PDF exec(PDF pdf, PropertyFile project) throws Exception {
        return exec(pdf, project.getProperty("ImageURI", ""), project.getProperty(
                "useAlphaChannel", false));
    }

    public PDF exec(PDF pdf, String uri, boolean useAlphaChannel) throws Exception {
        return this.exec(pdf, new String[] {uri}, useAlphaChannel);
    }
    /**
     * Alpha handling is off and no paper size is given, so every page takes the size derived from
     * the image's pixel count and resolution.
     */
    public PDF exec(PDF pdf, String[] uriList) throws Exception {
        return this.exec(pdf,uriList, false);
	}
    public PDF exec(PDF pdf, String[] uriList, boolean useAlphaChannel) throws Exception {
        return exec(pdf, uriList, useAlphaChannel, 0, 0);
	}
    /**
     * @param pdf 入力PDF(検証のみに使用)
     * @param uriList TIFFファイルのURIリスト
     * @param useAlphaChannel 透過にアルファチャンネルを使用するか
     * @param paperWidth PDFの用紙幅(mm)
     * @param paperHeight PDFの用紙高さ(mm)
     */
    public PDF exec(PDF pdf, String[] uriList, boolean useAlphaChannel, double paperWidth, double paperHeight) throws Exception {
        
        // The incoming pdf is only passed to validate and is then replaced by a fresh document, so
        // nothing from the input ends up in the result.
        validate(pdf, uriList);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        
        // PDF Headerの作成
        pdf = new PDF();
        PDFHeader header = new PDFHeader(PDFImplements.PDF_HEADER_DEFAULT, pdf);
        pdf.setHeader(header);

        // pagesの作成
        int pagesObjectNumber = pdf.getNextObjectNumber();
        // The Pages object is created first, with empty Kids and a zero Count, so every page can
        // name it as /Parent; Kids and Count are filled in only after all pages exist.
        StringBuffer pages = new StringBuffer();
        pages.append(pagesObjectNumber).append(
                " 0 obj\r<</Type /Pages /Count 0 /Kids [ ]>>\rendobj\r");
        PDFObject pagesObject = new PDFObject(pages.toString().getBytes(), pdf,
                pagesObjectNumber, 0);
        pdf.setObject(pagesObject);
        
        // Holds the page objects' numbers as Integer in creation order, which becomes the page
        // order in /Kids.
        LinkedList pageList = new LinkedList();
        // Set to true once any page needed a UserUnit above 1; the header version is raised after
        // the loop when it is true.
        boolean is16higher = false;
        // Each URI is loaded in turn and every IFD in it becomes one page, so a file holding three
        // images yields three consecutive pages.
        for(int i=0;i<uriList.length;i++){
            // TiffImageのロード
            TiffImage tiff = new TiffImage(uriList[i]);
            // The whole file's bytes are kept so that createPage can copy each strip out by its
            // offset.
            byte[] tiffData = tiff.getBytes();
    
            // IFDの取り出し
            int pageCount = tiff.numberOfImages();
            for (int index = 0; index < pageCount; index++) {
                TiffImage.IFD ifd = tiff.getIFD(index);
    
                // Photometric Interpretation
                int colorType = ifd
                        .getValue(262, 0);
    
                // Compression Type
                int compressionType = ifd.getCompressionType();
                // The compression tag comes back as a signed 16-bit value, so codes above 32767
                // arrive negative; adding 65536 restores the unsigned code, e.g. -32590 becomes
                // 32946.
                if (compressionType < 0) {
                    compressionType = 65536 + compressionType;
                }
    
                // check Photometric Interpretation and Compression Type
                if (!((colorType == 0 || colorType == 1 || colorType == 2 || colorType == 3) && (compressionType == 1
                        || compressionType == 3 || compressionType == 4
                        || compressionType == 5 || compressionType == 8 || compressionType == 32946))) {
                    // When both checks fail, the PhotometricInterpretation message is thrown
                    // because it is tested first.
                    if (colorType != 0 && colorType != 1 && colorType != 2 && colorType != 3) {
                        throw new Exception("Unsupported Format : cause \""+uriList[i]+"\" -  PhotometricInterpretation="
                                + colorType + " (it must be 0/1/2/3");
                    }
                    throw new Exception("Unsupported Format : cause \""+uriList[i]+"\" -  CompressionType="
                            + compressionType
                            + " (it must be 1(none)/3(G3)/4(G4)/5(LZW)/8(ZIP)/32946(ZIP))");
                }
                
                // Pages are appended in file order, and in IFD order within each file.
                int userUnit = createPage(pdf, pagesObjectNumber, pageList, tiffData, ifd, colorType,
                        compressionType, byteStream, useAlphaChannel, paperWidth, paperHeight);
                if (!is16higher && userUnit>1) {
                    is16higher = true;
                }
            }
        }
        // UserUnit is a PDF 1.6 page entry, so the header version is raised whenever any page
        // chose a unit above 1.
        if (is16higher) {
            pdf.getHeader().setVersion(1.6);
        }

        // arrange pages
        pagesObject = pdf.getObject(pagesObjectNumber);
        // The Pages object is fetched again by number, and its parsed /Kids array is extended in
        // place with one indirect reference per entry in pageList.
        PDFDataArray kids = (PDFDataArray) pagesObject.getParameter("/Kids");
        for (Iterator i = pageList.iterator(); i.hasNext();) {
            PDFDataIndirect page = new PDFDataIndirect(((Integer) i.next()).intValue(),
            0);
            kids.add(new PDFDataIndirect(page.getObjectNumber(), page
                    .getGenerateNumber()));
        }
        // Count equals the number of kids, which is the total IFD count across all files.
        pagesObject.setParameter("/Count", new PDFDataDecimal(kids.size()));
        
        // Catalog の作成
        int catalogObjectNumber = pdf.getNextObjectNumber();
        // The Catalog points at the Pages object and is created after all page objects, so its
        // object number is higher than any of theirs.
        StringBuffer catalog = new StringBuffer();
        catalog.append(catalogObjectNumber).append(
                " 0 obj\r<<\r/Type /Catalog\r/Pages ");
        catalog.append(pagesObjectNumber).append(" 0 R\r>>\rendobj\r");
        PDFObject catalogObject = new PDFObject(catalog.toString().getBytes(), pdf,
                catalogObjectNumber, 0);
        pdf.setObject(catalogObject);

        // Info の作成
        int infoObjectNumber = 0;
        boolean isCreateInfo = true;
        if (isCreateInfo) {
            infoObjectNumber = pdf.getNextObjectNumber();

            // Creator and Producer carry the same product name, version and build text; these and
            // Author and Title are encoded as UTF-16, while the date uses Cp1252.
            PDFDataString creator = new PDFDataString(PDFUtil.getProductName()
                    + " " + PDFUtil.getVersionNumber() + "("
                    + PDFUtil.getBuildNumber() + ")", "UTF-16");
            PDFDataString producer = new PDFDataString(PDFUtil.getProductName()
                    + " " + PDFUtil.getVersionNumber() + "("
                    + PDFUtil.getBuildNumber() + ")", "UTF-16");
            // Author is taken from the JVM's user.name system property of the process running the
            // conversion.
            PDFDataString author = new PDFDataString(System.getProperty("user.name"),
                    "UTF-16");
            PDFDataString creationDate = new PDFDataString(PDFUtilPlugin
                    .getFormatedDate(), "Cp1252");
            PDFDataString title = null;
            title = new PDFDataString(PDFUtil.getProductName() + "", "UTF-16");

            StringBuffer info = new StringBuffer();
            info.append(infoObjectNumber).append(" 0 obj\r<<");
            // Each value is written in the hex-string form returned by getHexValue, turned into
            // text with Cp1252 so that the bytes pass through one-for-one.
            info.append("\r/Creator ").append(
                    new String(creator.getHexValue(), "Cp1252"));
            info.append("\r/Producer ").append(
                    new String(producer.getHexValue(), "Cp1252"));
            info.append("\r/Author ").append(
                    new String(author.getHexValue(), "Cp1252"));

            info.append("\r/Title ").append(
                    new String(title.getHexValue(), "Cp1252"));

            info.append("\r/CreationDate ").append(
                    new String(creationDate.getHexValue(), "Cp1252"));

            info.append("\r>>\rendobj\r");
            PDFObject infoObject = new PDFObject(info.toString().getBytes(), pdf,
                    infoObjectNumber, 0);
            pdf.setObject(infoObject);
        } else {
            infoObjectNumber = 0;
        }

        // add Trailer
        StringBuffer trailer = new StringBuffer();
        // The trailer's /Root and /Info reference the Catalog and Info objects by the numbers
        // allocated above.
        trailer.append("trailer\r<<\r").append("/Size ").append(0).append("\r");
        trailer.append("/Root ").append(catalogObjectNumber).append(" 0 R");
        if (isCreateInfo) {
            trailer.append("/Info ").append(infoObjectNumber).append(" 0 R");
        }
        trailer.append(">>\r");
        trailer.append("startxref\r");
        trailer.append(0).append("\r");
        trailer.append("%%EOF\r");
        pdf.setTrailer(new PDFTrailer(trailer.toString().getBytes(), pdf));

        return pdf;
    }
    /**
     * Builds the page for a single IFD. It works out resolution and page size in points, picks a
     * UserUnit if needed, and writes any palette or alpha colour space. It then writes one image
     * XObject per strip, a content stream that draws them, and the page object itself. It returns
     * the chosen UserUnit, which is 1 when no scaling was needed.
     */
    private int createPage(PDF pdf, int pagesObjectNumber, List pageList, byte[] tiffData,
            TiffImage.IFD ifd, int colorType, int compressionType, ByteArrayOutputStream byteStream, boolean useAlphaChannel, 
            double paperWidth, double paperHeight) throws IOException {
            int[] bitPerPixel = ifd.getBitPerPixel();
            int imageWidth = ifd.getWidth();
            int imageHeight = ifd.getHeight();
            boolean hasAlphaChannel = false; 
            // Four samples per pixel, or four bits-per-sample entries, are treated as RGB plus
            // alpha.
            if (bitPerPixel.length==4 || ifd.getSamplesPerPixel()==4) {
                hasAlphaChannel = true;
            }
            // A single strip covers the whole height. RowsPerStrip (tag 278) is read only when
            // there are several strips, and a missing or zero value keeps the full height.
            int rowsPerStrip = imageHeight;
            int[] stripOffset = ifd.getStripOffset();
            if (stripOffset.length>1) {
                int rows = ifd.getValue(278, 0);
                if (rows>0) rowsPerStrip = rows;
            }
            int[] stripByteCount = ifd.getStripByteCount();
            double xDPI = ifd.getXResolution();
            double yDPI = ifd.getYResolution();
            // Resolutions of 1 or below, or infinite ones, are treated as unusable and replaced by
            // 72, so one pixel maps to one point.
            if (xDPI <=1 || yDPI <=1 || Double.isInfinite(xDPI) || Double.isInfinite(yDPI)) {
                xDPI = yDPI = 72;
            } else {
                // ResolutionUnit: 3 = センチメートル
                if (ifd.getValue(296, 2)==3) {
                    // Multiplying dots per centimetre by 2.54 gives dots per inch, e.g. 118.11
                    // dpcm becomes 300 dpi.
                    xDPI *= 2.54;
                    yDPI *= 2.54;
                }
            }
            
            // ページサイズ(pt)の決定
            double pageWidth = imageWidth*72d/xDPI;
            // Pixels divided by dots per inch gives inches, and times 72 gives points: 2480 px at
            // 300 dpi is 595.2 pt.
            double pageHeight = imageHeight*72d/yDPI;

            // ユーザー単位の選定
            int userUnit = 1;
            // The first table entry that brings both sides to 14400 or less is used. A 300000 x
            // 1000 pt page tries 2, 4 and 10 (30000 is still too wide) and settles on 100, giving
            // 3000 x 10 pt. If no entry fits, the last one, 75000, stays in userUnit.
            if (pageWidth>MAX_UNIT_VALUE || pageHeight>MAX_UNIT_VALUE) {
                for (int i=0;i<USER_UNIT_TABLE.length;i++) {
                    userUnit = USER_UNIT_TABLE[i];
                    if (pageWidth/userUnit<=MAX_UNIT_VALUE && pageHeight/userUnit<=MAX_UNIT_VALUE) break;
                }
                pageWidth /= userUnit;
                pageHeight /= userUnit;
            }
            
            
            // ページ内容を設定
            StringBuffer content = new StringBuffer("q\r");

            // DPIの補正
            if (stripOffset.length>1 && (xDPI!=72 || yDPI!=72 || userUnit!=1)) {
                content.append(72d/xDPI/userUnit).append(" 0 0 ").append(72d/yDPI/userUnit).append(" 0 0 cm\r");
            }
            
            double pdfWidth = pageWidth;
            double pdfHeight = pageHeight;
            // A paper size of 0 in either dimension means no fixed paper, and the MediaBox stays
            // at the image's own size.
            if (paperWidth != 0 && paperHeight != 0) {
                // 横向き・縦向きの決定
                if (pageWidth>pageHeight) {
                    // A wider-than-tall image swaps the paper's dimensions to landscape.
                    // Millimetres are then turned into points by dividing by 25.4 and multiplying
                    // by 72, e.g. 210 x 297 mm becomes 841.89 x 595.28 pt.
                    double landscapeWidth = paperHeight;
                    paperHeight = paperWidth;
                    paperWidth = landscapeWidth;
                    paperWidth /= 25.4;
                    paperWidth *= 72;
                    paperHeight /= 25.4;
                    paperHeight *= 72;
                } else {
                    paperWidth /= 25.4;
                    paperWidth *= 72;
                    paperHeight /= 25.4;
                    paperHeight *= 72;
                }          
                // For strips, each axis is scaled separately to fill the paper, whereas the
                // single-strip path below keeps the aspect ratio and centres the image.
                if (stripOffset.length>1) {
                    content.append(paperWidth/pageWidth).append(" 0 0 ").append(paperHeight/pageHeight).append(" 0 0 cm\r");
                }
                pdfWidth = paperWidth;
                pdfHeight = paperHeight;
            }
            
            // パレットオブジェクトの作成
            int paletteObject = 0;
            int alphaObj = 0;
            // Palette images (PhotometricInterpretation 3) get an Indexed colour space object
            // built from ColorMap tag 320.
            if (colorType == 3) {
                paletteObject = pdf.getNextObjectNumber();

                int[] palette = ifd.getValues(320);
                // The ColorMap stores all reds, then all greens, then all blues. For example, 8
                // bits per sample gives 768 values, so green starts at 256, blue at 512, and up to
                // 256 entries are written.
                int paletteSize = Math.min(1 << bitPerPixel[0], palette.length / 3);
                StringBuffer paletteHeader = new StringBuffer();
                paletteHeader.append(paletteObject).append(" 0 obj\r");
                // hival is 2^bits - 1, e.g. 255 for 8-bit indices, however many entries the
                // ColorMap held.
                paletteHeader.append("[/Indexed /DeviceRGB ").append((1 << bitPerPixel[0]) - 1).append(" <");
                int gOffset = palette.length / 3;
                int bOffset = (palette.length / 3) * 2;
                for (int i = 0; i < paletteSize; i++) {
                    // TIFF palette values are 16-bit, so shifting right by 8 keeps the high byte;
                    // each entry becomes six hex digits in R, G, B order.
                    paletteHeader.append(lower8bitHex(palette[i] >>> 8));
                    paletteHeader.append(lower8bitHex(palette[i + gOffset] >>> 8));
                    paletteHeader.append(lower8bitHex(palette[i + bOffset] >>> 8));
                }
                paletteHeader.delete(paletteHeader.length() - 1, paletteHeader.length() - 1);
                paletteHeader.append(">]");
                paletteHeader.append("\rendobj\r");

                PDFObject paletteObj = new PDFObject(
                        paletteHeader.toString().getBytes(), pdf,
                        paletteObject, 0);
                pdf.setObject(paletteObj);
            } else 
            // 透過の場合
            if (colorType == 2 && hasAlphaChannel){
                // RGB with alpha is drawn through a four-component DeviceN space. Its tint
                // transform is a type 4 (PostScript calculator) function that maps r g b a to
                // three RGB values.
                StringBuffer transferFunction = new StringBuffer();
                transferFunction.append("{\r");
                // The stack code blends each colour with white by its alpha: each component
                // becomes c*a + (1 - a), so a=0 gives white and a=1 keeps the colour (c=0.2, a=0.5
                // gives 0.6). The final pop removes alpha; without the flag only the pop runs,
                // dropping alpha and leaving r g b unchanged.
                if (useAlphaChannel) { // transfer alpha channel to correct color
                    // 4成分からアルファを保存し、トータルで3成分になるようにする
                    transferFunction.append("4 1 roll ");
                    transferFunction.append("3 index mul 3 index 1 exch sub add ");
                    transferFunction.append("exch 3 index mul 3 index 1 exch sub add ");
                    transferFunction.append("exch 3 -1 roll 3 index mul 3 index 1 exch sub add ");
                    transferFunction.append("3 1 roll 4 -1 roll ");
                }
                transferFunction.append("pop\r}");

                int transferObj = pdf.getNextObjectNumber();
                StringBuffer functionDict = new StringBuffer();
                functionDict.append(transferObj).append(" 0 obj\r");
                functionDict.append("<< /FunctionType 4");
                    functionDict.append("/Domain [ 0.0 1.0 0.0 1.0 0.0 1.0 0.0 1.0]");
                functionDict.append("/Range [ 0.0 1.0 0.0 1.0 0.0 1.0 ]");
                // The stream length is the byte count of the function text under the platform
                // default charset, the same encoding used when the bytes are written.
                functionDict.append("/Length ").append(transferFunction.toString().getBytes().length);

                functionDict.append(">>\r");
                functionDict.append("stream\r").append(transferFunction);
                functionDict.append("\rendstream");
                

                // The shared buffer is cleared before each object so that no bytes of the previous
                // object carry into this one.
                byteStream.reset();
                byteStream.write(functionDict.toString().getBytes());
                byteStream.write("\rendobj\r".getBytes());
                
                
                PDFObject fObj = new PDFObject(byteStream.toByteArray(), pdf,
                        transferObj, 0);
                pdf.setObject(fObj);
            
                // The DeviceN array references the function object, so the function must receive
                // its number first.
                alphaObj = pdf.getNextObjectNumber();
                StringBuffer deviceN = new StringBuffer();
                deviceN.append(alphaObj).append(" 0 obj\r");
                deviceN.append("[ /DeviceN\r");
                    deviceN.append("    [/Red /Green /Blue /None]\r");
                    deviceN.append("    /DeviceRGB ").append(transferObj).append(" 0 R\r]");
                
                byteStream.reset();
                byteStream.write(deviceN.toString().getBytes());
                byteStream.write("\rendobj\r".getBytes());
                
                
                PDFObject alphaObj2 = new PDFObject(byteStream.toByteArray(), pdf,
                        alphaObj, 0);
                pdf.setObject(alphaObj2);
                
            }
            
            // Each TIFF strip becomes its own image XObject with its own resource name; the arrays
            // keep them for the /Resources dictionary written later.
            int simageObject = 0;
            String imageName[] = new String[stripOffset.length];
            PDFObject[] imageObject = new PDFObject[stripOffset.length];
            // y counts the rows still to be placed, from the top down, and decides each strip's
            // height and position.
            int y = imageHeight;
            // FillOrder 2: ビット順が逆
            boolean reversed = ifd.getFillOrder()==2;
            for (int i=0;i<stripOffset.length;i++) {
                simageObject = pdf.getNextObjectNumber();
                StringBuffer imageHeader = new StringBuffer();
                imageHeader.append(simageObject).append(" 0 obj\r");
                imageHeader.append("<</Type /XObject /Subtype /Image\r");
                imageHeader.append("/Width ").append(imageWidth).append(' ');
                // The last strip may be short: 100 rows in strips of 30 gives heights 30, 30, 30
                // and 10.
                int height = Math.min(y, rowsPerStrip);
                imageHeader.append("/Height ").append(height).append('\r');
                imageHeader.append("/BitsPerComponent ").append(bitPerPixel[0]).append('\r');
                y -= rowsPerStrip;

                // Color Space
                if (colorType == 0 || colorType == 1) {
                    imageHeader.append("/ColorSpace /DeviceGray\r");
                    // With the compatibility flag, WhiteIsZero (0) gets an inverted Decode [1 0]
                    // so that sample 0 shows as white, and BlackIsZero (1) gets the plain [0 1].
                    // Without the flag the same rule holds except for CCITT data.
                    if (PDFImplements.compatibilityImageDecodeArray) {
                        imageHeader.append("/Decode [")
                                .append(colorType == 0 ? "1.0 0.0" : "0.0 1.0")
                                .append("]\r");
                    } else {
                        if (compressionType == 3 || compressionType == 4) {
                            // CCITT圧縮の場合は黒１で固定
                            imageHeader.append("/Decode [")
                            .append("0.0 1.0")

                            .append("]\r");
                        } else {
                            imageHeader.append("/Decode [")
                                    .append(colorType == 0 ? "1.0 0.0" : "0.0 1.0")
                                    .append("]\r");
                        }
                    }
                } else if (colorType == 2) {

                    if (hasAlphaChannel) {
                        imageHeader.append("/ColorSpace ").append(alphaObj).append(" 0 R\r");
                    } else {
                        imageHeader.append("/ColorSpace /DeviceRGB\r");
                    }
                } else if (colorType == 3) {
                    // Indexedカラー
                    imageHeader.append("/ColorSpace ").append(paletteObject).append(" 0 R\r");
                }

                // The bounds check uses long arithmetic so that offset plus count cannot wrap on
                // int overflow. A strip that falls outside the file, or has no byte-count entry,
                // aborts the page with an IOException.
                if (i >= stripByteCount.length || stripOffset[i] < 0 || stripByteCount[i] < 0
                        || (long) stripOffset[i] + stripByteCount[i] > tiffData.length) {
                    throw new IOException("Invalid strip: offset or byte count out of range");
                }
                byte[] stripData = new byte[stripByteCount[i]];
                System.arraycopy(tiffData, stripOffset[i], stripData, 0, stripByteCount[i]);
                if (reversed) reverseBits(stripData);

                // Filter
                if (compressionType == 3 || compressionType == 4) {
                    // CCITT Fax
                    // Tiff上ではKがNE/EOLの混在も表現されることになっている（現時点では未対応）
                    int K = -1;// default(G4)
                    if (compressionType == 3) { // mixed
                        // Bit 0 of T4Options (tag 292) marks 2D coding: clear gives K=0 (pure 1D),
                        // set gives K=1 (mixed 1D/2D). Group 4 keeps K=-1.
                        K = ((ifd.getValue(292, 0) & 0x01) == 0) ? 0
                                : 1;
                    }
                    imageHeader.append("/Filter /CCITTFaxDecode ");
                    imageHeader.append("/DecodeParms")
                            .append("<</K ").append(K);
                    imageHeader.append(" /Columns ").append(imageWidth);
                    imageHeader.append(" /Rows ").append(height);
                    if (PDFImplements.compatibilityImageDecodeArray) {
                        // BlackIs1 is chosen under the same flag and colour type as the Decode
                        // array above, so the two must be changed as a pair.
                        imageHeader.append(" /BlackIs1 ").append(colorType == 0 ? "true" : "false").append(">>\r");
                    } else {
                        imageHeader.append(" /BlackIs1 ").append(colorType == 0 ? "false" : "true").append(">>\r");
                    }

                    
                } else if (compressionType == 5) {
                    // LZW
                    imageHeader.append("/Filter /LZWDecode\r");

                    // The TIFF Predictor (tag 317, default 1 for none) is passed on as the PDF
                    // Predictor. Colors is 1 for grey, 3 for colour and 4 when alpha is present.
                    int predictor = ifd.getValue(317, 1);
                    int columns = imageWidth;
                    int colors = (colorType == 0 || colorType == 1) ? 1 : 3;
                    if (hasAlphaChannel) colors = 4;
                    int bitsPerComponent = bitPerPixel[0];

                    imageHeader.append("/DecodeParms <</Predictor ").append(predictor);
                    imageHeader.append(" /Columns ").append(columns);
                    imageHeader.append(" /Colors ").append(colors);
                    imageHeader.append(" /BitsPerComponent ").append(bitsPerComponent);
                    imageHeader.append(">>\r");

                } else if (compressionType == 8 || compressionType == 32946) {
                    // Deflate
                    imageHeader.append("/Filter /FlateDecode\r");

                    int predictor = ifd.getValue(317, 1);
                    int columns = imageWidth;
                    int colors = (colorType == 0 || colorType == 1) ? 1 : 3;
                    if (hasAlphaChannel) colors = 4;
                    int bitsPerComponent = bitPerPixel[0];

                    imageHeader.append("/DecodeParms <</Predictor ").append(predictor);
                    imageHeader.append(" /Columns ").append(columns);
                    imageHeader.append(" /Colors ").append(colors);
                    imageHeader.append(" /BitsPerComponent ").append(bitsPerComponent);
                    imageHeader.append(">>\r");

                }

                // Length
                imageHeader.append("/Length ").append(stripData.length);

                // The header ends with CR LF after stream, and /Length is the raw strip size
                // because the strip bytes are copied unchanged.
                imageHeader.append(">>\rstream\r\n");

                byteStream.reset();
                byteStream.write(imageHeader.toString().getBytes());
                byteStream.write(stripData);
                byteStream.write("\r\nendstream\rendobj\r".getBytes());

                // add Image Object
                imageObject[i] = new PDFObject(byteStream.toByteArray(), pdf,
                        simageObject, 0);
                pdf.setObject(imageObject[i]);
                // The name joins the current time, the object number and the strip index, so names
                // differ between strips and between pages of one run.
                imageName[i] = new StringBuffer().append("/im").append(System.currentTimeMillis()).append(simageObject).append(i).toString();
                

                // Translations accumulate because no q/Q surrounds them: the first strip moves up
                // by the remaining rows y, and each later strip moves down by its own height. For
                // 100 rows in strips of 30, the strip bottoms land at 70, 40, 10 and 0, so strips
                // are stacked from the top.
                if (stripOffset.length>1) {
                    int position;
                    if (i==0) {
                        position = y;
                    } else {
                        position = height * -1;
                    }
                    content.append("1 0 0 1 0 ").append(position).append(" cm\r");
                    // Inside q/Q each strip's unit-square image is scaled to its pixel width and
                    // height, which the outer matrix then turns into points.
                    content.append("q\r").append(imageWidth).append(" 0 0 ").append(height).append(" 0 0 cm\r");
                    content.append(imageName[i]).append(" Do\rQ\r");
                    
                } else 
                // 配置を固定の場合, 用紙と解像度から下記を計算する
                if (paperWidth != 0 && paperHeight != 0) {
                    double widthRatio;
                    double heightRatio;
                    double x;
                    double paperY;
                    
                    // Comparing height/width ratios finds the limiting side. An 800 x 400 pt image
                    // on 841.89 x 595.28 pt paper is width-limited (0.5 < 0.707), so it is scaled
                    // by 1.052 to 841.89 x 420.94 and centred with a bottom margin of about 87.17.
                    if (pageHeight/pageWidth<pdfHeight/pdfWidth) { 
                        widthRatio = pdfWidth / pageWidth;
                        heightRatio = widthRatio;
                        x = 0;
                        paperY=(pdfHeight-pageHeight*heightRatio)/2d;
                    } else {
                        heightRatio = pdfHeight / pageHeight;
                        widthRatio = heightRatio;
                        x = (pdfWidth - pageWidth*widthRatio)/2d;
                        paperY=0;
                    }
                    
                    content.append(Utility.toOrdinaryDecimalString(pageWidth*widthRatio)).append(" 0 0 ").append(Utility.toOrdinaryDecimalString(pageHeight*heightRatio)).append(" ");
                    content.append(Utility.toOrdinaryDecimalString(x)).append(" ");
                    content.append(Utility.toOrdinaryDecimalString(paperY)).append(" cm\r");
                    content.append(imageName[i]).append(" Do\r");
                } else {
                    // XObject表示
                    content.append(pageWidth).append(" 0 0 ").append(pageHeight).append(" 0 0 cm\r");
                    // Without a paper size, the single image is scaled to the page size in points
                    // and fills the MediaBox exactly.
                    content.append(imageName[i]).append(" Do\r");
                }
                
            }
            // Closes the q opened at the start of the content, restoring the graphics state.
            content.append("Q\r");
            byte[] contentData = content.toString().getBytes();
            
            // コンテンツの作成
            int contentsObject = pdf.getNextObjectNumber();
            // The content stream gets its number after all images, so the page object, created
            // last, can reference both.
            StringBuffer desc = new StringBuffer();
            desc.append(contentsObject).append(" 0 obj\r<<\r");
            desc.append("/Length ").append(contentData.length).append("\r>>\r");
            desc.append("stream\r\n");

            byteStream.reset();
            byteStream.write(desc.toString().getBytes());
            byteStream.write(contentData);
            byteStream.write("\rendstream\rendobj\r".getBytes());

            // add Contents
            PDFObject contentsObj = new PDFObject(byteStream.toByteArray(), pdf,
                    contentsObject, 0);
            pdf.setObject(contentsObj);

            // ページの作成
            int pageObjectNumber = pdf.getNextObjectNumber();

            StringBuffer page = new StringBuffer();
            page.append(pageObjectNumber).append(" 0 obj\r<<");

            // add Type
            page.append("\r/Type /Page");

            // add Parent
            page.append("\r/Parent ").append(pagesObjectNumber).append(" 0 R\r");
            
            // UserUnit is written only when no paper size was given; with paper, the MediaBox is
            // in plain points, although the returned unit still raises the header version.
            if (userUnit>1 && (paperWidth == 0 || paperHeight == 0)) {
                page.append("/UserUnit ").append(userUnit).append(' ');
            }
            // add MediaBox
            page.append("/MediaBox [0 0 ").append(pdfWidth).append(' ').append(pdfHeight).append("]\r");

            // add Resources
            page.append("/Resources <</XObject <<");
            // Writes one resource entry per strip, mapping its generated name to its image object.
            for (int i=0;i<imageName.length;i++) {
                page.append(imageName[i]).append(' ').append(imageObject[i].getObjectNumber()).append(" 0 R");
            }
            
            // add PROC SET
            page.append(">> /ProcSet [/PDF ");
            // ProcSet lists ImageB for greyscale, ImageI for palette images and ImageC otherwise.
            if (colorType == 0 || colorType == 1) {
                page.append("/ImageB");
            } else if (colorType == 3) {
                page.append("/ImageI");
            } else {
                page.append("/ImageC");
            }
            page.append("]>>\r");

            // add Contents
            page.append("/Contents ").append(contentsObject).append(" 0 R\r");

            page.append(">>\rendobj\r");
            PDFObject pageObj = new PDFObject(page.toString().getBytes(), pdf,
                    pageObjectNumber, 0);
            pdf.setObject(pageObj);
            // The page number is only recorded here; exec turns the list into /Kids once all IFDs
            // are done.
            pageList.add(new Integer(pageObjectNumber));
        
        return userUnit;
    }
    /**
     * Mirrors the bit order of every byte in place, e.g. 0x01 becomes 0x80 and 0xC0 becomes 0x03;
     * used for FillOrder 2 strips.
     */
    public static void reverseBits(byte[] data) {
        for (int i=0;i<data.length;i++) {
            byte val = 0;
            if ((data[i]&0x80)!=0) val |= 0x01;
            if ((data[i]&0x40)!=0) val |= 0x02;
            if ((data[i]&0x20)!=0) val |= 0x04;
            if ((data[i]&0x10)!=0) val |= 0x08;
            if ((data[i]&0x08)!=0) val |= 0x10;
            if ((data[i]&0x04)!=0) val |= 0x20;
            if ((data[i]&0x02)!=0) val |= 0x40;
            if ((data[i]&0x01)!=0) val |= 0x80;
            data[i] = val;
        }
    }

    /**
     * 下位8ビットを2桁の16進文字列にする
     */
    public static String lower8bitHex(int val) {
        // Only bits 0-7 are used and the result is always two upper-case digits, e.g. 0x1234 gives
        // "34" and 10 gives "0A".
        char[] ret = new char[2];
        int[] tmp = { (val & 0xf0) >>> 4, val & 0x0f };
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] < 10) {
                ret[i] = (char) ('0' + tmp[i]);
            } else {
                ret[i] = (char) ('A' + tmp[i] - 10);
            }
        }
        return new String(ret);
    }
    /**
     * Throws an InputValidationException when the list is null or empty, when its first URI is
     * empty, or when InputValidator rejects the first URI's file name; later entries are not
     * checked here.
     */
    public void validate(PDF pdf, String[] uriList) throws Exception {
        if (uriList == null || uriList.length == 0 || uriList[0].length() == 0) throw new InputValidationException("pdfutility.errors.required", new String[] {"ImageURI"});
		if (InputValidator.isInvalidFileName(uriList[0])) throw new InputValidationException("pdfutility.errors.invalidFileName", new String[] {"ImageURI"});
    }
}
