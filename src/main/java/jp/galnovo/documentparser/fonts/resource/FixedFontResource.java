package jp.galnovo.documentparser.fonts.resource;

/*******************************************************************************
 * <h3>FixedFontResource Class</h3>
 * <b>概要: </b>
 * フォントデータ情報を管理するクラスです.
 * 
 ******************************************************************************/
public class FixedFontResource
{
    /**
     * The manager compares this with equals, so it must be non-null.
     */
    private String fUrl = null;			// URL path
    private byte[] fResource = null;    // リソースデータ
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private long fDate = 0;           

    /**
     * コンストラクタです.
     * @param _url url
     * @param _resource リソースファイル
     */
    public FixedFontResource(String _url, byte[] _resource)
    {
        fUrl = _url;
        fResource = _resource;
    }

    /**
     * コンストラクタです.
     * @param _url url
     * @param _resource リソースファイル
     * @param _date 日付
     */
    public FixedFontResource(String _url, byte[] _resource, long _date)
    {
        fUrl = _url;
        fResource = _resource;
        fDate = _date;
    }

    /**
     * URL文字列を取得します.
     * @return URL情報
     */
    public String toURL()
    {
    	return(fUrl);
    }

    /**
     * リソースをByte配列で取得します.
     * @return byte配列
     */
    public byte[] getBytes()
    {
    	// Returns the stored array itself, so every caller of the manager shares one array.
    	return(fResource);
    }

    /**
     * Dateを取得します.
     * @return Date
     */
    public long getDate()
    {
    	return(fDate);
    }
}
