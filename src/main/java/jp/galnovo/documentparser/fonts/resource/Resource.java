package jp.galnovo.documentparser.fonts.resource;

import jp.galnovo.documentparser.util.ResourceLoader;

/*******************************************************************************
 * <h3>Resource Class</h3>
 * <b>概要: </b>
 * リソース情報を取得するクラスです.<br>
 * ResourceLoaderクラスを継承しています.
 * 
 ******************************************************************************/
public class Resource extends ResourceLoader
{
}
