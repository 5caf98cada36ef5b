package jp.galnovo.documentparser.pdf.parser.linearized;

import java.util.Arrays;

import jp.galnovo.documentparser.pdf.parser.PDFTrailer;

/**
 * リニアライズした PDF のトレーラです。元の PDF のトレーラを複製して持ちます。
 * <p>
 * バイト数はオフセットの計算時に決まり、その後で /Prev や /XRefStm を加えても変わらないよう、
 * 予備の領域 (バッファ) を空白で埋めて書き出します。
 */
public class PDFLinearizedTrailer {

	/** 予備の領域の既定値 ("/Prev n" と "/XRefStm n" が入る大きさ)。 */
	private static final int DEFAULT_BUFFER_SIZE = 64;

	/** トレーラ (複製)。 */
	private PDFTrailer fTrailer = null;
	/** 予備の領域のバイト数。 */
	private int fBufferSize = DEFAULT_BUFFER_SIZE;
	/** 最初に取ったバイト数 (未計算なら -1)。 */
	private int fLength = -1;

	/**
	 * コンストラクタ。
	 */
	public PDFLinearizedTrailer() {
	}

	/**
	 * トレーラの複製を設定します。
	 * @param src 元のトレーラ。
	 */
	public void setTrailer(PDFTrailer src) {
		fTrailer = new PDFTrailer(src.getBytes().clone(), null);
		fLength = -1;
	}

	/**
	 * @return トレーラ (複製)。
	 */
	public PDFTrailer getTrailer() {
		return fTrailer;
	}

	/**
	 * @param size 予備の領域のバイト数。
	 */
	public void setBufferSize(int size) {
		fBufferSize = size;
	}

	/**
	 * トレーラのバイト数に予備の領域を加えた値です。最初に呼んだ時の値を以後も返します。
	 * @return バイト数。
	 */
	public int length() {
		if(fLength < 0) {
			fLength = fTrailer.getBytes().length + fBufferSize;
		}
		return fLength;
	}

	/**
	 * トレーラを {@link #length()} バイトになるまで空白で埋めて (最後は改行) 返します。
	 * トレーラが予備の領域を超えて大きくなった場合はそのまま返します。
	 * @return バイト列。
	 */
	public byte[] getBytes() {
		byte[] trailer = fTrailer.getBytes();
		int length = length();
		if(trailer.length >= length) {
			return trailer;
		}
		byte[] out = Arrays.copyOf(trailer, length);
		Arrays.fill(out, trailer.length, length, (byte)' ');
		if(length - trailer.length >= 2) {
			out[length - 2] = '\r';
		}
		out[length - 1] = '\n';
		return out;
	}
}
