package jp.galnovo.documentparser.pdf.parser;

import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataKeyword;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;

/**
 * PDFオブジェクトのクラスです。
 */
public class PDFObject extends PDFElement {
	
	/** オブジェクトナンバー。 */			private int fObjnum;
	/** ジェネレートナンバー。 */			private int fGennum;
	
	/**
	 * PDFObject コンストラクタ。
	 * @param parent PDF (parent of this)。
	 * @param objnum object number.
	 * @param gennum generate number.
	 */
	
	// 新規作成時。
	public PDFObject (PDF parent, int objnum, int gennum) {
		super (parent);
		this.fObjnum = objnum;
		this.fGennum = gennum;
	}
		
	/**
	 * PDFObject コンストラクタ。
	 * @param bytes PDFByteStream
	 * @param parent PDF (parent of this)。
	 * @param objnum object number.
	 * @param gennum generate number.
	 */
	
	// PDFByteStream 付き。
	public PDFObject (byte[] bytes, PDF parent, int objnum, int gennum) {
		super (bytes, parent);
		this.fObjnum = objnum;
		this.fGennum = gennum;
	}
	
	/**
	 * オブジェクトナンバー。
	 * @return オブジェクトナンバー。
	 */
	public int getObjectNumber() {
		return this.fObjnum;
	}
	
	/**
	 * ジェネレートナンバーを取得します。
	 * @return int
	 */
	public int getGenerateNumber() {
		return this.fGennum;
	}
	
	/**
	 * オブジェクトナンバー。
	 * @param objnum オブジェクトナンバー。
	 */
	public void setObjectNumber(int objnum) {
		this.fObjnum = objnum;
		// Changing the number marks the object modified.
		this.fIsModified = true;
	}
	
	/**
	 * ジェネレートナンバー。
	 * @param gennum ジェネレートナンバー。
	 */
	public void setGenerateNumber(int gennum) {
		this.fGennum = gennum;
		this.fIsModified = true;
	}
	
	/**
	 * クローン ( 但し 親オブジェクトは 複製されない ) 。
	 * @return PDFObject
	 */
	public PDFObject getClone() {
		// The clone shares the same parent and keeps the same object and generation numbers.
		PDFObject clone = new PDFObject(this.getBytes(),
											this.fParent,
											this.getObjectNumber(),
											this.getGenerateNumber());
		return clone;
	}
	
	/**
	 * PDFオブジェクト表示時のプレフィックス。
	 * このオブジェクトの<br>
	 * オブジェクトナンバー + 空白 + 
	 * ジェネレートナンバー + " obj" + 復帰 。
	 * @return byte[] プレフィックスバイナリ
	 */
	@Override
	protected byte[] getBytesPrefix() {
		// Example: object 12, generation 0 gives "12 0 obj" followed by CR only, with no LF.
		byte[] prefix = (new PDFDataKeyword("" 
			+ this.fObjnum + " "
			+ this.fGennum + " obj\r")).getRawData();
		return prefix;
	}

	/**
	 * PDFオブジェクト表示時のサフィックス。
	 * endobj + 復帰
	 * @return byte[] サフィックスバイナリ
	 */
	@Override
	protected byte[] getBytesSurfix() {
		byte[] surfix = (new PDFDataKeyword("endobj\r")).getRawData();
		return surfix;
	}

	/**
	 * PDFStream オブジェクトを取得します。
	 * @return ストリーム
	 */
	
	public PDFDataStream getStream() {
		if(!isParsed()) {
			parse();
		}
		// The stream is expected at position 1 of the parsed data. A match also marks the object
		// modified, even for read access.
		PDFData pdfData = fPDFDataRoot.get(1);
		if((pdfData != null)
			&& pdfData.isStream()) {
			((PDFDataStream)pdfData).setStreamDictionary(this);
			this.fIsModified = true;
			return ((PDFDataStream)pdfData);
		}
		return null;
	}
	
	/**
	 * ストリームを設定します。
	 * @param pdfDataStream ストリーム。
	 */
	public void setStream(PDFDataStream pdfDataStream) {
		if(!isParsed()) {
			parse();
		}
		PDFData pdfData = fPDFDataRoot.get(1);
		if((pdfData != null)
			&& pdfData.isStream()) {
			pdfDataStream.setStreamDictionary(this);
			fPDFDataRoot.set(pdfDataStream, 1);
		}
		this.fIsModified = true;
	}
	
	/**
	 * PDFオブジェクトの保有しているストリームと文字列を暗号化します。
	 * @param pdfEncrypter PDF 暗号化モジュール。
	 */
	// 暗号化
	public void encryptObject(PDFEncrypter pdfEncrypter) {
		if(!isParsed()) {
			parse();
		}

		// ストリームの暗号化
		byte[] encrypt = null;
		byte[] decrypt = null;
		PDFDataStream pdfDataStream = getStream();
		if(pdfDataStream != null){
			decrypt = pdfDataStream.get();
		}
		if(decrypt != null){
			// Encryption is keyed by this object's number and generation, so set them before
			// calling.
			encrypt = pdfEncrypter.encryptData(decrypt, fObjnum, fGennum);
			pdfDataStream.set(encrypt);
		}

		// 文字列の暗号化
		Vector allPDFString = new Vector();
		// Every collected element is visited, but only PDFDataString values are changed. The
		// stream was handled above.
		fPDFDataRoot.collect(allPDFString);
		for(int i = 0; i < allPDFString.size(); i++) {
			
			Object pdfData = allPDFString.get(i);
			if(pdfData instanceof PDFDataString) {
				decrypt = ((PDFDataString)pdfData).get();
				encrypt = pdfEncrypter.encryptData(decrypt, fObjnum, fGennum);
				((PDFDataString)pdfData).set(encrypt);
			}
		}
		fIsModified = true;
	}
	
	/**
	 * PDFオブジェクトの保有しているストリームと文字列を復号化します。
	 * @param pdfDecrypter PDF 復号化モジュール。
	 */
	public void decryptObject(PDFDecrypter pdfDecrypter) {
		if(!isParsed()) {
			parse();
		}

		// ストリームの復号化
		byte[] encrypt = null;
		byte[] decrypt = null;
		PDFDataStream pdfDataStream = getStream();
		if(pdfDataStream != null){
			encrypt = pdfDataStream.get();
		}
		if(encrypt != null){
			decrypt = pdfDecrypter.decryptData(encrypt, fObjnum, fGennum);
			pdfDataStream.set(decrypt);
		}

		// 文字列の復号化
		Vector allPDFString = new Vector();
		fPDFDataRoot.collect(allPDFString);
		for(int i = 0; i < allPDFString.size(); i++) {

			Object pdfData = allPDFString.get(i);
			if(pdfData instanceof PDFDataString) {
				encrypt = ((PDFDataString)pdfData).get();
				// Encrypt 辞書自身の文字列は復号しない
				if(pdfDecrypter.getEncryptDicObjNum() != fObjnum) {
					decrypt = pdfDecrypter.decryptData(encrypt, fObjnum, fGennum);
				}
				else {
					decrypt = encrypt;
				}
				((PDFDataString)pdfData).set(decrypt);
			}
		}
		fIsModified = true;
	}
	
}
