/*
 * Builds and checks the keys of a PDF standard security handler and encrypts or decrypts object
 * data with them. For RC4 and AES-128, makeCryptKey derives the file key from the padded user
 * password, the owner key, the permission word and the file ID, while makeOwnerKey and makeUserKey
 * produce the two password check values. For AES-256, a random 32-byte file key is hashed against
 * each password by hashAESV3 and wrapped into /UE, /OE and /Perms. Once fKey is set, cryptData and
 * dcryptData send all data through objectData, which picks RC4 or AES from fEncryptionScheme and
 * fKeyLength. The revision must be set first, since hashAESV3 branches on fRevision.
 */
package jp.galnovo.documentparser.pdf.parser.crypter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Standard security handler: RC4 40/128 bit (/R 2, 3, 4), AES-128 (/AESV2, /R 4) and AES-256
 * (/AESV3, /R 5 of Adobe Extension Level 3 when writing; /R 5 and /R 6 of ISO 32000-2 when reading).
 * setRevisionNumber takes the encryption level 2..6 of the user interface.
 */
public class PDFCrypterRev5 extends PDFCrypterImplements
{
	/**
     *  バージョン情報
     */
    protected final static String VERSION = "1.0";

    /**
     *  暗号強度
     */
    public static int STRENGTH_OF_ENCRYPTION = 256;

    /** AESV2のオブジェクト鍵に付加するバイト列("sAlT") */
    private static final byte[] AESV2_SALT = {0x73, 0x41, 0x6C, 0x54};


	/**
     *  鍵生成
     *
     *  @param aUserPassword    ユーザパスワード
     *  @param aOwnerKey     オーナキー（/O）
     *
     *  @throws Exception IOException Exception
     */
	protected byte[] makeCryptKey(byte[] aUserPassword,
						    	  byte[] aOwnerKey,
							      int aInputRevision,
							      int aPermBytes,
							      byte[] aFileId)
	throws Exception
	{
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
		byte[] digestData = null;
		
		// The password is padded to exactly 32 bytes with the leading bytes of SEED_DATA, so it
		// must be at most 32 bytes or arraycopy throws. Example: a 5-byte password takes 27 seed
		// bytes.
		byte[] paddingPass = new byte[32];
		System.arraycopy(aUserPassword, 0, paddingPass, 0, aUserPassword.length);
        System.arraycopy(SEED_DATA, 0, paddingPass, aUserPassword.length, paddingPass.length - aUserPassword.length);
	
		bao.write(paddingPass);

		bao.write(aOwnerKey);
		
		// The permission word is written low byte first: P = -3904 (0xFFFFF0C0) becomes C0 F0 FF
		// FF.
		byte[] loInt = new byte[4];
		loInt[0] = (byte)(aPermBytes & 0xFF);
		loInt[1] = (byte)((aPermBytes >> 8) & 0xFF);
		loInt[2] = (byte)((aPermBytes >> 16) & 0xFF);
		loInt[3] = (byte)((aPermBytes >> 24) & 0xFF);
		bao.write(loInt);
        
		bao.write(aFileId);
		
		byte[] tempKey = bao.toByteArray();
		
		byte[] cryptKey = null;
		
		// Only the 128-bit and 40-bit levels produce a key; any other aInputRevision returns null.
		if (aInputRevision == KEY_128BIT){
            
            // i runs from 0 to 50, so the digest is applied 51 times before the first 16 bytes are
            // kept.
            for (int i = 0; i <= 50; i++) {
                tempKey = MD5(tempKey);
            }
            
	        cryptKey = new byte[16];
	        System.arraycopy(tempKey, 0, cryptKey, 0, cryptKey.length);
            
        }else if(aInputRevision == KEY_40BIT){
        	// A single digest, of which the first 5 bytes form the 40-bit key.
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
        // An empty owner password falls back to the user password, so the owner key is then
        // derived from the user password alone.
        if (aInputOwnerPassword.length != 0){
        	aInputPassword = aInputOwnerPassword;
        	System.arraycopy(aInputPassword, 0, paddingOwnerPass, 0, aInputPassword.length);
            System.arraycopy(SEED_DATA, 0, paddingOwnerPass, aInputPassword.length, paddingOwnerPass.length - aInputPassword.length);
        } else{
			aInputPassword = aInputUserPassword;
        	System.arraycopy(aInputPassword, 0, paddingOwnerPass, 0, aInputPassword.length);
            System.arraycopy(SEED_DATA, 0, paddingOwnerPass, aInputPassword.length, paddingOwnerPass.length - aInputPassword.length);
        }
        
		// Same schedule as makeCryptKey: 51 digests and 16 bytes at 128 bits, one digest and 5
		// bytes at 40 bits; other levels leave CryptKey null.
		if (aInputRevision == KEY_128BIT){
			digestData = paddingOwnerPass;
			
			for (int i = 0; i <= 50; i++) {
			    digestData = MD5(digestData);
			}
			
			CryptKey = new byte[16];
			System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
			
        }else if(aInputRevision == KEY_40BIT){
        	digestData = MD5(paddingOwnerPass);
        
	        CryptKey = new byte[5];
	        System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
        	
        }
        

		byte[] paddingUserPass = new byte[32];
        System.arraycopy(aInputUserPassword, 0, paddingUserPass, 0, aInputUserPassword.length);
        System.arraycopy(SEED_DATA, 0, paddingUserPass, aInputUserPassword.length, paddingUserPass.length - aInputUserPassword.length);
        
        byte[] userEntry = paddingUserPass;
             
		// The padded user password is encrypted with the derived key, and at 128 bits encrypted
		// again 19 times with XOR(CryptKey, i) for i = 1..19; that result is the owner key.
		userEntry = RC4(CryptKey, paddingUserPass);        
        
        if (aInputRevision == KEY_128BIT){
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
		// Recovers the padded user password from the owner key (/O) with the owner password.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
		byte[] digestData = null;
		byte[] CryptKey = null;
		
		// The RC4 key is derived exactly as in makeOwnerKey, including the fallback to the user
		// password, so the steps below can undo its encryption.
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
        
		if (aInputRevision == KEY_128BIT){
			digestData = paddingOwnerPass;
			
			for (int i = 0; i <= 50; i++) {
			    digestData = MD5(digestData);
			}
			
			CryptKey = new byte[16];
			System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
        }else if(aInputRevision == KEY_40BIT){
        	digestData = MD5(paddingOwnerPass);
        
	        CryptKey = new byte[5];
	        System.arraycopy(digestData, 0, CryptKey, 0, CryptKey.length);
        }  

		byte[] paddingUserPass = new byte[32];
        System.arraycopy(aInputUserPassword, 0, paddingUserPass, 0, aInputUserPassword.length);
        System.arraycopy(SEED_DATA, 0, paddingUserPass, aInputUserPassword.length, paddingUserPass.length - aInputUserPassword.length);
        
        byte[] userEntry = paddingUserPass;
             
        if (aInputRevision == KEY_128BIT){
			// makeOwnerKey applied the XOR keys 0..19, so they are undone from 19 down to 0.
			for (int i = 19; i >= 1; i--) {
				userEntry = RC4(XOR(CryptKey, i), userEntry);
			}
        }
		// The plain-key step comes last here because makeOwnerKey applied it first.
		userEntry = RC4(CryptKey, userEntry);        
        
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
		
		// At 128 bits the user key is the MD5 of SEED_DATA followed by the file ID, encrypted once
		// with the file key and then 19 more times with XOR(aInputCryptKey, i).
		if (aInputRevision == KEY_128BIT){
			bao = new ByteArrayOutputStream();
			bao.write(SEED_DATA);
			bao.write(aFileID);
			
			byte[] key0 = MD5(bao.toByteArray());
			CryptKey = RC4(aInputCryptKey, key0);
			
			for (int i = 1; i <= 19; i++) {
			    CryptKey = RC4(XOR(aInputCryptKey, i), CryptKey);
			}	
			// The result is copied into a 32-byte array, leaving the bytes after it zero.
			byte[] ctmp = CryptKey;
	        CryptKey = new byte[32];
	        System.arraycopy(ctmp, 0, CryptKey, 0, ctmp.length);
		} else if(aInputRevision == KEY_40BIT){
			// At 40 bits the user key is SEED_DATA encrypted once with the file key; other levels
			// return null.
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
		// Both directions share objectData; only the flag differs, which matters for AES since RC4
		// is symmetric.
		return objectData(aInputData, aObjectNo, aGenerationNo, true);
	}

	/**
     *  データ復号
     *
     *  @param aInputData        復号対象のデータ
     *  @param aObjectNo         ファイル内部でのオブジェクトナンバー
     *  @param aGenerationNo     ファイル内部でのジェネレーションナンバー
     */
	protected byte[] dcryptData(byte[] aInputData,
							   int aObjectNo,
							   int aGenerationNo)
	{
		return objectData(aInputData, aObjectNo, aGenerationNo, false);
	}

	/**
	 *  オブジェクト鍵でデータを暗号化・復号する。RC4は暗号化と復号が同じ処理、AESは先頭16バイトがIV。
	 */
	private byte[] objectData(byte[] aInputData, int aObjectNo, int aGenerationNo, boolean aEncrypt)
	{
		boolean aes = (fEncryptionScheme == EncryptionScheme.AES);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		MessageDigest md = null;
	    byte[] b;
	    byte[] objKey;
	    byte[] tmp;
	    try{
		    // AESV3 uses the file key itself for every object.
		    if (aes && fKeyLength == KEY_256BIT) {
		    	return aesData(fKey, aInputData, aEncrypt);
		    }
		    // The per-object key input is fKey, then the low three bytes of the object number and
		    // the low two of the generation number, low byte first. Example: object 12, generation
		    // 0 appends 0C 00 00 00 00.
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
			// Only AES-128 adds the salt before hashing, so RC4 and AES-128 get different keys for
			// the same object.
			if (aes) {
				bao.write(AESV2_SALT);
			}
		    byte[] data = bao.toByteArray();

		    tmp = MD5(data);
 
	        // Any fKeyLength other than 128 keeps 10 bytes of the digest (a 40-bit key plus 5).
	        if (fKeyLength == KEY_128BIT){
				objKey = new byte[16];   
				System.arraycopy(tmp, 0, objKey, 0, objKey.length);
        	}else {
				objKey = new byte[10];
				System.arraycopy(tmp, 0, objKey, 0, objKey.length);
       		 }
		    if (aes) {
		    	return aesData(objKey, aInputData, aEncrypt);
		    }
	    }catch(Exception ioe){
		    return null;
	    }           
		// Reached only for RC4; the same call serves encryption and decryption.
		return RC4(objKey, aInputData);
	}	

	
	/**
	 *  暗号化レベルのセット
	 *
	 *  @param aRevisionNumber 暗号化レベル
	 */
    public void setRevisionNumber(int aRevisionNumber)
    {
        // Levels 2, 3 and 4 keep the mapping of the base class (/R 2 /V 1, /R 3 /V 2, /R 4 with
        // the /V2 crypt filter). The writers choose the crypt filter by algorithm version (4 = /V2,
        // 5 = /AESV2, 6 = /AESV3) and write /R and /V from getRevisionNumber(), so fRevision holds
        // the /R value of the handler: 4 for AES-128 and 5 (Extension Level 3) for AES-256.
        super.setRevisionNumber(aRevisionNumber);
        // Level 5 of the user interface selects AES-128: algorithm version ACROBAT_VER7_ENCRYPT
        // with /R 4.
        if (aRevisionNumber == PDF_ENCRYPT_REVISION_5) {
        	fAlgorhythmVersion = ACROBAT_VER7_ENCRYPT;
        	fRevision = PDF_ENCRYPT_REVISION_4;
        } else if (aRevisionNumber == ACROBAT_VER9_ENCRYPT) {
        	fAlgorhythmVersion = ACROBAT_VER9_ENCRYPT;
        	fRevision = PDF_ENCRYPT_REVISION_5;
        }
    }

	/**
	 *  復号時のリビジョン番号(/R)のセット。/R 6 (ISO 32000-2) も AES-256 として扱う。
	 *
	 *  @param aRevisionNumber /R の値
	 */
    public void setDecryptRevisionNumber(int aRevisionNumber)
    {
        // /R 6 is configured in the base as /R 5, then fRevision is set to 6 after that call, so 6
        // is what hashAESV3 tests whatever the base stored; all other values pass through
        // unchanged.
        if (aRevisionNumber == 6) {
        	super.setDecryptRevisionNumber(PDF_ENCRYPT_REVISION_5);
        	fRevision = aRevisionNumber;
        } else {
        	super.setDecryptRevisionNumber(aRevisionNumber);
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


	/**
	 *  AESV3のユーザーキー(/U、48バイト)生成: ハッシュ(32) + 検証ソルト(8) + キーソルト(8)
	 *
	 *  @param pw ユーザーパスワード
	 *  @param userKSTSalt 検証ソルトとキーソルト(16バイト)
	 */
	protected byte[] makeUserKeyAESV3(byte[] pw, byte[] userKSTSalt) throws Exception
	{
		// /U is the 32-byte hash of the password with the first 8 salt bytes, followed by all 16
		// salt bytes; copyOf zero-fills a shorter salt, but hashAESV3 needs at least 8 bytes.
		return concat(hashAESV3(pw, userKSTSalt, 0, new byte[0]), Arrays.copyOf(userKSTSalt, 16));
	}

	/**
	 *  AESV3のオーナーキー(/O、48バイト)生成。呼び出し側は (オーナーパスワード, ユーザーパスワード, /U, ソルト16バイト) を渡す。
	 */
	protected byte[] makeOwnerKeyAESV3(byte[] argOwnerPassword, byte[] argUserPassword, byte[] argUserKey, byte[] argOwnerSalt)
	{
		try {
			// The owner hash mixes in the first 48 bytes of /U, so /U must exist before /O is
			// built.
			return concat(hashAESV3(argOwnerPassword, argOwnerSalt, 0, Arrays.copyOf(argUserKey, 48)), Arrays.copyOf(argOwnerSalt, 16));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 *  ファイルキーをユーザーパスワードから作った鍵で暗号化し、/UE を作る。呼び出し側は (ユーザーパスワード, ユーザーソルト) を渡す。
	 */
	protected byte[] makeUEKey(byte[] argUserPassword, byte[] argUserSalt)
	{
		try {
			// The wrapping key uses the salt bytes from offset 8 and a zero IV; CBC without
			// padding needs fKey to be a multiple of 16 bytes, which the 32-byte key from
			// makeKeyAESV3 is.
			return aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", hashAESV3(argUserPassword, argUserSalt, 8, new byte[0]), new byte[16], fKey, 0);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 *  ファイルキーをオーナーパスワードから作った鍵で暗号化し、/OE を作る。呼び出し側は (オーナーパスワード, ユーザーパスワード, /U, オーナーソルト) を渡す。
	 */
	protected byte[] makeOEKey(byte[] argOwnerPassword, byte[] argUserPassword, byte[] argUserKey, byte[] argOwnerSalt)
	{
		try {
			// Like makeUEKey but hashed with the owner salt and the first 48 bytes of /U, matching
			// makeOwnerKeyAESV3.
			return aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", hashAESV3(argOwnerPassword, argOwnerSalt, 8, Arrays.copyOf(argUserKey, 48)), new byte[16], fKey, 0);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 *  /Perms(16バイト)生成: P(リトルエンディアン)、0xFFFFFFFF、'T'、"adb"、乱数4バイトをファイルキーでAES-256-ECB暗号化する。
	 */
	protected byte[] makePerms(int permission)
	{
		// Example: permission -4 fills bytes 0..3 with FC FF FF FF and bytes 4..7 with FF; then
		// come 'T', "adb" and four random bytes.
		byte[] perms = new byte[16];
		for (int i = 0; i < 8; i++) {
			perms[i] = (byte) (i < 4 ? permission >> (8 * i) : 0xFF);
		}
		perms[8] = 'T';
		perms[9] = 'a';
		perms[10] = 'd';
		perms[11] = 'b';
		System.arraycopy(makeSalt_16(), 0, perms, 12, 4);
		try {
			// ECB takes no IV, so null is passed and aes initialises the cipher without
			// parameters.
			return aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", fKey, null, perms, 0);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 *  AESV3のファイルキー(32バイト乱数)を作る。
	 */
	protected byte[] makeKeyAESV3()
	{
		return makeKeyByte_32();
	}

	/**
	 *  オーナーパスワードでファイルキーを復号する。呼び出し側は (オーナーパスワード, /U, /O, /OE) を渡す。
	 */
	protected byte[] decryptKeyFromOwnerKey(byte[] argOwnerPassword, byte[] argUserKey, byte[] argOwnerKey, byte[] argOEKey)
	{
		try {
			// Offset 40 of /O skips the 32-byte hash and 8-byte validation salt to reach the key
			// salt that makeOEKey hashed; only the first 32 bytes of /OE are decrypted, with a
			// zero IV.
			byte[] key = hashAESV3(argOwnerPassword, argOwnerKey, 40, Arrays.copyOf(argUserKey, 48));
			return aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", key, new byte[16], Arrays.copyOf(argOEKey, 32), 0);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 *  ユーザーパスワードでファイルキーを復号する。呼び出し側は (ユーザーパスワード, /U, /UE) を渡す。
	 */
	protected byte[] decryptKeyFromUserKey(byte[] argUserPassword, byte[] argUserKey, byte[] argUEKey)
	{
		try {
			// Same layout on the user side: offset 40 of /U is the key salt used by makeUEKey, and
			// no /U bytes are mixed in.
			byte[] key = hashAESV3(argUserPassword, argUserKey, 40, new byte[0]);
			return aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", key, new byte[16], Arrays.copyOf(argUEKey, 32), 0);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 *  /Perms をファイルキーで復号し、パーミッションを取り出す。"adb" が無ければファイルキーが誤り。
	 */
	protected int decryptPermissions(byte[] perms)
	{
		byte[] p;
		try {
			// ECB without padding does not fail on a wrong key, so the "adb" check below is the
			// only test; byte 8 is not examined.
			p = aes(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", fKey, null, Arrays.copyOf(perms, 16), 0);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
		if (p[9] != 'a' || p[10] != 'd' || p[11] != 'b') {
			throw new IllegalStateException("/Perms does not match the file key");
		}
		// Bytes 0..3 are reassembled low byte first; FC FF FF FF gives -4.
		return (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
	}

	/**
	 *  AESV3の鍵ハッシュ。/R 5 はSHA-256一回、/R 6 はISO 32000-2 Algorithm 2.B。
	 *
	 *  @param aPassword パスワード(UTF-8)。SASLprepを施し127バイトまでにする
	 *  @param aSalt ソルトを含むバイト列
	 *  @param aSaltOffset ソルト(8バイト)の位置
	 *  @param aUserKey オーナー側では/U(48バイト)、ユーザー側では空
	 */
	private byte[] hashAESV3(byte[] aPassword, byte[] aSalt, int aSaltOffset, byte[] aUserKey)
	throws IOException, GeneralSecurityException
	{
		// The password is mapped with SASLprep, NFKC-normalised, UTF-8 encoded and cut to 127
		// bytes before any hashing.
		String mapped = PDFCrypterSASLprep.mapFromSASLprep(aPassword).toString();
		byte[] pw = Normalizer.normalize(mapped, Normalizer.Form.NFKC).getBytes(StandardCharsets.UTF_8);
		pw = Arrays.copyOf(pw, Math.min(pw.length, 127));

		MessageDigest sha256 = MessageDigest.getInstance(ALG_SHA256);
		sha256.update(pw);
		// Exactly 8 salt bytes are read from aSaltOffset, so aSalt must hold at least aSaltOffset
		// + 8 bytes.
		sha256.update(aSalt, aSaltOffset, 8);
		byte[] k = sha256.digest(aUserKey);
		// Any revision other than 6 stops at this single SHA-256 digest of 32 bytes.
		if (fRevision != 6) {
			return k;
		}
		byte[] e = new byte[0];
		// At least 64 rounds run, then more while the last byte of e exceeds round - 32; e is
		// first read at round 64, after the body has filled it, because || skips the test while
		// round < 64. Example: at round 64 a last byte of 40 exceeds 32, so round 65 runs.
		for (int round = 0; round < 64 || (e[e.length - 1] & 0xFF) > round - 32; round++) {
			byte[] k1 = concat(concat(pw, k), aUserKey);
			// Sixty-four copies make the input a multiple of 16 bytes whatever the length of k1,
			// as CBC without padding requires.
			byte[] k64 = new byte[k1.length * 64];
			for (int i = 0; i < 64; i++) {
				System.arraycopy(k1, 0, k64, i * k1.length, k1.length);
			}
			// The AES-128 key is the first 16 bytes of k and the IV the next 16; every digest used
			// yields at least 32 bytes.
			e = aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOf(k, 16), Arrays.copyOfRange(k, 16, 32), k64, 0);
			// The byte sum mod 3 picks the next digest; as 256 leaves remainder 1 mod 3, it equals
			// the 16-byte number mod 3. Example: a sum of 1000 gives 1, selecting SHA-384.
			int sum = 0;
			for (int i = 0; i < 16; i++) {
				sum += e[i] & 0xFF;
			}
			k = MessageDigest.getInstance(new String[] {"SHA-256", "SHA-384", "SHA-512"}[sum % 3]).digest(e);
		}
		// A 48- or 64-byte SHA-384 or SHA-512 result is cut to 32 bytes.
		return Arrays.copyOf(k, 32);
	}

	/**
	 *  AES-CBC によるデータの暗号化(乱数IVを先頭に付ける)・復号(先頭16バイトがIV)。
	 */
	private static byte[] aesData(byte[] aKey, byte[] aData, boolean aEncrypt) throws GeneralSecurityException
	{
		// Encryption draws a fresh random 16-byte IV per call and prefixes it, so output is 16
		// bytes plus the padded ciphertext.
		if (aEncrypt) {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			return concat(iv, aes(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", aKey, iv, aData, 0));
		}
		// Decryption takes the first 16 bytes as IV and deciphers from offset 16 to the end.
		return aes(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", aKey, Arrays.copyOf(aData, 16), aData, 16);
	}

	/**
	 * A null IV means the cipher is initialised without parameters, as ECB needs; doFinal covers
	 * the data from aOffset to the end.
	 */
	private static byte[] aes(int aMode, String aTransformation, byte[] aKey, byte[] aIv, byte[] aData, int aOffset)
	throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(aTransformation);
		SecretKeySpec key = new SecretKeySpec(aKey, "AES");
		if (aIv == null) {
			cipher.init(aMode, key);
		} else {
			cipher.init(aMode, key, new IvParameterSpec(aIv));
		}
		return cipher.doFinal(aData, aOffset, aData.length - aOffset);
	}

	/**
	 * Returns a new array holding a followed by b; neither input is modified.
	 */
	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
