/*
 * Converts a parsed PDF in place into a PDF/X document, turning RGB colour in shading patterns,
 * image XObjects, inline images and content-stream colour operators into CMYK. The long exec runs
 * the steps in a fixed order: validate the parameters, build the shared ColorConverter, reject
 * non-conforming input, set the header version, the Info dictionary and the catalog's output
 * intent, then walk every page to set its boxes and convert its resources and contents. The
 * helpers read four fields that only exec assigns (the common converter, the embedded-profile
 * flag, the output profile path and the rendering intent), so none of them can run before exec.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.galnovo.documentparser.image.BitmapImage;
import jp.galnovo.documentparser.image.ImageManager;
import jp.galnovo.documentparser.image.JpegImage;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.ByteArrayInputStreamEx;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.ui.PDFXConverterUI;
import jp.co.cybelio.pdfutilities.util.ColorConverter;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * Plugin that adds no UI logic of its own; getPanel supplies the panel, and both exec overloads do
 * the work.
 */
public class PDFXConverter extends PDFUtilPlugin {

	/**
	 * Built once per exec from the input and output profile paths and the rendering intent. Every
	 * colour conversion uses it unless a JPEG image carries its own ICC profile and
	 * useEmbeddedProfile is set.
	 */
	ColorConverter commonColorConverter;
    /**
     * When true, each DCT-encoded image whose JPEG data holds an ICC profile gets its own
     * ColorConverter built from that profile instead of the common input profile.
     */
    private boolean useEmbeddedProfile;

    /**
     * Kept so that per-image converters built from embedded profiles target the same output
     * profile as the common converter.
     */
    private String outputICCProfilePath;

	/**
	 * Passed to every ColorConverter; validate accepts only 0 or 1.
	 */
	private int renderingIntent;

    // dictionary elements
	public static final PDFDataName COLORSPACE = new PDFDataName("/ColorSpace");
	/**
	 * Dictionary keys and name values; much of the code compares them with parsed data through
	 * toString rather than by object identity.
	 */
	public static final PDFDataName MEDIABOX = new PDFDataName("/MediaBox");
	public static final PDFDataName CROPBOX = new PDFDataName("/CropBox");
	public static final PDFDataName BLEEDBOX = new PDFDataName("/BleedBox");
	public static final PDFDataName ARTBOX = new PDFDataName("/ArtBox");
	public static final PDFDataName TRIMBOX = new PDFDataName("/TrimBox");
	public static final PDFDataName RESOURCES = new PDFDataName("/Resources");
	public static final PDFDataName PATTERN = new PDFDataName("/Pattern");
	public static final PDFDataName SHADING = new PDFDataName("/Shading");
	public static final PDFDataName DEVICE_RGB = new PDFDataName("/DeviceRGB");
	public static final PDFDataName DEVICE_CMYK = new PDFDataName("/DeviceCMYK");
	public static final PDFDataName FUNCTION = new PDFDataName("/Function");
	public static final PDFDataName FUNCTION_TYPE = new PDFDataName("/FunctionType");
	public static final PDFDataName XOBJECT =  new PDFDataName("/XObject");
	public static final PDFDataName SUBTYPE = new PDFDataName("/Subtype");
	public static final PDFDataName IMAGE = new PDFDataName("/Image");
	public static final PDFDataName WIDTH = new PDFDataName("/Width");
	public static final PDFDataName HEIGHT = new PDFDataName("/Height");
	public static final PDFDataName FILTER = new PDFDataName("/Filter");
	public static final PDFDataName FLATE_DECODE = new PDFDataName("/FlateDecode");
	public static final PDFDataName DCT_DECODE = new PDFDataName("/DCTDecode");
	public static final PDFDataName DECODE_PARMS = new PDFDataName("/DecodeParms");
	public static final PDFDataName LENGTH = new PDFDataName("/Length");
	public static final PDFDataName C_0 = new PDFDataName("/C0");
	public static final PDFDataName C_1 = new PDFDataName("/C1");
	public static final PDFDataName CONTENTS = new PDFDataName("/Contents");
	public static final PDFDataName FONT = new PDFDataName("/Font");
	public static final PDFDataName FONT_FILE_2 = new PDFDataName("/FontFile2");
	public static final PDFDataName FONT_FILE_3 = new PDFDataName("/FontFile3");
	public static final PDFDataName RANGE = new PDFDataName("/Range");
	public static final PDFDataName TRAPPED = new PDFDataName("/Trapped");
	public static final PDFDataName OUTPUTINTENT = new PDFDataName("/OutputIntent");
	public static final PDFDataName OUTPUTCONDITION = new PDFDataName("/OutputCondition");
	public static final PDFDataName REGISTRY_NAME = new PDFDataName("/RegistryName");
	public static final PDFDataName INFO = new PDFDataName("/Info");
	public static final PDFDataName OUTPUTCONDITIONIDENTIFIER = new PDFDataName("/OutputConditionIdentifier");
	public static final PDFDataName GTS_PDFX = new PDFDataName("/GTS_PDFX");
	public static final PDFDataName GTS_PDFXVERSION = new PDFDataName("/GTS_PDFXVersion");
	public static final PDFDataName GTS_PDFXCONFORMANCE = new PDFDataName("/GTS_PDFXConformance");
	public static final PDFDataName TYPE = new PDFDataName("/Type");
	public static final PDFDataName S = new PDFDataName("/S");
	public static final PDFDataName DESTOUTPUT_PROFILE= new PDFDataName("/DestOutputProfile");
	public static final PDFDataName OUTPUTINTENTS = new PDFDataName("/OutputIntents");


	//pdf/x versions
	public static final PDFDataString PDFX12001 = new PDFDataString("PDF/X-1:2001");
	/**
	 * Version strings matched against the pdfxVersion argument. PDFX1A2001 is only written out, as
	 * the /GTS_PDFXConformance value when PDF/X-1:2001 is requested.
	 */
	public static final PDFDataString PDFX1A2001 = new PDFDataString("PDF/X-1a:2001");
	public static final PDFDataString PDFX1A2003 = new PDFDataString("PDF/X-1a:2003");
	public static final PDFDataString PDFX32002 = new PDFDataString("PDF/X-3:2002");
	public static final PDFDataString PDFX32003 = new PDFDataString("PDF/X-3:2003");

	/**
	 * Compared with the registry name in setCatalogDictionary; an exact match means the output ICC
	 * profile is not embedded as a /DestOutputProfile stream.
	 */
	public static final String STD_REGISTRY_URL = "http://www.color.org";

	/**
	 * Further names used by the conformance check and the trailer, Info and catalog updates.
	 */
	public static final PDFDataName EXTGSTATE = new PDFDataName("/ExtGState");
	public static final PDFDataName CA = new PDFDataName("/CA");
	public static final PDFDataName ANNOTS = new PDFDataName("/Annots");
	public static final PDFDataName ID = new PDFDataName("/ID");
	public static final PDFDataName N = new PDFDataName("/N");
	public static final PDFDataName CREATION_DATE = new PDFDataName("/CreationDate");
	public static final PDFDataName TITLE = new PDFDataName("/Title");
    public static final PDFDataName OCPROPERTIES = new PDFDataName("/OCProperties");
    public static final PDFDataName OCGS = new PDFDataName("/OCGs");


    /**
     * Performs no setup; every field is assigned later by exec.
     */
    public PDFXConverter() throws NoSuchMethodException {
    }
    /**
     * Reports the plugin as always available.
     */
    public boolean isEnable() {
        return true;
    }

    public String getPluginVersion() {
        return "1.0.0";
    }


    /**
     * Builds a new UI panel on each call, labelled with this plugin's name and version.
     */
    public PDFUtilPluginUI getPanel(){
        return new PDFXConverterUI(getPluginName(), getPluginVersion());
    }

	/**
	 * Reads each setting from the property file and forwards it to the long exec. Defaults apply
	 * when a key is absent: input profile "sRGB", empty output profile path, version
	 * "PDF/X-1a:2003", rendering intent 0, no embedded profiles, not trapped, empty registry and
	 * condition strings, and no box offsets.
	 */
	@Override
	public PDF exec(PDF pdf, PropertyFile param) throws Exception{
		return exec(pdf,
		param.getProperty("InputICCProfilePath", "sRGB"),
		param.getProperty("OutputICCProfilePath", ""),
		param.getProperty("PDFXVersion", "PDF/X-1a:2003"),
		param.getProperty("RenderingIntent", 0),
		param.getProperty("UseEmbeddedProfile", false),
		param.getProperty("Trapped", false),
		param.getProperty("RegistryName", ""),
		param.getProperty("OutputConditionIdentifier", ""),
		param.getProperty("OutputCondition", ""),
		param.getProperty("CropBox", (double[])null),
		param.getProperty("BleedBox",(double[])null),
		param.getProperty("TrimBox", (double[])null),
		param.getProperty("ArtBox",(double[])null));
	}

	/**
	 * PDFファイルを指定されたバージョンのPDFX形式に変換します
	 * @param pdf PDF PDF Parser
	 * @param inputICCProfilePath 入力ICCプロファイル:パス
	 * @param outputICCProfilePath 出力ICCプロファイル:パス
	 * @param pdfxVersion PDFXのバージョン
	 * @param registryName String [null] Output Intent Dictionary内のDestOutputProfileエントリをオプションで定義するためのレジストリ名
	 * @param outputConditionIdentifier String [null] 出力の特性化条件の出力条件識別子
	 * @param outputCondition String [null] 出力状態の人間が読むことの出来る説明
	 * @param cropBox double[] トリムサイズ
	 * @param bleedBox double[] 裁ち落としサイズ
	 * @param trimBox double[] 出来上がりサイズ
	 * @param artBox double[] 製版サイズ
	 * @return PDF
	 */
	public PDF exec(PDF pdf, String inputICCProfilePath, String outputICCProfilePath, String pdfxVersion,
            int renderingIntent, boolean useEmbeddedProfile, boolean trapped, String registryName,
            String outputConditionIdentifier, String outputCondition,
            double[] cropBox, double[] bleedBox, double[] trimBox, double[] artBox
            ) throws Exception{

	    // validate
	    validate(pdf,inputICCProfilePath,outputICCProfilePath,pdfxVersion,renderingIntent,useEmbeddedProfile,
	            cropBox,bleedBox,trimBox,artBox);

	    // Stored only after validation succeeds. The conversion helpers read these fields instead
	    // of taking them as arguments.
	    this.useEmbeddedProfile = useEmbeddedProfile;
	    this.outputICCProfilePath = outputICCProfilePath;
	    this.renderingIntent = renderingIntent;
	    // Loads both ICC profiles before the input PDF is checked, so a profile that fails to load
	    // stops the run before any conformance error is reported.
	    commonColorConverter = new ColorConverter(inputICCProfilePath, outputICCProfilePath, renderingIntent);

	    //check pdf/x conformance
		checkPDFXConformance(pdf);

		// PDFバージョンの変更
		setPdfVersion(pdf, pdfxVersion);

		//Information Dictionary
		setInfoDictionary(pdf, pdfxVersion, trapped );

        //Catlog Dictionary
		setCatalogDictionary(pdf, outputCondition, outputConditionIdentifier, registryName);

        //各ページ
        List pages = pdf.getAllPageList();
        // Pages come from the parser's flattened page list, so each leaf page is handled once
        // whatever the page tree's shape.
        for(int j = 0; j< pages.size(); j++){
            PDFObject page = (PDFObject)pages.get(j);

        	// /MediaBox may be inherited from a parent page tree node.
        	PDFData mediaBox_d = getInheritedParameter(pdf, page, MEDIABOX.toString());
        	// This stays null when /MediaBox is not a direct array, and no box is then set.
        	double[] mediaBox = null;
        	// The array is assumed to hold four decimals (llx, lly, urx, ury). An inherited value
        	// that is an indirect reference is not resolved, so mediaBox stays null.
        	if(mediaBox_d != null && mediaBox_d.isArray()){
        	    mediaBox = new double[4];
        	    for(int i = 0; i<mediaBox.length;i++){
        	        mediaBox[i] = ((PDFDataDecimal)((PDFDataArray)mediaBox_d).get(i)).get();
        	    }
        	}

			//　Boundaryの変更
			if(cropBox != null){
			    // Offsets are in millimetres, measured inward from the media box. When mediaBox is
			    // null the call writes nothing.
			    setPageBoundaries(page, mediaBox, CROPBOX, cropBox);
			}
			if(bleedBox != null){
			    setPageBoundaries(page, mediaBox, BLEEDBOX, bleedBox);
			}
			// A given art box is written instead of a trim box, and a given trim box is then not
			// written. Without an art box a trim box is always written. It defaults to zero
			// offsets, which is the media box itself.
			if(artBox != null){
			    setPageBoundaries(page, mediaBox, ARTBOX, artBox);
			}else{
			    if(trimBox == null){
			        trimBox = new double[]{0,0,0,0};
			    }
			    setPageBoundaries(page, mediaBox, TRIMBOX, trimBox);
			}

			//Resources
			PDFData resources = page.getParameter(RESOURCES);
			if(resources != null){

				PDFDataDictionary resourcesObject = null;
				if(resources.isIndirect()){
					resourcesObject = pdf.getObject(((PDFDataIndirect)resources).getObjectNumber()).getDictionary();
				}else if(resources.isDictionary()){
					resourcesObject = (PDFDataDictionary)resources;
				}

				//convert /Pattern
				PDFData pattern = resourcesObject.getParameter(PATTERN);
				// The /Pattern entry may be a reference or a direct dictionary; both forms reach
				// convertPatternObject as a dictionary.
				if(pattern != null){
					PDFDataDictionary patternObject = null;
					if(pattern.isIndirect()){
						patternObject = pdf.getObject(((PDFDataIndirect)pattern).getObjectNumber()).getDictionary();
					}else{
						patternObject = (PDFDataDictionary)pattern;
					}
					convertPatternObject(pdf, patternObject);
				}

				// convert image
				PDFData xobject = resourcesObject.getParameter(XOBJECT);
				// Only an XObject entry that is a dictionary, directly or after resolving one
				// reference, is passed on for image conversion.
				if(xobject != null){
					if(xobject.isIndirect()){
						xobject = pdf.getObject(((PDFDataIndirect)xobject).getObjectNumber()).getDictionary();
					}
					if(xobject.isDictionary()){
						convertImageObject(pdf, (PDFDataDictionary)xobject);
					}
				}
			}

			//convert contents
			PDFData contents = page.getParameter(CONTENTS);
			// Contents may be one stream reference or an array of them; convertContents handles
			// both forms.
			if(contents != null){
				convertContents(pdf, contents);
			}
		}
		// Returns the same PDF instance it was given, now modified.
		return pdf;
	}

	/**
	 * @param pdf PDF Parser
	 * @param inputICCProfilePath 入力ICCプロファイル:パス
	 * @param outputICCProfilePath 出力ICCプロファイル:パス
	 * @param pdfxVersion PDFXのバージョン
	 * @param renderingIntent （ファイル別 )入力プロファイルから出力プロファイルへの色関係を、直接的に行う場合は1、近接色を行う場合は0
	 * @param useEmbeddedProfile オリジナルPDF内に付加されているICCプロファイルを使用
	 * @param cropBox double[] トリムサイズ
	 * @param bleedBox double[] 裁ち落としサイズ
	 * @param trimBox double[] 出来上がりサイズ
	 * @param artBox double[] 製版サイズ
	 * @throws Exception
	 */
	private void validate(PDF pdf, String inputICCProfilePath,String outputICCProfilePath, String pdfxVersion,
            int renderingIntent, boolean useEmbeddedProfile,
            double[] cropBox, double[] bleedBox, double[] trimBox, double[] artBox) throws Exception{

	    // Checks run in a fixed order, and the first failure throws an InputValidationException
	    // carrying a message key and its arguments.
	    validateInputPDF(pdf);

	    // inputICCProfilePath
        if(!InputValidator.isInput(inputICCProfilePath)){
	        // The input profile has no required-value check. Its file-name and existence checks
	        // depend only on the result of isInput for that path.
	        if(InputValidator.isInvalidFileName(inputICCProfilePath)){
	            throw new InputValidationException("pdfutility.errors.invalidFileName",new String[]{inputICCProfilePath});
	        }
	        if(!InputValidator.isFile(inputICCProfilePath)){
	            throw new InputValidationException("pdfutility.errors.checkfile",new String[]{inputICCProfilePath});
	        }
	    }

	    // outputICCProfilePath
	    if(!InputValidator.isInput(outputICCProfilePath)){
	        // The output profile path is required, must be a valid file name and must name an
	        // existing file.
	        throw new InputValidationException("pdfutility.errors.required", new String[]{"outputICCProfilePath"});
	    }
	    if(InputValidator.isInvalidFileName(outputICCProfilePath)){
	        throw new InputValidationException("pdfutility.errors.invalidFileName",new String[]{outputICCProfilePath});
	    }
	    if(!InputValidator.isFile(outputICCProfilePath)){
	        throw new InputValidationException("pdfutility.errors.checkfile",new String[]{outputICCProfilePath});
	    }

	    // renderingIntent
	    if(renderingIntent != 0 && renderingIntent != 1){
	        // The rendering intent must be 0 or 1; any other value is rejected with "0|1" as the
	        // allowed list.
	        throw new InputValidationException("pdfutility.errors.invalid",new String[]{"renderingIntent","0|1"});
	    }

	    // cropBox
	    if(cropBox != null && cropBox.length != 4){
	        // A box given with other than four offsets is rejected. The message lists the given
	        // values, each followed by a comma, so {1.0, 2.0} appears as "1.0,2.0,".
	        StringBuffer buf = new StringBuffer();
            for(int i = 0; i < cropBox.length; i++){
                buf.append(cropBox[i]).append(",");
            }
	        throw new InputValidationException("pdfutility.errors.invaliddefault",new String[]{"offsetCropBox", buf.toString(), "0.0, 0.0, 0.0, 0.0"});
	    }

	    // bleedBox
	    if(bleedBox != null && bleedBox.length != 4){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < bleedBox.length; i++){
                buf.append(bleedBox[i]).append(",");
            }
            throw new InputValidationException("pdfutility.errors.invaliddefault",new String[]{"offsetBleedBox", buf.toString(), "0.0, 0.0, 0.0, 0.0"});
	    }

	    // trimBox
        if(trimBox != null && trimBox.length != 4){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < trimBox.length; i++){
                buf.append(trimBox[i]).append(",");
            }
            throw new InputValidationException("pdfutility.errors.invaliddefault",new String[]{"offsetTrimBox", buf.toString(), "0.0, 0.0, 0.0, 0.0"});
        }

        // artBox
        if(artBox != null && artBox.length != 4){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < artBox.length; i++){
                buf.append(artBox[i]).append(",");
            }
            throw new InputValidationException("pdfutility.errors.invaliddefault",new String[]{"offsetArtBox", buf.toString(), "0.0, 0.0, 0.0, 0.0"});
        }

	    // required trim box or art box
	    if( (cropBox != null || bleedBox != null) && (trimBox == null && artBox == null)){
	        // Setting a crop or bleed box requires a trim or art box as well, since exec writes
	        // one of those two on every page.
	        throw new InputValidationException("pdfutility.errors.onerequired",new String[]{"offsetTrimBox", "offsetArtBox"});
	    }

        // check cropBox -> bleedBox, artBox, trimBox
	    if(cropBox != null && cropBox.length == 4){
	        // Offsets grow inward, so a box nested inside the crop box needs offsets at least as
	        // large at each index. With crop {3,3,3,3}, a trim of {2,3,3,3} fails on its first
	        // entry.
	        for(int i = 0; i < cropBox.length; i++){
	            if(bleedBox != null && bleedBox.length == 4 && bleedBox[i] < cropBox[i]){
	                throw new InputValidationException("pdfutility.022",new String[]{"offsetBleedBox", "offsetCropBox"});
	            }
	            if(artBox != null && artBox.length == 4 && artBox[i] < cropBox[i]){
	                throw new InputValidationException("pdfutility.022",new String[]{"offsetArtBox", "offsetCropBox"});
	            }
                if(trimBox != null && trimBox.length == 4 && trimBox[i] < cropBox[i]){
                    throw new InputValidationException("pdfutility.022",new String[]{"offsetTrimBox", "offsetCropBox"});
                }
	        }
	    }

        // check bleedBox -> artBox, trimBox
	    if(bleedBox != null && bleedBox.length == 4){
            // The same nesting rule holds inside the bleed box: art and trim offsets must each be
            // at least the bleed offset at the same index.
            for(int i = 0; i < bleedBox.length; i++){
                if(artBox != null && artBox.length == 4 && artBox[i] < bleedBox[i]){
                    throw new InputValidationException("pdfutility.022",new String[]{"offsetArtBox", "offsetBleedBox"});
                }
                if(trimBox != null && trimBox.length == 4 && trimBox[i] < bleedBox[i]){
                    throw new InputValidationException("pdfutility.022",new String[]{"offsetTrimBox", "offsetBleedBox"});
                }
            }
	    }

	    // pdfxVersion
	    if(!pdfxVersion.equals(PDFX12001.toString()) && !pdfxVersion.equals(PDFX32002.toString()) &&
	            !pdfxVersion.equals(PDFX1A2003.toString()) && !pdfxVersion.equals(PDFX32003.toString())){
	        // Exactly four version strings are accepted; PDF/X-1a:2001 is not among them. The
	        // message lists the allowed values joined by '|', with a trailing '|'.
	        StringBuffer buf = new StringBuffer();
	        buf.append(PDFX12001.toString()).append("|");
	        buf.append(PDFX1A2003.toString()).append("|");
	        buf.append(PDFX32002.toString()).append("|");
	        buf.append(PDFX32003.toString()).append("|");
	        throw new InputValidationException("pdfutility.errors.invalid", new String[]{"pdfxVersion", buf.toString()});
	    }
	}

	/**
	 * Every content stream, a single reference or each element of an array, is decoded, run
	 * through replaceContentsStream, encoded again and stored back into the document.
	 */
	private void convertContents(PDF pdf, PDFData contents) throws Exception{
		PDFDataArray contentsArray = null;
		if(contents.isArray()){
			contentsArray = (PDFDataArray)contents;
		}else{
			contentsArray = new PDFDataArray();
			contentsArray.add(contents);
		}

		// Each array element is cast to PDFDataIndirect, so content entries must be references.
		for(int i = 0; i< contentsArray.size(); i++){
			//contents
			PDFObject obj = pdf.getObject((PDFDataIndirect)contentsArray.get(i));
			PDFDataStream streamObject = obj.getStream();

			// The filter list is read before the stream is replaced. Only its first filter is used
			// to encode the rewritten data again.
			Vector filters = streamObject.getFilter();
			byte[] dataBuf = replaceContentsStream(streamObject.doUnfilter());
			if(filters.size() > 0){
				String filterName = ((PDFDataName)filters.get(0)).toString();
				PDFFilter filter = PDFFilter.getFilter(filterName);
				dataBuf = filter.encode(dataBuf);

				streamObject.addFilter(filter.getFilterName());
			}
			// The length is set from the re-encoded bytes, because the data size changes once
			// colour operators are rewritten.
			streamObject.set(dataBuf);
			streamObject.setLength(dataBuf.length);
            pdf.setObject(obj);
		}
	}

	/**
	 * Walks one /XObject dictionary and converts each image XObject it references into CMYK pixel
	 * data.
	 */
	private void convertImageObject(PDF pdf, PDFDataDictionary imageDict) throws Exception{

		Vector values = imageDict.get();

		ImageManager imageManager;
		// The dictionary's vector holds keys and values in turn, so stepping by two and reading
		// index j+1 visits every value.
		for(int j = 0; j< values.size(); j+=2){
			PDFDataIndirect indirect = (PDFDataIndirect)values.get(j+1);
			if(!indirect.isIndirect()){
				continue;
			}

			PDFObject obj = pdf.getObject(indirect.getObjectNumber());
			PDFDataDictionary imageDict2 = obj.getDictionary();

			PDFData subtype = imageDict2.getParameter(SUBTYPE);
			if(subtype != null && subtype.toString().equals(IMAGE.toString())){

				//convert colorspace
				PDFData colorspace = imageDict2.getParameter(COLORSPACE);
				// Images without /ColorSpace or already /DeviceCMYK are skipped. Any other colour
				// space is converted and replaced by /DeviceCMYK, except that Flate or unfiltered
				// data is converted only when it is /DeviceRGB.
				if(!(colorspace == null || (colorspace != null && colorspace.toString().equals(DEVICE_CMYK.toString())))){

					//取得データ
					int width = ((PDFDataDecimal)imageDict2.getParameter(WIDTH)).getInt();
					// Width and height give the pixel grid that ColorConverter.getImageData maps
					// from RGB samples to CMYK.
					int height = ((PDFDataDecimal)imageDict2.getParameter(HEIGHT)).getInt();
					PDFData filter = imageDict2.getParameter(FILTER);

					PDFDataStream stream = obj.getStream();
					if(stream != null){
                        byte[] itmp = null;
						// Filter cases: DCT data is decoded through a bitmap and stored without
						// its original filter; any other filter except Flate is skipped; Flate or
						// unfiltered data is unfiltered and converted directly.
						if(filter != null && !filter.toString().equals(FLATE_DECODE.toString())){
							if(!filter.toString().equals(DCT_DECODE.toString())){
								continue;
							}

							byte[] data = stream.get();

							imageManager = new ImageManager(data);

                            //convert icc profile to use
                            ColorConverter _colorConverter = null;
                            if(useEmbeddedProfile){
                                byte[] iccProfile = ((JpegImage)imageManager.getImage()).getICCProfile();
                                if(iccProfile != null){
                                    _colorConverter = new ColorConverter(iccProfile, outputICCProfilePath, renderingIntent);
                                }
                            }

                            // The JPEG is turned into a bitmap and read as 24-bit samples, which
                            // is the form getImageData converts.
                            byte[] tmpData = ((BitmapImage)new ImageManager(imageManager.convertToBITMAP()).getImage()).get24bitImageBits(false,false,false);

                            // 埋め込みICCプロファイルがあればそれを使用
                            if(_colorConverter != null){
                                itmp = _colorConverter.getImageData(width, height, tmpData);
                            }else{
                                itmp = commonColorConverter.getImageData(width, height, tmpData);
                            }

                            imageDict2.deleteParameter(FILTER);
                            imageDict2.deleteParameter(DECODE_PARMS);
						}else{
							if(!colorspace.toString().equals(DEVICE_RGB.toString())){
								continue;
							}
							byte[] data = stream.doUnfilter();
							itmp = commonColorConverter.getImageData(width, height, data);
						}

						//データ格納
						if(filter != null){
							// Images that had a filter, Flate or DCT, are stored Flate-encoded.
							// Unfiltered images keep raw CMYK bytes.
							PDFFilter f = PDFFilter.getFilter(FLATE_DECODE.toString());

							itmp = f.encode(itmp);

							stream.addFilter(f.getFilterName());
						}
						stream.set(itmp);

						//data format
						imageDict2.setParameter(COLORSPACE, DEVICE_CMYK);
						// The colour space is switched to /DeviceCMYK only after the new data is
						// stored, and the object is then written back.
						pdf.setObject(obj);
					}
				}
			}
		}
	}

	/**
	 * For each pattern whose shading is a direct dictionary in /DeviceRGB, rewrites the shading's
	 * function to produce four CMYK outputs and sets the shading to /DeviceCMYK.
	 */
	private void convertPatternObject(PDF pdf, PDFDataDictionary patternObject) throws Exception{

		Vector values = patternObject.get();
		// Keys and values alternate in the vector, and each value is cast to PDFDataIndirect, so
		// pattern entries must be references.
		for(int i = 0; i< values.size(); i+=2){
			PDFDataIndirect pattern = (PDFDataIndirect)values.get(i+1);
			PDFObject  payObj = pdf.getObject(pattern.getObjectNumber());
			if(payObj == null){
				continue;
			}

			PDFData shadingData = payObj.getDictionary().getParameter(SHADING);
			if(shadingData == null || !shadingData.isDictionary()){
				continue;
			}

			PDFDataDictionary shading = (PDFDataDictionary)shadingData;

			//convert colorspace
			PDFData colorspace = shading.getParameter(COLORSPACE);
			if(colorspace == null){
				continue;
			}

			// Only /DeviceRGB shadings change. Other colour spaces, including ICC-based ones, are
			// left as they are.
			if(DEVICE_RGB.toString().equals(colorspace.toString())){
				//load function object , function stream
				PDFData functionData = shading.getParameter(FUNCTION);
				// The function must be an indirect reference. The shading's colour space is
				// switched only for the function types converted below.
				PDFObject functionObj = pdf.getObject(((PDFDataIndirect)functionData).getObjectNumber());

				PDFData ftypeObj = functionObj.getDictionary().getParameter(FUNCTION_TYPE);
				// A missing or non-numeric /FunctionType stops the whole conversion with an
				// exception rather than skipping the pattern.
				if(ftypeObj == null || !ftypeObj.isDecimal()){
					throw new Exception("異常なPDFであるため、処理を終了します!");
				}
				int ftype = ((PDFDataDecimal)ftypeObj).getInt();
				if(ftype != 2 && ftype != 4){
					continue;
				}
				// The shading's colour space is changed before the function is rewritten, and the
				// pattern object is stored at once.
				shading.setParameter(COLORSPACE, DEVICE_CMYK);

				//set pattern object
				pdf.setObject(payObj);

				if(ftype == 2){
					//指数補間関数
					PDFData c0 = functionObj.getDictionary().getParameter(C_0);
					PDFData c1 = functionObj.getDictionary().getParameter(C_1);
					float[] rgb0 = new float[3];
					float[] rgb1 = new float[3];
					// For a type 2 (exponential interpolation) function, /C0 and /C1 are the RGB
					// colours at the two ends; each is converted to CMYK and written back in
					// place.
					if(c0.isArray() && c1.isArray()){
						for(int m = 0; m < 3; m++){
							rgb0[m] = (float)((PDFDataDecimal)((PDFDataArray)c0).get(m)).get();
							rgb1[m] = (float)((PDFDataDecimal)((PDFDataArray)c1).get(m)).get();
						}

						float[] cmyk0 = commonColorConverter.getColorValues(rgb0);
						float[] cmyk1 = commonColorConverter.getColorValues(rgb1);

						PDFDataArray cmyk0Array = new PDFDataArray();
						PDFDataArray cmyk1Array = new PDFDataArray();
						for(int m =0; m< cmyk0.length; m++){
							// Small components are set to zero. For example, a converted value of
							// 0.005 is written as 0, while 0.01 is kept.
							if(cmyk0[m] < 0.009){
								cmyk0[m] = 0;
							}
							if(cmyk1[m] < 0.009){
								cmyk1[m] = 0;
							}

							cmyk0Array.add(new PDFDataDecimal(cmyk0[m]));
							cmyk1Array.add(new PDFDataDecimal(cmyk1[m]));
						}
						functionObj.getDictionary().setParameter(C_0, cmyk0Array);
						functionObj.getDictionary().setParameter(C_1, cmyk1Array);
						pdf.setObject(functionObj);

					}
				}else if(ftype == 4){
					//    setRange
					double[] range = new double[]{0.0,1.0,0.0,1.0,0.0,1.0,0.0,1.0};
					// A type 4 function must declare a range for each output. With four CMYK
					// outputs the new /Range holds four [0 1] pairs.
					PDFDataArray rangeArray = new PDFDataArray();
					for(int a =0; a<range.length; a++){
						rangeArray.add(new PDFDataDecimal(range[a]));
					}
					functionObj.getDictionary().setParameter(RANGE, rangeArray);

					//convert color value PostScript Function
					PDFDataStream stream = functionObj.getStream();
					if(stream == null){
						return;
					}

					Vector arr = stream.getFilter();

					// The PostScript calculator code is decoded, rewritten and then encoded again
					// with its first original filter.
					byte[] data = replaceFunctionStream(stream.doUnfilter());
					if(arr.size() > 0){
						String type = ((PDFDataName)arr.get(0)).toString();
						PDFFilter pflt = PDFFilter.getFilter(type);

						data = pflt.encode(data);
						stream.addFilter(pflt.getFilterName());
					}
					stream.set(data);

					//設定
					pdf.setObject(functionObj);
				}
			}
		}
	}

	/**
	 * PDF/X-1:2001 and PDF/X-3:2002 set header version 1.3, while PDF/X-1a:2003 and PDF/X-3:2003
	 * set 1.4. validate permits only these four, so the exception is reached only through some
	 * other caller.
	 */
	private void setPdfVersion(PDF pdf, String pdfxVersion) throws Exception{
		double pdfVersion = 0;
		if(pdfxVersion.equals(PDFX12001.toString()) || pdfxVersion.equals(PDFX32002.toString())){
			pdfVersion = 1.3;
		}else if(pdfxVersion.equals(PDFX1A2003.toString()) || pdfxVersion.equals(PDFX32003.toString())){
			pdfVersion = 1.4;
		}else{
			throw new Exception("Unknown PDF/X Version !:" + pdfxVersion);
		}
		pdf.getHeader().setVersion(pdfVersion);
	}

	/**
	 * Rejects input that is already PDF/X or encrypted. It also rejects fonts without FontFile2 or
	 * FontFile3, ExtGState with /CA or /ca below 1, any page annotations, and optional content groups.
	 * After every check passes it removes the catalog's /Names tree, so this method changes pdf.
	 */
	private void checkPDFXConformance(PDF pdf) throws Exception{

        // A /GTS_PDFXVersion entry in the Info dictionary marks the file as PDF/X already, and
        // such input is rejected.
        PDFObject	info = pdf.getObject((PDFDataIndirect)pdf.getTrailer().getParameter(INFO));
        if(info != null && info.getParameter(GTS_PDFXVERSION) != null)
            throw new InputValidationException("pdfutility.026");

        // 暗号化されたPDFは不可
		if(pdf.isEncrypted())
	            throw new InputValidationException("pdfutility.027");

		// TrueType/Open Typeを含んだときにフォントが埋め込みされているか？

        List pages = pdf.getAllPageList();
        // The font and ExtGState checks read each page's own /Resources; resources inherited from
        // parent nodes are not consulted.
        for(int i = 0; i < pages.size(); i++){
            PDFObject page = (PDFObject)pages.get(i);

			//Resource並びにObjectの取得
			PDFData resources = page.getParameter(RESOURCES);
    		if(resources != null){
    			if(resources.isIndirect()){
    				// An indirect /Resources entry is resolved, and the result is then treated as
    				// a dictionary.
    				resources = pdf.getObject(((PDFDataIndirect)resources).getObjectNumber()).getDictionary();
    			}

    			//fontの確認
    			PDFData font = ((PDFDataDictionary)resources).getParameter(FONT);
    			if(font != null){
    				if(font.isIndirect()){
    					font = pdf.getObject(((PDFDataIndirect)font).getObjectNumber()).getDictionary();
    				}
    				Vector values = ((PDFDataDictionary)font).get();

    				// For each font entry, getObjectTree collects the objects reachable from the
    				// font reference. The first FontFile2 or FontFile3 found among them counts as
    				// an embedded font program.
    				for(int j =0; j< values.size(); j+=2){
    					Vector objTree = pdf.getObjectTree((PDFDataIndirect)values.get(j+1));

    					PDFDataIndirect fontfile = null;
    					PDFObject obj;
    					for(int j2 = 0; j2 < objTree.size(); j2++){
    						obj = (PDFObject)objTree.get(j2);
    						// This break catches a FontFile3 found on the previous pass, because
    						// that lookup has no break of its own.
    						if(fontfile != null){
    							break;
    						}
    						// /Widths などの配列オブジェクトには辞書がない
    						if(obj.getDictionary() == null) continue;
    						fontfile = (PDFDataIndirect)obj.getDictionary().getParameter(FONT_FILE_2);
    						if(fontfile != null){
    							break;
    						}
    						fontfile = (PDFDataIndirect)obj.getDictionary().getParameter(FONT_FILE_3);
    					}

    					if(fontfile == null){
    						throw new InputValidationException("pdfutility.028");
    					}
    				}
    			}

    			//state の確認
    			PDFData state = ((PDFDataDictionary)resources).getParameter(EXTGSTATE);
    			if(state != null){
    				if(state.isIndirect()){
    					state = pdf.getObject(((PDFDataIndirect)state).getObjectNumber()).getDictionary();
    				}

    				Vector values = ((PDFDataDictionary)state).get();
    				// Each ExtGState value is resolved through its object number, so every entry
    				// must be a reference to an object with a dictionary.
    				for(int j =0; j< values.size(); j+=2){
    					PDFObject obj = pdf.getObject(((PDFDataIndirect)values.get(j+1)).getObjectNumber());
    					PDFData ca = obj.getDictionary().getParameter(CA);
    					PDFData caFill = obj.getDictionary().getParameter(new PDFDataName("/ca"));
    					// Both the stroking alpha /CA and the fill alpha /ca are checked.
    					if((ca != null &&  ((PDFDataDecimal)ca).get() < 1.0) || (caFill != null && ((PDFDataDecimal)caFill).get() < 1.0)){
    						throw new InputValidationException("pdfutility.029");
    					}
    				}
    			}
    		}

            //ページアノテーション
    		if(page.getParameter(ANNOTS) != null){
                // Any /Annots entry on a page rejects the whole document, whatever the annotations
                // contain.
                throw new InputValidationException("pdfutility.030");
    		}
        }

        // OCが含まれないか
        PDFObject m_Root = pdf.getCatalogObject();
        if(m_Root != null)
        {
            // /OCProperties may be direct or a reference. Rejection happens only when its /OCGs
            // array is present and non-empty.
            PDFData ocData = m_Root.getParameter(OCPROPERTIES);
            if(ocData != null && ocData.isIndirect()){
                ocData = pdf.getObject((PDFDataIndirect)ocData).getDictionary();
            }
            PDFDataDictionary oc = (PDFDataDictionary)ocData;
            if(oc != null)
            {
                PDFDataArray ocgs = (PDFDataArray)oc.getParameter(OCGS);
                if(ocgs != null && ocgs.size() > 0)
                    throw new InputValidationException("pdfutility.031");
            }
            // /Names とその参照オブジェクトを削除
            // This runs only after every rejection above, so a rejected file keeps its /Names.
            deleteNames(pdf, m_Root);
        }
	}

	// Type 4 関数ストリーム中のRGB補間式をCMYKの補間式に置換
	private byte[] replaceFunctionStream(byte[] data) throws Exception{
		// Rewrites a type 4 function that interpolates three RGB components into one that
		// interpolates four CMYK components.
		byte[] line = null;

		ByteArrayInputStreamEx bins = new ByteArrayInputStreamEx(data);
		ByteArrayOutputStream bous = new ByteArrayOutputStream();

		float[] rgb1 = new float[3];
		float[] rgb2 = new float[3];

		int cnt = 0;
		// A line counts as an interpolation step when it has more than five tokens and a "sub"
		// token directly followed by "mul". Matching lines are not copied to the output.
		while((line = bins.readLine()) != null){
			boolean flg = false;
			StringTokenizer st_f = new StringTokenizer(new String(line));
			if(st_f != null && st_f.countTokens() > 5){
				while(st_f.hasMoreTokens()){
					if("sub".equals(st_f.nextToken())){
						if("mul".equals(st_f.nextToken())){
							flg = true;
							break;
						}
					}
				}
			}

			if(flg){
				cnt ++;
				StringTokenizer st = new StringTokenizer(new String(line));
				// The first two matching lines skip one leading token before reading two numbers.
				// The third reads its two numbers from the start of the line. The first number of
				// each pair goes to rgb1 and the second to rgb2.
				if(cnt == 1){
					st.nextToken();
					rgb1[0] = Float.parseFloat(st.nextToken());
					rgb2[0] = Float.parseFloat(st.nextToken());
				}else if(cnt == 2){
					st.nextToken();
					rgb1[1] = Float.parseFloat(st.nextToken());
					rgb2[1] = Float.parseFloat(st.nextToken());
				}else if(cnt ==3){
					rgb1[2] = Float.parseFloat(st.nextToken());
					rgb2[2] = Float.parseFloat(st.nextToken());

					// rgb2 gives the start colour cmyk0 and rgb1 the end colour cmyk1. Each
					// component is emitted as "dup c1 c0 sub mul c0 add exch", which yields
					// t*(c1-c0)+c0. With t=0.5, c1=0.8 and c0=0.2 the result is 0.5.
					float[] cmyk0 = commonColorConverter.getColorValues(rgb2);
					float[] cmyk1 = commonColorConverter.getColorValues(rgb1);

					StringBuffer sb = new StringBuffer();
					// The first three components are each followed by exch so that t stays on top
					// for the next component. The fourth omits dup and exch and consumes t.
					sb.append("dup ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk1[0])).append(' ');
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[0])).append(" sub mul ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[0])).append(" add exch\n");

					sb.append("dup ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk1[1])).append(' ');
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[1])).append(" sub mul ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[1])).append(" add exch\n");

					sb.append("dup ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk1[2])).append(' ');
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[2])).append(" sub mul ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[2])).append(" add exch\n");

					sb.append(Utility.toOrdinaryDecimalString(cmyk1[3])).append(' ');
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[3])).append(" sub mul ");
					sb.append(Utility.toOrdinaryDecimalString(cmyk0[3])).append(" add\n");

					// The replacement block is written only when the third match is read, which
					// takes the place of all three original lines.
					bous.write(sb.toString().getBytes());
				}
			}else{
				bous.write(line);
			}
		}
		// Fewer than three matching lines leave the data as it was.
		if(cnt < 3){
			// Returning the untouched input keeps a partial rewrite from producing a function with
			// mismatched outputs.
			return data;
		}
		return bous.toByteArray();
	}

    private void setInfoDictionary(PDF pdf, String pdfxVersion, boolean trapped) throws Exception{
        // /ID
        if(pdf.getTrailer().getParameter(ID) == null){
            // A trailer /ID is created only when missing. Both entries come from
            // PDFEncrypter.makeFileId called with different arguments and are stored as hex string
            // values.
            PDFDataArray id = new PDFDataArray();
            PDFDataString idStr1 = new PDFDataString(PDFEncrypter.makeFileId(3.14159265),PDFImplements.DEFAULT_PDF_ENCODING);
            byte[] b1 = new PDFDataString(PDFEncrypter.makeFileId(1.7320508), PDFImplements.DEFAULT_PDF_ENCODING).getHexValue();
            byte[] b2 = idStr1.getHexValue();
            id.add(new PDFDataString(b1));
            id.add(new PDFDataString(b2));
            pdf.getTrailer().setParameter(ID, id);
        }

        // get Info object
        PDFObject infoObject = pdf.getObject((PDFDataIndirect) pdf.getTrailer().getParameter(INFO));
        // When the trailer has no usable /Info, a new dictionary object is created under the next
        // free object number with a UTF-16 title and a creation date, and the trailer is pointed
        // at it.
        if(infoObject == null){

            // get new objectNumber
            int infoNumber = pdf.getNextObjectNumber();

            // create Info Object
            infoObject = new PDFObject(pdf, infoNumber, 0);
            // The empty dictionary has to be added first, since the setParameter calls below fill
            // it in.
            infoObject.add(new PDFDataDictionary());

            // set /Title
            PDFDataString title = new PDFDataString(PDFUtil.getProductName()+ "" , "UTF-16");
            infoObject.setParameter(TITLE, title);

            // creation date
            PDFDataString date = new PDFDataString(PDFUtilPlugin.getFormatedDate(), "Cp1252");
            infoObject.setParameter(CREATION_DATE, date);

            // set Trailer
            pdf.getTrailer().addParameter(INFO, new PDFDataIndirect(infoNumber, 0));
        }

        // set GTS_PDFXVersion
        infoObject.setParameter(GTS_PDFXVERSION, new PDFDataString(pdfxVersion));

        // set GTS_PDFXConformance
        if(pdfxVersion.equals(PDFX12001.toString())){
            // The version entry is always set. The conformance entry is added only for
            // PDF/X-1:2001, with the value PDF/X-1a:2001.
            infoObject.setParameter(GTS_PDFXCONFORMANCE, PDFX1A2001);
        }

        // /Trapped
		infoObject.setParameter(TRAPPED, new PDFDataName(trapped ? "/True":"/False"));

		// 設定
		pdf.setObject(infoObject);
	}

    /**
     * Builds one GTS_PDFX output intent, optionally embeds the output ICC profile, and links the
     * intents array from the catalog.
     */
    private void setCatalogDictionary(PDF pdf, String outputCondition, String outputConditionIdentifier, String regstryName) throws Exception{

        // The output profile description fills /OutputCondition and /OutputConditionIdentifier
        // when they are null or empty, and is always used as /Info.
        String outputProfileDesc = commonColorConverter.getOutputProfileDesc();
        // set outputCondition
        if(outputCondition == null || outputCondition.length() == 0){
	            outputCondition = outputProfileDesc;
	        }

	        // set outputConditionIdentifier
	        if(outputConditionIdentifier == null || outputConditionIdentifier.length() == 0){
	            outputConditionIdentifier = outputProfileDesc;
	        }

		// The intent dictionary holds /Type /OutputIntent, /S /GTS_PDFX and the three strings, all
		// encoded as UTF-16.
		PDFDataDictionary dict = new PDFDataDictionary();
		dict.addParameter(TYPE, OUTPUTINTENT);
		dict.addParameter(S, GTS_PDFX);
    		dict.addParameter(OUTPUTCONDITION, new PDFDataString(outputCondition, "UTF-16"));
    		dict.addParameter(OUTPUTCONDITIONIDENTIFIER, new PDFDataString(outputConditionIdentifier, "UTF-16"));
    		dict.addParameter(INFO, new PDFDataString(outputProfileDesc, "UTF-16"));

    		// One number is taken here. If the profile is embedded it uses this number and the
    		// intents array uses the next one. For example, with 120 free, the profile gets 120
    		// and the array 121; otherwise the array gets 120.
    		int objNum = pdf.getNextObjectNumber();

                // A null registry name, or any value other than the standard registry constant,
                // causes the output profile to be embedded.
                if(regstryName == null || !regstryName.equals((STD_REGISTRY_URL).toString()))
                {
                    // The profile stream's /N gives the profile's number of colour components, and
                    // /Length is the raw profile size.
                    byte[] profileData = commonColorConverter.getOutputProfile().getData();

                    //set /DestOutputProfile parameter
                    dict.addParameter(DESTOUTPUT_PROFILE, new PDFDataIndirect(objNum, 0));

                    //ICCオブジェクトのストリーム情報
                    PDFObject object = new PDFObject(pdf, objNum, 0);
                    object.add(new PDFDataDictionary());
                    object.setParameter(LENGTH, new PDFDataDecimal(profileData.length));
                    object.setParameter(N, new PDFDataDecimal(commonColorConverter.getOutputProfile().getNumComponents()));
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // The raw buffer wraps the profile bytes in stream keywords. set then stores
                    // the profile bytes alone as the stream's data.
                    bout.write("stream\r\n".getBytes());
                    bout.write(profileData);
                    bout.write("\rendstream\r".getBytes());
                    PDFDataStream stream = new PDFDataStream(bout.toByteArray());
                    stream.setStreamDictionary(object);
                    stream.set(profileData);
                    object.add(stream);
                    pdf.setObject(object);
                    objNum++;
                }
    		// A non-empty registry name is written as /RegistryName whether or not the profile was
    		// embedded.
    		if(regstryName != null && regstryName.length() > 0){
    			dict.addParameter(REGISTRY_NAME, new PDFDataString(regstryName, "UTF-16"));
    		}

		// /OutputIntents refers to a separate object whose body is an array holding the single
		// intent dictionary.
		pdf.getCatalogObject().addParameter(OUTPUTINTENTS, new PDFDataIndirect(objNum, 0));
		PDFDataArray array = new PDFDataArray();
		array.add(dict);
		PDFObject payObj = new PDFObject(pdf, objNum, 0);
		payObj.add(array);
		pdf.addObject(payObj);
	}

	/**
	 * Writes the named box onto the page itself, replacing any existing entry of that name. offset
	 * must hold at least four values, as validate ensures.
	 */
	private void setPageBoundaries(PDFObject page, double[] mediaBox, PDFDataName boundsname, double[] offset){
	    // Without a four-value media box there is no reference to measure from, so the box is not
	    // written.
	    if(mediaBox == null || mediaBox.length != 4){
	        return;
	    }

	    // mm->pt
	    double[] offsetPt = new double[4];
	    for(int i = 0; i < mediaBox.length; i++){
	        // Converts millimetres to points at 72 points per 25.4 mm; 10 mm becomes about 28.35
	        // pt.
	        offsetPt[i] = offset[i] * 72 / 25.4;
	    }

	    // Offsets are read as {left, right, top, bottom} in millimetres. The lower-left corner is
	    // the left and bottom offset measured from the media box's lower-left corner. The upper-right
	    // corner is the media box's upper-right value minus the right and top offset. For a
	    // 595 x 842 pt media box at the origin and offsets {10,10,10,10} mm (28.35 pt each), the
	    // box is [28.35 28.35 566.65 813.65].
	    double[] value = new double[4];
	    value[0] = mediaBox[0] + offsetPt[0];
	    value[1] = mediaBox[1] + offsetPt[3];
	    value[2] = mediaBox[2] - offsetPt[1];
	    value[3] = mediaBox[3] - offsetPt[2];

		PDFDataArray array = new PDFDataArray();
		for(int i =0; i< 4; i++){
			array.add(new PDFDataDecimal(value[i]));
		}
		page.setParameter(boundsname, array);
	}

	private byte[] replaceContentsStream(byte[] data) throws Exception{
		StringTokenizer st2;
		String a;
		int width, height;
		float[] rgb = new float[3];
		// Works line by line, so a colour operator is converted only when it begins its own line
		// or is the fourth token of a four-token line.
		ByteArrayInputStreamEx bins = new ByteArrayInputStreamEx(data);
		ByteArrayOutputStream bous = new ByteArrayOutputStream();

		byte[] line = null;
		while((line = bins.readLine()) != null){
			st2 = new StringTokenizer(new String(line));
			// On a four-token line such as "0 0 1 rg", the first three tokens are skipped so that
			// the operator is read. On other lines the first token is read.
			if(st2.countTokens() == 4){
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
			}

			a = "";
			if(st2.hasMoreTokens()){
				a = st2.nextToken();
			}

			// RG becomes K and rg becomes k. The three numbers at the start of the line are
			// converted and written as four CMYK values, ending in a carriage return in place of
			// the original line.
			if(a.startsWith("RG") || a.startsWith("rg")){
				a = (a.startsWith("RG")) ? "K" : "k";
				StringTokenizer st = new StringTokenizer(new String(line));
				rgb[0] = Float.parseFloat(st.nextToken());
				rgb[1] = Float.parseFloat(st.nextToken());
				rgb[2] = Float.parseFloat(st.nextToken());
				float[] cmyk = commonColorConverter.getColorValues(rgb);
				StringBuffer sb = new StringBuffer();
				sb.append(Utility.toOrdinaryDecimalString(cmyk[0])).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(cmyk[1])).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(cmyk[2])).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(cmyk[3])).append(' ');
				sb.append(a).append("\r");
				bous.write(sb.toString().getBytes());
			}
			else if(a.startsWith("BI")){
				// The BI line is copied unchanged. The loop below then reads the inline image's
				// header keys one line each.
				bous.write(line);

				width = 0;
				height = 0;
				String color = "";
				String dct = "";
				byte[] pendingF = null;
				while((line = bins.readLine()) != null){
					StringTokenizer stbi = new StringTokenizer(new String(line));

					a = "";
					if(stbi.hasMoreTokens()){
						a = stbi.nextToken();
					}

					// /W and /H supply the pixel grid for converting the image data; both stay 0
					// if absent.
					if(a.equals("/W")){
						width = Integer.parseInt(stbi.nextToken());
					}else if(a.equals("/H")){
						height = Integer.parseInt(stbi.nextToken());
					}else if(a.equals("/CS")){
						color = stbi.nextToken();
						// continue skips writing the original line, so the CMYK entry is emitted
						// in its place, followed by a held /F entry rewritten for Flate.
						if(color != null && color.equals("/RGB")){
							bous.write("/CS /CMYK\r".getBytes());
							if(pendingF != null){
								bous.write("/F /FlateDecode\r".getBytes());
								pendingF = null;
							}
							continue;
						}
					}else if(a.equals("/F")){
						dct = stbi.nextToken();
						// The filter is rewritten at once when /CS /RGB came before /F. While color
						// is still empty the line is held until /CS or ID decides it.
						if(dct != null && dct.equals("/DCT")){
							if("/RGB".equals(color)){
								bous.write("/F /FlateDecode\r".getBytes());
								continue;
							}
							if("".equals(color)){
								pendingF = line;
								continue;
							}
						}
					}else if(a.startsWith("ID")){
						if(pendingF != null){
							bous.write(pendingF);
							pendingF = null;
						}
						// Only images whose header had /CS /RGB are rewritten. Other images are
						// copied through to their EI line.
						if("/RGB".equals(color)){
							ByteArrayOutputStream tmpbous = new ByteArrayOutputStream();
							tmpbous.write(line);
							while((line = bins.readLine()) != null){
								if(new String(line).startsWith("EI")){
									break;
								}
								tmpbous.write(line);
							}

							// Data lines are collected until a line starting with EI. That EI line
							// is not copied, because a new EI is written after the converted data.
							byte[] data_img = tmpbous.toByteArray();

							// 先頭の "ID " を除いた画像データ
							byte[] data_img_dr = new byte[data_img.length-3];
							// The first three bytes of the collected data are taken to be "ID "
							// and are stripped before the image data is converted.
							System.arraycopy(data_img, 3, data_img_dr, 0, data_img.length-3);

							byte[] data_i = data_img_dr;
							// Unfiltered samples are converted directly. DCT data is decoded to
							// 24-bit bitmap samples, converted, and then Flate-encoded to match
							// the /F /FlateDecode written into the header.
							if("".equals(dct)){
								data_i = commonColorConverter.getImageData(width, height, data_img_dr);
							}else if("/DCT".equals(dct)){
								ImageManager im = null;
								im = new ImageManager(data_img_dr);

                                //convert icc profile to use
                                ColorConverter _colorConverter = null;
                                if(useEmbeddedProfile){
                                    byte[] iccProfile = ((JpegImage)im.getImage()).getICCProfile();
                                    if(iccProfile != null){
                                        _colorConverter = new ColorConverter(iccProfile, outputICCProfilePath, renderingIntent);
                                    }
                                }

								ImageManager pbim = null;
								try {
								    pbim = new ImageManager(im.convertToBITMAP());
								} catch (InterruptedException e1) {}
								byte[] tmpData = ((BitmapImage)pbim.getImage()).get24bitImageBits(false,false,false);


                                if(_colorConverter != null){
                                    data_i = _colorConverter.getImageData(width, height, tmpData);
                                }else{
                                    data_i = commonColorConverter.getImageData(width, height, tmpData);
                                }
								// Flate encoding here matches the header rewrite, which turns /F
								// /DCT into /F /FlateDecode for RGB images.
								data_i = PDFFilter.getFilter(FLATE_DECODE.toString()).encode(data_i);
							}
							// Writes the converted data between fresh ID and EI markers; the break
							// then returns control to the outer line loop.
							bous.write("ID ".getBytes());
							bous.write(data_i);
							bous.write("\rEI\r".getBytes());
							break;
						}
					}else if(a.equals("EI")){
						// For non-RGB images the EI line is copied, and reading returns to the
						// outer loop.
						bous.write(line);
						break;
					}
					// Header lines that are not rewritten or held are copied unchanged.
					bous.write(line);
				}
			}else{
				// Lines with no colour operator and no inline image are copied as they are.
				bous.write(line);
			}
		}
		return bous.toByteArray();
	}
}
