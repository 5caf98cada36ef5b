package jp.galnovo.documentparser.xaml.util;

import jp.galnovo.documentparser.fonts.resource.FixedFontResourceManager;

/**
 * 内部リソースの管理クラス.
 * getResource(String) は FixedFontResourceManager のもの (jar:// はクラスパス上のリソース) を使います.
 */
public class FixedInternalResourceManager extends FixedFontResourceManager {
}
