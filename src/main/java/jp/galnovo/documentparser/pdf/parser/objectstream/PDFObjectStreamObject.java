/*
 * Reads and writes PDF object streams. The static getPDFObject unfilters a stream, parses its
 * header of number/offset pairs and wraps each body as a standalone generation-0 PDFObject. For
 * writing, package code adds objects with addObject and may set an encrypter. getBytes then lays
 * out the header and bodies, compresses them and wraps them in a stream dictionary. fObjects keeps
 * the write order, and fNumbers serves existsObject lookups.
 */
package jp.galnovo.documentparser.pdf.parser.objectstream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;

/**
 * オブジェクトストリーム (/Type /ObjStm、ISO 32000-1 7.5.7) のオブジェクトです。
 * 読み込み時は中のオブジェクトを取り出し、書き出し時は格納したオブジェクトを 1 つのストリームにまとめます。
 */
public class PDFObjectStreamObject extends PDFObject {

	private static final long serialVersionUID = 1L;

	/** 格納するオブジェクト (書き出し順)。 */
	private ArrayList<PDFObject> fObjects = new ArrayList<PDFObject>();
	/** 格納したオブジェクトのオブジェクトナンバー。 */
	private HashSet<Integer> fNumbers = new HashSet<Integer>();
	/** ストリーム全体を暗号化する暗号化モジュール (null なら暗号化しません)。 */
	private PDFEncrypter fEncrypter = null;

	/**
	 * 書き出し用の空のオブジェクトストリームを作成します。
	 * @param parent 親の PDF 。
	 * @param objnum オブジェクトナンバー。
	 * @param gennum ジェネレートナンバー。
	 */
	public PDFObjectStreamObject(PDF parent, int objnum, int gennum) {
		super(parent, objnum, gennum);
	}

	/**
	 * /Type /ObjStm のオブジェクトかを調べます。
	 * @param obj オブジェクト。
	 * @return オブジェクトストリームなら true 。
	 */
	public static boolean isObjectStreamObject(PDFObject obj) {
		PDFData type = obj.getParameter("/Type");
		return type != null && "/ObjStm".equals(type.toString());
	}

	/**
	 * オブジェクトストリームを復号して、中のオブジェクトを取り出します (ジェネレートナンバーは 0)。
	 * @param obj オブジェクト。
	 * @return 中のオブジェクト。オブジェクトストリームでなければ null 。
	 */
	public static PDFObject[] getPDFObject(PDFObject obj) {
		if(!isObjectStreamObject(obj)) {
			return null;
		}
		PDFDataStream stream = obj.getStream();
		if(stream == null) {
			return null;
		}
		byte[] data = stream.doUnfilter();
		int n = ((PDFDataDecimal)obj.getParameter("/N")).getInt();
		int first = ((PDFDataDecimal)obj.getParameter("/First")).getInt();
		// The header is the first /First bytes read as Latin-1 and split on whitespace into
		// alternating object-number and offset tokens. Math.min keeps the read inside data when
		// /First exceeds its length.
		String[] head = new String(data, 0, Math.min(first, data.length), StandardCharsets.ISO_8859_1).trim().split("\\s+");
		int[] numbers = new int[n];
		int[] offsets = new int[n];
		for(int i = 0; i < n; i++) {
			numbers[i] = Integer.parseInt(head[2 * i]);
			// Header offsets are relative to /First, so /First 20 with token 15 gives absolute
			// offset 35.
			offsets[i] = first + Integer.parseInt(head[2 * i + 1]);
		}
		PDFObject[] objects = new PDFObject[n];
		for(int i = 0; i < n; i++) {
			// 次のオブジェクトの開始位置 (無ければデータの終わり) までを本体とします。
			int end = data.length;
			// All offsets are scanned rather than just the next index, so bodies need not be
			// listed in ascending offset order.
			for(int offset : offsets) {
				if(offset > offsets[i] && offset < end) {
					end = offset;
				}
			}
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			raw.writeBytes((numbers[i] + " 0 obj\r").getBytes(StandardCharsets.ISO_8859_1));
			raw.write(data, offsets[i], end - offsets[i]);
			raw.writeBytes("\rendobj\r".getBytes(StandardCharsets.ISO_8859_1));
			// The body is framed with obj/endobj keywords and generation 0 so PDFObject can parse
			// it like a top-level object, with no parent.
			objects[i] = new PDFObject(raw.toByteArray(), null, numbers[i], 0);
		}
		return objects;
	}

	/**
	 * オブジェクトを格納します。
	 * @param obj ストリームを持たない、ジェネレートナンバー 0 のオブジェクト。
	 * @return ストリーム内での番号。
	 */
	int addObject(PDFObject obj) {
		fObjects.add(obj);
		fNumbers.add(obj.getObjectNumber());
		// The returned index is the object's position in fObjects, which is also its position in
		// the written header.
		return fObjects.size() - 1;
	}

	/**
	 * @return 格納したオブジェクトの数。
	 */
	public int getObjectCount() {
		return fObjects.size();
	}

	/**
	 * @param objNum オブジェクトナンバー。
	 * @return そのオブジェクトを格納していれば true 。
	 */
	public boolean existsObject(int objNum) {
		return fNumbers.contains(objNum);
	}

	/**
	 * ストリーム全体を暗号化する暗号化モジュールを設定します。中のオブジェクトは個別には暗号化しません。
	 * @param encrypter 暗号化モジュール (null なら暗号化しません)。
	 */
	public void setEncrypter(PDFEncrypter encrypter) {
		fEncrypter = encrypter;
	}

	/**
	 * 格納したオブジェクトを "番号 オフセット" の並びと本体にまとめ、FlateDecode で圧縮して書き出します。
	 */
	@Override
	public byte[] getBytes() {
		ByteArrayOutputStream offsets = new ByteArrayOutputStream();
		ByteArrayOutputStream bodies = new ByteArrayOutputStream();
		for(PDFObject obj : fObjects) {
			// Each pair records the current length of bodies as the offset relative to /First. For
			// example, a first body of 12 bytes, newline included, puts the second object at 12.
			offsets.writeBytes((obj.getObjectNumber() + " " + bodies.size() + " ").getBytes(StandardCharsets.ISO_8859_1));
			PDFData d;
			// Writes the object's elements in order, each followed by a newline, and stops at the
			// first null from get.
			for(int i = 0; (d = obj.get(i)) != null; i++) {
				bodies.writeBytes(d.getRawData());
				bodies.write('\n');
			}
		}
		// /First is the header's byte length, taken before the bodies are appended to the same
		// buffer.
		int first = offsets.size();
		offsets.writeBytes(bodies.toByteArray());
		byte[] data = PDFFilter.getFilter("/FlateDecode").encode(offsets.toByteArray());
		// The whole compressed stream is encrypted with this stream's own object and generation
		// numbers, and only when the encrypter reports owner or user authorization.
		if(fEncrypter != null && (fEncrypter.ownerAuthorization() || fEncrypter.userAuthorization())) {
			data = fEncrypter.encryptData(data, getObjectNumber(), getGenerateNumber());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(getBytesPrefix());
		out.writeBytes(("<</Type /ObjStm /N " + fObjects.size() + " /First " + first + " /Filter /FlateDecode /Length "
				+ data.length + ">>\rstream\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes("\r\nendstream\r".getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(getBytesSurfix());
		return out.toByteArray();
	}
}
