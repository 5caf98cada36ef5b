package jp.galnovo.documentparser.pdf.parser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Pattern;

import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataBaseArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataBoolean;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataKeyword;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.ErrorParser;

/**
 * PDF ファイルを構成する要素 (オブジェクト、ヘッダ、相互参照表、トレーラ、PJL コマンド) の基底クラスです。
 * 要素自身のバイト列を保持し、必要になった時点で PDFData の木に解析 (オンデマンドパーサ) して、
 * 解析後は木から PDF 構文に書き出します。
 */
public abstract class PDFElement extends PDFImplements {

	private static final long serialVersionUID = 1L;

	/** 要素自身のバイト列。 */
	protected byte[] fRaw;
	/** 親の PDF 。 */
	protected PDF fParent;
	/** 変更されたか。 */
	protected boolean fIsModified = false;
	/** 最上位の値 (0 番目は辞書または配列、1 番目はストリーム)。 */
	protected PDFDataArray fPDFDataRoot = new PDFDataArray();
	/** 数値のトークン (指数表記は PDF にありません)。 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?[0-9]*\\.?[0-9]*");
	/** 解析に失敗したか (失敗した要素は元のバイト列のまま書き出します)。 */
	private boolean fParseFailed = false;

	/**
	 * 空の要素を作成します。
	 * @param parent 親の PDF 。
	 */
	public PDFElement(PDF parent) {
		fParent = parent;
		fIsModified = true;
	}

	/**
	 * バイト列から要素を作成します。
	 * @param raw 要素自身のバイト列 (null 可)。
	 * @param parent 親の PDF (null 可)。
	 */
	public PDFElement(byte[] raw, PDF parent) {
		fRaw = raw;
		fParent = parent;
		// ヘッダ、相互参照表、PJL コマンドは PDF の値を持たないため解析しません。
		if(!ON_DEMAND_PARSING && (isObject() || isTrailer())) {
			parse();
		}
	}

	/**
	 * 書き出し時のプレフィックス。
	 * @return プレフィックス。
	 */
	protected abstract byte[] getBytesPrefix();

	/**
	 * 書き出し時のサフィックス。
	 * @return サフィックス。
	 */
	protected abstract byte[] getBytesSurfix();

	/**
	 * 要素のバイト列を取得します。未解析 (または解析に失敗) で未変更なら元のバイト列そのものを、
	 * それ以外はプレフィックス + 最上位の値 + サフィックスを返します。
	 * 解析後の値は辞書や配列を通じて直接書き換えられることがあるため、解析済みなら常に書き出し直します。
	 * @return バイト列。
	 */
	public byte[] getBytes() {
		if(fRaw != null && !fIsModified && (!isParsed() || fParseFailed)) {
			return fRaw;
		}
		if(!isParsed()) {
			parse();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(getBytesPrefix());
		PDFData first = fPDFDataRoot.get(0);
		PDFData stream = fPDFDataRoot.get(1);
		if(stream != null && stream.isStream() && first != null && first.isDictionary()) {
			// ストリームの /Length は書き出すデータの長さに合わせます (データ長は元の /Length で決めてから)。
			((PDFDataStream)stream).setStreamDictionary((PDFObject)this);
			((PDFDataDictionary)first).setParameter("/Length", new PDFDataDecimal(((PDFDataStream)stream).get().length));
		}
		for(int i = 0; i < fPDFDataRoot.size(); i++) {
			PDFData d = fPDFDataRoot.get(i);
			if(d == null) {
				continue;
			}
			out.writeBytes(d.getRawData());
			out.write(CR);
		}
		out.writeBytes(getBytesSurfix());
		return out.toByteArray();
	}

	/**
	 * 解析済みか。
	 * @return 解析済み (またはバイト列を持たない) なら true 。
	 */
	public boolean isParsed() {
		return fRaw == null || fParserExecCount > 0;
	}

	/**
	 * バイト列を PDFTokenizer でトークンに分け、PDFData の木 (fPDFDataRoot) にします。
	 */
	public void parse() {
		fParserExecCount++;
		fPDFDataRoot = new PDFDataArray();
		if(fRaw == null) {
			return;
		}
		try {
			Vector tokens = PDFTokenizer(fRaw);
			int[] pos = { 0 };
			while(pos[0] < tokens.size()) {
				PDFData d = parseValue(tokens, pos);
				if(d != null) {
					fPDFDataRoot.add(d);
				}
			}
		}
		catch(Exception e) {
			fParseFailed = true;
			setError(new ErrorParser(-1, "in " + this.getClass().getName(), e));
		}
	}

	/**
	 * pos のトークンから値を 1 つ読みます。コメントや構造のキーワードでは null を返します。
	 */
	private static PDFData parseValue(Vector tokens, int[] pos) {
		byte[] token = (byte[])tokens.get(pos[0]++);
		String text = new String(token, StandardCharsets.ISO_8859_1);
		if(text.isEmpty() || text.startsWith("%")) {
			return null;
		}
		if(text.equals("<<") || text.equals("[")) {
			PDFDataBaseArray container = text.equals("[") ? new PDFDataArray() : new PDFDataDictionary();
			String end = text.equals("[") ? "]" : ">>";
			while(pos[0] < tokens.size()) {
				if(end.equals(new String((byte[])tokens.get(pos[0]), StandardCharsets.ISO_8859_1))) {
					pos[0]++;
					break;
				}
				PDFData d = parseValue(tokens, pos);
				if(d != null) {
					container.add(d);
				}
			}
			return container;
		}
		switch(token[0]) {
			case '/':
				return new PDFDataName(token);
			case '(':
			case '<':
				return new PDFDataString(token);
			case '>':
			case ']':
				return null;
			default:
		}
		if(text.equals("stream") && pos[0] < tokens.size()) {
			return new PDFDataStream((byte[])tokens.get(pos[0]++));
		}
		if(text.equals("startxref")) {
			pos[0]++;
			return null;
		}
		if(text.endsWith(" obj") || text.equals("endobj") || text.equals("endstream")
				|| text.equals("trailer") || text.equals("xref")) {
			return null;
		}
		if(text.equals("true") || text.equals("false")) {
			return new PDFDataBoolean(text.equals("true"));
		}
		try {
			if(text.endsWith(" R")) {
				String[] n = text.split(" ");
				return new PDFDataIndirect(Integer.parseInt(n[0]), Integer.parseInt(n[1]));
			}
			if(NUMBER.matcher(text).matches()) {
				return new PDFDataDecimal(Double.parseDouble(text));
			}
		}
		catch(NumberFormatException e) {
			// 数値でなければキーワードとして扱います。
		}
		return new PDFDataKeyword(text);
	}

	/** @return PDFObject なら true 。 */
	public boolean isObject() {
		return this instanceof PDFObject;
	}

	/** @return PDFXref なら true 。 */
	public boolean isXref() {
		return this instanceof PDFXref;
	}

	/** @return PDFTrailer なら true 。 */
	public boolean isTrailer() {
		return this instanceof PDFTrailer;
	}

	/** @return PDFHeader なら true 。 */
	public boolean isHeader() {
		return this instanceof PDFHeader;
	}

	/** @return PDFPJLCommand なら true 。 */
	public boolean isPJLCommand() {
		return this instanceof PDFPJLCommand;
	}

	/**
	 * @param parent 親の PDF 。
	 */
	public void setParent(PDF parent) {
		fParent = parent;
	}

	/**
	 * @return 親の PDF (未設定なら null)。
	 */
	public PDF getParent() {
		return fParent;
	}

	/**
	 * @return 変更されていれば true 。
	 */
	public boolean isModified() {
		return fIsModified;
	}

	/**
	 * 変更されたことを通知します (値を直接書き換えた後に呼びます)。
	 */
	public void notifyModified() {
		fIsModified = true;
	}

	/**
	 * 要素に含まれる全ての PDFData を深さ優先で (辞書はキー、値の順に) 取得します。
	 * @return PDFData の一覧 (要素内のインスタンスそのもの)。
	 */
	public Vector absorb() {
		if(!isParsed()) {
			parse();
		}
		Vector all = new Vector();
		fPDFDataRoot.collect(all);
		return all;
	}

	/**
	 * @return 最上位の 0 番目が辞書ならその辞書、それ以外は null 。
	 */
	public PDFDataDictionary getDictionary() {
		PDFData d = get(0);
		return (d != null && d.isDictionary()) ? (PDFDataDictionary)d : null;
	}

	/**
	 * 最上位の値を取得します。
	 * @param i インデックス。
	 * @return 値 (無ければ null)。
	 */
	public PDFData get(int i) {
		if(!isParsed()) {
			parse();
		}
		return fPDFDataRoot.get(i);
	}

	/**
	 * 最上位に値を追加します。
	 * @param d 値。
	 */
	public void add(PDFData d) {
		if(!isParsed()) {
			parse();
		}
		fPDFDataRoot.add(d);
		fIsModified = true;
	}

	/**
	 * 書き込み用の辞書を取得します。最上位が空なら辞書を作ります。
	 */
	private PDFDataDictionary getDictionaryForWrite() {
		PDFDataDictionary dict = getDictionary();
		if(dict == null && fPDFDataRoot.size() == 0) {
			dict = new PDFDataDictionary();
			fPDFDataRoot.add(dict);
		}
		fIsModified = true;
		return dict;
	}

	/**
	 * @param key キー ("/Type" など)。
	 * @return 辞書の値 (無ければ null)。
	 */
	public PDFData getParameter(String key) {
		PDFDataDictionary dict = getDictionary();
		return dict == null ? null : dict.getParameter(key);
	}

	/**
	 * @param key キー。
	 * @return 辞書の値 (無ければ null)。
	 */
	public PDFData getParameter(PDFDataName key) {
		return getParameter(key.toString());
	}

	/**
	 * 辞書の値を置き換えます (無ければ追加します)。
	 * @param key キー。
	 * @param value 値。
	 */
	public void setParameter(String key, PDFData value) {
		getDictionaryForWrite().setParameter(key, value);
	}

	/**
	 * 辞書の値を置き換えます (無ければ追加します)。
	 * @param key キー。
	 * @param value 値。
	 */
	public void setParameter(PDFDataName key, PDFData value) {
		getDictionaryForWrite().setParameter(key, value);
	}

	/**
	 * 既存のキーを確かめずに辞書へ追加します。
	 * @param key キー。
	 * @param value 値。
	 */
	public void addParameter(String key, PDFData value) {
		getDictionaryForWrite().addParameter(key, value);
	}

	/**
	 * 既存のキーを確かめずに辞書へ追加します。
	 * @param key キー。
	 * @param value 値。
	 */
	public void addParameter(PDFDataName key, PDFData value) {
		getDictionaryForWrite().addParameter(key, value);
	}

	/**
	 * 辞書からキーを削除します。
	 * @param key キー。
	 */
	public void deleteParameter(String key) {
		PDFDataDictionary dict = getDictionary();
		if(dict != null) {
			dict.deleteParameter(key);
			fIsModified = true;
		}
	}
}
