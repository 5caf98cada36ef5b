package jp.galnovo.documentparser.fonts.resource;

import jp.galnovo.documentparser.fonts.BaseFont;

/*******************************************************************************
 * <h3>FixedBaseFontResource Class</h3>
 * <b>概要: </b>
 * フォントデータ情報を管理するクラスです.
 * 
 ******************************************************************************/
public class FixedBaseFontResource
{
    /**
     * The manager calls equals on this value during lookups, so stored entries need a non-null
     * URL.
     */
    private String fUrl = null;			// URL path
    private long fDate = 0;                    // Date        
    private int fFontnum = 0;                  // fontNum
    private BaseFont fFontData = null;         // BaseFont
    private boolean fSurrogatePair = false;
    
    /**
     * コンストラクタです.
     * @param _url url
     * @param _fontnum フォント数
     * @param _date 日付
     * @param _reference Reference情報
     * @param _surrogatePair サロゲート
     */
    public FixedBaseFontResource(String _url, int _fontnum, long _date, BaseFont _reference, boolean _surrogatePair)
    {
        fUrl = _url;
        fFontData = _reference;
        fDate = _date;
        fFontnum = _fontnum;
        fSurrogatePair = _surrogatePair;
    }

    /**
     * コンストラクタです.
     * @param _url url
     * @param _fontnum フォント数
     * @param _reference Reference情報
     * @param _surrogatePair サロゲート
     */
    public FixedBaseFontResource(String _url, int _fontnum, BaseFont _reference, boolean _surrogatePair)
    {
        fUrl = _url;
        fFontData = _reference;
        fFontnum = _fontnum;
        fSurrogatePair = _surrogatePair;
        // Entries built without a date carry 0, which a date-based lookup with 0 will match.
        fDate = 0;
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
     * フォントを取得します.
     * @return Font
     */
    public BaseFont getBF()
    {
    	// Returns the stored font object itself, so all callers share it.
    	return(fFontData);
    }
    
    /**
     * Dateを取得します.
     * @return Date
     */
    public long getDate()
    {
    	return(fDate);
    }
    
    /**
     * Fontnumを取得します.
     * @return FontNum
     */
    public long getFontNum()
    {
    	// Widens the int count to long; comparisons against an int argument still work.
    	return(fFontnum);
    }
    
    /**
     * サロゲートペアか否かの情報を取得します.
     * @return サロゲート状態
     */
    public boolean isSurrogatePair(){
    	return(fSurrogatePair);
    }
}
