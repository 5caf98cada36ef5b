/*
 * Writes a whole PDF in the object stream and cross-reference stream form. restructuringPDF
 * updates the trailer and header, sets up encryption or /ID, and creates an object stream and an
 * xref stream numbered after the existing objects. It then calls parse, which moves eligible
 * objects into the object stream as type 2 entries. Finally it writes the header, the remaining
 * objects as type 1 entries, the object stream, the xref stream and startxref into a buffer. The
 * output stream is written and closed only after the buffer is complete.
 */
package jp.galnovo.documentparser.pdf.parser.objectstream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFHeader;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.PDFTrailer;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.linearized.PDFLinearizer;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;

/**
 * PDF をオブジェクトストリームと相互参照ストリームを使う形式 (PDF 1.5 以降) で書き出すクラスです。
 */
public class PDFObjectStream {

	/** 対象の PDF 。 */
	private PDF fPDF;
	/** オブジェクトストリーム。 */
	private PDFObjectStreamObject fObjStmObj = null;
	/** 相互参照ストリーム。 */
	private PDFXRefObject fXRefObj = null;
	/** オブジェクトストリームに格納する候補 (null を含むことがあります)。 */
	private ArrayList fObjects = new ArrayList();

	/**
	 * @param pdf 対象の PDF 。
	 */
	public PDFObjectStream(PDF pdf) {
		fPDF = pdf;
	}

	/** @param obj オブジェクトストリーム。 */
	public void setPDFObjectStreamObject(PDFObjectStreamObject obj) {
		fObjStmObj = obj;
	}

	/** @return オブジェクトストリーム。 */
	public PDFObjectStreamObject getPDFObjectStreamObject() {
		return fObjStmObj;
	}

	/** @param obj 相互参照ストリーム。 */
	public void setPDFXRefObject(PDFXRefObject obj) {
		fXRefObj = obj;
	}

	/** @return 相互参照ストリーム。 */
	public PDFXRefObject getPDFXRefObject() {
		return fXRefObj;
	}

	/** @param objs オブジェクトストリームに格納する候補 (null を含むことがあります)。 */
	public void setObjects(ArrayList objs) {
		fObjects = objs;
	}

	/**
	 * 候補のうち、ストリームを持たずジェネレートナンバーが 0 で、暗号化辞書とページ (線形化のヒント表が
	 * 位置を示すため) でないオブジェクトを
	 * オブジェクトストリームに格納し、相互参照ストリームに種類 2 のエントリを加えます。
	 * @return オブジェクトストリーム。
	 */
	public PDFObjectStreamObject parse() {
		PDFTrailer trailer = fPDF.getTrailer();
		PDFData encrypt = trailer == null ? null : trailer.getParameter("/Encrypt");
		// When the trailer has an indirect /Encrypt reference, that object number is excluded.
		// Otherwise -1 is used, which matches no object.
		int encryptNum = encrypt != null && encrypt.isIndirect() ? ((PDFDataIndirect)encrypt).getObjectNumber() : -1;
		for(Object o : fObjects) {
			PDFObject obj = (PDFObject)o;
			// Skipped objects are: null, non-zero generation, the encryption dictionary, the two
			// stream objects themselves, objects where get(0) is null, objects with a stream, and
			// objects whose /Type is /Page.
			if(obj == null || obj.getGenerateNumber() != 0 || obj.getObjectNumber() == encryptNum
					|| obj instanceof PDFObjectStreamObject || obj instanceof PDFXRefObject || obj.get(0) == null
					|| obj.getStream() != null || (obj.getParameter("/Type") != null && "/Page".equals(obj.getParameter("/Type").toString()))) {
				continue;
			}
			int index = fObjStmObj.addObject(obj);
			// The type 2 entry records the object stream number and the object's index inside it.
			fXRefObj.setEntry(obj.getObjectNumber(), 2, fObjStmObj.getObjectNumber(), index);
		}
		return fObjStmObj;
	}

	/**
	 * PDF 全体をオブジェクトストリームと相互参照ストリームで書き出します。
	 * /Info の更新、/ID の設定、暗号化もここで行います。
	 * @param out 出力先。
	 * @return 書き出したら true 。
	 * @throws Exception 書き出しに失敗した場合 (出力先には何も書きません)。
	 */
	public boolean restructuringPDF(OutputStream out) throws Exception {
		PDF pdf = fPDF;
		PDFTrailer trailer = pdf.getTrailer();
		PDFData info = trailer.getParameter("/Info");
		// The /Info object is passed to setInfoData only when the reference is within the PDF's
		// size and resolves to an object.
		if(info != null && info.isIndirect() && ((PDFDataIndirect)info).getObjectNumber() < pdf.size()
				&& pdf.getObject((PDFDataIndirect)info) != null) {
			PDF.setInfoData(pdf.getObject((PDFDataIndirect)info));
		}
		trailer.setParameter("/Root", new PDFDataIndirect(pdf.getCatalogObject().getObjectNumber(), pdf.getCatalogObject().getGenerateNumber()));
		if(pdf.getHeader() == null) {
			pdf.setHeader(new PDFHeader(PDFImplements.PDF_HEADER_DEFAULT, pdf));
		}
		PDFHeader header = pdf.getHeader();
		// The version is raised to at least 1.5 because object and xref streams need it. A higher
		// version is kept as it is.
		if(Double.parseDouble(header.getVersion()) < 1.5) {
			header.setVersion(1.5d);
		}

		PDFEncrypter encrypter = pdf.getEncrypter();
		boolean encrypt = false;
		PDFObject encryptObj = null;
		if(encrypter != null) {
			// /ID を設定して鍵を作り、暗号化辞書を加えます。
			encryptObj = PDFLinearizer.getEncryptObject(pdf, trailer, pdf.getNextObjectNumber(), encrypter);
			pdf.setObject(encryptObj);
			trailer.setParameter("/Encrypt", new PDFDataIndirect(encryptObj.getObjectNumber(), 0));
			// Objects are encrypted only when owner or user authorization succeeds. The encryption
			// dictionary and its trailer reference are added in either case.
			encrypt = encrypter.ownerAuthorization() || encrypter.userAuthorization();
			double version = Double.parseDouble(header.getVersion());
			// Algorithm version 5 raises the header to 1.6. Version 6 raises it to 1.7 and also
			// adds an /Extensions entry to the catalog.
			if(encrypter.getAlgorhythmVersion() == 5 && version < 1.6) {
				header.setVersion(1.6d);
			}
			else if(encrypter.getAlgorhythmVersion() == 6) {
				if(version < 1.7) {
					header.setVersion(1.7d);
				}
				PDFDataDictionary adbe = new PDFDataDictionary();
				adbe.addParameter("/BaseVersion", new PDFDataName("/1.7"));
				adbe.addParameter("/ExtensionLevel", new PDFDataDecimal(3));
				PDFDataDictionary extensions = new PDFDataDictionary();
				extensions.addParameter("/ADBE", adbe);
				pdf.getCatalogObject().setParameter("/Extensions", extensions);
			}
		}
		else {
			PDFDataString create = pdf.getDocCreateID();
			// An existing creation ID is kept unless it is missing, or unless the update flag is
			// on and its hex value is not 34 long.
			if(create == null || (PDFImplements.isUpdateInvalidCreateFileID && create.getHexValue().length != 34)) {
				create = new PDFDataString(PDFEncrypter.makeFileId(1.7320508), PDFImplements.DEFAULT_PDF_ENCODING);
			}
			PDFDataString modify = new PDFDataString(PDFEncrypter.makeFileId(3.14159265), PDFImplements.DEFAULT_PDF_ENCODING);
			PDFDataArray id = new PDFDataArray();
			id.add(new PDFDataString(create.getHexValue()));
			id.add(new PDFDataString(modify.getHexValue()));
			trailer.setParameter("/ID", id);
		}

		int next = pdf.getNextObjectNumber();
		fObjStmObj = new PDFObjectStreamObject(pdf, next, 0);
		// The xref stream takes the number after the object stream and carries the trailer
		// entries.
		fXRefObj = new PDFXRefObject(pdf, next + 1, 0);
		fXRefObj.setTrailer(trailer);
		fObjects = new ArrayList();
		// Object 0 is never a candidate, because its xref entry is the head of the free list.
		for(int i = 1; i < pdf.size(); i++) {
			fObjects.add(pdf.getObject(i));
		}
		parse();
		if(encrypt) {
			// Objects stored in the object stream are encrypted through the stream's encrypter,
			// since the loop below skips them.
			fObjStmObj.setEncrypter(encrypter);
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if(pdf.getPJLHeader() != null) {
			buffer.writeBytes(pdf.getPJLHeader().getBytes());
		}
		// Offsets are counted from the PDF header, so a PJL header is not included. For example,
		// with a 40-byte PJL header and a 15-byte PDF header, the first object's offset is 15.
		int start = buffer.size();
		buffer.writeBytes(header.getBytes());
		// Entry 0 is written as a free entry with generation 65535.
		fXRefObj.setEntry(0, 0, 0, 65535);
		for(int i = 1; i < pdf.size(); i++) {
			PDFObject obj = pdf.getObject(i);
			if(obj == null) {
				// Empty object slots get type 0 (free) entries.
				fXRefObj.setEntry(i, 0, 0, 0);
				continue;
			}
			// Objects already stored in the object stream are not written again as standalone
			// objects.
			if(fObjStmObj.existsObject(i)) {
				continue;
			}
			// The encryption dictionary is left unencrypted. Every other standalone object is
			// encrypted in place before its bytes are taken.
			if(encrypt && obj != encryptObj) {
				obj.encryptObject(encrypter);
			}
			fXRefObj.setEntry(i, 1, buffer.size() - start, obj.getGenerateNumber());
			buffer.writeBytes(obj.getBytes());
		}
		if(fObjStmObj.getObjectCount() > 0) {
			fXRefObj.setEntry(fObjStmObj.getObjectNumber(), 1, buffer.size() - start, 0);
			buffer.writeBytes(fObjStmObj.getBytes());
		}
		else {
			// When nothing went into the object stream, that stream is not written and the xref
			// stream reuses its number.
			fXRefObj.setObjectNumber(next);
		}
		int xrefStart = buffer.size() - start;
		fXRefObj.setEntry(fXRefObj.getObjectNumber(), 1, xrefStart, 0);
		buffer.writeBytes(fXRefObj.getBytes());
		buffer.writeBytes(("startxref\r" + xrefStart + "\r%%EOF\r").getBytes(StandardCharsets.ISO_8859_1));
		if(pdf.getPJLFooter() != null) {
			buffer.writeBytes(pdf.getPJLFooter().getBytes());
		}
		// Nothing reaches out until the whole file has been built, so an earlier exception leaves
		// out untouched. The stream is closed here.
		out.write(buffer.toByteArray());
		out.flush();
		out.close();
		return true;
	}
}
