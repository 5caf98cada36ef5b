package jp.co.cybelio.pdfutilities.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 入力チェックエラーException<br>
 * 
 */
public class InputValidationException extends Exception {
	
	/** javaのバージョン対応用IDの登録 */
	private static final long serialVersionUID = 1L;
	/** リソースバンドルデータを保持する */
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle("jp.co.cybelio.pdfutilities.resource.LogMessages");
	/** メッセージ */
    private String message_ = null;

    /**
     * コンストラクタ.<br>
     */
    protected InputValidationException() {
    	// The empty string is used as the resource key.
    	this("",null,null);
    }
    
    /**
     * コンストラクタ.<br>
     *
     * @param message メッセージ
     */
    public InputValidationException(String message) {
    	this(message,null,null);
    }

    /**
     * コンストラクタ.<br>
     *
     * @param message メッセージＩＤ
     * @param messageParams メッセージパラメータ
     */
    public InputValidationException(String message, Object[] messageParams) {
    	this(message,messageParams,null);
    }

    /**
     * コンストラクタ.<br>
     *
     * @param message メッセージ
     * @param cause  原因例外
     */
    public InputValidationException(String message, Throwable cause) {
    	this(message,null,cause);
    }

    /**
     * コンストラクタ.<br>
     *
     * @param message メッセージＩＤ
     * @param messageParams メッセージパラメータ
     * @param cause  原因例外
     */
    public InputValidationException(String message, Object[] messageParams, Throwable cause) {
        // Throwable keeps the raw key; getMessage returns the resolved text instead.
        super(message, cause);
        StringBuilder strBuf = new StringBuilder();
        String resourceStr = "";

        try {
        	// The message is tried as a bundle key first. If there is no such key, it is used
        	// literally as the text.
        	resourceStr = getResourceBandle().getString(message);
        } catch (MissingResourceException resourceBundleEx) {
        	// 対応リソースを見つけることができなかった場合
        	resourceStr = message;
        }

        // MessageFormat is applied only when parameters are given, so quotes and braces stay
        // literal without parameters.
        if (messageParams == null) {
        	// パラメータが存在しない場合 そのまま追加
        	strBuf.append(resourceStr);
        } else {
        	// パラメータ存在する場合 メッセージを置換して追記
            strBuf.append(MessageFormat.format(resourceStr, messageParams));
        }
        message_ = strBuf.toString();
    }

    /**
     * メッセージリソースバンドルを取得する<br>
     * 
     * @return ResourceBundle リソースバンドル
     */
    protected ResourceBundle getResourceBandle() {
    	// Called from the constructor, so an override runs before any subclass fields are set.
    	return(RESOURCE_BUNDLE);
    }
    
    /* (非 Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage(){
    	return(message_);
    }
    
}
