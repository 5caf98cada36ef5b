package jp.galnovo.documentparser.pdf.parser.linearized;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;

/**
 * リニアライズパラメータ辞書 (ISO 32000-1 F.3.2) のオブジェクトです。ファイルの先頭オブジェクトになります。
 * <p>
 * オフセットを計算した後で値を設定するため、数値はすべて 10 桁の固定幅で書き出し、
 * 値を設定する前後で {@link #length()} が変わらないようにします。
 */
public class PDFLinearizedObject extends PDFObject {

	private static final long serialVersionUID = 1L;

	/** リニアライズのバージョン。 */
	private static final double LINEARIZED_VERSION = 1.0d;

	/** /L ファイルサイズ。 */					private int fFileSize;
	/** /H [0] ヒントストリームのオフセット。 */	private int fHintStreamOffset;
	/** /H [1] ヒントストリームの長さ。 */		private int fHintStreamLength;
	/** /O 先頭ページのページオブジェクト番号。 */	private int fFirstPageObjectNumber;
	/** /E 先頭ページ部の終わりのオフセット。 */	private int fFirstPageObjectLastOffset;
	/** /N ページ数。 */						private int fPageCount;
	/** /T 主相互参照表の最初のエントリのオフセット。 */	private int fMainXrefFirstEntryOffset;

	/**
	 * @param parent 親の PDF 。
	 * @param objNum オブジェクト番号。
	 * @param gen 世代番号。
	 */
	public PDFLinearizedObject(PDF parent, int objNum, int gen) {
		super(parent, objNum, gen);
	}

	/**
	 * 書き出すバイト数。値の設定前後で変わりません。
	 * @return バイト数。
	 */
	public int length() {
		return getBytes().length;
	}

	/** @param size ファイルサイズ (/L)。 */
	public void setOptionFileSize(int size) {
		fFileSize = size;
	}

	/**
	 * @param offset ヒントストリームのオフセット。
	 * @param length ヒントストリームの長さ (/H)。
	 */
	public void setOptionHintStreamOffsetAndLength(int offset, int length) {
		fHintStreamOffset = offset;
		fHintStreamLength = length;
	}

	/** @param objNum 先頭ページのページオブジェクト番号 (/O)。 */
	public void setOptionFirstPageObjectNumber(int objNum) {
		fFirstPageObjectNumber = objNum;
	}

	/** @param offset 先頭ページ部の終わりのオフセット (/E)。 */
	public void setOptionFirstPageObjectLastOffset(int offset) {
		fFirstPageObjectLastOffset = offset;
	}

	/** @param count ページ数 (/N)。 */
	public void setOptionPageCount(int count) {
		fPageCount = count;
	}

	/** @param offset 主相互参照表の最初のエントリの前の空白のオフセット (/T)。 */
	public void setOptionMainXrefFirstEntryOffset(int offset) {
		fMainXrefFirstEntryOffset = offset;
	}

	/**
	 * "n 0 obj &lt;&lt; /Linearized 1.0 /L … /H [ … ] /O … /E … /N … /T … &gt;&gt; endobj" を返します。
	 * @return バイト列。
	 */
	@Override
	public byte[] getBytes() {
		String dict = "<< /Linearized " + LINEARIZED_VERSION
			+ " /L " + fixed(fFileSize)
			+ " /H [ " + fixed(fHintStreamOffset) + " " + fixed(fHintStreamLength) + " ]"
			+ " /O " + fixed(fFirstPageObjectNumber)
			+ " /E " + fixed(fFirstPageObjectLastOffset)
			+ " /N " + fixed(fPageCount)
			+ " /T " + fixed(fMainXrefFirstEntryOffset)
			+ " >>\r";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(getBytesPrefix());
		out.writeBytes(dict.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(getBytesSurfix());
		return out.toByteArray();
	}

	/**
	 * 数値を左詰め、空白埋めの 10 桁 (int の最大桁数) にします。
	 */
	private static String fixed(int value) {
		return String.format("%-10d", value);
	}
}
