package jp.galnovo.documentparser.pdf.parser.crypter;

/**
 * PDFEncrypter encryption functionality.
 * 
 *
 */
public class PDFEncrypter
{
	public static final int PERM_MODIFY_NOT = 0;			// 変更不可
	public static final int PERM_MODIFY_ASSEMBLE = 1;		// 抜き出し、ページの挿入、詳細入力は不可
	public static final int PERM_MODIFY_INPUT = 2;			// 詳細入力：不可
	public static final int PERM_MODIFY_ANNOTATION = 3;	// 注釈の変更：不可
	public static final int PERM_MODIFY_ALL = 4;			// 全て可能
	
	public static final int PERM_PRINT_NOT = 0;				// 印刷：不可
	public static final int PERM_PRINT_LOW_RESOLUTION = 1;	// 低解像度の印刷：可能
	public static final int PERM_PRINT_ALL = 2;				// 印刷：可能（文字、図形のみ）

	/*-----------------------------------------------------------------------------------------*/
	private PDFCrypterImplements fPdfCrypter = null;
	
	private void init() throws Exception
	{
		PDFCrypterImplements	ac = PDFCrypterImplements.createInstance();
		setPDFCrypter(ac);
	}
	
	private void setPDFCrypter(PDFCrypterImplements fPdfCrypter)
	{
		this.fPdfCrypter = fPdfCrypter;
	}
	
	/**
	 * Indicates means of access functionality.
	 * 
	 * @return An instance to indicates means of access funcitonality.
	 */
	public PDFCrypterImplements getPDFCrypter()
	{
		return fPdfCrypter;
	}
	
	/*-----------------------------------------------------------------------------------------*/
	
	/**
	 * Make and save secret key. 
	 * @param ownerPassword	 		Owner password
 	 * @param userPassword	 		User password
 	 * @param revisionNumber		Decryption revision number:R=2,3,4 36(0x24) Cut high attributed bits down. 
 	 * @param permission   		R=2 Revision 0x0 within E0 Verification intended encryption key.
 	 */
	public PDFEncrypter(byte[] ownerPassword, byte[] userPassword, int revisionNumber, int permission) throws Exception
	{
 		init();
		
		if (ownerPassword == null)
		{
			ownerPassword = new byte[0];
		}
		
		if (userPassword == null)
		{
			userPassword = new byte[0];
		}
		
		getPDFCrypter().setOwnerPassword(ownerPassword);
		getPDFCrypter().setUserPassword(userPassword);
		getPDFCrypter().setRevisionNumber(revisionNumber);
		getPDFCrypter().setPermission(permission);
	}
	
	/**
	 * Make and save secret key. 
	 * @param ownerPassword	 		Owner password
 	 * @param userPassword	 		User password
 	 * @param revisionNumber		Decryption revision number:R=2,3,4 36(0x24) Cut high attributed bits down. 
 	 * @param permission   		R=2 Revision 0x0 within E0 Verification intended encryption key.
 	 */
	public PDFEncrypter(String ownerPassword, String userPassword, int revisionNumber, int permission) throws Exception
	{
 		init();
		
		if (ownerPassword == null)
		{
	 		ownerPassword = new String("");
		}
		
		if (userPassword == null)
		{
	 		userPassword = new String("");
		}
		
		if (revisionNumber == PDFCrypterImplements.ACROBAT_VER9_ENCRYPT)
		{
			getPDFCrypter().setOwnerPassword(ownerPassword, "UTF-8");
			getPDFCrypter().setUserPassword(userPassword, "UTF-8");
			getPDFCrypter().setRevisionNumber(revisionNumber);
			getPDFCrypter().setPermission(permission);
		}
		else
		{
			getPDFCrypter().setOwnerPassword(ownerPassword);
			getPDFCrypter().setUserPassword(userPassword);
			getPDFCrypter().setRevisionNumber(revisionNumber);
			getPDFCrypter().setPermission(permission);
		}
	}
	
	/**
	 * Make and save secret key.
	 * @param ownerPassword	Owner Passwords
	 * @param userPassword 		User Password
	 * @param encoding			Character code of password( e.g"8859_1" )
	 * @param revisionNumber		Decryption revision number:R=2,3,4 36(0x24) Cut high attributed bits down. 
	 * @param permission	   		R=2 Revision 0x0 within E0 Verification intended encryption key.
	 */	
	public PDFEncrypter(String ownerPassword, String userPassword, int revisionNumber, int permission, String encoding) throws Exception
	{
 		init();
		
		if (ownerPassword == null)
		{
	 		ownerPassword = new String("");
		}
		
		if (userPassword == null)
		{
	 		userPassword = new String("");
		}
		
		if (encoding == null)
		{
			encoding = PDFCrypterImplements.ENV_DEFAULT_ENCODING;
		}
		
		if (revisionNumber == PDFCrypterImplements.ACROBAT_VER9_ENCRYPT)
		{
			getPDFCrypter().setOwnerPassword(ownerPassword, "UTF-8");
			getPDFCrypter().setUserPassword(userPassword, "UTF-8");
			getPDFCrypter().setRevisionNumber(revisionNumber);
			getPDFCrypter().setPermission(permission);
		}
		else
		{
			getPDFCrypter().setOwnerPassword(ownerPassword, encoding);
			getPDFCrypter().setUserPassword(userPassword, encoding);
			getPDFCrypter().setRevisionNumber(revisionNumber);
			getPDFCrypter().setPermission(permission);
		}
	}

	/**
	 * Make encryption keys.
	 */
	public void makeKeys()
	{
		try
		{
			if (getPDFCrypter().fOwnerPassword == null || getPDFCrypter().fUserPassword == null || getPDFCrypter().fKeyLength == -1 || getPDFCrypter().fPermission == -1 || getPDFCrypter().fFileId == null)
			{
				return ;
			}
			
			if (3 <= getPDFCrypter().getAlgorhythmVersion() && getPDFCrypter().getStrengthOfEncryption() != PDFCrypterImplements.KEY_256BIT)
			{
				getPDFCrypter().fOwnerAuthorization = false;
				getPDFCrypter().fUserAuthorization = false;
				
				return ;
			}
			
			if (getPDFCrypter().getAlgorhythmVersion() == 6)
			{
				//全鍵を作り直す
				getPDFCrypter().fFilter = "/Standard";

				//オーナパスワード、ユーザパスワード用にソルトを作る
				getPDFCrypter().fOwnerSalt = getPDFCrypter().makeSalt_16();	//オーナーソルト
				getPDFCrypter().fUserSalt = getPDFCrypter().makeSalt_16();	//ユーザーソルト
				
				//ユーザキーを作る
				getPDFCrypter().fUserKey = getPDFCrypter().makeUserKeyAESV3(getPDFCrypter().fUserPassword, getPDFCrypter().fUserSalt);
				//オーナキーを作る
				getPDFCrypter().fOwnerKey = getPDFCrypter().makeOwnerKeyAESV3(getPDFCrypter().fOwnerPassword, getPDFCrypter().fUserPassword, getPDFCrypter().fUserKey, getPDFCrypter().fOwnerSalt);
				//共通鍵を用意する
				getPDFCrypter().fKey = getPDFCrypter().makeKeyAESV3();
				
				getPDFCrypter().fUEncryptKey = getPDFCrypter().makeUEKey(getPDFCrypter().fUserPassword, getPDFCrypter().fUserSalt);
				getPDFCrypter().fOEncryptKey = getPDFCrypter().makeOEKey(getPDFCrypter().fOwnerPassword, getPDFCrypter().fUserPassword, getPDFCrypter().fUserKey, getPDFCrypter().fOwnerSalt);

				getPDFCrypter().fPerms = getPDFCrypter().makePerms(getPDFCrypter().fPermission);
			}
			else
			{
				getPDFCrypter().fFilter = "/Standard";
				
				// Owner_Key作る
				getPDFCrypter().fOwnerKey = getPDFCrypter().makeOwnerKey(getPDFCrypter().fOwnerPassword, getPDFCrypter().fUserPassword, getPDFCrypter().fKeyLength);
				// 暗号化の鍵作る
				getPDFCrypter().fKey = getPDFCrypter().makeCryptKey(getPDFCrypter().fUserPassword, getPDFCrypter().fOwnerKey,	getPDFCrypter().fKeyLength, getPDFCrypter().fPermission, getPDFCrypter().fFileId);
				// 上記の鍵を使う、暗号化したユーザーキーを作る
				getPDFCrypter().fUserKey = getPDFCrypter().makeUserKey(getPDFCrypter().fKey, getPDFCrypter().fKeyLength, getPDFCrypter().fFileId);
			}
		}
		catch (Exception ex)
		{
			getPDFCrypter().fOwnerAuthorization = false;
			getPDFCrypter().fUserAuthorization = false;
			return ;
		}
		
		getPDFCrypter().fOwnerAuthorization = true;
		getPDFCrypter().fUserAuthorization = true;
	}
	
	/**
	*Encrypt data using Encryption key.
	*@param Data to encrypt
	*@return Encrypted data
	*/
	public byte[] encryptData(byte[] in_data, int objectNumber, int generationNumber)
	{
		return getPDFCrypter().cryptData(in_data, objectNumber, generationNumber);
	}
	
	/*================ Authorization Methods =========================*/
	/**
	 *Settle Permission. 
	 *<pre>
	 *Permission = 0xFFFFF0C0
	 *
	 *Permission+ = 0x00000200 :It maybe transferred.
	 *Permission+ = 0x00000010 :It may be copied.
	 * 
	 *Permission+ = 0x000001C0 : All，（インタラクティブフォームのデータ入力は可能、注釈は不可
	 *Permission+ = 0x000001E0 : All，（インタラクティブフォームのデータ入力は可能、注釈は可能
	 *Permission+ = 0x000001E8 : All，（インタラクティブフォームのデータ入力は可能、注釈は可能(整合性は保証されない)
	 *Permission+ = 0x000004C0 : （抜き出し、ページの挿入、詳細入力は可能）
	 * 
	 *Permission+ = 0x00000004 : Printing with low resolution. (printing within permitting 0x100 permission) 
	 *Permission+ = 0x00000804 : Printed within permitting 0x100 permission.（印刷が可能になる。）
	 *</pre>
	 * 
	 * @param allowTransferPDF        PDFは転送可能かどうか
	 * @param allowCopyTextImage      テキスト及びイメージが抽出可能かどうか
	 * @param allowModifyMode         ドキュメントの修正を許可するかどうか
	 * @param allowPrintMode          印刷するか否か、印刷の品質
     */        
	static public int getPermission(boolean allowTransferPDF, boolean allowCopyTextImage, int allowModifyMode, int allowPrintMode)
	{
		int permission = 0xFFFFF0C0;
		
		if (allowTransferPDF)
		{
			permission |= 0x00000200;
		}
		
		if (allowCopyTextImage)
		{
			permission |= 0x00000010;
		}

		if (allowModifyMode == PERM_MODIFY_INPUT)
		{
			permission |= 0x000001C0;
		}
		else if (allowModifyMode == PERM_MODIFY_ANNOTATION)
		{
			permission |= 0x000001E0;
		}
		else if (allowModifyMode == PERM_MODIFY_ALL)
		{
			permission |= 0x000001e8;
		}
		else if (allowModifyMode == PERM_MODIFY_ASSEMBLE)
		{
			permission |= 0x000004C0;
		}
		
		if (allowPrintMode == PERM_PRINT_LOW_RESOLUTION)
		{
			permission |= 0x00000004;
		}
		else if (allowPrintMode == PERM_PRINT_ALL)
		{
			permission |= 0x00000804;
		}
	
		permission = permission & ~0;
		
		return permission;
	}
	
    static public int getPermission(boolean toPrinter, boolean modifyContent, boolean copy, boolean modifyAnnotations)
    {
	    int permission = 0xFFFFFFC0;
	    
	    if (toPrinter){	permission |= (1 << 2);	 }
	    if (modifyContent){	permission |= (1 << 3);	 }
		if (copy){	permission |= (1 << 4);	}
		if (modifyAnnotations){	permission |= (1 << 5);	}
		
	    permission = permission & ~0;
	    
	    return permission;
    }
	
	/**
	*Judge Correct Owner password when making key
	*@return True:Correct Owner Password(base the password on the right rights holder.)
	*/
	public boolean ownerAuthorization()
	{
		return getPDFCrypter().ownerAuthorization();
	}
	
	/**
	*Judge Correct User password when making key.
	*@return True:Correct Password(base the password on the right rights holder.)
	*/
	public boolean userAuthorization()
	{
		return getPDFCrypter().userAuthorization();
	}
	
	/*================ Public Methods =========================*/
	/**
	 *Create 16Byte長 File ID
	 * @param seed_seed value
	 * @return File ID
	 */
	static public byte[] makeFileId(double seed)
	{
		return PDFCrypterImplements.makeFileId(seed);
	}
	
	/**
	*Set file ID.
	*@param In data File ID(16Byte)
	*/
	public void setFileId(byte[] fileId)
	{
		getPDFCrypter().setFileId(fileId);
	}
	
	/**
	*Backup number of revisions.
	*@return R Revisions
	*/
	public int getRevisionNumber()
	{
		return getPDFCrypter().getRevisionNumber();
	}
	
	/**
	*Get the backed up  secret key long
	*@return Key Length Length
	*/
	public int getKeyLength()
	{
		return getPDFCrypter().getKeyLength();
	}
	
	/**
	*FIlter name.
	*@return "/Standard"
	*/
	public String getFilter()
	{
		return getPDFCrypter().getFilter();
	}
	
	/**
	*Get the backed up  Owner Key
	*@return Owner Key
	*/
	public byte[] getOwnerKey()
	{
		return getPDFCrypter().getOwnerKey();
	}
	
	/**
	 * Get the backed up User Key
	 * 
	 * @return User Key
	 */
	public byte[] getUserKey() {
		return getPDFCrypter().getUserKey();
	}

	/**
	 * Get the backed up Owner Key. The Owner Key is 127 byte in AESV3
	 * 
	 * @return Owner Key
	 */
	public byte[] getAESV3OwnerKey() {
		byte[] key = new byte[127];
		System.arraycopy(getPDFCrypter().getOwnerKey(), 0, key, 0, getPDFCrypter().getOwnerKey().length);
		return key;
	}

	/**
	 * Get the backed up User Key. The User Key is 127 byte in AESV3
	 * 
	 * @return User Key
	 */
	public byte[] getAESV3UserKey() {
		byte[] key = new byte[127];
		System.arraycopy(getPDFCrypter().getUserKey(), 0, key, 0, getPDFCrypter().getUserKey().length);
		return key;
	}

	/**
	*Getting the backed up Permission
	*@return P Permission
	*/
	public int getPermission()
	{
		return getPDFCrypter().getPermission();
	}
	
	/**
	 * Returns the encryption scheme.
	 *
	 * @return the encryption scheme.
	 */
	public PDFCrypterImplements.EncryptionScheme getEncryptionScheme() {
		return getPDFCrypter().getEncryptionScheme();
	}
	
	
	/**
	 * Acquire backed up FileID
	 * @return ID
	 */
	public byte[] getFileId()
	{
		return getPDFCrypter().getFileId();
	}
	
	/**
	 * Acquire backed up  Perms
	 * @return Perms
	 */
	public byte[] getPerms()
	{
		return getPDFCrypter().getPerms();
	}

	/**
	 * Get the backed up  Owner Encryption Key
	 * 
	 * @return Owner Encryption Key
	 */
	public byte[] getOEncryptKey() {
		return getPDFCrypter().getOEncryptKey();
	}

	/**
	 * Get the backed up  User Encryption Key
	 * 
	 * @return User Encryption Key
	 */
	public byte[] getUEncryptKey() {
		return getPDFCrypter().getUEncryptKey();
	}
	/**
	 * Acquires backed up Algorithm Version V
	 * @return v Algorithm Version
	 */
	public int getAlgorhythmVersion( )
	{
		return getPDFCrypter().getAlgorhythmVersion();
	}
}
