/*
 * An empty PropertyFile, built from a zero-length byte array, to be filled later.
 */
package jp.galnovo.documentparser.util;

/**
 * 製品情報ファイルを読み込むプロパティ.<br>
 * 空の状態で生成し、文字コードを設定してから load します。
 */
public class FileProperties extends PropertyFile {

	private static final long serialVersionUID = 1L;

	/**
	 * 空のプロパティを生成します。
	 */
	public FileProperties() {
		super(new byte[0]);
	}
}
