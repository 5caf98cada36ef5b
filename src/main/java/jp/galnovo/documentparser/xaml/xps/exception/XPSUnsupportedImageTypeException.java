/*
 * A checked exception carrying only a message, for image formats the XPS side does not accept.
 */
package jp.galnovo.documentparser.xaml.xps.exception;

/**
 * XPS で扱えない画像形式を表す例外.
 */
public class XPSUnsupportedImageTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public XPSUnsupportedImageTypeException(String message) {
		super(message);
	}
}
