/*
 * Builds PDF cross-reference streams and rebuilds trailers from them. createTrailer merges the
 * trailer keys of every /XRef dictionary among the parsed elements into a new PDFTrailer, with
 * later values replacing earlier ones. For writing, package code fills entries with setEntry and
 * may supply a trailer with setTrailer. getBytes then derives /Size, /Index and /W from the sorted
 * entries and packs each entry as big-endian fields under FlateDecode.
 */
package jp.galnovo.documentparser.pdf.parser.objectstream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.PDFTrailer;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;

/**
 * 相互参照ストリーム (/Type /XRef、ISO 32000-1 7.5.8) のオブジェクトです。
 * 書き出し時は設定されたエントリ (種類 0 = 未使用、1 = オフセット、2 = オブジェクトストリーム内) を
 * FlateDecode で圧縮したストリームにします。相互参照ストリームは暗号化しません。
 */
public class PDFXRefObject extends PDFObject {

	private static final long serialVersionUID = 1L;

	/** トレーラとして扱うキー。 */
	private static final String[] TRAILER_KEYS = {"/Size", "/Root", "/Info", "/ID", "/Encrypt"};

	/** エントリ (オブジェクトナンバー → 種類、2 番目、3 番目のフィールド)。 */
	private TreeMap<Integer, long[]> fEntries = new TreeMap<Integer, long[]>();
	/** /Root などを写すトレーラ (null なら書きません)。 */
	private PDFTrailer fTrailer = null;

	/**
	 * 書き出し用の空の相互参照ストリームを作成します。
	 * @param parent 親の PDF 。
	 * @param objnum オブジェクトナンバー。
	 * @param gennum ジェネレートナンバー。
	 */
	public PDFXRefObject(PDF parent, int objnum, int gennum) {
		super(parent, objnum, gennum);
	}

	/**
	 * /Type /XRef のオブジェクトかを調べます。
	 * @param obj オブジェクト。
	 * @return 相互参照ストリームなら true 。
	 */
	public static boolean isXRefObject(PDFObject obj) {
		PDFData type = obj.getParameter("/Type");
		return type != null && "/XRef".equals(type.toString());
	}

	/**
	 * trailer を持たないファイルのために、相互参照ストリームの辞書からトレーラを作ります。
	 * 後の (増分更新の) 相互参照ストリームの値が優先します。
	 * @param elements ファイル順の PDFObject 。
	 * @param parent 親の PDF 。
	 * @return トレーラ。相互参照ストリームが無ければ null 。
	 */
	public static PDFTrailer createTrailer(Vector elements, PDF parent) {
		Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();
		for(Object e : elements) {
			if(e instanceof PDFObject && isXRefObject((PDFObject)e)) {
				for(String key : TRAILER_KEYS) {
					PDFData value = ((PDFObject)e).getParameter(key);
					if(value != null) {
						// LinkedHashMap.put on an existing key replaces the value but keeps the
						// key's first position, so the last /XRef's value wins while key order
						// stays stable.
						values.put(key, value.getRawData());
					}
				}
			}
		}
		if(values.isEmpty()) {
			return null;
		}
		// 相互参照ストリームの値と共有しないよう、構文から作り直します。
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		raw.writeBytes("trailer\r<<".getBytes(StandardCharsets.ISO_8859_1));
		for(Map.Entry<String, byte[]> v : values.entrySet()) {
			raw.writeBytes((v.getKey() + " ").getBytes(StandardCharsets.ISO_8859_1));
			raw.writeBytes(v.getValue());
			raw.write('\r');
		}
		// startxref and %%EOF give the text the full shape of a file trailer for PDFTrailer to
		// parse.
		raw.writeBytes(">>\rstartxref\r0\r%%EOF\r".getBytes(StandardCharsets.ISO_8859_1));
		return new PDFTrailer(raw.toByteArray(), parent);
	}

	/**
	 * エントリを設定します。
	 * @param objNum オブジェクトナンバー。
	 * @param type 0 = 未使用、1 = オフセット、2 = オブジェクトストリーム内。
	 * @param field2 次の未使用番号、オフセット、またはオブジェクトストリームのオブジェクトナンバー。
	 * @param field3 ジェネレートナンバー、またはオブジェクトストリーム内の番号。
	 */
	void setEntry(int objNum, int type, long field2, int field3) {
		// A later call for the same number replaces the earlier entry.
		fEntries.put(objNum, new long[] {type, field2, field3});
	}

	/**
	 * /Root、/Info、/ID、/Encrypt を写すトレーラを設定します。
	 * @param trailer トレーラ。
	 */
	void setTrailer(PDFTrailer trailer) {
		fTrailer = trailer;
	}

	/** 値を表すのに要るバイト数。 */
	private static int width(long max) {
		// Returns the smallest w with max below 256^w: 255 gives 1, 256 gives 2, and 0 still gives
		// 1.
		int w = 1;
		while(max >= (1L << (8 * w))) {
			w++;
		}
		return w;
	}

	/**
	 * /W と /Index を決めてエントリを書き出します。/Size は最大のオブジェクトナンバーより大きくします。
	 */
	@Override
	public byte[] getBytes() {
		// /Size starts just past this stream's own number, is raised to the parent's next free
		// number and then past every entry key.
		int size = getObjectNumber() + 1;
		if(fParent != null) {
			size = Math.max(size, fParent.getNextObjectNumber());
		}
		long max2 = 0;
		long max3 = 0;
		StringBuilder index = new StringBuilder();
		int runStart = -1;
		int prev = -2;
		for(Map.Entry<Integer, long[]> e : fEntries.entrySet()) {
			size = Math.max(size, e.getKey() + 1);
			max2 = Math.max(max2, e.getValue()[1]);
			max3 = Math.max(max3, e.getValue()[2]);
			// A gap closes the previous run as "start count". For example, keys 0,1,2,5,6 give
			// /Index "0 3 5 2".
			if(e.getKey() != prev + 1) {
				if(runStart >= 0) {
					index.append(runStart).append(' ').append(prev + 1 - runStart).append(' ');
				}
				runStart = e.getKey();
			}
			prev = e.getKey();
		}
		if(runStart >= 0) {
			index.append(runStart).append(' ').append(prev + 1 - runStart);
		}
		// The type field takes 1 byte, and the other fields are sized to their largest value, so
		// offsets up to 70000 take 3 bytes.
		int[] w = {1, width(max2), width(max3)};
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for(long[] entry : fEntries.values()) {
			for(int f = 0; f < 3; f++) {
				// Each field is written high byte first in exactly w[f] bytes, and write keeps
				// only the low 8 bits of each shift.
				for(int b = w[f] - 1; b >= 0; b--) {
					data.write((int)(entry[f] >> (8 * b)));
				}
			}
		}
		byte[] stream = PDFFilter.getFilter("/FlateDecode").encode(data.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(getBytesPrefix());
		out.writeBytes(("<</Type /XRef /Size " + size + " /W [" + w[0] + " " + w[1] + " " + w[2] + "]").getBytes(StandardCharsets.ISO_8859_1));
		// /Index is omitted when the entries form a single run from 0 covering exactly /Size,
		// which is the default.
		if(!index.toString().equals("0 " + size)) {
			out.writeBytes((" /Index [" + index + "]").getBytes(StandardCharsets.ISO_8859_1));
		}
		for(int i = 1; fTrailer != null && i < TRAILER_KEYS.length; i++) {
			PDFData value = fTrailer.getParameter(TRAILER_KEYS[i]);
			if(value != null) {
				out.writeBytes(("\r" + TRAILER_KEYS[i] + " ").getBytes(StandardCharsets.ISO_8859_1));
				out.writeBytes(value.getRawData());
			}
		}
		out.writeBytes(("\r/Filter /FlateDecode /Length " + stream.length + ">>\rstream\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(stream);
		out.writeBytes("\r\nendstream\r".getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(getBytesSurfix());
		return out.toByteArray();
	}
}
