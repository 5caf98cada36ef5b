/*
 * Parses PDF bytes into an object table indexed by object number, then lets callers read, edit,
 * merge, split, encrypt or decrypt the document and write it back out. Every constructor funnels
 * into a load overload: names, URLs, files and streams are read into a byte array, ObjectReader
 * cuts that into header, object, xref, trailer and PJL elements, load(Vector) sorts them into
 * fields and fElements, and analysysObjectStream expands compressed object streams. Catalog, page
 * tree, info dictionary, file IDs and the encryption flags are cached in fields that load,
 * analysysObjectStream, decryptPDF and encrypt keep in step. rebuildPDF serialises the table
 * through a linearizer, an object-stream writer or a plain xref writer, and encryption requested
 * through encryptPDF is only applied at that point.
 */
package jp.galnovo.documentparser.pdf.parser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypterImplements;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.linearized.PDFLinearizedException;
import jp.galnovo.documentparser.pdf.parser.linearized.PDFLinearizer;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFObjectStream;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFObjectStreamException;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFObjectStreamObject;
import jp.galnovo.documentparser.pdf.parser.objectstream.PDFXRefObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataBoolean;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataXref;
import jp.galnovo.documentparser.pdf.util.TrueTypeScripter;
import jp.galnovo.documentparser.util.ByteArrayInputStreamEx;
import jp.galnovo.documentparser.util.ErrorParser;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;

/**
 * Constants such as PRODUCT_NAME, DEFAULT_PDF_ENCODING and PDF_HEADER_DEFAULT, and the setError
 * method, are used unqualified here and so come from the PDFImplements chain; errors are recorded
 * through setError instead of being thrown to callers.
 */
public class PDF extends PDFImplements{
	private PDFHeader fHeader = null;
	private PDFPJLCommand fPJLHeader = null;
	private PDFPJLCommand fPJLFooter = null;
	private PDFTrailer fTrailer = null;
	private PDFXref fXref = null;
	/**
	 * Object table whose index equals the object number; loops start at index 1, null entries are
	 * free or deleted numbers, and size() and getNextObjectNumber() are derived from its length.
	 */
	private Vector fElements;
	
	/**
	 * Cached catalog, page tree root and info dictionary, resolved from the trailer at load time
	 * and resolved again after object stream expansion.
	 */
	private PDFObject fCatalogDic = null;
	private PDFObject fPagesDic = null;
	private PDFObject fDocInfoDic = null;
	/**
	 * Holds the first object read when it carries /Linearized; its slot is cleared from the table
	 * after loading.
	 */
	private PDFObject fLinearizeDic = null;
	private PDFObject fEncryptDic = null;
	/**
	 * True only when the loaded trailer has no /Encrypt entry; encrypt() sets it back to false.
	 */
	private boolean fIsParsable = false;
	/**
	 * Set when the first object in the data has /Linearized, which makes rebuildPDF route output
	 * through a PDFLinearizer.
	 */
	private boolean fIsLinearized = false;
	/**
	 * Set when at least one object was extracted from an object stream, which makes rebuildPDF try
	 * the object stream writer.
	 */
	private boolean fIsObjStm = false;
	/**
	 * /Size read from a cross-reference stream during object stream analysis, exposed through
	 * getXRefStmSize.
	 */
	private int fXRefStmSize = 0;
	private boolean fIsEncrypted = false;
	/**
	 * Counts lines ObjectReader could not classify, ignoring blank lines and lines starting with
	 * "##".
	 */
	private int fErrorObject;
	/**
	 * Page count taken from the page tree /Count at load; getLastPageNumber refreshes it only when
	 * the pages object reports a modification.
	 */
	private int fLastPageNum;
	/**
	 * First entry of the trailer /ID array, or a generated value; reused as the file ID for
	 * encryption, decryption and the rebuilt trailer.
	 */
	private PDFDataString fDocCreateID;
	private PDFDataString fDocModifyID;
	
	private PDFDecrypter fDecrypter = null;
	private PDFEncrypter fEncrypter = null;

	private PDFLinearizer fLinearizer = null;
	
	private PDFObjectStream fObjectStream = null;
	
	/**
	 * Set when object stream analysis was postponed because the document is encrypted; decryptPDF
	 * runs the analysis again after decrypting when it is set.
	 */
	private boolean fDecryptObjectStream = false;
	
	/**
	 * Written into the header comment of page copies and into the info /Producer entry.
	 */
	public static final PDFDataString CREATOR_STRING = new PDFDataString(PRODUCT_NAME + " " + PRODUCT_VERSION + "(" + PRODUCT_BUILD + ")");
	
	/**
	 * Static, so shared by every instance; when true the next setInfoData call leaves the info
	 * dictionary untouched, and setInfoData resets it after each call.
	 */
	public static boolean REBUILD_FOR_SVF = false;
	
	/**
	 * Number of bytes copied from /O and /U when the decrypter reports algorithm version 5.
	 */
	public static int OKEY_UKEY_SIZE_48 = 48;
	
	/**
	 * A line starting with this prefix opens a PJL block that ObjectReader keeps apart from the
	 * PDF body.
	 */
	private static final String PJL_UNIVERSAL_EXIT = new String("\u001b%-12345X@PJL");
	
	/**
	 * Created on first use by makeFontObject and reused afterwards.
	 */
	private TrueTypeScripter fTrueTypeScripter = null;
	
	/**
	 * Empty document: a table holding only the null slot 0 and no header or trailer, so rebuildPDF
	 * falls back to the default header and a placeholder trailer.
	 */
	public PDF() {
		load();
	}
	
	/**
	 * Builds from elements already split up, as getPageCopy does; this path does not run object
	 * stream analysis.
	 */
	public PDF(Vector theElements){
		load(theElements);
	}
	
	/**
	 * Load failures are reported through setError; the constructor still returns normally.
	 */
	public PDF(String theFileName) {
		load(theFileName);
	}
	
	public PDF(URL theURL) {
		load(theURL);
	}
	
	public PDF(File theFile) {
		load(theFile);
	}
	
	public PDF(InputStream theInputStream) {
		load(theInputStream);
	}
	
	public PDF(byte[] theBytes) {
		load(theBytes);
	}
	
	/**
	 * Direct index into the table: a deleted or absent number gives null, and a number at or
	 * beyond size() makes Vector.get throw.
	 */
	public PDFObject getObject(int theObjectNumber) {
		return (PDFObject)fElements.get(theObjectNumber);
	}
	
	/**
	 * A null reference gives null; only the object number is used, the generation number is
	 * ignored.
	 */
	public PDFObject getObject(PDFDataIndirect theIndirect) {
		if(theIndirect == null) return null;
		return getObject(theIndirect.getObjectNumber());
	}
	
	/**
	 * Resolves the trailer /Root on first call and caches it; the trailer must exist by then.
	 */
	public PDFObject getCatalogObject() {
		if(fCatalogDic == null)
		fCatalogDic = getObject((PDFDataIndirect)fTrailer.getParameter("/Root"));
		return fCatalogDic;
	}
	
	/**
	 * When the cached pages object reports a modification it is looked up again through the
	 * catalog /Pages, so a replacement stored with setObject under that number is picked up.
	 */
	public PDFObject getPagesObject() {
		if(fPagesDic == null)
		fPagesDic = getObject(((PDFDataIndirect)getCatalogObject().getParameter("/Pages")));
		if(fPagesDic.isModified()) {
			fPagesDic = getObject(((PDFDataIndirect)getCatalogObject().getParameter("/Pages")));
		}
		return fPagesDic;
	}
	
	public PDFObject getDocumentInfoObject() {
		return fDocInfoDic;
	}
	
	/**
	 * Passes the request to a TrueTypeScripter created on first use and returns whatever vector of
	 * objects it builds from firstObjNum onward.
	 */
	public Vector makeFontObject(String fontName,
								 boolean bold,
								 boolean italic,
								 int firstObjNum) {
		if (fTrueTypeScripter == null) {
			fTrueTypeScripter = new TrueTypeScripter();
		}
		return fTrueTypeScripter.getFontObject(fontName,bold,italic,firstObjNum);
	}
	
	/**
	 * Returns null when no page tree is loaded or its /Kids is missing or neither an array nor a
	 * reference; otherwise the page comes from the flattened list, so page 1 is index 0 and page 3
	 * is index 2.
	 */
	public PDFObject getPageObject(int thePageNumber) {
		if (fPagesDic != null) {
			PDFData kids = fPagesDic.getParameter("/Kids");
			if (kids == null) {
				return null;
			}
			if (kids.isArray()) {
				((PDFDataArray)kids).get(thePageNumber-1);
			}else {
				if (kids.isIndirect()) {
				}else {
					return null;
				}
			}
			return (PDFObject)getAllPageList().get(thePageNumber-1);
		}
		return null;
	}

	/**
	 * Builds a new list on every call by walking the page tree from fPagesDic in /Kids order.
	 */
	public List getAllPageList() {
		ArrayList pageList = new ArrayList();
		getAllPageObject(fPagesDic,pageList);
		return pageList;
	}
	
	/**
	 * Depth-first walk: children whose /Type is /Page are collected, any other resolved child is
	 * treated as an intermediate node and descended into; direct (non-reference) kids and
	 * unresolvable references are skipped.
	 */
	private void getAllPageObject(PDFObject object,List pageList) {
		PDFData kids = object.getParameter("/Kids");
		PDFData child;
		PDFObject childObject;
		if (kids == null || !kids.isArray()) return;
		for (int i=0; i<((PDFDataArray)kids).size(); i++) {
			child = ((PDFDataArray)kids).get(i);
			if (child != null && child.isIndirect()) {
				childObject = getObject((PDFDataIndirect)child);
				if (childObject != null ) {
					if (childObject.getParameter("/Type") != null &&
						"/Page".equals(childObject.getParameter("/Type").toString())) {
						pageList.add(childObject);
					}else {
						getAllPageObject(childObject,pageList);
					}
				}
			}
		}
	}
	
	public PDFHeader getHeader() {
		return fHeader;
	}
	
	public PDFTrailer getTrailer() {
		return fTrailer;
	}
	
	public PDFXref getXref() {
		return fXref;
	}
	
	/**
	 * Same as setObject: an object already stored under the same number is replaced.
	 */
	public void addObject(PDFObject theObject) {
		setObject(theObject);
	}
	
	/**
	 * Grows the table with null slots when needed; with size 5, storing object 8 calls setSize(9)
	 * and leaves slots 5 to 7 empty.
	 */
	public void setObject(PDFObject theObject) {
		int i = theObject.getObjectNumber();
		if(i >= fElements.size()) fElements.setSize(i+1);
		fElements.setElementAt(theObject,i);
	}
	
	/**
	 * Null entries are skipped; when two entries share a number the later one wins.
	 */
	public void setObject(Vector theObjects) {
		PDFObject object;
		for(int i=0; i<theObjects.size(); i++) {
			object = (PDFObject)theObjects.get(i);
			if (object != null) setObject(object);
		}
	}
	
	/**
	 * Leaves a null slot and does not shrink the table, so getNextObjectNumber does not hand the
	 * number out again.
	 */
	public void deleteObject(int theObjectNumber) {
		fElements.setElementAt(null, theObjectNumber);
	}
	
	public void deleteObject(PDFDataIndirect theIndirect) {
		deleteObject(theIndirect.getObjectNumber());
	}
	
	public void setHeader(PDFHeader theHeader) {
		fHeader = theHeader;
	}
	
	public void setTrailer(PDFTrailer theTrailer) {
		fTrailer = theTrailer;
	}
	
	public void setXref(PDFXref theXref) {
		fXref = theXref;
	}
	
	/**
	 * Equal to the table length, e.g. 10 for slots 0 to 9, even when the top slots are null.
	 */
	public int getNextObjectNumber() {
		return size();
	}
	
	/**
	 * Always size()-1, so it is the highest slot index rather than the highest object actually
	 * present.
	 */
	public int getMaxObjectNumber() {
		return size()-1;
	}
	
	public int size() {
		return fElements.size();
	}
	
	/**
	 * Re-reads /Count only when the pages object reports a modification; otherwise returns the
	 * value cached at load.
	 */
	public int getLastPageNumber() {
		if(getPagesObject().isModified()) {
			fLastPageNum = ((PDFDataDecimal)getPagesObject().getParameter("/Count")).getInt();
		}
		return fLastPageNum;
	}
	
	/**
	 * Returns the object and every object reachable from it by indirect reference, the start
	 * object first.
	 */
	public Vector getObjectTree(PDFDataIndirect theIndirect) {
		return getObjectTree(theIndirect.getObjectNumber());
	}
	
	public Vector getObjectTree(int theObjectNumber) {
		Vector tree = new Vector();
		getObjectTree(theObjectNumber, tree);
		return tree;
	}
	
	/**
	 * The object is added before its references are followed, so a reference back to it is found
	 * by the linear search in tree and cycles end. The entry after a /Parent name is skipped,
	 * which keeps the walk from climbing from a page into the rest of the document; indirect
	 * references are followed in the order absorb() returns them.
	 */
	private void getObjectTree(int objectNumber, Vector tree) {
		PDFObject object = getObject(objectNumber);
		if (object == null) return;
		
		tree.addElement(object);
		Vector params = object.absorb();
		for(int i=0; i<params.size(); i++) {
			PDFData p = (PDFData)params.get(i);
			if (p.isName()){
				PDFDataName pa = (PDFDataName)p;
				if (pa.toString().equals("/Parent")) {
					i++;
					continue;
				}
			}else if (p.isIndirect()) {
				boolean existObject = false;
				for(int j=0; j<tree.size(); j++) {
					if(((PDFObject)tree.get(j)).getObjectNumber() == ((PDFDataIndirect)p).getObjectNumber()) {
						existObject = true;
						break;
					}	
				}
				if (existObject) continue;
				getObjectTree(((PDFDataIndirect)p).getObjectNumber(), tree);
			}
		}
	}

	/**
	 * Only stores the encrypter; the objects are encrypted later, inside rebuildPDF.
	 */
	public void setEncrypter(PDFEncrypter encryptParam) {
		fEncrypter = encryptParam;
	}
	
	public PDFEncrypter getEncrypter() {
		return fEncrypter;
	}

	public void setDecrypter(PDFDecrypter decryptParam) {
		fDecrypter = decryptParam;
	}
	
	/**
	 * True after loading a document whose trailer has /Encrypt or after encrypt() succeeds;
	 * decryptPDF clears it.
	 */
	public boolean isEncrypted() {
		return fIsEncrypted;
	}

	/**
	 * Appends another document's pages to this one and modifies that document in the process. It
	 * is first renumbered to start at this document's next free number so the two tables cannot
	 * collide; e.g. with size 20 its objects 1, 2, 3 become 20, 21, 22 and every reference inside
	 * it is rewritten. SVF piece info is merged next, then the incoming top-level kids are
	 * reparented to this page tree, the reachable objects are copied in, and the outlines are
	 * chained.
	 */
	public void mergePDF(PDF theNewPDF) {
		theNewPDF.renumberPDF(getNextObjectNumber());

		PDFObject comingFromPagesKey = theNewPDF.getPagesObject();
		PDFDataArray comingFromPagesKidsKey = (PDFDataArray)comingFromPagesKey.getParameter("/Kids");
		PDFObject aimedPagesObject = getPagesObject();
		PDFData aimedCataloguePieceInfo = getCatalogObject().getParameter("/PieceInfo");
		PDFData comingFromCataloguePieceInfo = theNewPDF.getCatalogObject().getParameter("/PieceInfo");
		PDFDataDictionary aimedTempDict;
		PDFDataDictionary aimedTempSVF;
		PDFDataDictionary aimedTempPrivate;
		PDFDataDictionary comingFromTempSVF;
		PDFDataDictionary comingFromTempPrivate;
		PDFData aimedTempIndexXML;
		PDFData aimedTempDataXML;
		PDFData comingFromTempIndexXML;
		PDFData comingFromTempDataXML;
		PDFDataArray aimedIndexXML = null;
		PDFDataArray aimedDataXML = null;

		// The SVF piece info is only merged when the incoming document carries one
		if (comingFromCataloguePieceInfo != null) {
			// When this catalog has no /PieceInfo, an /SVF dictionary with /LastModified and a
			// /Private dictionary holding empty /IndexXML and /DataXML arrays is created and
			// attached to the catalog, so there is always a target to copy into.
			if ((comingFromCataloguePieceInfo != null) && (aimedCataloguePieceInfo == null)) {

				aimedTempDict = new PDFDataDictionary();
				aimedTempSVF = new PDFDataDictionary();
				aimedTempPrivate = new PDFDataDictionary();
				aimedIndexXML = new PDFDataArray();
				aimedTempPrivate.setParameter("/IndexXML", aimedIndexXML);
				aimedDataXML = new PDFDataArray();
				aimedTempPrivate.setParameter("/DataXML", aimedDataXML);
				aimedTempSVF.setParameter("/LastModified", new PDFDataString(PDFUtilPlugin.getFormatedDate(),"Cp1252"));
				aimedTempSVF.setParameter("/Private", aimedTempPrivate);
				aimedTempDict.setParameter("/SVF", aimedTempSVF);
				getCatalogObject().setParameter("/PieceInfo", aimedTempDict);
				aimedCataloguePieceInfo = aimedTempDict;
			}

			// /PieceInfo, /SVF and /Private are cast to dictionaries; if /IndexXML or /DataXML is
			// not an array here, the matching target stays null and that list is not merged.
			aimedTempSVF = (PDFDataDictionary)((PDFDataDictionary)aimedCataloguePieceInfo).getParameter("/SVF");
			if (aimedTempSVF != null) {

				aimedTempPrivate = (PDFDataDictionary)aimedTempSVF.getParameter("/Private");
				if (aimedTempPrivate != null) {

					aimedTempIndexXML = aimedTempPrivate.getParameter("/IndexXML");
					if (aimedTempIndexXML instanceof PDFDataArray) {
						aimedIndexXML = (PDFDataArray)aimedTempIndexXML;
					}

					aimedTempDataXML = aimedTempPrivate.getParameter("/DataXML");
					if (aimedTempDataXML instanceof PDFDataArray) {
						aimedDataXML = (PDFDataArray)aimedTempDataXML;
					}
				}
			}

			if (comingFromCataloguePieceInfo != null) {
				comingFromTempSVF = (PDFDataDictionary)((PDFDataDictionary)comingFromCataloguePieceInfo).getParameter("/SVF");
				if (comingFromTempSVF != null) {

					comingFromTempPrivate = (PDFDataDictionary)comingFromTempSVF.getParameter("/Private");
					if (comingFromTempPrivate !=null) {

						comingFromTempIndexXML = comingFromTempPrivate.getParameter("/IndexXML");
						// Incoming entries already carry their renumbered object numbers because
						// renumberPDF ran first; an array is appended entry by entry and a single
						// reference is appended as one entry.
						if (comingFromTempIndexXML != null && aimedIndexXML != null) {
							if (comingFromTempIndexXML instanceof PDFDataArray){
								PDFDataArray tempArray = (PDFDataArray)comingFromTempIndexXML;
								for (int i=0; i< tempArray.size(); i++){
									aimedIndexXML.add((PDFDataIndirect)tempArray.get(i));
								}
							}else if (comingFromTempIndexXML instanceof PDFDataIndirect) {
								aimedIndexXML.add((PDFDataIndirect)comingFromTempIndexXML);
							}

						}

						comingFromTempDataXML = comingFromTempPrivate.getParameter("/DataXML");
						if(comingFromTempDataXML != null && aimedDataXML != null){
							if (comingFromTempDataXML instanceof PDFDataArray){
								PDFDataArray tempArray = (PDFDataArray)comingFromTempDataXML;
								for (int i=0; i< tempArray.size(); i++){
									aimedDataXML.add((PDFDataIndirect)tempArray.get(i));
								}
							}else if (comingFromTempDataXML instanceof PDFDataIndirect) {
								aimedDataXML.add((PDFDataIndirect)comingFromTempDataXML);
							}
						}
					}
				}
			}
		}

		int obj;
		int gen;
		PDFObject object;
		PDFDataIndirect parentPagesRef;
		// Each incoming kid must be an indirect reference; its object gets /Parent pointing at
		// this page tree root and a fresh reference to it is appended to this /Kids, keeping its
		// generation number.
		PDFDataArray aimedPagesKids = (PDFDataArray)aimedPagesObject.getParameter("/Kids");
		parentPagesRef = new PDFDataIndirect(aimedPagesObject.getObjectNumber(),aimedPagesObject.getGenerateNumber());
		for (int i=0;i<comingFromPagesKidsKey.size();i++){
			PDFDataIndirect pageKids = (PDFDataIndirect)comingFromPagesKidsKey.get(i);
			obj = pageKids.getObjectNumber();
			gen = pageKids.getGenerateNumber();
			object = theNewPDF.getObject(obj);
			object.setParameter("/Parent", parentPagesRef);
			aimedPagesKids.add(new PDFDataIndirect(obj,gen));
		}
		// The new /Count is the sum of both documents' page counts, e.g. 3 pages here and 2
		// incoming give /Count 5.
		aimedPagesObject.setParameter("/Count", new PDFDataDecimal(getLastPageNumber()+theNewPDF.getLastPageNumber()));

		// The first tree element is the incoming page tree root itself, dropped because this
		// document's root replaces it; the rest are rebuilt from their serialised bytes with
		// generation 0 and stored under their renumbered numbers.
		Vector mergeTree = theNewPDF.getObjectTree(comingFromPagesKey.getObjectNumber());
		mergeTree.removeElementAt(0);
		Enumeration e = mergeTree.elements();
		while(e.hasMoreElements()) {
			PDFObject elem = (PDFObject)e.nextElement();
			setObject(new PDFObject(elem.getBytes(), this, elem.getObjectNumber(), 0));
		}


		mergeOutlines(theNewPDF);
	}

	/**
	 * Returns without change unless the incoming catalog has an indirect /Outlines whose object
	 * has indirect /First and /Last. Every outline item is copied into this table first, so the
	 * linking that follows edits this document's copies. With an existing outline here, the
	 * incoming chain is appended after this one's last item; otherwise the incoming outline root
	 * is copied and the catalog points at it.
	 */
	private void mergeOutlines(PDF comingFromTempPDF) {
		PDFData comingFromCatalogueOutlinesKeyData = comingFromTempPDF.getCatalogObject().getParameter("/Outlines");
		if (comingFromCatalogueOutlinesKeyData == null || !(comingFromCatalogueOutlinesKeyData instanceof PDFDataIndirect)) return;
		PDFObject comingFromOutlinesObject = comingFromTempPDF.getObject(((PDFDataIndirect)comingFromCatalogueOutlinesKeyData).getObjectNumber());
		if (comingFromOutlinesObject == null) return;

		PDFData comingFromOutlinesFirstKeyData = comingFromOutlinesObject.getParameter("/First");
		if (comingFromOutlinesFirstKeyData == null || !(comingFromOutlinesFirstKeyData instanceof PDFDataIndirect)) return;
		PDFData comingFromOutlinesLastKeyData = comingFromOutlinesObject.getParameter("/Last");
		if (comingFromOutlinesLastKeyData == null || !(comingFromOutlinesLastKeyData instanceof PDFDataIndirect)) return;
		PDFData comingFromOutlinesCountKeyData = comingFromOutlinesObject.getParameter("/Count");

		Vector outlineElements = new Vector();
		getOutlineElements(outlineElements, comingFromTempPDF, (PDFDataIndirect)comingFromOutlinesFirstKeyData);
		for (int i=0; i<outlineElements.size(); i++) {
			PDFObject element = (PDFObject)outlineElements.get(i);
			byte[] newBytes = element.getBytes();
			// When getBytes hands back the object's raw buffer, a copy is taken so the new object
			// does not share a byte array with the source document's object.
			if (newBytes == element.fRaw) {
				newBytes = new byte[newBytes.length];
				System.arraycopy(element.fRaw, 0, newBytes, 0, newBytes.length);
			}
			PDFObject newElement = new PDFObject(newBytes, this,
												 element.getObjectNumber(),
												 element.getGenerateNumber());
			setObject(newElement);
		}

		
		PDFData aimedFirstKeyData = null;
		PDFData aimedLastKeyData = null;
		PDFData aimedCountKeyData = null;
		PDFObject aimedOutlinesObject = null;
		PDFData aimedCatalogOutlinesKeyData = getCatalogObject().getParameter("/Outlines");
		if(aimedCatalogOutlinesKeyData != null && aimedCatalogOutlinesKeyData instanceof PDFDataIndirect) {
			aimedOutlinesObject = getObject(((PDFDataIndirect)aimedCatalogOutlinesKeyData).getObjectNumber());
			if((aimedFirstKeyData = aimedOutlinesObject.getParameter("/First")) != null) {
				aimedLastKeyData = aimedOutlinesObject.getParameter("/Last");
				aimedCountKeyData = aimedOutlinesObject.getParameter("/Count");
			}
		}
		
		// Both ends of this document's outline must be references for the chains to be joined;
		// e.g. /Count 4 here and 3 incoming become 7, a missing count counts as 0, and /Count is
		// removed when neither side has a number.
		if(aimedFirstKeyData != null && aimedFirstKeyData instanceof PDFDataIndirect &&
		   aimedLastKeyData != null && aimedLastKeyData instanceof PDFDataIndirect) {
			aimedOutlinesObject.setParameter("/Last", new PDFDataIndirect(((PDFDataIndirect)comingFromOutlinesLastKeyData).getObjectNumber(),
																		 ((PDFDataIndirect)comingFromOutlinesLastKeyData).getGenerateNumber()));

			if((comingFromOutlinesCountKeyData != null && comingFromOutlinesCountKeyData instanceof PDFDataDecimal) ||
			   (aimedCountKeyData != null && aimedCountKeyData instanceof PDFDataDecimal)) {
				int originCount = 0;
				int newCount = 0;
				if(comingFromOutlinesCountKeyData != null) {
					originCount = ((PDFDataDecimal)comingFromOutlinesCountKeyData).getInt();
				}
				if(aimedCountKeyData != null) {
					newCount = ((PDFDataDecimal)aimedCountKeyData).getInt();
				}
				aimedOutlinesObject.setParameter("/Count", new PDFDataDecimal(originCount+newCount));
			}
			else {
				aimedOutlinesObject.deleteParameter("/Count");
			}
			// Links the two chains in both directions: this document's last item gets /Next to the
			// incoming first item, which gets /Prev back to it.
			getObject(((PDFDataIndirect)aimedLastKeyData).getObjectNumber()).setParameter("/Next", new PDFDataIndirect(((PDFDataIndirect)comingFromOutlinesFirstKeyData).getObjectNumber(),
																															((PDFDataIndirect)comingFromOutlinesFirstKeyData).getGenerateNumber()));
			PDFObject current = getObject(((PDFDataIndirect)comingFromOutlinesFirstKeyData).getObjectNumber());
			current.setParameter("/Prev", aimedLastKeyData);
			current.setParameter("/Parent", aimedCatalogOutlinesKeyData);
			PDFData next;
			// Only the incoming top-level items are reparented to this outline root by following
			// /Next; their children keep their own parents.
			while((next = current.getParameter("/Next")) != null && next instanceof PDFDataIndirect) {
				current = getObject(((PDFDataIndirect)next).getObjectNumber());
				current.setParameter("/Parent", aimedCatalogOutlinesKeyData);
			}
		}
		else {
			byte[] originBytes = comingFromOutlinesObject.getBytes();
			if(originBytes == comingFromOutlinesObject.fRaw) {
				originBytes = new byte[originBytes.length];
				System.arraycopy(comingFromOutlinesObject.fRaw, 0, originBytes, 0, originBytes.length);
			}
			setObject(new PDFObject(originBytes, this, comingFromOutlinesObject.getObjectNumber(),
									comingFromOutlinesObject.getGenerateNumber()));
			getCatalogObject().setParameter("/Outlines", new PDFDataIndirect(comingFromOutlinesObject.getObjectNumber(),
																			 comingFromOutlinesObject.getGenerateNumber()));
		}
	}
	/**
	 * Pre-order walk: the item, then its children through /First, then its following siblings
	 * through /Next, so recursion depth grows with the length of a sibling chain. A reference that
	 * does not resolve ends that branch.
	 */
	public static void getOutlineElements(Vector vector, PDF tempPDF, PDFDataIndirect object) {
		PDFObject obj = tempPDF.getObject(object.getObjectNumber());

		if (obj == null) {
			return;
		}else {
			vector.add(obj);
		}

		PDFData ta = obj.getParameter("/First");
		if(ta != null && ta instanceof PDFDataIndirect) {
			getOutlineElements(vector, tempPDF, (PDFDataIndirect)ta);
		}

		ta = obj.getParameter("/Next");
		if(ta != null && ta instanceof PDFDataIndirect) {
			getOutlineElements(vector, tempPDF, (PDFDataIndirect)ta);
		}
	}
	/**
	 * The 1-based page number is boxed into an Integer and resolved through the page list by the
	 * three-argument overload.
	 */
	public PDF getPageCopy(int theFrom) {
		return getPageCopy(new Integer(theFrom), false, false);
	}
	
	public PDF getPageCopy(PDFData theFrom) {
		return getPageCopy(theFrom, false, false);
	}
	
	/**
	 * Builds a standalone one-page document: a clone of the page tree root whose /Kids holds only
	 * the chosen page and whose /Count is 1, clones of everything reachable from that page, a new
	 * catalog and a new trailer. A PDFDataIndirect is used directly as the page reference;
	 * otherwise the argument is read as a 1-based Integer page number.
	 */
	public PDF getPageCopy(Object theFrom,
						   boolean isPrintOut,
						   boolean isPressPrintOut) {
		PDFDataIndirect from;
		if (theFrom instanceof PDFDataIndirect) {
			from = (PDFDataIndirect)theFrom;
		}else {
			PDFObject aimedPaged = (PDFObject)getAllPageList().get(((Integer)theFrom).intValue()-1);
			from = new PDFDataIndirect(aimedPaged.getObjectNumber(), aimedPaged.getGenerateNumber());
		}

		PDFObject pages = fPagesDic.getClone();
		PDFDataArray kids = new PDFDataArray();
		kids.add(from);
		pages.setParameter("/Kids", kids);
		pages.setParameter("/Count", new PDFDataDecimal(1));
		Vector tree = getObjectTree(from);
		Vector pdfElements = new Vector();
		byte[] b = fHeader.getBytes();
		int cr = 0;
		// Scans the header for line ends, treating two adjacent CR/LF bytes as one; at the second
		// line end the header is cut and a "% Created by" comment line is appended. A header with
		// fewer than two line ends is copied unchanged.
		for(int i=0; i<b.length; i++) {
			if(b[i] == '\r' || b[i] == '\n') {
				if(i+1 < b.length) {
					if(b[i+1] == '\r' || b[i+1] == '\n') {
						i++;
					}
				}
				cr++;
				if (cr > 1) {
					byte[] creater = ("% Created by "+CREATOR_STRING+"\r").getBytes();
					byte[] add = new byte[i+1+creater.length];
					System.arraycopy(b, 0, add, 0, i+1);
					System.arraycopy(creater, 0, add, i+1, creater.length);
					b = add;
					break;
				}
			}
		}
		pdfElements.addElement(new PDFHeader(b, this));

		int max = 0;
		for(int i=0; i<tree.size(); i++) {
			PDFObject object = (PDFObject)tree.get(i);
			if(object == null) continue;
			// The /Parent change is made on this document's own page object before it is cloned,
			// so the source page carries the new value as well.
			if ((object.getParameter("/Type") != null) && "/Page".equals(object.getParameter("/Type").toString())) {
				object.setParameter("/Parent", new PDFDataIndirect(pages.getObjectNumber(), pages.getGenerateNumber()));
			}
			max = (object.getObjectNumber() > max ? object.getObjectNumber() : max);
			pdfElements.addElement(object.getClone());
		}
		// The catalog is numbered one past the highest number used; e.g. if the tree reaches 42
		// and the page tree root is 3, the catalog is 43 and the trailer /Size is 44.
		max = (pages.getObjectNumber() > max ? pages.getObjectNumber() : max);
		pdfElements.addElement(pages);
		b = (""+(max+1)+" 0 obj\r<<\r/Type /Catalog\r/Pages "+pages.getObjectNumber()+" "+pages.getGenerateNumber()+" R\r>>\rendobj\r").getBytes();
		pdfElements.addElement(new PDFObject(b, null, max+1, 0));
		// startxref 0 is a placeholder; rebuildPDF writes the real offset and /Size when this copy
		// is serialised.
		b = ("trailer\r<<\r/Size "+(max+2)+"\r/Root "+(max+1)+" 0 R\r>>\rstartxref\r0\r%%EOF\r").getBytes();
		pdfElements.addElement(new PDFTrailer(b, null));

		return new PDF(pdfElements);
	}
	public void removePage(int pageNumber) {
		
	}
	
	/**
	 * Three passes: non-null objects get consecutive numbers from theNameFromNumber in ascending
	 * order while an old-to-new array records the mapping; every indirect reference found by
	 * absorb() is rewritten through that array; then a new table of size startNumber is filled.
	 * E.g. from 20, objects 1, 2, 4 become 20, 21, 22 and "4 0 R" becomes "22 0 R". A reference to
	 * an empty slot maps to 0, the array's default value, and generation numbers are left as they
	 * were.
	 */
	public void renumberPDF(int theNameFromNumber) {
		Vector aimed = new Vector();
		int[] oldNewAssocs = new int[fElements.size()];
		int i = 1;
		int startNumber = theNameFromNumber;
		for(i=1; i<fElements.size(); i++) {
			PDFObject object = (PDFObject)fElements.get(i);
			if(object == null) continue;
			oldNewAssocs[object.getObjectNumber()] = startNumber;
			object.setObjectNumber(startNumber++);
		}
		for(i=1; i<fElements.size(); i++) {
			PDFObject object = (PDFObject)fElements.get(i);
			if(object == null) continue;
			Vector params = object.absorb();
			for(int j=0; j<params.size(); j++) {
				PDFData p = (PDFData)params.get(j);
				if(p.isIndirect()) {
					((PDFDataIndirect)p).setObjectNumber(oldNewAssocs[((PDFDataIndirect)p).getObjectNumber()]);
					object.notifyModified();
				}
			}
		}
		// Slots below the start number stay null in the new table, so this document is not
		// readable on its own until its objects are merged elsewhere.
		aimed.setSize(startNumber);
		for(i=1; i<fElements.size(); i++) {
			PDFObject object = (PDFObject)fElements.get(i);
			if(object == null) continue;
			aimed.setElementAt(object, object.getObjectNumber());
		}
		fElements = aimed;
	}
	
	/**
	 * Collects the whole output in memory; the stream overload closes the buffer when it finishes.
	 */
	public byte[] rebuildPDF() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		rebuildPDF(buffer);
		return buffer.toByteArray();
	}
	
	/**
	 * The info reference is read before any writer runs. The linearizer path returns whether it
	 * succeeds or fails, while the object stream path returns only when restructuringPDF reports
	 * success, otherwise falling through to the plain writer below.
	 */
	public void rebuildPDF(OutputStream theRebuildFile) {
		PDFObject docInfoObject = null;
		PDFDataIndirect infoRef;
		
		infoRef = (PDFDataIndirect)getTrailer().getParameter("/Info");
		if(infoRef != null) {
			docInfoObject = getObject(infoRef.getObjectNumber());
		}
		
		if (fIsLinearized && fLinearizer ==null) {
			linearizedPDF();
		}
		
		if (fIsObjStm && fObjectStream == null) {
			objectStreamPDF();
		}

		if ( fLinearizer != null ) {
			try {
				rebuildLinearizedPDF(theRebuildFile);
			} catch (Exception e) {
				e.printStackTrace();
				setError(new ErrorParser(-1
						, "in " + this.getClass().getName(),e));
			}
			return;
		}
		
		if ( fObjectStream != null ) {
			try {
				if ( rebuildObjectStreamPDF(theRebuildFile) ) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				setError(new ErrorParser(-1
						, "in " + this.getClass().getName(),e));
			}
		} else {
			// Encryption and the info update sit in the else branch, so they only run when no
			// object stream writer exists; the info dictionary is updated before encrypt() so the
			// new values are encrypted with the rest.
			if ( getEncrypter() != null ) {
				if(docInfoObject != null) setInfoData(docInfoObject);
				encrypt();
			}else if(docInfoObject != null) setInfoData(docInfoObject);
		}


		// Offsets are counted from the start of the PDF header; the PJL header bytes are written
		// but not counted. E.g. a 15-byte header puts object 1 at 15, and if object 1 is 200 bytes
		// long, object 2 is at 215.
		int objectSeek = 0;
		
		fXref = new PDFXref(this);
		// Entry 0 is the head of the free list with generation 65535.
		fXref.addXref(new PDFDataXref(0,0,65535,false));
		
		try {
			if ( fPJLHeader != null) {
				theRebuildFile.write(fPJLHeader.getBytes());
			}
			if (fHeader != null) {
				byte[] b = fHeader.getBytes();
				objectSeek += b.length;
				theRebuildFile.write(b);
			}else {
				fHeader = new PDFHeader(PDF_HEADER_DEFAULT, this);
				byte[] b = fHeader.getBytes();
				objectSeek += b.length;
				theRebuildFile.write(b);
			}
			
			for(int i=1; i<fElements.size(); i++) {
				PDFObject object = (PDFObject)fElements.get(i);
				if( object == null) {
					// Null slots get free entries too, so each xref entry's position still matches
					// its object number.
					fXref.addXref(new PDFDataXref(0,0,65535,false));
					continue;
				}
				fXref.addXref(new PDFDataXref(object.getObjectNumber(), objectSeek, object.getGenerateNumber(), true));
				byte[] b = object.getBytes();
				objectSeek += b.length;
				theRebuildFile.write(b);
			}
			
			byte[] b = fXref.getBytes();
			int xrefStart = objectSeek;
			objectSeek += b.length;
			theRebuildFile.write(b);
			if(fTrailer != null) {
				// The trailer gets the xref offset, a /Size equal to the table length, /Root
				// recomputed from the catalog and a fresh /ID pair. The creation ID is kept unless
				// it is missing or, when isUpdateInvalidCreateFileID is set, its hex form is not
				// 34 bytes long; the second ID is always new.
				fTrailer.setStartXref(xrefStart);
				fTrailer.setParameter("/Size",new PDFDataDecimal(getMaxObjectNumber()+1));
				fTrailer.setParameter("/Root",
						new PDFDataIndirect(getCatalogObject().getObjectNumber(),
											getCatalogObject().getGenerateNumber()));
				
				PDFDataArray id = new PDFDataArray();
				PDFDataString modify = new PDFDataString(PDFEncrypter.makeFileId(3.14159265),DEFAULT_PDF_ENCODING);
				if (fDocCreateID == null) {
					fDocCreateID = new PDFDataString(PDFEncrypter.makeFileId(1.7320508),DEFAULT_PDF_ENCODING);
				} else {
					byte[] byteData = fDocCreateID.getHexValue();
					if ((PDFImplements.isUpdateInvalidCreateFileID) && (byteData.length != 34)) {
						fDocCreateID = new PDFDataString(PDFEncrypter.makeFileId(1.7320508),DEFAULT_PDF_ENCODING);
					}
				}
				byte[] byteData = fDocCreateID.getHexValue();
				byte[] modifyData = modify.getHexValue();
				PDFDataString tmpDocCreateID = new PDFDataString(byteData);
				PDFDataString tmpModifyID = new PDFDataString(modifyData);
				id.add(tmpDocCreateID);
				id.add(tmpModifyID);
				fTrailer.setParameter("/ID",id);
				b = fTrailer.getBytes();
				objectSeek += b.length;
				theRebuildFile.write(b);
			}else {
				// Without a trailer, a fixed text trailer is written as is, with no offset or size
				// filled in.
				fTrailer = new PDFTrailer("trailer\r<<\r/Size 000\r/Root 000 0 R\r>>\rstartxref\r000\r%%EOF".getBytes(), this);
				b = fTrailer.getBytes();
				objectSeek += b.length;
				theRebuildFile.write(b);
			}

			if ( fPJLFooter != null) {
				theRebuildFile.write(fPJLFooter.getBytes());
			}
			
			theRebuildFile.flush();
			// The caller's stream is closed here; on an exception the bytes already written stay
			// in it and the error goes to setError.
			theRebuildFile.close();
			
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "in " + this.getClass().getName(),e));
			e.printStackTrace();
		}
	}

	/**
	 * Makes sure a creation ID exists and hands it to the encrypter before makeKeys is called. If
	 * neither owner nor user authorization succeeds, nothing is encrypted and an error is
	 * recorded. Otherwise every object is encrypted first, and only then is the /Encrypt
	 * dictionary created and added, so that dictionary itself is not passed through encryptObject.
	 */
	private void encrypt() {
		PDFEncrypter encrypter = getEncrypter();
		try {
			if (fDocCreateID == null ) {
				fDocCreateID = new PDFDataString(PDFEncrypter.makeFileId(1.7320508),DEFAULT_PDF_ENCODING);
			} else {
				byte[] byteData = fDocCreateID.getHexValue();
				if ((PDFImplements.isUpdateInvalidCreateFileID) && (byteData.length != 34)) {
					fDocCreateID = new PDFDataString(PDFEncrypter.makeFileId(3.14159265),DEFAULT_PDF_ENCODING);
				}
			}
			encrypter.setFileId(fDocCreateID.get());
			encrypter.makeKeys();

			
			if (encrypter.ownerAuthorization() || encrypter.userAuthorization()) {
				fEncrypter = encrypter;
				PDFObject elem;
				for(int i=1; i<fElements.size(); i++) {
					elem = (PDFObject)fElements.get(i);
					if(elem == null) continue;
					elem.encryptObject(fEncrypter);
				}
				
				fIsEncrypted = true;
			} else {
				setError(new ErrorParser(-1
						, "Cannot encrypt this PDF.", null));
				return;
			}

			// The dictionary takes the next free number; the trailer reference below reads
			// getNextObjectNumber before setObject grows the table, so both use the same number.
			PDFObject encrypt = new PDFObject(this, getNextObjectNumber(), 0);

			// Version 6 writes an /AESV3 crypt filter with length 32 and the extra /OE, /UE and
			// /Perms strings; version 5 writes /AESV2 and version 4 writes /V2, both with length
			// 16; any other version gets only the basic /R, /Length, /Filter, /O, /U, /P and /V
			// entries.
			if (encrypter.getAlgorhythmVersion() == 6) {
				encrypt.add(new PDFDataDictionary());

				PDFDataDictionary cfDict = new PDFDataDictionary();
				PDFDataDictionary stdDict = new PDFDataDictionary();

				stdDict.add(new PDFDataName("/AuthEvent"));
				stdDict.add(new PDFDataName("/DocOpen"));
				stdDict.add(new PDFDataName("/CFM"));
				stdDict.add(new PDFDataName("/AESV3"));
				stdDict.addParameter(new PDFDataName("/Length"), new PDFDataDecimal(32));

				cfDict.addParameter(new PDFDataName("/StdCF"), stdDict);
				encrypt.addParameter("/CF", cfDict);
				encrypt.addParameter("/EncryptMetadata", new PDFDataBoolean(true));
				encrypt.addParameter("/Filter", new PDFDataName(encrypter.getFilter()));
				encrypt.addParameter("/Length", new PDFDataDecimal(encrypter.getKeyLength()));
				encrypt.addParameter("/O", new PDFDataString(encrypter.getAESV3OwnerKey(), PDF_UTF_8_ENCODING));
				encrypt.addParameter("/OE", new PDFDataString(encrypter.getOEncryptKey(), PDF_UTF_8_ENCODING));
				encrypt.addParameter("/P", new PDFDataDecimal(encrypter.getPermission()));
				encrypt.addParameter("/Perms", new PDFDataString(encrypter.getPerms(), PDF_UTF_8_ENCODING));
				encrypt.addParameter("/R", new PDFDataDecimal(encrypter.getRevisionNumber()));
				encrypt.addParameter(new PDFDataName("/StmF"), new PDFDataName("/StdCF"));
				encrypt.addParameter(new PDFDataName("/StrF"), new PDFDataName("/StdCF"));
				encrypt.addParameter("/U", new PDFDataString(encrypter.getAESV3UserKey(), PDF_UTF_8_ENCODING));
				encrypt.addParameter("/UE", new PDFDataString(encrypter.getUEncryptKey(), PDF_UTF_8_ENCODING));
				encrypt.addParameter("/V", new PDFDataDecimal(encrypter.getRevisionNumber()));

			} else if (encrypter.getAlgorhythmVersion() == 5) {
				encrypt.add(new PDFDataDictionary());

				PDFDataDictionary cfDict = new PDFDataDictionary();
				PDFDataDictionary stdDict = new PDFDataDictionary();

				stdDict.add(new PDFDataName("/AuthEvent"));
				stdDict.add(new PDFDataName("/DocOpen"));
				stdDict.add(new PDFDataName("/CFM"));
				stdDict.add(new PDFDataName("/AESV2"));
				stdDict.addParameter(new PDFDataName("/Length"),new PDFDataDecimal(16));

				cfDict.addParameter(new PDFDataName("/StdCF"), stdDict);
				encrypt.addParameter("/CF", cfDict);
				encrypt.addParameter("/EncryptMetadata", new PDFDataBoolean(true));
				encrypt.addParameter("/Filter", new PDFDataName(encrypter.getFilter()));
				encrypt.addParameter("/Length", new PDFDataDecimal(encrypter.getKeyLength()));
				encrypt.addParameter("/O", new PDFDataString(encrypter.getOwnerKey(), DEFAULT_PDF_ENCODING));
				encrypt.addParameter("/P", new PDFDataDecimal(encrypter.getPermission()));
				encrypt.addParameter("/R", new PDFDataDecimal(encrypter.getRevisionNumber()));
				encrypt.addParameter(new PDFDataName("/StmF"), new PDFDataName("/StdCF"));
				encrypt.addParameter(new PDFDataName("/StrF"), new PDFDataName("/StdCF"));
				encrypt.addParameter("/U", new PDFDataString(encrypter.getUserKey(), DEFAULT_PDF_ENCODING));
				encrypt.addParameter("/V", new PDFDataDecimal(encrypter.getRevisionNumber()));

			} else if (encrypter.getAlgorhythmVersion() == 4) {
				encrypt.add(new PDFDataDictionary());

				PDFDataDictionary cfDict = new PDFDataDictionary();
				PDFDataDictionary stdDict = new PDFDataDictionary();

				stdDict.add(new PDFDataName("/AuthEvent"));
				stdDict.add(new PDFDataName("/DocOpen"));
				stdDict.add(new PDFDataName("/CFM"));
				stdDict.add(new PDFDataName("/V2"));
				stdDict.addParameter(new PDFDataName("/Length"), new PDFDataDecimal(16));

				cfDict.addParameter(new PDFDataName("/StdCF"), stdDict);
				encrypt.addParameter("/CF", cfDict);
				encrypt.addParameter("/EncryptMetadata", new PDFDataBoolean(true));
				encrypt.addParameter("/Filter", new PDFDataName(encrypter.getFilter()));
				encrypt.addParameter("/Length", new PDFDataDecimal(encrypter.getKeyLength()));
				encrypt.addParameter("/O", new PDFDataString(encrypter.getOwnerKey(), DEFAULT_PDF_ENCODING));
				encrypt.addParameter("/P", new PDFDataDecimal(encrypter.getPermission()));
				encrypt.addParameter("/R", new PDFDataDecimal(encrypter.getRevisionNumber()));
				encrypt.addParameter(new PDFDataName("/StmF"), new PDFDataName("/StdCF"));
				encrypt.addParameter(new PDFDataName("/StrF"), new PDFDataName("/StdCF"));
				encrypt.addParameter("/U", new PDFDataString(encrypter.getUserKey(), DEFAULT_PDF_ENCODING));
				encrypt.addParameter("/V", new PDFDataDecimal(encrypter.getRevisionNumber()));

			}else {
				encrypt.add(new PDFDataDictionary());
				encrypt.addParameter("/R", new PDFDataDecimal(encrypter.getRevisionNumber()));
				encrypt.addParameter("/Length", new PDFDataDecimal(encrypter.getKeyLength()));
				encrypt.addParameter("/Filter", new PDFDataName(encrypter.getFilter()));
				encrypt.addParameter("/O", new PDFDataString(encrypter.getOwnerKey(), DEFAULT_PDF_ENCODING));
				encrypt.addParameter("/U", new PDFDataString(encrypter.getUserKey(), DEFAULT_PDF_ENCODING));
				encrypt.addParameter("/P", new PDFDataDecimal(encrypter.getPermission()));
				encrypt.addParameter("/V", new PDFDataDecimal(encrypter.getAlgorhythmVersion()));

			}

			fTrailer.addParameter("/Encrypt", new PDFDataIndirect(getNextObjectNumber(), 0));
			setObject(encrypt);
			fIsEncrypted = true;
			fIsParsable = false;

		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "in " + this.getClass().getName(),e));
		}
		
		// The header version is raised to the minimum that suits the algorithm: 1.5 for version 4,
		// 1.6 for version 5, 1.7 for version 6, which also gets an /Extensions /ADBE entry with
		// extension level 3. This also runs after an exception has been caught above.
		Double ver = Double.valueOf(this.getHeader().getVersion());

		if ((encrypter.getAlgorhythmVersion() == 4) && (ver < 1.5 )) {
			this.getHeader().setVersion(1.5d);
		} else if ((encrypter.getAlgorhythmVersion() == 5) && (ver < 1.6 )) {
			this.getHeader().setVersion(1.6d);
		} else if ((encrypter.getAlgorhythmVersion() == 6) && (ver < 1.7 )) {
			this.getHeader().setVersion(1.7d);
			PDFDataDictionary extensionsDic = new PDFDataDictionary();
			PDFDataDictionary adbeDic = new PDFDataDictionary();
			adbeDic.addParameter("/BaseVersion", new PDFDataName("/1.7"));
			adbeDic.addParameter("/ExtensionLevel", new PDFDataDecimal(3));
			extensionsDic.addParameter("/ADBE", adbeDic);
			getCatalogObject().setParameter("/Extensions", extensionsDic);
		} 

	}
	
	/**
	 * Only records the encrypter; the objects are encrypted when rebuildPDF runs.
	 */
	public void encryptPDF(PDFEncrypter encrypter) {
		setEncrypter(encrypter);
	}
	
	/**
	 * Requires a loaded document with an /Encrypt dictionary and a creation ID. /P and /R are
	 * passed to the decrypter first; algorithm version 3 or higher is refused unless the crypter's
	 * strength is 256-bit. If authorization fails, nothing is changed and no error is recorded; an
	 * exception from a missing entry or too short a key goes to setError.
	 */
	public void decryptPDF(PDFDecrypter decrypter) {
		try {
			decrypter.setFileId(fDocCreateID.get());
			decrypter.setPermission(((PDFDataDecimal)fEncryptDic.getParameter("/P")).getInt());
			decrypter.setDecryptRevisionNumber(((PDFDataDecimal)fEncryptDic.getParameter("/R")).getInt());

			if (3 <= decrypter.getAlgorhythmVersion()) {
				if (decrypter.getPDFCrypter().getStrengthOfEncryption() != PDFCrypterImplements.KEY_256BIT) {
					setError(new ErrorParser(-1
								, "Cannot decrypt this PDF.",null));
					return;
				}
			}

			// For revision 4 the scheme is chosen by looking for /AESV2 in the /StdCF crypt
			// filter: AES when it is found, RC4 otherwise.
			if (4 == decrypter.getRevisionNumber()) {
				try {
					PDFDataDictionary stdCF = 
						((PDFDataDictionary)((PDFDataDictionary)this.fEncryptDic.getParameter("/CF"))
								.getParameter("/StdCF"));
					PDFData AESV2 = 
						stdCF.getParameterDecrypt("/AESV2");
					if(null == AESV2){
						decrypter.setEncryptionScheme(PDFCrypterImplements.EncryptionScheme.RC4);
					}else {
						decrypter.setEncryptionScheme(PDFCrypterImplements.EncryptionScheme.AES);
					}
				} catch (Exception e) {
					setError(new ErrorParser(-1
							, "in " + this.getClass().getName(),e));
				}
			}



			if(decrypter.getAlgorhythmVersion() == 5) {

				// Only the first 48 bytes of /O and /U are copied; a shorter string makes
				// arraycopy throw, and the catch below records that through setError.
				byte[] owKey = new byte[OKEY_UKEY_SIZE_48];
				System.arraycopy(((PDFDataString)fEncryptDic.getParameter("/O")).get(),0,owKey,0,OKEY_UKEY_SIZE_48);
				decrypter.setOwnerKey(owKey);
				byte[] usKey = new byte[OKEY_UKEY_SIZE_48];
				System.arraycopy(((PDFDataString)fEncryptDic.getParameter("/U")).get(),0,usKey,0,OKEY_UKEY_SIZE_48);
				decrypter.setUserKey(usKey);
				decrypter.setOEKey(((PDFDataString)fEncryptDic.getParameter("/OE")).get());
				decrypter.setUEKey(((PDFDataString)fEncryptDic.getParameter("/UE")).get());
				decrypter.setPerm(((PDFDataString)fEncryptDic.getParameter("/Perms")).get());

				decrypter.judgeKeysAESV3();

				decrypter.setEncryptDicObjNum(fEncryptDic.getObjectNumber());
				
				if(decrypter.ownerAuthorization() || decrypter.userAuthorization()) {
					this.fDecrypter = decrypter;
					PDFObject elem;
					for(int i=1; i<this.fElements.size(); i++) {
						elem = (PDFObject)this.fElements.get(i);
						// 相互参照ストリームは暗号化されません。
						if(elem == null || PDFXRefObject.isXRefObject(elem)) continue;
						elem.decryptObject(this.fDecrypter);
					}
					// After decrypting, the /Encrypt entry and its dictionary object are removed
					// and the flag is cleared, so a later rebuildPDF writes plain output unless an
					// encrypter is set.
					this.fTrailer.deleteParameter("/Encrypt");
					this.fElements.setElementAt(null, fEncryptDic.getObjectNumber());
					this.fIsEncrypted = false;
					// Runs the object stream expansion that loading postponed because the streams
					// were still encrypted.
					if(this.fDecryptObjectStream){
						analysysObjectStream(this.fElements);
					}
				}

			} else {

				decrypter.setOwnerKey(((PDFDataString)fEncryptDic.getParameter("/O")).get());
				decrypter.setUserKey(((PDFDataString)fEncryptDic.getParameter("/U")).get());

				decrypter.judgeKeys();
				
				decrypter.setEncryptDicObjNum(fEncryptDic.getObjectNumber());
				
				if(decrypter.ownerAuthorization() || decrypter.userAuthorization()) {
					this.fDecrypter = decrypter;
					PDFObject elem;
					for(int i=1; i<this.fElements.size(); i++) {
						elem = (PDFObject)this.fElements.get(i);
						// 相互参照ストリームは暗号化されません。
						if(elem == null || PDFXRefObject.isXRefObject(elem)) continue;
						elem.decryptObject(this.fDecrypter);
					}
					this.fTrailer.deleteParameter("/Encrypt");
					this.fElements.setElementAt(null, fEncryptDic.getObjectNumber());
					this.fIsEncrypted = false;
					if(this.fDecryptObjectStream){
						analysysObjectStream(this.fElements);
					}
				}
			}
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "in " + this.getClass().getName(),e));
		}
	}
	
	/**
	 * Removes the filters from every stream in place.
	 */
	public void decodePDF() {
		PDFObject elem;
		for(int i=1; i<fElements.size(); i++) {
			elem = (PDFObject)fElements.get(i);
			if(elem == null) continue;
			PDFDataStream stream = elem.getStream();
			if(stream != null) stream.doUnfilter();
		}
	}
	
	/**
	 * Adds /FlateDecode to every stream's filter list and then applies the filters.
	 */
	public void encodePDF() {
		PDFObject elem;
		for(int i=1; i<fElements.size(); i++) {
			elem = (PDFObject)fElements.get(i);
			if(elem == null) continue;
			PDFDataStream stream = elem.getStream();
			if(stream != null) {
				stream.addFilter("/FlateDecode");
				stream.doFilter();
			}
		}
	}
	
	
	/**
	 * Names starting with file:, http: or ftp: in any letter case are opened as URLs; anything
	 * else, https included, is opened as a local path.
	 */
	private void load(String theFileName) {
		try {
			if(theFileName.toLowerCase().startsWith("file:") ||
			   theFileName.toLowerCase().startsWith("http:") ||
			   theFileName.toLowerCase().startsWith("ftp:")) {
				load(new URL(theFileName));
			}else {
				load(new BufferedInputStream(new DataInputStream(new FileInputStream(theFileName))));
			}
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "Cannot load PDF.",e));
		}
	}
	
	private void load(URL theURL) {
		try {
			load(theURL.openStream());
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "Cannot load PDF.",e));
		}
	}
	
	private void load(File theFile) {
		load(theFile.getAbsolutePath());
	}
	
	/**
	 * Copies the stream into memory one byte at a time, then always closes it, ignoring any error
	 * from close.
	 */
	private void load(InputStream inputSteram) {
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			int read = 0;
			while((read = inputSteram.read()) != -1) {
				byteArray.write(read);
			}
			load(byteArray.toByteArray());
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "Cannot load PDF.",e));
		}finally {
			try {
				inputSteram.close();
			}catch(IOException e) {
			}
		}
	}
	
	/**
	 * ObjectReader returns null at end of data or on an error, which ends the loop. Object stream
	 * analysis runs after load(Vector) because it needs the header version and the trailer.
	 */
	private void load(byte[] theBytes) {
		ByteArrayInputStreamEx inStream = new ByteArrayInputStreamEx(theBytes);
		Vector objs = new Vector();
		PDFElement element = null;
		while((element = ObjectReader(inStream)) != null) {
			objs.addElement(element);
		}
		load(objs);


		try {
			analysysObjectStream(this.fElements);
		}catch (Exception e) {
			e.printStackTrace();
			setError(new ErrorParser(-1, "Analysys ObjectStream Error!!", e));
		}
	}
	
	/**
	 * Sorts parsed elements: only the first object is checked for /Linearized; later xref sections
	 * are merged into the first and later trailers into the first trailer's dictionary; only the
	 * first header and the first PJL block of each kind are kept. The table is sized from the
	 * highest object number, e.g. objects up to 57 give 58 slots and trailer /Size 58.
	 */
	private void load(Vector objs) {
		try {
			PDFElement elem;
			PDFHeader header = null;
			PDFXref xref = null;
			PDFTrailer trailer = null;
			PDFPJLCommand ph = null;
			PDFPJLCommand pf = null;
			Vector real = new Vector();
			boolean first = false;
			int max = 0;
			for(int i=0; i<objs.size(); i++) {
				elem = (PDFElement)objs.get(i);
				if(elem.isObject()) {
					elem.setParent(this);
					if(!first) {
						first = true;
						if(((PDFObject)elem).getParameter("/Linearized") == null) {
						}else {
							fIsLinearized = true;
							fLinearizeDic = (PDFObject)elem;
						}
					}
					int maxx = (((PDFObject)elem).getObjectNumber());
					max = (maxx > max ? maxx : max);
					real.addElement(elem);
				}else if(elem.isXref()) {
					elem.setParent(this);
					if(xref == null) {
						xref = (PDFXref)elem;
					}else {
						xref.mergeEntry((PDFXref)elem);
					}
				}else if(elem.isTrailer()) {
					elem.setParent(this);
					if(trailer == null) {
						trailer = (PDFTrailer)elem;
					} else {
						trailer.getDictionary().mergeDictionary(((PDFTrailer)elem).getDictionary());
					}
				}else if(elem.isHeader()) {
					elem.setParent(this);
					if(header == null) header = (PDFHeader)elem;
				}else if(elem.isPJLCommand()) {
					elem.setParent(this);
					// kind 0 is the PJL header, kind 1 the PJL footer
					if(ph == null && ((PDFPJLCommand)elem).getKind() == 0) {
						ph = (PDFPJLCommand)elem;
					}else if(pf == null && ((PDFPJLCommand)elem).getKind() == 1){
						pf = (PDFPJLCommand)elem;
					}
				}else {
					setError(new ErrorParser(-1
							, "in " + this.getClass().getName(),null));
				}
			}
			// With no trailer in the data, one is built from the objects themselves.
			if(trailer == null) trailer = PDFXRefObject.createTrailer(real, this);
			max++;
			fElements = new Vector();
			fElements.setSize(max);
			for(int i=0; i<real.size(); i++) {
				elem = (PDFElement)real.get(i);
				if(elem == null) continue;
				if(xref != null) {
					// With an xref present, an object is stored only when its entry is active or
					// it is an object stream or cross-reference stream; later definitions of the
					// same number replace earlier ones.
					if(((PDFDataXref)xref.get(((PDFObject)elem).getObjectNumber())).getActive() || PDFObjectStreamObject.isObjectStreamObject((PDFObject)elem) || PDFXRefObject.isXRefObject((PDFObject)elem)) {
						fElements.setElementAt(elem, ((PDFObject)elem).getObjectNumber());
					}
				}else {
					fElements.setElementAt(elem, ((PDFObject)elem).getObjectNumber());
				}
			}
			fHeader = header;
			fPJLHeader = ph;
			fPJLFooter = pf;
			fXref = xref;
			fTrailer = trailer;
			
			if(fTrailer != null) {
				fTrailer.setParameter("/Size",new PDFDataDecimal(max));
				// The linearization dictionary is dropped, and /Prev is removed because the output
				// has a single xref section.
				if(fIsLinearized) {
					fElements.setElementAt(null, fLinearizeDic.getObjectNumber());
				}
				fTrailer.deleteParameter("/Prev");
				
				// The first /ID entry is kept as the creation ID and a new modification ID is
				// generated; without an /ID array both are generated.
				PDFData id = fTrailer.getParameter("/ID");
				if (id != null && id.isArray()) {

					fDocCreateID = (PDFDataString)((PDFDataArray)id).get(0);
					fDocModifyID = new PDFDataString(PDFEncrypter.makeFileId(1.41421356),DEFAULT_PDF_ENCODING);
				} else {
					PDFDataString createID = new PDFDataString(PDFEncrypter.makeFileId(3.14159265),DEFAULT_PDF_ENCODING);
					PDFDataString modifyID = new PDFDataString(PDFEncrypter.makeFileId(1.41421356),DEFAULT_PDF_ENCODING);
					fDocCreateID = createID;
					fDocModifyID = modifyID;
				}

				// A linearized document gets its /ID rewritten here from the hex forms of both
				// IDs.
				if(fIsLinearized){
					PDFDataArray id2 = new PDFDataArray();
					byte[] byteData = fDocCreateID.getHexValue();
					byte[] modifyData = fDocModifyID.getHexValue();
					id2.add(new PDFDataString(byteData));
					id2.add(new PDFDataString(modifyData));
					fTrailer.setParameter("/ID",id2);
				}
				
				PDFData encrypt = fTrailer.getParameter("/Encrypt");
				if(encrypt != null) {
					fIsEncrypted = true;
					fEncryptDic = getObject((PDFDataIndirect)encrypt);
					fIsParsable = false;
				}else {
					fIsParsable = true;
				}
				
				
				// analysysObjectStream repeats these four lookups after expanding object streams,
				// which is where they resolve when the catalog or page tree is stored inside a
				// compressed stream.
				fCatalogDic = getObject((PDFDataIndirect)fTrailer.getParameter("/Root"));
				fPagesDic = getObject((PDFDataIndirect)fCatalogDic.getParameter("/Pages"));
				fLastPageNum = ((PDFDataDecimal)fPagesDic.getParameter("/Count")).getInt();
				fDocInfoDic = getObject((PDFDataIndirect)fTrailer.getParameter("/Info"));
			}
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "in " + this.getClass().getName(),e));
		}
	}
	
	/**
	 * Resets to an empty document whose table holds only slot 0.
	 */
	private void load() {
		try {
			fElements = new Vector();
			fElements.addElement(null);
			fHeader = null;
			fXref = null;
			fTrailer = null;
			fDocCreateID = null;
			fDocModifyID = null;
			
			fIsEncrypted = false;
			fEncryptDic = null;
			fIsParsable = false;
			fCatalogDic = null;
			fPagesDic = null;
			fLastPageNum = 0;
			fDocInfoDic = null;
		}catch(Exception e) {
			setError(new ErrorParser(-1
					, "in " + this.getClass().getName(),e));
		}
	}

	/**
	 * Classifies one element by its first line and leaves the stream just after it. A "%" line
	 * starts a header that takes all following "%" lines; a third token starting with "obj", as in
	 * "12 0 obj" or "12 0 obj<<", gives an object numbered 12 with generation 0; a line ending in
	 * "xref" but not "startxref" starts a cross-reference section; "trailer" starts a trailer; the
	 * PJL prefix starts a PJL block.
	 */
	private PDFElement ObjectReader(ByteArrayInputStreamEx stream) {
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			int startPos = stream.getPos();
			byte[] line;
			if((line = stream.readLine()) == null) return null;
			String lineStr = new String(line);
			StringTokenizer tokenizer = new StringTokenizer(lineStr);
			String endToken = "";
			if(tokenizer.countTokens() >= 3) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				endToken = tokenizer.nextToken();
			}
			if (lineStr.startsWith("%")){
				byteArray.write(line);
				while(true) {
					startPos = stream.getPos();
					if((line = stream.readLine()) != null) {
						String temp = new String(line);
						if(temp.startsWith("%")) {
							byteArray.write(line);
						}else {
							// The position is restored to the start of the first line that does
							// not belong, so the next call reads that line again.
							stream.setPos(startPos);
							break;
						}
					}else {
						break;
					}
				}
				return new PDFHeader(byteArray.toByteArray(), null);
			}else if(endToken.startsWith("obj")) {
				tokenizer = new StringTokenizer(lineStr);
				int number = Integer.parseInt(tokenizer.nextToken());
				int generateNumber = Integer.parseInt(tokenizer.nextToken());
				return new PDFObject(stream.readObj(line), null, number, generateNumber);
			}else if(lineStr.trim().endsWith("xref") && !lineStr.trim().endsWith("startxref")) {
				byteArray.write(line);
				while(true) {
					startPos = stream.getPos();
					if((line = stream.readLine()) != null) {
						String temp = new String(line);
						if(!temp.startsWith("trailer")) {
							byteArray.write(line);
						}else {
							stream.setPos(startPos);
							break;
						}
					}else {
						break;
					}
				}
				return new PDFXref(byteArray.toByteArray(), null);
			}else if(lineStr.trim().startsWith("trailer")) {
				byteArray.write(line);
				while((line = stream.readLine())!= null) {
					String temp = new String(line);
					// A repeated "trailer" keyword resets the buffer, so only the last trailer
					// text is kept; after a "startxref" line the offset line is appended and
					// reading continues until "%%EOF" or the end of data.
					if (temp.trim().startsWith("trailer")) {
						byteArray.reset();
					}
					if(temp.trim().endsWith("startxref")) {
						byteArray.write(line);
						if((line = stream.readLine())!= null) {
							byteArray.write(line);
							continue;
						}
						break;
					}else if(temp.startsWith("%%EOF")) {
						byteArray.write(line);
						break;
					}else {
						byteArray.write(line);
					}
				}
				return new PDFTrailer(byteArray.toByteArray(), null);
			}else if ( lineStr.startsWith(PJL_UNIVERSAL_EXIT) ){
				boolean isEof = false;
				byteArray.write(line);

				while(true) {
					startPos = stream.getPos();
					if((line = stream.readLine()) != null) {
						String temp = new String(line);
						if(temp.startsWith("%PDF")) {
							stream.setPos(startPos);
							break;
						}else {
							byteArray.write(line);
						}
					}else {
						isEof = true;
						break;
					}
				}
				// a PJL block at the end of the data is the footer (kind 1), otherwise the header (kind 0)
				if ( isEof ) {
					return new PDFPJLCommand(byteArray.toByteArray(), null, 1);
				}else {
					return new PDFPJLCommand(byteArray.toByteArray(), null, 0);
				}
			}else {
				// Unclassified lines return an empty header so the read loop keeps going; lines
				// that are not blank and do not start with "##" are counted in fErrorObject.
				if ( !new String(line).trim().equals("") &&  !new String(line).trim().startsWith("##")) fErrorObject++;
				return new PDFHeader(null, null);
			}
		}catch(Exception e){
			setError(new ErrorParser(-1
					, "in " + this.getClass().getName(),e));
			return null;
		}

	}
	
	/**
	 * Builds the linearizer from the document as it is now; rebuildPDF uses it as soon as it
	 * exists.
	 */
	public void linearizedPDF() {
		fLinearizer = new PDFLinearizer(this);
	}
	
	public void objectStreamPDF() {
		fObjectStream = new PDFObjectStream(this);
	}

	public PDFObjectStream getPDFObjectStream(){
		return fObjectStream;
	}
	
	/**
	 * A true result means the output was written; false makes rebuildPDF continue with the plain
	 * writer. Any exception is wrapped in PDFObjectStreamException.
	 */
	private boolean rebuildObjectStreamPDF(OutputStream theRebuildFile) throws Exception{
		try {
			return fObjectStream.restructuringPDF(theRebuildFile);
		}catch(Exception e) {
			throw new PDFObjectStreamException(e);
		}
	}
	
	private void rebuildLinearizedPDF(OutputStream theRebuildFile) throws PDFLinearizedException{
		try {
			fLinearizer.restructuringPDF(theRebuildFile);
		}catch(Exception e) {
			throw new PDFLinearizedException(e);
		}
	}

	public PDFDataString getDocCreateID() {
		return fDocCreateID;
	}

	
	/**
	 * Skipped for header versions below 1.5. On the first call for an encrypted document it only
	 * sets fDecryptObjectStream and returns, because the streams cannot be read yet; decryptPDF
	 * calls it again once the flag is set.
	 */
	private void analysysObjectStream(Vector elements) throws IOException {
		if(Double.parseDouble(getHeader().getVersion()) < 1.5) return;

		if(!this.fDecryptObjectStream && (PDFDataIndirect)this.getTrailer().getParameter("/Encrypt") != null){
			this.fDecryptObjectStream = true;
			return;
		}

		
		PDFElement element;
		PDFObject obj;
		Vector compressedObjectNumbers = new Vector();
		Vector objsekigae = new Vector();
		
		for(int i=0; i<elements.size(); i++) {
			element = (PDFElement)elements.get(i);
			if(element == null) continue;
			obj = (PDFObject)element;
			if(obj == null) continue;
			// Object streams give up their contained objects; object streams and cross-reference
			// streams are both listed for removal from the table.
			PDFObject[] extracts = PDFObjectStreamObject.getPDFObject(obj);
			if (extracts != null) {
				compressedObjectNumbers.add(new Integer(obj.getObjectNumber()));
				for (int k=0;k<extracts.length;k++){
					objsekigae.add(extracts[k]);						
				}
			} else if(PDFXRefObject.isXRefObject(obj)) {
				compressedObjectNumbers.add(new Integer(obj.getObjectNumber()));
				fXRefStmSize = ((PDFDataDecimal)obj.getDictionary().getParameter("/Size")).getInt();
			}
		}
		
		for(int i=0; i<compressedObjectNumbers.size(); i++) {
			deleteObject(((Integer)compressedObjectNumbers.get(i)).intValue());
		}
		for(int i=0; i<objsekigae.size(); i++) {
			obj = (PDFObject)objsekigae.get(i);
			// An extracted object is added only when its slot is empty or beyond the table, so an
			// uncompressed definition of the same number takes precedence.
			if(obj == null || (obj.getObjectNumber() < size() && getObject(obj.getObjectNumber()) != null)) continue;
			addObject(obj);
		}
		if ( objsekigae.size() > 0 ) {
			fIsObjStm = true;
		}
		fCatalogDic = getObject((PDFDataIndirect)fTrailer.getParameter("/Root"));
		fPagesDic = getObject((PDFDataIndirect)fCatalogDic.getParameter("/Pages"));
		fLastPageNum = ((PDFDataDecimal)fPagesDic.getParameter("/Count")).getInt();
		fDocInfoDic = getObject((PDFDataIndirect)fTrailer.getParameter("/Info"));
		
			
	}
	
	/**
	 * Sets /ModDate to the current time and /Producer to CREATOR_STRING unless REBUILD_FOR_SVF is
	 * set; the flag is cleared afterwards, so it affects a single call.
	 */
	public static void setInfoData(PDFObject docInfoObj) {
		if(!REBUILD_FOR_SVF){
			docInfoObj.setParameter("/ModDate", new PDFDataString(getNowDateToInfoData().getHexValue()));
			docInfoObj.setParameter("/Producer", new PDFDataString(CREATOR_STRING.getHexValue()));
		}	
		REBUILD_FOR_SVF = false;
	}

	/**
	 * SimpleDateFormat gives a zone like "+0900"; an apostrophe is inserted before its last two
	 * digits and another is appended, giving "+09'00'" after the "D:" prefix and the digits of the
	 * local time.
	 */
	public static PDFDataString getNowDateToInfoData(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
		StringBuffer dateform = new StringBuffer("D:");
		dateform.append(sdf.format(new Date()));
		dateform.insert((dateform.toString().length()-2), "'");
		dateform.append("'");
		return new PDFDataString(dateform.toString());
	}
	public PDFPJLCommand getPJLHeader() {
		return fPJLHeader;
	}
	public PDFPJLCommand getPJLFooter() {
		return fPJLFooter;
	}
	/**
	 * True when loading extracted objects from at least one object stream.
	 */
	public boolean isExistObjStm() {
		return fIsObjStm;
	}

	public int getXRefStmSize() {
		return fXRefStmSize;
	}

	/**
	 * Prints product, encryption strength and runtime information only; no document is processed.
	 */
	public static void main(String args[]) {
		System.out.println("");
		System.out.println(PRODUCT_NAME + " " + PRODUCT_VERSION + " - " + PRODUCT_BUILD);
		System.out.println(PRODUCT_COPYRIGHT);
		System.out.println("");
		System.out.println("Strength of encryption : " + PDFCrypter.getLevelToEncryptionString() + "bits");
		System.out.println("");
		System.out.println("System Information :");
		System.out.println("- Operating System Name          : " + System.getProperty("os.name"));
		System.out.println("- Operating System Version       : " + System.getProperty("os.version"));
		System.out.println("- Operating System Architecture  : " + System.getProperty("os.arch"));
		System.out.println("- Java Version                   : " + System.getProperty("java.version"));
		System.out.println("- Java Vendor                    : " + System.getProperty("java.vendor"));
		System.out.println("- Java Class Path                : " + System.getProperty("java.class.path"));
		System.out.println("- Java Installation Directory    : " + System.getProperty("java.home"));
		System.out.println("- Character Encoding             : " + new OutputStreamWriter(new ByteArrayOutputStream ()).getEncoding());
		System.out.println("- Free / Total Memory            : " + MessageFormat.format("{0,number}/{1,number} bytes",new Long[] {new Long(Runtime.getRuntime().freeMemory()),new Long(Runtime.getRuntime().totalMemory())}));
		System.out.println("");
	}
}
