package jp.galnovo.documentparser.util;

/**
 * パーサーで発生したエラーを保持するクラス.<br>
 */
public class ErrorParser {

	/** エラーコード */
	private final int fCode;

	/** エラーメッセージ */
	private final String fMessage;

	/** 原因 */
	private final Throwable fCause;

	/**
	 * エラーを生成します。
	 *
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 * @param cause 原因(null可)
	 */
	public ErrorParser(int code, String message, Throwable cause) {
		fCode = code;
		fMessage = message;
		fCause = cause;
	}

	@Override
	public String toString() {
		return fCode + ":" + fMessage + (fCause != null ? " (" + fCause + ")" : "");
	}
}
