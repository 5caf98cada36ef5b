package jp.galnovo.documentparser;

/**
 * ドキュメントパーサーのパッケージ情報.<br>
 */
public class DocumentParserInfo {

	/** パッケージ名 */
	public static final String PACKAGE_NAME = "Document Parser";

	/** パッケージの説明(著作権表示) */
	public static final String PACKAGE_DESCRIPTION = "Copyright (C) Galnovo. All rights reserved.";

	/** パッケージのバージョン */
	public static final String PACKAGE_VERSION = "1.0.0";

	/** パッケージのビルド番号 */
	public static final String PACKAGE_BUILD = "1";

	/** クラスパスから探す製品jarの名前 */
	public static final String[] JAR_NAMES = { "pdfparser.jar", "pdfutilities.jar" };

	/** 暗号化モジュールのjar名 */
	public static final String CRYPTER_JAR_NAME = "pdfcrypter.jar";
}
