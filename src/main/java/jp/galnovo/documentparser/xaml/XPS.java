package jp.galnovo.documentparser.xaml;

import jp.galnovo.documentparser.DocumentParserInfo;

/**
 * XPS (XAML) 部のプロダクト情報.
 */
public class XPS {

	/** プロダクト名。 */
	private static final String PRODUCT_NAME = "XPS Document Parser";

	/**
	 * プロダクト名, バージョン, ビルド, コピーライトを表示します.
	 * @param args 使用しません
	 */
	public static void main(String[] args) {
		System.out.println("");
		System.out.println(PRODUCT_NAME + " " + DocumentParserInfo.PACKAGE_VERSION + " - Build " + DocumentParserInfo.PACKAGE_BUILD);
		System.out.println(DocumentParserInfo.PACKAGE_DESCRIPTION);
		System.out.println("");
	}
}
