package jp.galnovo.documentparser.pdf.parser.linearized;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFHeader;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.PDFPJLCommand;
import jp.galnovo.documentparser.pdf.parser.PDFTrailer;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFObjectStream;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFObjectStreamObject;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFXRefObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataBoolean;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;

/**
 * This class implements the interface for setting up a PDF in linear format.
 */
public class PDFLinearizer extends PDFImplements {

	/** Class Information Declaration */
	private static final String CLASS_VERSION_STRING = "1.0.0";
	
	private static final double LINEARIZED_VERSION = 1.0d;
	
	private boolean fIsDebug = false;

	/** Input object */
	private PDF fInputPdf = null;
	/** Next object number */
	private int fNextObjectNumber = -1;

	/** First-page share object information array */
	private ArrayList fFirstPageShareObjectInfo = new ArrayList();
	/** After the second page shared object information array */
	private ArrayList fOtherPageShareObjectInfo = new ArrayList();
	
	/** Object stream flag */
 	private boolean fIsObjStm = false;
 	/** Object stream */
 	private PDFObjectStream fObjStm = null;
 	
 	private PDFObjectStreamObject fObjStmObj = null;
 	
 	/** XRef object offset */
 	private int fXRefObjOffset = -1;
 	
 	/** First-page object array */
	private ArrayList fFirstPageObjects = new ArrayList();
	
	/** The smallest serial number of the first page shared object */
	private int fFirstPageShareObjectMinimumObjectNumber = -1;
	/** The maximum serial number of the first page shared object */
	private int fFirstPageShareObjectMaxObjectNumber = -1;
	/** The smallest serial number of the second page subsequent shared object */
	private int fOtherPageShareObjectMinimumObjectNumber = -1;
	/** The maximum serial number of the page 2 and subsequent shared objects */
	private int fOtherPageShareObjectMaxObjectNumber = -1;

	
	/** UTF-8 */
	private static String ENCODE_UTF8 = "UTF-8";
	
	/**
	 * Constructor
	 */
	public PDFLinearizer(PDF ipInput) {
		setInput(ipInput);
		// Seeds the counter, so the first number handed out is one above the input's value.
		setNextObjectNumber(ipInput.getNextObjectNumber());
	}
	
	/**
	 * Get a list of first-page objects
	 */
	private ArrayList getFirstPageObjects()  { return this.fFirstPageObjects; }
	
	/**
	 * Stores the header offset value of the XRef object
	 */
	private void setXRefObjectOffset(int ipValue) { 
		this.fXRefObjOffset = ipValue;
	}

	/**
	 * Retrieves the header offset value of the XRef object
	 */
	private int getXRefObjectOffset() { return this.fXRefObjOffset; }
	
	/**
	 * Object stream set
	 */
	private void setPDFObjectStreamObject(PDFObjectStreamObject ipObject) { 
		this.fObjStmObj = ipObject;
	}	
	
	/**
	 * Set the object stream
	 */
	private void setPDFObjectStream(PDFObjectStream ipObject) { 
		this.fObjStm = ipObject;
	}	
	
	/**
	 * Get the object stream
	 */
	private PDFObjectStream getPDFObjectStream() { return this.fObjStm; }
	
	/**
	 * Get the object stream flag
	 */
	private boolean isObjectStream() { return this.fIsObjStm; }
	
	private void isObjectStream(boolean ipIsObjStm) {
		this.fIsObjStm = ipIsObjStm;
	}
	
	/**
	 * isExist stays true only when the number is not yet listed, so the list holds each number
	 * once.
	 */
	private void addFirstPageShareObjectInfo(int ipObjNo) {
		boolean isExist = true;
		
		// For the first page shared object
		// Search the existing object number data
		for( int no = 0; no < this.fFirstPageShareObjectInfo.size(); no++ ){
			if( ipObjNo == ((Integer)this.fFirstPageShareObjectInfo.get(no)).intValue() ){
				isExist = false;
				
				break;
			}
		}
		
		if( isExist == true ){
			this.fFirstPageShareObjectInfo.add(new Integer(ipObjNo));
		}
	}
	
	/**
	 * Same rule as for the first-page list: each number is held once.
	 */
	private void addOtherPageShareObjectInfo(int ipObjNo) {
		boolean isExist = true;

		// For the other page shared object
		// Search the existing object number data
		for( int no = 0; no < this.fOtherPageShareObjectInfo.size(); no++ ){
			if( ipObjNo == ((Integer)this.fOtherPageShareObjectInfo.get(no)).intValue() ){
				isExist = false;
				
				break;
			}
		}
		
		if( isExist == true ){
			this.fOtherPageShareObjectInfo.add(new Integer(ipObjNo));
		}
	}
	
	/**
	 * Update with the serial number after renumbering of shared object information
	 */
	private void renumberShareObjectInfo(ArrayList ipRenumberObjectInfo) {
		// Start renumbering the first page shared object
		for( int no = 0; no < this.fFirstPageShareObjectInfo.size(); no++ ){
			// Get an integer object
			Integer srcObjNo = (Integer)this.fFirstPageShareObjectInfo.get(no);
			
			// Get the serial number after renumbering
			int iDestObjNo = this.getAfterObjectNumber(srcObjNo,ipRenumberObjectInfo);
			// Object for creating integers
			Integer destObjNo = new Integer(iDestObjNo);
			
			// Updates the object array with integer objects of after renumbering
			this.fFirstPageShareObjectInfo.set(no, destObjNo);
		
			// Finds the minimum object number in the first-page shared object number
			if( this.getFirstPageShareObjectMinimumObjectNumber() <= 0 ){
				// The minimum starts at -1, so the first value seeds it. An empty list leaves both
				// bounds at -1.
				this.setFirstPageShareObjectMinimumObjectNumber(iDestObjNo);
			}
			if( this.getFirstPageShareObjectMinimumObjectNumber() > iDestObjNo ){
				this.setFirstPageShareObjectMinimumObjectNumber(iDestObjNo);
			}
			// Finds the maximum object number in the first-page shared object number
			if( this.getFirstPageShareObjectMaxObjectNumber() < iDestObjNo ){
				this.setFirstPageShareObjectMaxObjectNumber(iDestObjNo);
			}
		}
		
		// Start renumbering other page shared objects
		for( int no = 0; no < this.fOtherPageShareObjectInfo.size(); no++ ){
			// Get an integer object
			Integer srcObjNo = (Integer)this.fOtherPageShareObjectInfo.get(no);
			
			// Get the serial number after renumbering
			int iDestObjNo = this.getAfterObjectNumber(srcObjNo,ipRenumberObjectInfo);
			// Object for creating integers
			Integer destObjNo = new Integer(iDestObjNo);
			
			// Updates the object array with integer objects of after renumbering
			this.fOtherPageShareObjectInfo.set(no, destObjNo);
			
			// Finds the minimum object number in the other page shared objects
			if( this.getOtherPageShareObjectMinimumObjectNumber() <= 0 ){
				// Same seeding as for the first-page minimum; an empty list leaves -1.
				this.setOtherPageShareObjectMinimumObjectNumber(iDestObjNo);
			}
			if( this.getOtherPageShareObjectMinimumObjectNumber() > iDestObjNo ){
				this.setOtherPageShareObjectMinimumObjectNumber(iDestObjNo);
			}
			// Finds the maximum object number in the other page shared objects
			if( this.getOtherPageShareObjectMaxObjectNumber() < iDestObjNo ){
				this.setOtherPageShareObjectMaxObjectNumber(iDestObjNo);
			}
		}
	
	}
	
	/**
	 * The smallest object number of the first-page shared object
	 */
	private void setFirstPageShareObjectMinimumObjectNumber(int ipNo){
		this.fFirstPageShareObjectMinimumObjectNumber = ipNo;
	}
	
	/**
	 * The smallest object number of the first-page shared object
	 */
	private int getFirstPageShareObjectMinimumObjectNumber(){
		return this.fFirstPageShareObjectMinimumObjectNumber;
	}
	
	/**
	 * The maximum object number of the first-page shared objects
	 */
	private void setFirstPageShareObjectMaxObjectNumber(int ipNo){
		this.fFirstPageShareObjectMaxObjectNumber = ipNo;
	}
	
	/**
	 * Gets the maximum object number for the first-page shared object
	 */
	private int getFirstPageShareObjectMaxObjectNumber(){
		return this.fFirstPageShareObjectMaxObjectNumber;
	}
	
	/**
	 * The smallest object number among the second page shared objects
	 */
	private void setOtherPageShareObjectMinimumObjectNumber(int ipNo){
		this.fOtherPageShareObjectMinimumObjectNumber = ipNo;
	}
	
	/**
	 * Gets the minimum object number for the other page in the shared object
	 */
	private int getOtherPageShareObjectMinimumObjectNumber(){
		return this.fOtherPageShareObjectMinimumObjectNumber;
	}
	
	/**
	 * Maximum object number among the second page shared objects.
	 */
	private void setOtherPageShareObjectMaxObjectNumber(int ipNo){
		this.fOtherPageShareObjectMaxObjectNumber = ipNo;
	}
	
	/**
	 * Gets the maximum object number among the second page shared objects
	 */
	private int getOtherPageShareObjectMaxObjectNumber(){
		return this.fOtherPageShareObjectMaxObjectNumber;
	}
	
	/**
	 * Returns the total number of shared object entries on the first page 
	 */
	private int getFirstPageShareObjectEntryCount(){
		if( this.fFirstPageShareObjectInfo == null ) return -1;
		
		return this.fFirstPageShareObjectInfo.size();
	}

	/**
	 * Returns the total number of the second and subsequent page shared object entries
	 */
	private int getOtherPageShareObjectEntryCount(){
		if( this.fOtherPageShareObjectInfo == null ) return -1;
		
		return this.fOtherPageShareObjectInfo.size();
	}
	
	private void printShareObjectInfo() {
		System.out.print("First Page Share Object Number:");
		for( int no = 0; no < this.fFirstPageShareObjectInfo.size(); no++ ){
			Integer iNo = (Integer)this.fFirstPageShareObjectInfo.get(no);
			
			System.out.print("[" + iNo + "]");
		}
		System.out.println();
		
		System.out.print("Other Page Share Object Number:");
		for( int no = 0; no < this.fOtherPageShareObjectInfo.size(); no++ ){
			Integer iNo = (Integer)this.fOtherPageShareObjectInfo.get(no);
			
			System.out.print("[" + iNo + "]");
		}
		System.out.println();
		
		System.out.println("First Page Share Object Minimum Object Number:[" + this.getFirstPageShareObjectMinimumObjectNumber() + "]");
		System.out.println("First Page Share Object Max Object Number:[" + this.getFirstPageShareObjectMaxObjectNumber() + "]");
		System.out.println("Other Page Share Object Minimum Object Number:[" + this.getOtherPageShareObjectMinimumObjectNumber() + "]");
		System.out.println("Other Page Share Object Max Object Number:[" + this.getOtherPageShareObjectMaxObjectNumber() + "]");
	}
	
	/** 
	 * Determines whether the object is shared among the pages after the first page
	 */
	private boolean isOtherPageShareObject(int ipObjectNumber) {
		boolean isShare = false;
		
		for( int no = 0; no < this.fOtherPageShareObjectInfo.size(); no++ ){
			int iObjectNumber= ((Integer)this.fOtherPageShareObjectInfo.get(no)).intValue();
			
			if( iObjectNumber == ipObjectNumber ){
				isShare = true;
				break;
			}
		}
		
		return isShare;
	}
	
	/** 
	 * It is determined whether or not the object is shared on the first page 
	 */
	private boolean isFirstPageShareObject(int ipObjectNumber) {
		boolean isShare = false;
		
		for( int no = 0; no < this.fFirstPageShareObjectInfo.size(); no++ ){
			int iObjectNumber= ((Integer)this.fFirstPageShareObjectInfo.get(no)).intValue();
			
			if( iObjectNumber == ipObjectNumber ){
				isShare = true;
				break;
			}
		}
		
		return isShare;
	}

	/**
	 * Returns the object number of the first shared object for a page other than the first page if it exists,
	 * -1 if it does not exist
	 */
	private int getOtherPageShareObjectToFirstObjectNumber() {
		int first = -1;
		
		if( this.fOtherPageShareObjectInfo.size() > 0 ) {
			first = ((Integer)this.fOtherPageShareObjectInfo.get(0)).intValue();
		}
		
		return first;
	}

	/**
	 * Sets the last used object number
	 * @param ipNextObjectNumber
	 */
	private void setNextObjectNumber(int ipNextObjectNumber){
		this.fNextObjectNumber = ipNextObjectNumber;
	}
	
	/**
	 * Advances and returns the next object number
	 */
	private int getNextObjectNumber(){
		// Pre-increment: with a stored value of 10 the call returns 11 and stores 11.
		this.fNextObjectNumber++;
		return this.fNextObjectNumber;
	}
	
	/**
	 * This method sets an input object that implements the PDF interface.
	 */
	public void setInput(PDF pdfImplementation) {
		this.fInputPdf = pdfImplementation;
	}

	/**
	 * This method returns the input object that implements the PDF interface.
	 */
	private PDF getInput() { return this.fInputPdf; }

	/**
	 *  This method references the version of the PDF interface.
	 */
	private String getVersion(){ return String.valueOf(LINEARIZED_VERSION); }

	/**
	 * Reassembles the output of the input PDF into linear format
	 */
	@SuppressWarnings("unchecked")
	public void restructuringPDF(OutputStream opStream) throws Exception {
		// Object-stream mode is enabled only when the input has an object stream.
		if(getInput().getPDFObjectStream() != null) {
			isObjectStream(true);
			this.setPDFObjectStream(this.getInput().getPDFObjectStream());
		}
		
		doParse(getInput(), opStream);
	}
	
	/**
	 * Realignment of input PDFs
	 * Input PDF, PDF Object Stream, PDF Object Stream Object, PDF XRef Object
	 */
	private void doParse(PDF pdf,OutputStream opStream) throws Exception {
		// Get first page
		ArrayList firstPageObjs = this.getFirstPageObjects();

		// Create Linearized Object
		PDFLinearizedObject linearizedObject = new PDFLinearizedObject(pdf, this.getNextObjectNumber(), 0);
		// The linearized object must be first in firstPageObjs. It gets the lowest first-page
		// number and is written right after the header.
		firstPageObjs.add(linearizedObject);
		
		// Create a Main Hint Object
		PDFLinearizedMainHintObject mainHintObject = new PDFLinearizedMainHintObject(pdf, this.getNextObjectNumber(), 0);
		firstPageObjs.add(mainHintObject);

		// Direct Catalog
		PDFObject catalog = pdf.getCatalogObject();
		int catalogObjNo = catalog.getObjectNumber();
		int catalogGenNo = catalog.getGenerateNumber();
		firstPageObjs.add(catalog);
		
		// Get the Info data object
		// Trailer(All)-> Root(All) -> Pages(All) -> nPages(All)
		// As in PDF.rebuildPDF, a file without /Info keeps none.
		PDFDataIndirect infoRef = (PDFDataIndirect)pdf.getTrailer().getParameter("/Info");
		PDFObject info = infoRef == null ? null : pdf.getObject(infoRef.getObjectNumber());
		//docinformation
		if(info != null) PDF.setInfoData(info);
		int infoObjNo = info == null ? 0 : info.getObjectNumber();
		int infoGenNo = info == null ? 0 : info.getGenerateNumber();

		// Put the trailer in the input side and copy it
		PDFLinearizedTrailer linearizedTrailer = new PDFLinearizedTrailer();
		linearizedTrailer.setTrailer(pdf.getTrailer());
		
		// Retrieve data from input crypter
		PDFEncrypter encrypter = pdf.getEncrypter();
		// Generate data on the output side
		PDFLinearizedEncryptObject encrypterObject = null;
		int encrypterObjNo = -1;
		// The encryption object takes the next number after the hint object and joins the
		// first-page section.
		if( encrypter != null ){
			// Initialize output data and ID data in output trailer
			encrypterObject = getEncryptObject(pdf, linearizedTrailer, this.getNextObjectNumber(),encrypter);
			// Add crypto data to first page object
			firstPageObjs.add(encrypterObject);
			
			// Output Crypter Serial Number
			encrypterObjNo = encrypterObject.getObjectNumber();
		}
		
		// Pick out the object referenced by the first page. The first page here is not necessarily an object on the first page.
		List pageObjs = pdf.getAllPageList();
		
		// Get the serial number of the first page
		int firstPageObjectNumber = ((PDFObject)pageObjs.get(0)).getObjectNumber();
		// At least one page is required, since pageObjs.get(0) above fails on an empty list.
		int pageCount = pageObjs.size();
		
		// The number of allocations is the total number of pages.
		ArrayList[] perPageObjInfo = new ArrayList[pageObjs.size()];
		
		// This must run after the linearized, hint, catalog and encryption objects are in
		// firstPageObjs, since membership there decides what counts as first-page or shared. It
		// fills perPageObjInfo and returns the other-page list ordered as page-specific objects,
		// then other-page shared objects, then objects no page reaches.
		ArrayList otherPageObjs = separationObject(pdf,pageObjs,firstPageObjs,perPageObjInfo);

		/* /Outlines=============================================================== */
		PDFData _outlinesData = catalog.getParameter("/Outlines");
		if( _outlinesData != null && _outlinesData instanceof PDFDataIndirect )
		{
			PDFObject _outlinesObject = pdf.getObject(((PDFDataIndirect)_outlinesData).getObjectNumber());
			PDFData _firstData = _outlinesObject.getParameter("/First");
			
			if( _firstData != null && _firstData instanceof PDFDataIndirect )
			{
				// Open Outline Panel if children exist
				// PageMode is specified, and in case of UseOutlines
				PDFData _pageModeData = catalog.getParameter("/PageMode");
				// Outline objects are moved to the first-page section only when /PageMode is
				// /UseOutlines, which opens the outline panel with the document, and the outline
				// root has a /First child. Objects already there are not added twice.
				if( _pageModeData != null && _pageModeData instanceof PDFDataName && 
						"/UseOutlines".equals(_pageModeData.toString()) && // Outlines panel display mode
						!existsObject(firstPageObjs,_outlinesObject.getObjectNumber()) )
				{
					// Outlines to first page
					firstPageObjs.add(_outlinesObject);
					// The outline objects are moved before renumbering, so they get numbers in the
					// first-page range.
					otherPageObjs.remove(_outlinesObject);
					
					// Outline elements up to the last child
					PDFData _firstData2 = _outlinesObject.getParameter("/First");
					if( _firstData2 != null && _firstData2 instanceof PDFDataIndirect )
					{
						Vector _vOutlines = new Vector();
						PDF.getOutlineElements(_vOutlines, pdf, (PDFDataIndirect)_firstData2);
						for( int i = 0; i < _vOutlines.size(); i++ )
						{
							PDFObject obj = (PDFObject)_vOutlines.get(i);
							if( !existsObject(firstPageObjs,obj.getObjectNumber()) )
							{
								firstPageObjs.add(obj);
								otherPageObjs.remove(obj);
							}
						}
					}
				}
			}
		}
		/* ======================================================================== */

		// Update shared object serial number to new serial number
		// Shared objects exist on page 1 and other pages
		ArrayList newObjectNumbers = renumberObject(firstPageObjs,otherPageObjs);
		// This must follow renumberObject, because the shared lists hold original numbers until
		// here and the lookup table exists only afterwards.
		renumberShareObjectInfo(newObjectNumbers);
		
		if( this.isDebug() ){
			// Print shared object information variables
			printShareObjectInfo();
		}
		
		// Get the Share Object Hint Table information on the input side
		PDFLinearizedShareObjectHintTable shareObjectHintTable = mainHintObject.getShareObjectHintTable();
		shareObjectHintTable.isDebug(isDebug());
		
		// Updates the required value for the shared object hint tables for the second and subsequent pages
		// Header 1
		// Smallest object number for the shared object group on page 2 and subsequent pages
		shareObjectHintTable.setHeaderToFirstObjectNumber(this.getOtherPageShareObjectMinimumObjectNumber());
		// Header 2
		// Computes the number of entries for a shared object group on page 1
		shareObjectHintTable.setHeaderToFirstPageShareObjectEntryCount(this.getFirstPageShareObjectEntryCount());
		// Header 3
		// Computes the number of shared objects that appear on a page or later
		// The number of shared objects listed up to page 1 + the number of shared objects listed on page 2 or later
		shareObjectHintTable.setHeaderToShareObjectEntryCount(this.getFirstPageShareObjectEntryCount()+this.getOtherPageShareObjectEntryCount());
		// At the stage of recreating the input source, the number of entries is 2. Updated dummy object
		shareObjectHintTable.addEntry(new PDFLinearizedShareObjectHintTableEntry(0, false, null, 0));
		shareObjectHintTable.addEntry(new PDFLinearizedShareObjectHintTableEntry(0, false, null, 0));
		
		// Create PDF Object for combining object
		PDF newPdf = new PDF();
		// firstPagePDFObjs recognizes objects that basically have parameters.
		// Copy to output target object
		for( int no = 0; no < firstPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)firstPageObjs.get(no);
			
			newPdf.addObject(obj); 
		}
		// otherPageObjs also recognizes that it has parameters
		// Copy to the combined PDF object
		for( int no = 0; no < otherPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)otherPageObjs.get(no);
			
			// There may be deleted objects.Ignoring a null
			if( obj != null ) newPdf.addObject(obj);
		}
		
		// Setting the maximum object number of newly recreated objects
		this.setNextObjectNumber(newPdf.getMaxObjectNumber());
		
		// Determining Object Serial Numbers and Object Stream Required for XRef
		// treatment
		if( isObjectStream() ){
			// This runs after renumbering, so these two objects keep the numbers they get here.
			initObjectStream(newPdf,otherPageObjs,firstPageObjs,encrypter);
		}
		
		// Move shared objects shared with the first page from the array for the first page and the array for the other pages to the end
		changeArrayIndexToFirstPageShareObjects(firstPageObjs,perPageObjInfo[0]);
		
		// Reallocate the mapping relationship between the page and objects after renumbering
		PDFLinearizedPageOffsetHintTable pageOffsetHintTable = mainHintObject.getPageOffsetHintTable();
		pageOffsetHintTable.setPageObjInfo(perPageObjInfo);
		
		// Assign the serial number of the first page to the serial number obtained before renumbering
		int firstPageObjNo = getAfterObjectNumber(firstPageObjectNumber,newObjectNumbers);

		// Restart the update process of the output object
		ByteArrayOutputStream cacheBAOS = new ByteArrayOutputStream();
		
		// First of all, get the version number information from the input side and display it to the output side
		PDFHeader header = pdf.getHeader();
		// If it has a Object Stream, the target is 1.5 or later
		if( Double.parseDouble(header.getVersion()) < 1.5 ){
			if( isObjectStream() ){
				// Object streams need PDF 1.5, so the version is raised only in that case; a
				// higher input version is kept.
				header.setVersion(1.5d);
			}
		}
		
		int headerOffset = 0;
	
		byte[]  headerByte = header.getBytes();
		// Add ByteArrayOutputStream of version information
		// Determine two new line codes
		int newLineCount = 0;
		// The header is kept only up to and including its second line break. A CR or LF followed
		// directly by another CR or LF counts as one break. Example: "A\r\nB\nC" is cut to
		// "A\r\nB\n", 5 bytes. With fewer than two breaks the header is kept whole.
		for( int no = 0; no < headerByte.length; no++ ){
			if( headerByte[no] == '\r' || headerByte[no] == '\n' ){
				// A pair of line break codes counts as one line break
				if( no + 1 < headerByte.length && ( headerByte[no+1] == '\r' || headerByte[no+1] == '\n' ) ){
					no++;
				}
				
				newLineCount++;
				if( newLineCount > 1 ){
					byte[] after = new byte[no+1];
					System.arraycopy(headerByte,0,after,0,after.length);
					
					headerByte = after;
					break;
				}
			}
		}
		headerOffset += write(headerByte,cacheBAOS);
		
		// Output created by XXX Linearized X.X.X
		headerOffset += writeLine(("% Created by "+PDF.CREATOR_STRING+" "+"Linearized "+CLASS_VERSION_STRING).getBytes(),cacheBAOS);
		
		// Describes the object serial number inside the input PDF file
		// secondPageObjs = differenceObjs + separatePageObjs + shareObjs

		int totalObjectCount = firstPageObjs.size() - java.util.Collections.frequency(firstPageObjs, null) + otherPageObjs.size();
		// Set the offset at which the first XRef starts
		int firstXrefStartOffset = -1;
		PDFLinearizedXRef firstXRef = new PDFLinearizedXRef();

		// Since the offset of the object itself is not yet known here, write the object and file offsets with pseudo values
		for( int no = 0; no < firstPageObjs.size(); no++ ){
			// Get an object
			PDFObject obj = (PDFObject)firstPageObjs.get(no);
			// If present, enter a pseudo value
			if( obj != null ){
				// Every first-page entry is added now with offset -1, so the table's length is
				// known before any real offset exists.
				firstXRef.add(obj.getObjectNumber(),-1,obj.getGenerateNumber(),"n");
			}
		}
		
		// Updates the start XRef cross reference offset of the trailer of the output file
		// This is described below, but since it is not yet known, the pseudo value is entered
		linearizedTrailer.getTrailer().setStartXref(0);
		// Update total object count
		linearizedTrailer.getTrailer().setParameter("/Size", new PDFDataDecimal(totalObjectCount+1));
		// Root serial number and generation number
		linearizedTrailer.getTrailer().setParameter("/Root", new PDFDataIndirect((getAfterObjectNumber(catalogObjNo,newObjectNumbers)),catalogGenNo));
		// Info data serial number and generation number
		if(info != null) linearizedTrailer.getTrailer().setParameter("/Info", new PDFDataIndirect((getAfterObjectNumber(infoObjNo,newObjectNumbers)),infoGenNo));
		// Encrypt data serial number
		if( encrypter != null ){
			linearizedTrailer.getTrailer().setParameter("/Encrypt", new PDFDataIndirect(getAfterObjectNumber(encrypterObjNo,newObjectNumbers),0));
		}
		
		// Recalculate the output object offset and write the object data
		int offset = headerOffset;

		// Offset from the first page shared object
		int firstPageSharedObjectSubtractOffset = 0;

		// Start writing the first page object
		int hintStreamOffset = -1;
		int hintStreamLength = -1;
		
		// First Page Object Offset
		int firstPageTopOffset = -1;
		
		// This pass only computes offsets and encrypts; nothing is written yet. Objects are
		// encrypted before their byte length is taken, and the write loop sends the same bytes
		// without encrypting again. The encryption dictionary, object stream, xref stream and hint
		// object are left out here. The hint object is encrypted through getBytes(encrypter) when
		// written, and the object stream through its encrypter.
		for( int objectNo = 0; objectNo < firstPageObjs.size(); objectNo++ ){
			PDFObject obj = (PDFObject)firstPageObjs.get(objectNo);
		
			if( obj == null ) {
				continue;
			}
		
			// Owned by an output object if it exists on input
			obj.setParent(newPdf);
			
			// Crypt objects that are not crypt targets do not require crypt processing
			if( obj instanceof PDFLinearizedEncryptObject ||
				obj instanceof PDFObjectStreamObject ||
				obj instanceof PDFXRefObject ||
				obj instanceof PDFLinearizedMainHintObject ){
			}else{
				//------- Encryption Process Start
				// Encrypt the target objects
				encryptObject(obj,encrypter);
				//------- Encryption Process End
			}
			
			// Update XRef tables
			firstXRef.set(obj.getObjectNumber(),offset,obj.getGenerateNumber(),"n");
			
			// The first-page xref table and its trailer follow the linearized object directly, so
			// their lengths are added in this branch. The write loop must emit them in the same
			// order, right after that object.
			if( obj instanceof PDFLinearizedObject ){
				// The output offset is increased by the object length + Byte length of the XRef table + Byte length of the trailer
				offset = offset + ((PDFLinearizedObject)obj).length();
				// This value is stored as the starting offset of the XRef table
				firstXrefStartOffset = offset;
				// Storage of the first object number
				firstXRef.setStartObjectNumber(obj.getObjectNumber());
				
				// Calculate the increasing offset when the xref and trailer of XRef are produced artificially
				offset = offset + firstXRef.getBytes().length + linearizedTrailer.length();

			}else if(obj instanceof PDFLinearizedMainHintObject){
				// Store output start offset
				hintStreamOffset = offset;
				
				// Length increases only object length
				offset = offset + ((PDFLinearizedMainHintObject)obj).length();
				// Store output length of hint object
				hintStreamLength = offset - hintStreamOffset;
			}else{
				// Store Object Stream
				if( obj instanceof PDFXRefObject ){
					this.setXRefObjectOffset(offset);
				}

				// Check if the object is the first page object
				if( obj.getObjectNumber() == firstPageObjNo ){
					// Records where the first page object starts. With the hint length subtracted,
					// this becomes the page offset hint table start. It stays -1 if that object is
					// not in this list.
					firstPageTopOffset = offset;
				}
				
				// Record the size of the PDF object
				int len = obj.getBytes().length;
				
				// Is it a first page sharing object?
				if( this.isFirstPageShareObject(obj.getObjectNumber()) ){
					// The byte sizes of first-page shared objects are summed here; the smaller of
					// this total and the other-page total goes to the shared-object hint header.
					firstPageSharedObjectSubtractOffset += len;
				}
				
				offset += len;
			}
		}
		// Setting lastPageEnd
		int lastPageEnd = offset;

		// Update location of object stream XRef
		if( isObjectStream() ){
			// The xref stream offset from the offset pass goes in here, after the trailer length
			// was already taken.
			linearizedTrailer.getTrailer().setParameter("/XRefStm", new PDFDataDecimal(this.getXRefObjectOffset()));
		}

		// Process XRef at the end of the File
		PDFLinearizedXRef tailXRef = new PDFLinearizedXRef();
		// Entry 0 heads the free list with generation 65535, as the xref format requires.
		tailXRef.add(0,0,65535,"f");
		
		int _otherShareOffset = 0;
		
		for( int no = 0; no < otherPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)otherPageObjs.get(no);
			
			if( obj == null ) {
				continue;
			}
			
			// Hint table requires offset information of the first shared object on the other pages
			if( shareObjectHintTable.getHeaderToFirstObjectNumber() == obj.getObjectNumber() ){
				// Hint table offsets are counted as if the hint stream were absent, so its length
				// is subtracted. With object streams the value is 0. This check comes before the
				// object-stream test, so it also matches an object stored inside the stream.
				shareObjectHintTable.setHeaderToFirstObjectOffset(this.isObjectStream()?0:offset-hintStreamLength);
			}
			
			// Objects inside the object stream get free entries and add no bytes. The write loop
			// below uses the same existsObject test to skip them, which keeps the computed offsets
			// equal to what is written.
			if( this.isObjectStream() ){
				// Object Stream exists
				// Objects stored inside the stream are marked free in the XRef
				if( this.getPDFObjectStream().getPDFObjectStreamObject().existsObject(obj.getObjectNumber()) ){
					// Update XRef tables
					tailXRef.add(obj.getObjectNumber(),0,65535,"f");
				}else{
					// Owned by an output object if it exists on input
					obj.setParent(newPdf);
					
					//------- Encryption Process Start
					// Encrypt the target objects
					encryptObject(obj,encrypter);
					//------- Encryption Process End
					
					// Update XRef tables
					tailXRef.add(obj.getObjectNumber(),offset,obj.getGenerateNumber(),"n");
					
					// Record the size of the PDF object
					int len = obj.getBytes().length;

					// Is it a shared object?
					if( this.isOtherPageShareObject(obj.getObjectNumber()) ){
						_otherShareOffset += len;
					}
					
					offset += len;
				}
			}else{
				// Object Stream does not exist
				
				// Owned by an output object if it exists on input
				obj.setParent(newPdf);
				
				//------- Encryption Process Start
				// Encrypt the target objects
				encryptObject(obj,encrypter);
				//------- Encryption Process End

				// Update XRef tables
				tailXRef.add(obj.getObjectNumber(),offset,obj.getGenerateNumber(),"n");
				
				// Record the size of the PDF object
				int len = obj.getBytes().length;

				// Is it a shared object?
				if( this.isOtherPageShareObject(obj.getObjectNumber()) ){
					_otherShareOffset += len;
				}
				
				offset += len;
			}
		}
		
		// Page Offset Hint Table: set the starting offset of the first page object
		pageOffsetHintTable.setFirstPageObjOffset(firstPageTopOffset-hintStreamLength);
		
		// Shared object hint table
		// Smaller of the shared object sizes of page 1 and of the pages after it
		shareObjectHintTable.setHeaderToShareObjectGrouptMinimumCount((firstPageSharedObjectSubtractOffset > _otherShareOffset) ? _otherShareOffset : firstPageSharedObjectSubtractOffset);
		
		// Output XRef for 2nd page subsequent objects
		tailXRef.setStartObjectNumber(0);
		// Update Offset Start Offset
		int xrefStartOffset = offset;
		offset = offset + tailXRef.getBytes().length;
		
		// Create a trailer for the file tail
		PDFLinearizedTrailer tailTrailer = new PDFLinearizedTrailer();
		// Preparing Trailer Buffer Size
		tailTrailer.setBufferSize(64);
		tailTrailer.setTrailer(pdf.getTrailer());
		
		// Space for the end trailer is reserved here. It is measured with a 64-byte buffer and
		// with all keys of the input trailer, although several keys are deleted before writing.
		// The gap is padded later, so the written size matches the file size given to
		// setOptionFileSize.
		offset = offset + tailTrailer.length();
	
		// This offset represents the offset of the output file (the PJL commands are not counted)
		int offset2 = 0;
		
		// Output PJL Header
		PDFPJLCommand pjlHeader = pdf.getPJLHeader(); 
		// PJL bytes are not added to offset2, matching offset, which never counted them.
		if( pjlHeader != null ) write(pjlHeader.getBytes(),opStream);
		
		// Output header
		offset2 += write(cacheBAOS.toByteArray(),opStream);
		
		// Set the first page cross-reference
		for( int objectNo = 0; objectNo < firstPageObjs.size(); objectNo++ ){
			PDFObject obj = (PDFObject)firstPageObjs.get(objectNo);
		
 			if( obj == null ) {
 				continue;
 			}
 			
			// The option values set below come from the offset pass: offset is the final file size
			// and lastPageEnd the end of the first-page section.
			if( obj instanceof PDFLinearizedObject ){
				// Add Linearized Parameters Describing Linear Format
				( (PDFLinearizedObject)obj ).setOptionFileSize(offset);
				( (PDFLinearizedObject)obj ).setOptionFirstPageObjectNumber(firstPageObjNo);	// Object first page number
				( (PDFLinearizedObject)obj ).setOptionFirstPageObjectLastOffset(lastPageEnd);	// Last offset of the first page object
				( (PDFLinearizedObject)obj ).setOptionPageCount(pageCount);	// Get total number of pages
				// xref offset is the main xref offset + the offset of its first entry
				( (PDFLinearizedObject)obj ).setOptionMainXrefFirstEntryOffset(xrefStartOffset + tailXRef.getFirstEntryOffset());
				// Parameters for Hint Table Output
				( (PDFLinearizedObject)obj ).setOptionHintStreamOffsetAndLength(hintStreamOffset,hintStreamLength);
				
				//////// Linearized Object Entry is written;
				// Byte calculation;
				offset2 += write(((PDFLinearizedObject)obj).getBytes(),opStream);
				// Byte calculation;
				offset2 += write(firstXRef.getBytes(),opStream);
				
				// Add prev to trailer
				// Offset of the main xref
				linearizedTrailer.getTrailer().setParameter("/Prev", new PDFDataDecimal(xrefStartOffset));

				// Byte calculation;
				offset2 += write(linearizedTrailer.getBytes(),opStream);
			}else{
					
				if( obj instanceof PDFLinearizedMainHintObject ){
					// The hint object is encrypted while serialising, since the offset pass
					// skipped it.
					offset2 += write(((PDFLinearizedMainHintObject)obj).getBytes(encrypter),opStream);
				}else{
					// ObjectStream encryption function
					if( obj instanceof PDFObjectStreamObject ){
						((PDFObjectStreamObject)obj).setEncrypter(encrypter);
					}
					
					//////// Linearized Object Entry is written;
					offset2 += write(obj.getBytes(),opStream);
				}
			}
		}
		
		// Set the second page subsequent cross-reference table
		for( int objectNo = 0; objectNo < otherPageObjs.size(); objectNo++ ){
			PDFObject obj = (PDFObject)otherPageObjs.get(objectNo);
			
 			if( obj == null ) { 
 				continue;
 			}
			
			// This must stay in step with the offset pass above: whatever is skipped there is
			// skipped here.
			if( isObjectStream() ){
				// Object Stream exists
				// Objects stored inside the stream are not written separately
				if( this.getPDFObjectStream().getPDFObjectStreamObject().existsObject(obj.getObjectNumber())  ){
					// Do not update xref table
				}else{
					//// Line Object Entry is written;
					offset2 += write(obj.getBytes(),opStream);
				}
			}else{
				// No Object stream
				//// Line Object Entry is written;
				offset2 += write(obj.getBytes(),opStream);
			}
		}

		///// Byte calculation
		offset2 += write(tailXRef.getBytes(),opStream);
		
		// Set file end trailer offset
		tailTrailer.getTrailer().setStartXref(firstXrefStartOffset);

		// These keys are removed from the end trailer. Its startxref was just pointed at the
		// first-page xref, so a reader starting at the file end begins with the first-page table.
		tailTrailer.getTrailer().deleteParameter("/Root");
		tailTrailer.getTrailer().deleteParameter("/Info");
		tailTrailer.getTrailer().deleteParameter("/ID");
		tailTrailer.getTrailer().deleteParameter("/Prev");
		tailTrailer.getTrailer().deleteParameter("/Encrypt");	
		tailTrailer.getTrailer().deleteParameter("/XRefStm");	
		
		
		// Trailers at the end
		byte[] trailerBytes = tailTrailer.getTrailer().getBytes();
		
		// Padding happens only when the shortfall is at least 2 bytes, so the closing CRLF always
		// fits. Example: reserved end 1000, written 900, trailer 80 gives 20 bytes, 18 spaces then
		// CRLF. With a shortfall of 0 or 1 byte, or a trailer longer than reserved, nothing is
		// padded and the written size differs from the recorded file size.
		if( offset2+trailerBytes.length < offset-1 ){
			// Pad with spaces up to the reserved size, ending with CRLF
			byte[] empty = new byte[(offset - (offset2+trailerBytes.length))];
			int i;
			for( i = 0; i < empty.length - 2; i++ ){
				empty[i] = ' ';
			}
			empty[i++] = '\r';
			empty[i++] = '\n';

			offset2 += write(empty,opStream);
		}
		
		// Byte calculation;
		offset2 += write(trailerBytes,opStream);
		
		// PJL
		PDFPJLCommand pjlFooter = pdf.getPJLFooter();
		if( pjlFooter != null ) write(pjlFooter.getBytes(),opStream);
		
	}

	// create PDF Object Stream and PDF XRef Object.
	@SuppressWarnings("unchecked")
	private void initObjectStream(PDF newPdf,ArrayList otherPageObjs,ArrayList firstPageObjs,PDFEncrypter encrypter) throws Exception{
		// Create a new object for PDF Object Stream Object and PDF XRef Object.
		this.getPDFObjectStream().setPDFObjectStreamObject(new PDFObjectStreamObject(newPdf, this.getNextObjectNumber(),0));
		this.getPDFObjectStream().setPDFXRefObject(new PDFXRefObject(newPdf, this.getNextObjectNumber(),0));
		
		// Add the class in objects.
		this.getPDFObjectStream().setObjects(otherPageObjs);
		
		// Check Object stream data.
		PDFObjectStreamObject objStmObject = this.getPDFObjectStream().parse();
		// With no object placed in the stream, object-stream mode is switched off and every object
		// is written directly with its own xref entry.
		if( objStmObject.getObjectCount() > 0 ){
			// Configure the object stream object.
			this.setPDFObjectStreamObject(objStmObject);
			// Add enc data to a PDFObjectStream Object.
			this.getPDFObjectStream().getPDFObjectStreamObject().setEncrypter(encrypter);
			
			// Both objects join the first-page section; the xref object's offset is recorded in
			// the offset pass for /XRefStm.
			firstPageObjs.add(this.getPDFObjectStream().getPDFObjectStreamObject());
			firstPageObjs.add(this.getPDFObjectStream().getPDFXRefObject());
		}else{
			// PDFObjectStreamObject object doesn't exists.
			this.isObjectStream(false);
		}
	}
	
	/**
	 * Matches by object number, not by identity, and skips null entries.
	 */
	private boolean existsObject(ArrayList objectList,int checkObjectNo){
		boolean exists = false;
		
		for( int i = 0; i < objectList.size(); i++ ){
			PDFObject obj = (PDFObject)objectList.get(i);
			
			if( obj != null &&
					obj.getObjectNumber() == checkObjectNo ){
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * Splits objects by page tree. Page 0's tree goes to firstPageObjs. For later pages, an object
	 * already in firstPageObjs is recorded as first-page shared, one already in otherPageObjs as
	 * other-page shared, and anything else is assigned to that page. Comparison is by object
	 * number, so the original numbers must still be unique here.
	 */
	private ArrayList separationObject(PDF newPdf,List pageObjs,ArrayList firstPageObjs,ArrayList[] perPageObjInfo){
		// Set the first page shared object
		// Initialize the array for allocation
		ArrayList otherPageObjs = new ArrayList();
		
		for( int pageNo = 0; pageNo < pageObjs.size(); pageNo++ ){
			PDFObject page = (PDFObject)pageObjs.get(pageNo);
			
			int pageObjNo = page.getObjectNumber();
			
			// Collect the object tree of the page
			Vector objTree = newPdf.getObjectTree(pageObjNo);
		
			// For objects for each page
			ArrayList perObjInfo = new ArrayList();
			perPageObjInfo[pageNo] = perObjInfo;

			for( int objNo = 0; objNo < objTree.size(); objNo++ ){
				// Get an object
				PDFObject obj = (PDFObject)objTree.get(objNo);
				
				if( obj == null ) continue;
				
				// Objects already listed, including the catalog added before this call, are
				// neither added again nor counted for page 0.
				if( pageNo == 0 ){
					/* first page */
					
					// For objects on the first page
					if( !existsObject(firstPageObjs,obj.getObjectNumber()) ){
						firstPageObjs.add(obj);
						
						perObjInfo.add(obj);
					}
				}else{
					/* subsequent pages */
					// Check if it is a shared object on the first page
					boolean isSeparate = true;
					
					// A first-page object reached from a later page stays in the first-page
					// section and is not added to that page's list.
					if( existsObject(firstPageObjs,obj.getObjectNumber()) ){
						isSeparate = false;
						
						this.addFirstPageShareObjectInfo(obj.getObjectNumber());
					}
					
					if( isSeparate ){
						
						// Check if it is already in the allocation
						// Register in share as well
						boolean isExist = true;
						// On a second sighting the object keeps its place under the page that
						// reached it first and is marked shared.
						if( existsObject(otherPageObjs,obj.getObjectNumber()) ){
							isExist = false;
							// Register in otherPageShare
							this.addOtherPageShareObjectInfo(obj.getObjectNumber());
						}
						
						if( isExist ){
							// Not in the allocation, add to the allocation
							otherPageObjs.add(obj);
							
							// Increase the number of allocations for the page
							perObjInfo.add(obj);
						}
			
					}
					
				}
			}
		}
		
		// Objects of newPdf reached from no page tree are collected here and placed after all page
		// data.
		ArrayList difference = new ArrayList();
		
		// Processing for remaining objects
		for( int objectNo = 0; objectNo <= newPdf.getMaxObjectNumber(); objectNo++ ){
			PDFObject obj = newPdf.getObject(objectNo);
			
			if( obj != null ){
				boolean isDifferenceObjects = true;
				
				// On 1 page
				if( existsObject(firstPageObjs,obj.getObjectNumber()) ){
					isDifferenceObjects = false;
				}
				
				// In the second page or later
				if( isDifferenceObjects == true ){
					if( existsObject(otherPageObjs,obj.getObjectNumber()) ){
						isDifferenceObjects = false;
					}
				}
				
				// Remaining objects
				if( isDifferenceObjects ){
					difference.add(obj);
				}
			}
		}
		
		// Delete shared objects from the second page or later from each page object
		for( int pageNo = 0; pageNo < perPageObjInfo.length; pageNo++ ){
			// Other-page shared objects are dropped from every page list, including the page that
			// reached them first, so each page list holds only its own objects.
			ArrayList objInfo = perPageObjInfo[pageNo];
			
			Iterator it = objInfo.iterator();
			while( it.hasNext() ){
				PDFObject tmp = (PDFObject)it.next();
				// Check if it is a shared object on the second page
				if( isOtherPageShareObject(tmp.getObjectNumber()) == true ){
					it.remove();
				}
			}
		}
	
	
		// Put the shared objects of the second page or later after the other page objects
		// to separate the following ...
		// other page objects, other page shared objects, remaining objects
		
		// Revision List
		ArrayList secondPageObjs = new ArrayList();
		ArrayList shareObjs = new ArrayList();
		
		for( int no = 0; no < otherPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)otherPageObjs.get(no);
			
			if( isOtherPageShareObject(obj.getObjectNumber()) ){
				shareObjs.add(obj);
				// A null keeps the indexes stable during this loop; the compaction below skips the
				// nulls.
				otherPageObjs.set(no,null);
			}
		}
		
		for( int no = 0; no < otherPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)otherPageObjs.get(no);
			if( obj != null ){
				secondPageObjs.add(obj);
			}
		}
		secondPageObjs.addAll(shareObjs);
		for( int no = 0; no < difference.size(); no++ ){
			secondPageObjs.add(difference.get(no));
		}

		return secondPageObjs;
	}
	
	// Moves the first-page shared objects to the end of the first page list and of the first page's object info,
	// leaving null at their former positions
	@SuppressWarnings("unchecked")
	private void changeArrayIndexToFirstPageShareObjects(ArrayList firstPageObjs,ArrayList secondPageObjs) {
		// Process shared objects with 1 page
		ArrayList needLastObjs = new ArrayList();
		ArrayList secondNeedLastObjs = new ArrayList();
		
		// Ignore null entries
		for( int no = 0; no < firstPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)firstPageObjs.get(no);
			// First-page shared objects are moved to the end of the first-page list and of page
			// 0's list, with null left at their old positions. Every later loop skips nulls.
			if( obj != null && isFirstPageShareObject(obj.getObjectNumber()) ){
				// Add to the end of the first page object
				needLastObjs.add(obj);
				// Be sure to write null
				firstPageObjs.set(no,null);

				// With a null list nothing is collected, so the append loop for it below stays
				// empty.
				if( secondPageObjs != null ){
					int idx = secondPageObjs.indexOf(obj);
					if( idx != -1 ){
						// Move to the end as well, leaving null in its place
						secondNeedLastObjs.add(obj);
						secondPageObjs.set(idx,null);
					}
				}
			}
		}
		
		// Add in 1 page at the end
		for( int no = 0; no < needLastObjs.size(); no++ ){
			firstPageObjs.add(needLastObjs.get(no));
		}
		
		// Add in 2 page at the end
		for( int no = 0; no < secondNeedLastObjs.size();  no++ ){
			secondPageObjs.add(secondNeedLastObjs.get(no));
		}
	}
	
	/**
	 * Renumbers every object. The other-page list is numbered from 1 upward in list order. The
	 * first-page list continues from the size of the other-page list plus one. The main hint
	 * object takes the last first-page number. Every indirect reference is then rewritten, and the
	 * returned old-to-new table is what all later number lookups go through.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList renumberObject(ArrayList firstPageObjs,ArrayList secondPageObjs){
		// Renumbering information array
		ArrayList newObjectNumbers = new ArrayList();
		
		// Search first page for null or main hint table
		PDFObject mainHintObject = null;
		
		// First page objects are numbered after the other page objects
		int nextObjectNumber = secondPageObjs.size() + 1;
		
		// Example: with 40 other-page entries and no nulls among them, the other-page objects
		// become 1 to 40, the linearized object becomes 41 and the catalog 42, since the hint
		// object between them is skipped here.
		for( int no = 0; no < firstPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)firstPageObjs.get(no);
			
			if( obj != null ){
				// Don't set the main hint table here
				if( obj instanceof PDFLinearizedMainHintObject ){
					// The hint object is numbered after this loop, so every object listed after it
					// moves up one number and the hint object closes the first-page range.
					mainHintObject = obj;
				}else{
					// Get the serial number before renumbering
					int objectNumber = obj.getObjectNumber();
					
					// Save the serial number before renumbering in the term before numbering
					RenumberObjectInfo info = new RenumberObjectInfo(objectNumber,nextObjectNumber);
					obj.setObjectNumber(nextObjectNumber);
					// Store renumbered object information
					newObjectNumbers.add(info);
	
					nextObjectNumber++;
				}
			}
		}
		
		// The main hint object takes the last number of the first page range
		if( mainHintObject != null ){
			// Get the serial number before renumbering
			int objectNumber = mainHintObject.getObjectNumber();
			
			// Save the serial number before renumbering in the term before numbering
			RenumberObjectInfo info = new RenumberObjectInfo(objectNumber,nextObjectNumber);
			mainHintObject.setObjectNumber(nextObjectNumber);
			// Store renumbered object information
			newObjectNumbers.add(info);
		}

		// Other page objects are numbered from 1
		int nextOtherObjectNumber = 1;
		for( int no = 0; no < secondPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)secondPageObjs.get(no);
			
			if( obj != null ){
				// Get the serial number before renumbering
				int objectNumber = obj.getObjectNumber();
				
				// Save the serial number before renumbering in the term before numbering
				RenumberObjectInfo info = new RenumberObjectInfo(objectNumber,nextOtherObjectNumber);
				obj.setObjectNumber(nextOtherObjectNumber);
				// Store renumbered object information
				newObjectNumbers.add(info);

				nextOtherObjectNumber++;
			}
		}

		// Reference Update Loop
		/// Processing for independent referenced objects
		// Updated references are recorded so that they are not updated twice
		LinkedList updatedObjs = new LinkedList();
		// Old and new numbers overlap because both ranges start low. A reference met a second time
		// must not be mapped again, or its new number would be read as an old one. updatedObjs
		// records the references already changed.
		for( int no = 0; no < firstPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)firstPageObjs.get(no);
			
			if( obj != null ){
				// Get reference for each object
				Vector referenceObjs = obj.absorb();
				
				if( referenceObjs != null ){
					// Refer to all objects referenced from the object and update them with the serial number after renumbering
					for( int j = 0; j < referenceObjs.size(); j++ ){
						PDFData data = (PDFData)referenceObjs.get(j);

						// Only indirect references are renumbered. A number with no table entry
						// comes back unchanged, and only a positive result is applied and
						// recorded.
						if( data.isIndirect() ){
							// Type convert independent reference object
							PDFDataIndirect indirect = (PDFDataIndirect)data;
							// Processing unprocessed objects
							if( !updatedObjs.contains(indirect) ){
								// Update number renumbering number
								int newNo = getAfterObjectNumber(indirect.getObjectNumber(),newObjectNumbers);
								// Only positive numbers are applied
								if( newNo > 0 ){
									// Renumbering
									indirect.setObjectNumber(newNo);
								
									// Add to processed object array
									updatedObjs.add(indirect);
								}
							}
						}
					}
				}
			}
		}

		/// Processing for independent referenced objects
		for( int no = 0; no < secondPageObjs.size(); no++ ){
			PDFObject obj = (PDFObject)secondPageObjs.get(no);
			
			if( obj != null ){
				// Get reference for each object
				Vector referenceObjs = obj.absorb();
				
				if( referenceObjs != null ){
					// Refer to all objects referenced from the object and update them with the serial number after renumbering
					for( int j = 0; j < referenceObjs.size(); j++ ){
						PDFData data = (PDFData)referenceObjs.get(j);

						if( data.isIndirect() ){
							// Type convert independent reference object
							PDFDataIndirect indirect = (PDFDataIndirect)data;
							// Processing unprocessed objects
							if( !updatedObjs.contains(indirect) ){
								// Update number renumbering number
								int newNo = getAfterObjectNumber(indirect.getObjectNumber(),newObjectNumbers);
								// Only positive numbers are applied
								if( newNo > 0 ){
									// Renumbering
									indirect.setObjectNumber(newNo);
								
									// Add to processed object array
									updatedObjs.add(indirect);
								}
							}
						}
					}
				}
			}
		}

		return newObjectNumbers;
	}

	/** 
	 * This method converts an object's serial number before renumbering to the serial number after renumbering.
	 * Returns the given number unchanged if it was not renumbered.
	 */
	private int getAfterObjectNumber(int ipSearchObjNo,ArrayList ipObjectInfo){
		// Returns -1 for exception
		int retNo = -1;
		
		// Only a null table gives -1. An unmatched number comes back unchanged, and the first
		// matching pair wins.
		if( ipObjectInfo == null ) return retNo;
		
		// Default to the searched serial number
		retNo = ipSearchObjNo;
		
		for( int no = 0; no < ipObjectInfo.size(); no++ ){
			RenumberObjectInfo info = (RenumberObjectInfo)ipObjectInfo.get(no);
			
			if( info.getBeforeNumber() == ipSearchObjNo ){
				retNo = info.getAfterNumber();
				break;
			}
		}
		
		return retNo;
	}
	
	/**
	 * This method finds the serial number before updating from the serial number after renumbering
	 */
	private int getBeforeObjectNumber(int ipSearchObjNo,ArrayList ipObjectInfo){
		// Returns -1 for exception
		int retNo = -1;
		
		// Unlike getAfterObjectNumber, an unmatched number gives -1.
		if( ipObjectInfo == null ) return retNo;
		
		for( int no = 0; no < ipObjectInfo.size(); no++ ){
			RenumberObjectInfo info = (RenumberObjectInfo)ipObjectInfo.get(no);
			
			if( info.getAfterNumber() == ipSearchObjNo ){
				retNo = info.getBeforeNumber();
				break;
			}
		}
		
		return retNo;
	}

	/**
	 * Encrypts the object when the encrypter is authorized by owner or user
	 */
	private void encryptObject(PDFObject obj,PDFEncrypter encrypter) {
		
		// No encrypter, nothing to do
		if( encrypter == null ) return;
		
		// owner or user
		if( encrypter.ownerAuthorization() || encrypter.userAuthorization() ){
			// Objects are encrypted only when the encrypter reports owner or user authorization;
			// otherwise they are written as they are.
			obj.encryptObject(encrypter);
		}
		
	}
	
	
	@SuppressWarnings("unchecked")
	/**
	 * Create a class that targets Trailer of   PDFLinearizedTrailer, and only the first trailer creates and returns an object related to Encrypt.
	 * @return PDFLinearizedEncryptObject
	 */
	public static PDFLinearizedEncryptObject getEncryptObject(
			PDF inputPdfObj,PDFLinearizedTrailer encrypterTrailer,
			int encryptObjNo,PDFEncrypter encrypter){
		
		return getEncryptObject(inputPdfObj, encrypterTrailer.getTrailer(), encryptObjNo, encrypter);
	}	
	@SuppressWarnings("unchecked")
	/**
	 * Sets the /ID of the given trailer, prepares the encrypter keys and creates the Encrypt object
	 * @return PDFLinearizedEncryptObject
	 */
	public static PDFLinearizedEncryptObject getEncryptObject(PDF inputPdfObj,PDFTrailer encrypterTrailer,int encryptObjNo,PDFEncrypter encrypter){
		/// Setting data for output trailer
		PDFDataArray trailerIdArray= new PDFDataArray();
		
		// The first /ID element reuses the document's creation ID when present; the second is
		// always newly made. setFileId receives the first element, so the keys depend on it, and
		// makeKeys must come after setFileId.
		PDFDataString id1 = inputPdfObj.getDocCreateID();
		if( id1 == null ){
			id1 = new PDFDataString(PDFEncrypter.makeFileId(1.7320508),DEFAULT_PDF_ENCODING);
		}
		
		PDFDataString id2 = new PDFDataString(PDFEncrypter.makeFileId(1.7320508),DEFAULT_PDF_ENCODING);
	
		byte[] id1Bytes = id1.getHexValue();
		byte[] id2Bytes = id2.getHexValue();
		
		PDFDataString id1Child1 = new PDFDataString(id1Bytes);
		PDFDataString id1Child2 = new PDFDataString(id2Bytes);
	
		trailerIdArray.add(id1Child1);
		trailerIdArray.add(id1Child2);
		
		/// Assign the id array to the trailer
		encrypterTrailer.setParameter("/ID", trailerIdArray);
	
		// Preparing crypt keys
		encrypter.setFileId(id1.get());
		/// Prepare the data for encryption processing
		encrypter.makeKeys();
		// Encryption processing is done when outputting
		
		//////
		/// Describe Encrypt Object
		PDFLinearizedEncryptObject encrypterObject = new PDFLinearizedEncryptObject(inputPdfObj, encryptObjNo,0);
		
		// AESV3 == 6
		if(encrypter.getAlgorhythmVersion() == 6) {
			// empty dictionary
			encrypterObject.add(new PDFDataDictionary());
			
			// /CF
			PDFDataDictionary encDic = new PDFDataDictionary();
			PDFDataDictionary stdDic = new PDFDataDictionary();
			stdDic.add(new PDFDataName("/AuthEvent"));
			stdDic.add(new PDFDataName("/DocOpen"));
			stdDic.add(new PDFDataName("/CFM"));
			stdDic.add(new PDFDataName("/AESV3"));
			stdDic.addParameter(new PDFDataName("/Length"), new PDFDataDecimal(32));
			encDic.addParameter(new PDFDataName("/StdCF"), stdDic);
			encrypterObject.addParameter("/CF", encDic);
			
			//EncryptMetadata
			PDFDataBoolean encryptData = new  PDFDataBoolean(true);
			encrypterObject.addParameter("/EncryptMetadata", encryptData);
			// /Filter
			PDFData data = new PDFDataName(encrypter.getFilter());
			encrypterObject.addParameter("/Filter", data);
			// /Length
			data = new PDFDataDecimal(encrypter.getKeyLength());
			encrypterObject.addParameter("/Length", data);
			// /O
			data = new PDFDataString(encrypter.getAESV3OwnerKey(), ENCODE_UTF8);
			encrypterObject.addParameter("/O", data);
			// /OE
			data = new PDFDataString(encrypter.getOEncryptKey(), ENCODE_UTF8);
			encrypterObject.addParameter("/OE", data);
			// /P
			data = new PDFDataDecimal(encrypter.getPermission());
			encrypterObject.addParameter("/P", data);
			// /Perms
			data = new PDFDataString(encrypter.getPerms(), ENCODE_UTF8);
			encrypterObject.addParameter("/Perms", data);
			// /R (#1)
			data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/R", data);
			// /StmF
			encrypterObject.addParameter(new PDFDataName("/StmF"), new PDFDataName("/StdCF"));
			// /StrF
			encrypterObject.addParameter(new PDFDataName("/StrF"), new PDFDataName("/StdCF"));
			// /U
			data = new PDFDataString(encrypter.getAESV3UserKey(), ENCODE_UTF8);
			encrypterObject.addParameter("/U", data);
			// /UE
			data = new PDFDataString(encrypter.getUEncryptKey(), ENCODE_UTF8);
			encrypterObject.addParameter("/UE", data);
			// /V(#2)
			data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/V", data);
			
			PDFDataDictionary extensions = new PDFDataDictionary();
			PDFDataDictionary adbe = new PDFDataDictionary();
			adbe.addParameter("/BaseVersion", new PDFDataName("/1.7"));
			adbe.addParameter("/ExtensionLevel", new PDFDataDecimal(3));
			extensions.addParameter("/ADBE", adbe);
			
			// This writes /Extensions into the input catalog, the same object written in the
			// first-page section, so it must run before the catalog is serialised.
			inputPdfObj.getCatalogObject().setParameter("/Extensions", extensions);
		}
		// AESV2 == 5
		else if(encrypter.getAlgorhythmVersion() == 5) {
			// empty dictionary
			encrypterObject.add(new PDFDataDictionary());
			
			/// /CF
			PDFDataDictionary encDic = new PDFDataDictionary();
			PDFDataDictionary stdDic = new PDFDataDictionary();
			stdDic.add(new PDFDataName("/AuthEvent"));
			stdDic.add(new PDFDataName("/DocOpen"));
			stdDic.add(new PDFDataName("/CFM"));
			stdDic.add(new PDFDataName("/AESV2"));
			stdDic.addParameter(new PDFDataName("/Length"), new PDFDataDecimal(16));
			encDic.addParameter(new PDFDataName("/StdCF"), stdDic);
			encrypterObject.addParameter("/CF", encDic);
			
			///EncryptMetadata
			PDFDataBoolean encryptData = new  PDFDataBoolean(true);
			encrypterObject.addParameter("/EncryptMetadata", encryptData);
			// /Filter
			PDFData data = new PDFDataName(encrypter.getFilter());
			encrypterObject.addParameter("/Filter", data);
			// /Length
			data = new PDFDataDecimal(encrypter.getKeyLength());
			encrypterObject.addParameter("/Length", data);
			// /O
			data = new PDFDataString(encrypter.getOwnerKey(),DEFAULT_PDF_ENCODING);
			encrypterObject.addParameter("/O", data);
			// /P
			data = new PDFDataDecimal(encrypter.getPermission());
			encrypterObject.addParameter("/P", data);
			// /R
			data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/R", data);
			// /StmF
			encrypterObject.addParameter(new PDFDataName("/StmF"), new PDFDataName("/StdCF"));
			// /StrF
			encrypterObject.addParameter(new PDFDataName("/StrF"), new PDFDataName("/StdCF"));
			// /U
			data = new PDFDataString(encrypter.getUserKey(),DEFAULT_PDF_ENCODING);
			encrypterObject.addParameter("/U", data);
			// /V
			data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/V", data);
			
		}
		// ARCFOUR 128bit == 4
		else if(encrypter.getAlgorhythmVersion() == 4) {
			/// empty dictionary
			encrypterObject.add(new PDFDataDictionary());
			
			/// /CF
			PDFDataDictionary encDic = new PDFDataDictionary();
			PDFDataDictionary stdDic = new PDFDataDictionary();
			stdDic.add(new PDFDataName("/AuthEvent"));
			stdDic.add(new PDFDataName("/DocOpen"));
			stdDic.add(new PDFDataName("/CFM"));
			stdDic.add(new PDFDataName("/V2"));
			stdDic.addParameter(new PDFDataName("/Length"), new PDFDataDecimal(16));
			encDic.addParameter(new PDFDataName("/StdCF"), stdDic);
			encrypterObject.addParameter("/CF", encDic);
			
			///EncryptMetadata
			PDFDataBoolean encryptData = new  PDFDataBoolean(true);
			encrypterObject.addParameter("/EncryptMetadata", encryptData);
			// /Filter
			PDFData data = new PDFDataName(encrypter.getFilter());
			encrypterObject.addParameter("/Filter", data);
			// /Length
			data = new PDFDataDecimal(encrypter.getKeyLength());
			encrypterObject.addParameter("/Length", data);
			// /O
			data = new PDFDataString(encrypter.getOwnerKey(),DEFAULT_PDF_ENCODING);
			encrypterObject.addParameter("/O", data);
			// /P
			data = new PDFDataDecimal(encrypter.getPermission());
			encrypterObject.addParameter("/P", data);
			// /R
			data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/R", data);
			// /StmF
			encrypterObject.addParameter(new PDFDataName("/StmF"), new PDFDataName("/StdCF"));
			// /StrF
			encrypterObject.addParameter(new PDFDataName("/StrF"), new PDFDataName("/StdCF"));
			// /U
			data = new PDFDataString(encrypter.getUserKey(),DEFAULT_PDF_ENCODING);
			encrypterObject.addParameter("/U", data);
			// /V
			data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/V", data);
			
		} else {
			/// Other versions
			encrypterObject.add(new PDFDataDictionary());
			
			// /R
			PDFData data = new PDFDataDecimal(encrypter.getRevisionNumber());
			encrypterObject.addParameter("/R", data);
			// /Length
			data = new PDFDataDecimal(encrypter.getKeyLength());
			encrypterObject.addParameter("/Length", data);
			// /Filter
			data = new PDFDataName(encrypter.getFilter());
			encrypterObject.addParameter("/Filter", data);
			// /O
			data = new PDFDataString(encrypter.getOwnerKey(),DEFAULT_PDF_ENCODING);
			encrypterObject.addParameter("/O", data);
			// /U
			data = new PDFDataString(encrypter.getUserKey(),DEFAULT_PDF_ENCODING);
			encrypterObject.addParameter("/U", data);
			// /P
			data = new PDFDataDecimal(encrypter.getPermission());
			encrypterObject.addParameter("/P", data);
			// /V
			data = new PDFDataDecimal(encrypter.getAlgorhythmVersion());
			encrypterObject.addParameter("/V", data);
		}
		return encrypterObject;
		
	}

	/**
	 * This method outputs a String followed by a line break.
	 */
	public static int writeLine(String string,OutputStream opStream) throws IOException {
		int writtenCount = -1;
		
		// Characters Cp1252 cannot map become the charset's replacement byte.
		byte[] bytes = string.getBytes("Cp1252");
		return writeLine(bytes,opStream);
	}
	
	/**
	 * This method outputs a String.
	 */
	public static int write(String string,OutputStream opStream) throws IOException {
		int writtenCount = -1;
		
		byte[] bytes = string.getBytes("Cp1252");
		return write(bytes,opStream);
	}

	/**
	 * This method writes the bytes to the output stream and returns the written length.
	 */
	public static synchronized int write(byte[] bytes,OutputStream opStream) throws IOException {
		// The returned length is what callers add to their running offsets.
		int writtenCount = -1;

		// Output bytes added to the output stream.
		opStream.write(bytes);
		
		// Set the return value.
		writtenCount = bytes.length;
		
		return writtenCount;
	}
	
	/**
	 * Line output
	 */
	public static int writeLine(byte[] bytes,OutputStream opStream) throws IOException {
		// The count includes the line break bytes.
		return write(bytes,opStream) + write(MRK_CRLF,opStream);
	}

	


	//////////////////// Debug station 
	/**
	 * Debug information display environment determination
	 */
	private boolean isDebug() {
		return this.fIsDebug;
	}
	
	/**
	 * Display console for debugging
	 */
	private void printConsole(Throwable e){
		if( this.isDebug() ){
			printConsole(getStackTrace(e));
		}
	}
	
	/**
	 * Display console for debugging
	 */
	private void printConsole(String message){
		if( this.isDebug() ){
			System.out.println("call:"+getClass().getName()+":"+message);
		}
	}
	
	/**
	 * Returns the stack trace as a String
	 * 
	 * @param e Throwable
	 */
	public static String getStackTrace(Throwable e){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String stackTrace = sw.toString();
		
		return stackTrace;
	}
	
	// /////////////////////////////////////////////////////
	// renumbering material storage class
	class RenumberObjectInfo{
		/**
		 * Holds one old-to-new number pair produced by renumberObject.
		 */
		private int fBeforNumber = -1;
		private int fAfterNumber = -1;
		
		public RenumberObjectInfo(int ipBeforeNumber,int ipAfterNumber){
			this.setBeforeNumber(ipBeforeNumber);
			this.setAfterNumber(ipAfterNumber);
		}
		
		public void setBeforeNumber(int ipNumber){
			this.fBeforNumber = ipNumber;
		}
		public int getBeforeNumber(){
			return this.fBeforNumber;
		}
		
		public void setAfterNumber(int ipNumber){
			this.fAfterNumber = ipNumber;
		}
		public int getAfterNumber(){
			return this.fAfterNumber;
		}
	}
	
}
