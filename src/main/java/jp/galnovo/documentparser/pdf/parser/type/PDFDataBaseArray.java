package jp.galnovo.documentparser.pdf.parser.type;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDFImplements;

/**
 * 配列と辞書に共通の、PDFData の並びを保持するクラスです。
 * 辞書ではキーと値が交互に格納されます。
 */
public abstract class PDFDataBaseArray extends PDFData {

	/** 要素。 */
	protected Vector fValueArray = new Vector();

	/**
	 * 要素数を取得します。
	 * @return 要素数。
	 */
	public int size() {
		return fValueArray.size();
	}

	/**
	 * 要素を取得します。
	 * @param i インデックス。
	 * @return 要素 (範囲外は null)。
	 */
	public PDFData get(int i) {
		if(i < 0 || i >= fValueArray.size()) {
			return null;
		}
		return (PDFData)fValueArray.get(i);
	}

	/**
	 * 要素の Vector そのものを取得します。
	 * @return 要素。
	 */
	public Vector get() {
		return fValueArray;
	}

	/**
	 * 要素を末尾に追加します。
	 * @param d 要素。
	 */
	@SuppressWarnings("unchecked")
	public void add(PDFData d) {
		fValueArray.addElement(d);
	}

	/**
	 * 要素を置き換えます (範囲外なら末尾に追加)。
	 * @param value 要素。
	 * @param index インデックス。
	 */
	@SuppressWarnings("unchecked")
	public void set(PDFData value, int index) {
		if(index < fValueArray.size()) {
			fValueArray.setElementAt(value, index);
		}
		else {
			fValueArray.addElement(value);
		}
	}

	/**
	 * 含まれる全ての要素を再帰的に (深さ優先で) 追加します。
	 * @param out 追加先。
	 */
	@SuppressWarnings("unchecked")
	public void collect(Vector out) {
		for(int i = 0; i < fValueArray.size(); i++) {
			Object d = fValueArray.get(i);
			if(d == null) {
				continue;
			}
			out.addElement(d);
			if(d instanceof PDFDataBaseArray) {
				((PDFDataBaseArray)d).collect(out);
			}
		}
	}

	/**
	 * [ ... ] または &lt;&lt; ... &gt;&gt; の形式で返します。
	 */
	@Override
	public byte[] getRawData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean dict = isDictionary();
		out.writeBytes(dict ? PDFImplements.MRK_DIC_S : PDFImplements.MRK_DIM_S);
		for(int i = 0; i < fValueArray.size(); i++) {
			if(i > 0) {
				out.write(dict && i % 2 == 0 ? '\r' : ' ');
			}
			PDFData d = (PDFData)fValueArray.get(i);
			out.writeBytes(d == null ? PDFImplements.KWD_NULL : d.getRawData());
		}
		out.writeBytes(dict ? PDFImplements.MRK_DIC_E : PDFImplements.MRK_DIM_E);
		return out.toByteArray();
	}
}
