/*
 * Builds the main hint stream object: the page offset table and the shared object table are turned
 * into bit strings, joined, optionally encrypted, and wrapped in a stream dictionary. The two
 * tables depend on each other. The page table looks up shared object identifiers in the share
 * table, and the share table takes the first page object number from the page table. Both tables
 * read object sizes from the parent PDF at the time getBytes runs. BitWriter is the shared packer
 * that both tables use to produce their bytes.
 */
package jp.galnovo.documentparser.pdf.parser.linearized;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;

/**
 * 主ヒントストリーム (ISO 32000-1 F.3.5、F.4) のオブジェクトです。
 * ページオフセットヒント表と、その後ろ (/S の位置) に共有オブジェクトヒント表を持ちます。
 * <p>
 * 表の値はオブジェクトの書き出し時に、その時点の親 PDF のオブジェクトから求めます。
 * 表の項目は固定幅なので、値を設定する前に取った {@link #length()} と書き出すバイト数は同じです。
 */
public class PDFLinearizedMainHintObject extends PDFObject {

	private static final long serialVersionUID = 1L;

	/** 入力側の PDF (出力の暗号化モジュールを持ちます)。 */
	private final PDF fInput;
	/** ページオフセットヒント表。 */
	private final PDFLinearizedPageOffsetHintTable fPageOffsetHintTable = new PDFLinearizedPageOffsetHintTable();
	/** 共有オブジェクトヒント表。 */
	private final PDFLinearizedShareObjectHintTable fShareObjectHintTable = new PDFLinearizedShareObjectHintTable();

	/**
	 * @param parent 入力側の PDF 。
	 * @param objNum オブジェクト番号。
	 * @param gen 世代番号。
	 */
	public PDFLinearizedMainHintObject(PDF parent, int objNum, int gen) {
		super(parent, objNum, gen);
		fInput = parent;
	}

	/** @return ページオフセットヒント表。 */
	public PDFLinearizedPageOffsetHintTable getPageOffsetHintTable() {
		return fPageOffsetHintTable;
	}

	/** @return 共有オブジェクトヒント表。 */
	public PDFLinearizedShareObjectHintTable getShareObjectHintTable() {
		return fShareObjectHintTable;
	}

	/**
	 * 書き出すバイト数。AES では暗号化でデータが長くなるため、入力側の PDF の暗号化モジュールで求めます。
	 * @return バイト数。
	 */
	public int length() {
		// Builds the full output with the input PDF's encrypter, so any growth from encryption
		// (such as AES padding) is counted. Because every table field has a fixed width, the
		// result stays the same before and after the table values are set.
		return getBytes(fInput == null ? null : fInput.getEncrypter()).length;
	}

	/**
	 * ヒントストリームのオブジェクトを返します。
	 * @param enc 暗号化モジュール (null なら暗号化しません)。
	 * @return バイト列。
	 */
	public byte[] getBytes(PDFEncrypter enc) {
		// The page table is built first, but each table only reads the other's settings, so the
		// order does not change the bytes.
		byte[] pageTable = fPageOffsetHintTable.getBytes(fParent, fShareObjectHintTable);
		byte[] shareTable = fShareObjectHintTable.getBytes(fParent, fPageOffsetHintTable.getFirstPageObjectNumber());
		byte[] data = new byte[pageTable.length + shareTable.length];
		System.arraycopy(pageTable, 0, data, 0, pageTable.length);
		System.arraycopy(shareTable, 0, data, pageTable.length, shareTable.length);
		if(enc != null) {
			data = enc.encryptData(data, getObjectNumber(), getGenerateNumber());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(getBytesPrefix());
		// /S is the byte offset of the shared table inside the unencrypted data, which is the page
		// table length. /Length is the size of the data after any encryption.
		out.writeBytes(("<< /Length " + data.length + " /S " + pageTable.length + " >>\rstream\r\n").getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(data);
		out.writeBytes("\rendstream\r".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(getBytesSurfix());
		return out.toByteArray();
	}

	/**
	 * ヒント表のビット列を上位ビットから詰めて書きます。
	 */
	static final class BitWriter {
		private final ByteArrayOutputStream fOut = new ByteArrayOutputStream();
		private int fByte = 0;
		private int fBitCount = 0;

		/**
		 * 値の下位 bits ビットを上位から書きます。
		 */
		void put(long value, int bits) {
			// Writes bits from the most significant end, flushing one byte every eight bits. For
			// example, put(5, 3) followed by align() gives 101 then five zero bits, which is the
			// byte 0xA0.
			for(int i = bits - 1; i >= 0; i--) {
				fByte = (fByte << 1) | (int)((value >>> i) & 1);
				if(++fBitCount == 8) {
					fOut.write(fByte);
					fByte = 0;
					fBitCount = 0;
				}
			}
		}

		/**
		 * 次のバイト境界まで 0 で埋めます。
		 */
		void align() {
			if(fBitCount > 0) {
				// Pads with zero bits so the next field starts on a byte boundary. Nothing is
				// written when the writer is already aligned.
				put(0, 8 - fBitCount);
			}
		}

		byte[] toByteArray() {
			align();
			return fOut.toByteArray();
		}
	}
}
