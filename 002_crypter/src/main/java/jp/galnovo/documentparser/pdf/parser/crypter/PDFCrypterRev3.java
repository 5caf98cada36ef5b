package jp.galnovo.documentparser.pdf.parser.crypter;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * RC4 handler for PDF security revisions 2 and 3. setRevisionNumber chooses between a 40-bit and a
 * 128-bit key.
 */
public class PDFCrypterRev3 extends PDFCrypterImplements
{
	/**
     *  バージョン情報
     */
    protected final static String VERSION = "1.0";

    /**
     *  暗号強度
     */
    public static int STRENGTH_OF_ENCRYPTION = 128;


	/**
     *  鍵生成
     *
     *  @param aInputOwnerPassword    オーナパスワード
     *  @param aInputUserPassword     ユーザパスワード
     *
     *  @throws Exception IOException Exception
     */
	protected byte[] makeCryptKey(byte[] aInputOwnerPassword,
						    	  byte[] aInputUserPassword,
							      int aInputRevision,
							      int aPermBytes,
							      byte[] aFileId)
	throws Exception
	{
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
		byte[] digestData = null;
		
		// Passwords must be at most 32 bytes, or arraycopy throws. A shorter password is filled up
		// to 32 bytes from SEED_DATA.
		byte[] paddingPass = new byte[32];
		System.arraycopy(aInputOwnerPassword, 0, paddingPass, 0, aInputOwnerPassword.length);
        System.arraycopy(SEED_DATA, 0, paddingPass, aInputOwnerPassword.length, paddingPass.length - aInputOwnerPassword.length);
	
		bao.write(paddingPass);

		bao.write(aInputUserPassword);
		
		// The permission flags are written little-endian, so -4 becomes FC FF FF FF.
		byte[] loInt = new byte[4];
		loInt[0] = (byte)(aPermBytes & 0xFF);
		loInt[1] = (byte)((aPermBytes >> 8) & 0xFF);
		loInt[2] = (byte)((aPermBytes >> 16) & 0xFF);
		loInt[3] = (byte)((aPermBytes >> 24) & 0xFF);
		bao.write(loInt);
        
		bao.write(aFileId);
		
		byte[] tempKey = bao.toByteArray();
		
		byte[] cryptKey = null;
		
		// Only 128 and 40 are handled here. Any other value returns null.
		if (aInputRevision == 128){
            
            // This loop runs 51 MD5 passes (i from 0 to 50), and the first 16 bytes of the result
            // are kept.
            for (int i = 0; i <= 50; i++) {
                tempKey = MD5(tempKey);
            }
            
	        cryptKey = new byte[16];
	        System.arraycopy(tempKey, 0, cryptKey, 0, cryptKey.length);
            
        }else if(aInputRevision == 40){
        	tempKey = MD5(tempKey);
        
	        cryptKey = new byte[5];
	        System.arraycopy(tempKey, 0, cryptKey, 0, cryptKey.length);
        }
        
        return cryptKey;
	}
	
	
	/**
     *  オーナドキー生成
     *
     *  @param aInputOwnerPassword    オーナードパスワード
     *  @param aInputUserPassword     ユーザパスワード
     *  @param aInputRevision 暗号化レベル
     *
     *  @throws Exception IOException Exception
     */
	protected byte[] makeOwnerKey(byte[] aInputOwnerPassword,
						    	  byte[] aInputUserPassword,
							      int aInputRevision)
	throws Exception
	{
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
		byte[] digestData = null;
		byte[] CryptKey = null;
		
		byte[] paddingOwnerPass = new byte[32];
        byte[] aInputPassword;
        // An empty owner password falls back to the user password before padding.
        if (aInputOwnerPassword.length != 0){
        	aInputPassword = aInputOwnerPassword;
        	System.arraycopy(aInputPassword, 0, paddingOwnerPass, 0, aInputPassword.length);
            System.arraycopy(SEED_DATA, 0, paddingOwnerPass, aInputPassword.length, paddingOwnerPass.length - aInputPassword.length);
        } else{
			aInputPassword = aInputUserPassword;
        	System.arraycopy(aInputPassword, 0, paddingOwnerPass, 0, aInputPassword.length);
            System.arraycopy(SEED_DATA, 0, paddingOwnerPass, aInputPassword.length, paddingOwnerPass.length - aInputPassword.length);
        }
        
		if (aInputRevision == 128){
			digestData = paddingOwnerPass;
			
			for (int i = 0; i <= 50; i++) {
			    digestData = MD5(digestData);
			}
			
			CryptKey = new byte[16];
			System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
			
        }else if(aInputRevision == 40){
        	digestData = MD5(paddingOwnerPass);
        
	        CryptKey = new byte[5];
	        System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
        	
        }
        

		byte[] paddingUserPass = new byte[32];
        System.arraycopy(aInputUserPassword, 0, paddingUserPass, 0, aInputUserPassword.length);
        System.arraycopy(SEED_DATA, 0, paddingUserPass, aInputUserPassword.length, paddingUserPass.length - aInputUserPassword.length);
        
        byte[] userEntry = paddingUserPass;
             
		// The padded user password is encrypted with the key derived from the owner password.
		userEntry = RC4(CryptKey, paddingUserPass);        
        
        if (aInputRevision == 128){
			// With 128 there are 19 more RC4 passes, keyed by XOR(CryptKey, i) for i from 1 up to
			// 19 in that order.
			for (int i = 1; i <= 19; i++) {
				userEntry = RC4(XOR(CryptKey, i), userEntry);
			}
        }
        
        return userEntry;
	}
	
	
	/**
     *  ユーザパスワード生成
     *
     *  @param aInputOwnerPassword    オーナードパスワード
     *  @param aInputUserPassword     ユーザパスワード
     *  @param aInputRevision 暗号化レベル
     *
     *  @throws Exception IOException Exception
     */
	protected byte[] makeUserPassword(byte[] aInputOwnerPassword,
						    		  byte[] aInputUserPassword,
							      	  int aInputRevision)
	throws Exception
	{
		// For the same arguments this returns the same bytes as makeOwnerKey.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
		byte[] digestData = null;
		byte[] CryptKey = null;
		
		byte[] paddingOwnerPass = new byte[32];
        byte[] aInputPassword;
        if (aInputOwnerPassword.length != 0){
        	aInputPassword = aInputOwnerPassword;
        	System.arraycopy(aInputPassword, 0, paddingOwnerPass, 0, aInputPassword.length);
            System.arraycopy(SEED_DATA, 0, paddingOwnerPass, aInputPassword.length, paddingOwnerPass.length - aInputPassword.length);
        } else{
        	System.arraycopy(aInputUserPassword, 0, paddingOwnerPass, 0, aInputUserPassword.length);
            System.arraycopy(SEED_DATA, 0, paddingOwnerPass, aInputUserPassword.length, paddingOwnerPass.length - aInputUserPassword.length);
        }
        
		if (aInputRevision == 128){
			digestData = paddingOwnerPass;
			
			for (int i = 0; i <= 50; i++) {
			    digestData = MD5(digestData);
			}
			
			CryptKey = new byte[16];
			System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
        }else if(aInputRevision == 40){
        	digestData = MD5(paddingOwnerPass);
        
	        CryptKey = new byte[5];
	        System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
        }  

		byte[] paddingUserPass = new byte[32];
        System.arraycopy(aInputUserPassword, 0, paddingUserPass, 0, aInputUserPassword.length);
        System.arraycopy(SEED_DATA, 0, paddingUserPass, aInputUserPassword.length, paddingUserPass.length - aInputUserPassword.length);
        
        byte[] userEntry = paddingUserPass;
             
		userEntry = RC4(CryptKey, paddingUserPass);        
        
        if (aInputRevision == 128){
			for (int i = 1; i <= 19; i++) {
				userEntry = RC4(XOR(CryptKey, i), userEntry);
			}
        }
        
        return userEntry;
	}	

	/**
     *  ユーザキー生成
     *
     *  @param aInputCryptKey    アプリケーションキー
     *  @param aInputRevision    暗号化レベル
     *  @param aFileID           ファイルID
     *
     *  @throws Exception IOException Exception
     */
	protected byte[] makeUserKey(byte[] aInputCryptKey,
							   		int aInputRevision,
							   		byte[] aFileID)
	throws Exception
	{
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] CryptKey = null;
		MessageDigest md = null;
		byte[] digestData = null;
		
		if (aInputRevision == 128){
			// SEED_DATA is hashed followed by the file ID. The digest is then RC4-encrypted 20
			// times, first with the key and then with its XOR variants.
			bao = new ByteArrayOutputStream();
			bao.write(SEED_DATA);
			bao.write(aFileID);
			
			byte[] key0 = MD5(bao.toByteArray());
			CryptKey = RC4(aInputCryptKey, key0);
			
			for (int i = 1; i <= 19; i++) {
			    CryptKey = RC4(XOR(aInputCryptKey, i), CryptKey);
			}	
			// The result is copied into a 32-byte array and the unused tail stays zero. ctmp must
			// not exceed 32 bytes.
			byte[] ctmp = CryptKey;
	        CryptKey = new byte[32];
	        System.arraycopy(ctmp, 0, CryptKey, 0, ctmp.length);
		} else if(aInputRevision == 40){
			// With 40, SEED_DATA itself is encrypted once, with no hashing.
			CryptKey = RC4(aInputCryptKey, SEED_DATA);		
        }


		return CryptKey;
	}


	/**
     *  データ暗号化
     *
     *  @param aInputData        暗号化対象のデータ
     *  @param aObjectNo         ファイル内部でのオブジェクトナンバー
     *  @param aGenerationNo     ファイル内部でのジェネレーションナンバー
     */
	protected byte[] cryptData(byte[] aInputData,
							   int aObjectNo,
							   int aGenerationNo)
	{	
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
	    byte[] b;
	    byte[] objKey;
	    byte[] tmp;
	    try{
		    // The per-object key input is fKey, then the low 3 bytes of the object number and the
		    // low 2 bytes of the generation, little-endian. Object 10, generation 0 appends 0A 00
		    // 00 00 00.
		    bao.write(fKey);
			
		    b = new byte[1];
			b[0] = (byte)(aObjectNo & 0xFF);
		    bao.write(b);
			
		    b = new byte[1];
			b[0] = (byte)((aObjectNo >> 8) & 0xFF); 
		    bao.write(b);
		    
		    b = new byte[1];
			b[0] = (byte)((aObjectNo >> 16) & 0xFF);
		    bao.write(b);
			
		    b = new byte[1];
			b[0] = (byte)(aGenerationNo & 0xFF);
		    bao.write(b);
			
		    b = new byte[1];
			b[0] = (byte)((aGenerationNo >> 8) & 0xFF);  
			bao.write(b);
		    byte[] data = bao.toByteArray();

		    tmp = MD5(data);
 
	        // Any fKeyLength other than 128 keeps 10 bytes of the digest.
	        if (fKeyLength == 128){
				objKey = new byte[16];   
				System.arraycopy(tmp, 0, objKey, 0, objKey.length);
        	}else {
				objKey = new byte[10];
				System.arraycopy(tmp, 0, objKey, 0, objKey.length);
       		 }
	    }catch(Exception ioe){
		    return null;
	    }           
		return RC4(objKey, aInputData);
	}	

	
	/**
	 *  暗号化レベルのセット
	 *
	 *  @param aRevisionNumber 暗号化レベル
	 */
    public void setRevisionNumber(int aRevisionNumber)
    {
        fRevision = aRevisionNumber;
        // Revision 3 gives a 128-bit key with algorithm version 2, and revision 2 gives a 40-bit
        // key with version 1. Other values leave fKeyLength and fAlgorhythmVersion unchanged.
        if (fRevision == 3 ){
         	fKeyLength = 128;
         	fAlgorhythmVersion = 2;
        }else if (fRevision == 2 ){
         	fKeyLength = 40;
         	fAlgorhythmVersion = 1;
        }
    }

	/**
	 *  バージョンの取得
	 *
	 *  @return ドキュメントパーサのバージョン
	 */
	public String getVersion()
	{        
		return VERSION;
	}


	/**
	 *  RC4暗号の暗号強度を取得
	 *
	 *  @return RC4暗号の暗号強度
	 */
	public String getStrengthOfEncryptionString()
	{
		return String.valueOf(STRENGTH_OF_ENCRYPTION);
	}


	/**
	 *  RC4暗号の暗号強度を取得
	 *
	 *  @return RC4暗号の暗号強度
	 */	
	public int getStrengthOfEncryption()
	{
		return STRENGTH_OF_ENCRYPTION;
	}	
}
