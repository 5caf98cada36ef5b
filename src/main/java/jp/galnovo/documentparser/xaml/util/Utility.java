package jp.galnovo.documentparser.xaml.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * PDF 出力用のユーティリティ.
 */
public class Utility {

	/** 小数部の桁数 */
	private static final int FRACTION_DIGITS = 5;

	/**
	 * 数値を指数表記なしの10進文字列にします (小数部は5桁で四捨五入, 末尾の0は除く).<br>
	 * 例: 20 → "20", 0.3*60 → "18", -0.5 → "-0.5"
	 * @param value 数値 (有限であること)
	 * @return 10進文字列
	 */
	public static String toOrdinaryDecimalString(double value) {
		BigDecimal decimal = BigDecimal.valueOf(value).setScale(FRACTION_DIGITS, RoundingMode.HALF_UP);
		return decimal.signum() == 0 ? "0" : decimal.stripTrailingZeros().toPlainString();
	}
}
