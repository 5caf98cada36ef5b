package jp.galnovo.documentparser.pdf.parser.type;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * PDF の数値 (整数・実数) です。
 * 整数値は小数部なしで、実数は指数表記なしで出力します (ISO 32000-1 7.3.3)。
 */
public class PDFDataDecimal extends PDFData {

	/** 値。 */
	private double fValue;

	/**
	 * @param value 値 (int や float もそのまま渡せます)。
	 */
	public PDFDataDecimal(double value) {
		fValue = value;
	}

	/**
	 * @return 値。
	 */
	public double get() {
		return fValue;
	}

	/**
	 * 整数値を取得します。32 ビットを超える値 (/P の符号なし表記など) は下位 32 ビットになります。
	 * @return 値。
	 */
	public int getInt() {
		return (int)(long)fValue;
	}

	@Override
	public byte[] getRawData() {
		String text;
		if(fValue == Math.rint(fValue) && Math.abs(fValue) < 1e15) {
			text = Long.toString((long)fValue);
		}
		else {
			text = BigDecimal.valueOf(fValue).stripTrailingZeros().toPlainString();
		}
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
