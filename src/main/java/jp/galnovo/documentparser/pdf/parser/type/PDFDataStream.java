/*
 * Holds a stream's bytes together with its owner's dictionary. The constructor strips the
 * stream/endstream framing and keeps the raw body until setStreamDictionary binds the dictionary
 * and may cut the data to /Length. doUnfilter decodes the leading general-purpose filters and
 * removes them from the dictionary. addFilter prepends and queues a name, and doFilter later
 * encodes with the queued names. set is the final step of both paths: it replaces the data, clears
 * the queue and updates /Length.
 */
package jp.galnovo.documentparser.pdf.parser.type;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;

/**
 * PDF のストリーム (ISO 32000-1 7.3.8) です。
 * データと、所有するオブジェクトの辞書 (/Length、/Filter、/DecodeParms) を結び付けて扱います。
 */
public class PDFDataStream extends PDFData {

	/** doUnfilter で復号するフィルタ (イメージ用などはデータのまま残します)。 */
	private static final Set<String> DECODED_FILTERS = Set.of("/FlateDecode", "/LZWDecode", "/ASCIIHexDecode", "/ASCII85Decode", "/RunLengthDecode");

	/** データ (フィルタ適用済みのまま)。 */
	private byte[] fData;
	/** endstream 直前までのデータ (/Length で長さを決めるまで保持)。 */
	private byte[] fBody;
	/** ストリーム辞書。 */
	private PDFDataDictionary fDict;
	/** addFilter されて、まだデータに適用していないフィルタ。 */
	private Vector<String> fPending = new Vector<>();
	/** SVF6 の q/Q 補正済みか。 */
	private boolean fFixedSVF6Bugs = false;

	/**
	 * @param framed "stream" + 改行 + データ + 改行 + "endstream" の形のバイト列。
	 */
	public PDFDataStream(byte[] framed) {
		int start = 0;
		// Skips "stream" and then one optional CR and one optional LF.
		if(startsWith(framed, 0, "stream")) {
			start = 6;
			if(start < framed.length && framed[start] == '\r') {
				start++;
			}
			if(start < framed.length && framed[start] == '\n') {
				start++;
			}
		}
		int end = framed.length;
		// Searches backwards for the last "endstream". Without one, the data runs to the end of
		// the input.
		for(int i = framed.length - 9; i >= start; i--) {
			if(startsWith(framed, i, "endstream")) {
				end = i;
				break;
			}
		}
		fBody = Arrays.copyOfRange(framed, start, end);
		// endstream の前の改行はデータに含めません。
		int n = fBody.length;
		// Drops one trailing CR LF, CR or LF, giving the length used when /Length cannot be
		// applied.
		if(n >= 2 && fBody[n - 2] == '\r' && fBody[n - 1] == '\n') {
			n -= 2;
		}
		else if(n >= 1 && (fBody[n - 1] == '\r' || fBody[n - 1] == '\n')) {
			n--;
		}
		fData = Arrays.copyOf(fBody, n);
	}

	private static boolean startsWith(byte[] b, int pos, String s) {
		if(pos + s.length() > b.length) {
			return false;
		}
		for(int i = 0; i < s.length(); i++) {
			if(b[pos + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 所有するオブジェクトの辞書と結び付けます。最初の呼び出しでは /Length (間接参照なら参照先) でデータ長を決めます。
	 * @param owner ストリームを持つオブジェクト。
	 */
	public void setStreamDictionary(PDFObject owner) {
		fDict = owner.getDictionary();
		// fBody becomes null after the first binding, so later calls only rebind the dictionary
		// and never recut the data.
		if(fBody != null && fDict != null) {
			PDFData length = fDict.getParameter("/Length");
			PDF pdf = owner.getParent();
			if(length != null && length.isIndirect() && pdf != null) {
				int num = ((PDFDataIndirect)length).getObjectNumber();
				// An indirect /Length resolves to element 0 of the referenced object; numbers
				// beyond the PDF's size leave it unresolved.
				PDFObject target = num < pdf.size() ? pdf.getObject(num) : null;
				length = target == null ? null : target.get(0);
			}
			if(length != null && length.isDecimal()) {
				int len = ((PDFDataDecimal)length).getInt();
				boolean fits = len >= 0 && len <= fBody.length;
				// /Length is accepted only if it lies within the body and every byte after it is
				// whitespace, NUL or form feed. Otherwise the trimmed data from the constructor
				// stays.
				for(int i = len; fits && i < fBody.length; i++) {
					fits = fBody[i] == '\r' || fBody[i] == '\n' || fBody[i] == ' ' || fBody[i] == '\t' || fBody[i] == 0 || fBody[i] == 12;
				}
				if(fits) {
					fData = Arrays.copyOf(fBody, len);
				}
			}
			fBody = null;
		}
	}

	/**
	 * @return データ (フィルタ適用済みのまま)。
	 */
	public byte[] get() {
		return fData;
	}

	/**
	 * データを置き換え、/Length を更新します。
	 * @param data 辞書の /Filter に合ったデータ。
	 */
	public void set(byte[] data) {
		fData = data;
		fBody = null;
		fPending.clear();
		setLength(data.length);
	}

	/**
	 * /Length を設定します。
	 * @param length 長さ。
	 */
	public void setLength(int length) {
		if(fDict != null) {
			fDict.setParameter("/Length", new PDFDataDecimal(length));
		}
	}

	/**
	 * 現在のフィルタを取得します。
	 * @return フィルタ名 (PDFDataName) 、無ければ空の Vector 。
	 */
	public Vector getFilter() {
		Vector<PDFData> filters = new Vector<>();
		PDFData filter = fDict == null ? null : fDict.getParameter("/Filter");
		if(filter != null && filter.isName()) {
			filters.add(filter);
		}
		else if(filter != null && filter.isArray()) {
			for(int i = 0; i < ((PDFDataArray)filter).size(); i++) {
				PDFData f = ((PDFDataArray)filter).get(i);
				if(f != null && f.isName()) {
					filters.add(f);
				}
			}
		}
		return filters;
	}

	/**
	 * フィルタを順に復号します。復号したフィルタは /Filter と /DecodeParms から除きます。
	 * イメージ用など DECODED_FILTERS 以外のフィルタとそれ以降は残します。
	 * @return 復号したデータ。
	 */
	public byte[] doUnfilter() {
		Vector filters = getFilter();
		PDFData parms = fDict == null ? null : fDict.getParameter("/DecodeParms");
		byte[] data = fData;
		int done = 0;
		for(; done < filters.size(); done++) {
			PDFFilter filter = PDFFilter.getFilter(filters.get(done).toString());
			if(!DECODED_FILTERS.contains(filter.getFilterName())) {
				break;
			}
			// Parameters pair by position in a /DecodeParms array, while a lone dictionary applies
			// only to the first filter.
			PDFData p = parms != null && parms.isArray() ? ((PDFDataArray)parms).get(done) : (done == 0 ? parms : null);
			try {
				// A failed decode stops the loop, keeping the data decoded so far and counting
				// only the filters that succeeded.
				data = filter.decode(data, p != null && p.isDictionary() ? (PDFDataDictionary)p : null);
			}
			catch(Exception e) {
				break;
			}
		}
		if(done > 0) {
			removeLeading("/Filter", done);
			removeLeading("/DecodeParms", done);
			set(data);
		}
		return data;
	}

	/**
	 * /Filter または /DecodeParms の先頭 count 個を除きます。
	 */
	@SuppressWarnings("unchecked")
	private void removeLeading(String key, int count) {
		PDFData value = fDict.getParameter(key);
		// An array longer than count keeps its tail, and a one-name /Filter collapses to a plain
		// name. Otherwise the key is deleted, so removing 2 of [/A /B] deletes /Filter.
		if(value != null && value.isArray() && ((PDFDataArray)value).size() > count) {
			Vector v = ((PDFDataArray)value).get();
			v.subList(0, count).clear();
			if(key.equals("/Filter") && v.size() == 1) {
				fDict.setParameter(key, (PDFData)v.get(0));
			}
		}
		else if(value != null) {
			fDict.deleteParameter(key);
		}
	}

	/**
	 * フィルタを追加します。/Filter の先頭に加え、doFilter で適用するフィルタとして記録します。
	 * データを呼び出し側で符号化した場合は、続けて set で符号化済みのデータを渡します。
	 * @param name "/FlateDecode" などのフィルタ名。
	 */
	@SuppressWarnings("unchecked")
	public void addFilter(String name) {
		// The name is queued even without a dictionary, so doFilter still encodes with it.
		fPending.add(name);
		if(fDict == null) {
			return;
		}
		PDFData filter = fDict.getParameter("/Filter");
		if(filter == null) {
			fDict.setParameter("/Filter", new PDFDataName(name));
		}
		else {
			PDFDataArray filters = filter.isArray() ? (PDFDataArray)filter : new PDFDataArray();
			if(!filter.isArray()) {
				filters.add(filter);
			}
			// The new filter goes first: it is applied last when encoding, so it must be undone
			// first when decoding.
			filters.get().insertElementAt(new PDFDataName(name), 0);
			fDict.setParameter("/Filter", filters);
			PDFData parms = fDict.getParameter("/DecodeParms");
			if(parms != null) {
				PDFDataArray array = parms.isArray() ? (PDFDataArray)parms : new PDFDataArray();
				if(!parms.isArray()) {
					array.add(parms);
				}
				// A null is inserted in front so the existing /DecodeParms entries stay paired
				// with their filters.
				array.get().insertElementAt(new PDFDataKeyword("null"), 0);
				fDict.setParameter("/DecodeParms", array);
			}
		}
	}

	/**
	 * addFilter で追加したフィルタをデータに適用し、/Length を更新します。
	 * @return 符号化したデータ。
	 */
	public byte[] doFilter() {
		byte[] data = fData;
		// Names are applied in the order they were added. set then clears the queue, so a second
		// doFilter does not encode twice.
		for(String name : fPending) {
			data = PDFFilter.getFilter(name).encode(data);
		}
		set(data);
		return data;
	}

	/** @return SVF6 の q/Q 補正済みなら true 。 */
	public boolean isFixedSVF6Bugs() {
		return fFixedSVF6Bugs;
	}

	/** @param fixed SVF6 の q/Q 補正済みか。 */
	public void setFixedSVF6Bugs(boolean fixed) {
		fFixedSVF6Bugs = fixed;
	}

	/**
	 * "stream" CR LF + データ + CR LF + "endstream" を返します。
	 */
	@Override
	public byte[] getRawData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The framing always uses CR LF on both sides, whatever end-of-line the input used.
		out.writeBytes("stream\r\n".getBytes());
		out.writeBytes(fData);
		out.writeBytes("\r\nendstream".getBytes());
		return out.toByteArray();
	}
}
