/*
 * Wraps a set of bare extensions: the superclass gets a dotted copy, while the bare array is kept
 * for getExtensions.
 */
package jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component;

import jp.galnovo.documentparser.util.FileNameFilter;

/**
 * ドットなしの拡張子で指定するファイルフィルタ.<br>
 */
public class BasicFileFilter extends FileNameFilter {

	/** ドットなしの拡張子 */
	private final String[] fExtensions;

	/**
	 * 生成します。
	 *
	 * @param extensions ドットなしの拡張子
	 * @param description 説明
	 */
	public BasicFileFilter(String[] extensions, String description) {
		// Each extension gets a leading dot, e.g. {"pdf", "txt"} becomes {".pdf", ".txt"}; a null
		// array throws NullPointerException from Arrays.stream.
		super(description, java.util.Arrays.stream(extensions).map(e -> "." + e).toArray(String[]::new));
		fExtensions = extensions;
	}

	/**
	 * 拡張子を返します。
	 *
	 * @return ドットなしの拡張子
	 */
	public String[] getExtensions() {
		// Returns the caller's array itself, so changes to it show here but not in the dotted
		// array built for the superclass.
		return fExtensions;
	}
}
