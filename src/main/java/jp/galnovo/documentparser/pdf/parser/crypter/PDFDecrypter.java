package jp.galnovo.documentparser.pdf.parser.crypter;

/**
 * PDFDecrypter decrypt functionality. 
 *
 */
public class PDFDecrypter
{
	private byte fUserKeyForJudge[] 	= null;
	private byte fOwnerKeyForJudge[] 	= null;
	private byte fUEKeyForJudge[] 	= null;
	private byte fOEKeyForJudge[] 	= null;	
	private byte fPermsJudge[]	= null;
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
	 * The method to refer means of access functionality. 
	 * @return A means of access functionality
	 */
	public PDFCrypterImplements getPDFCrypter()
	{
		return fPdfCrypter;
	}
	
	/*-----------------------------------------------------------------------------------------*/
	
	/**
	 * Make and save encryption key. 
	 * @param ownerPassword	Owner password
 	 * @param userPassword	User password
	 */
	public PDFDecrypter(byte[] ownerPassword, byte[] userPassword) throws Exception
	{
		init();
		
		if (ownerPassword == null || ownerPassword.length == 0)
		{
			ownerPassword = userPassword;
		}
		
		getPDFCrypter().setOwnerPassword((ownerPassword == null) ? new byte[0] : ownerPassword);
		getPDFCrypter().setUserPassword((userPassword == null) ? new byte[0] : userPassword);
	}
	
	/**
	 * Make and save encryption key. 
	 * @param ownerPassword	Owner password
 	 * @param userPassword	User password
	 */
	public PDFDecrypter(String ownerPassword, String userPassword) throws Exception
	{
		init();
		
		if (ownerPassword == null || ownerPassword.length() == 0)
		{
			ownerPassword = userPassword;
		}
		
		getPDFCrypter().setOwnerPassword((ownerPassword == null) ? "" : ownerPassword);
		getPDFCrypter().setUserPassword((userPassword == null) ? "" : userPassword);
	}
	
	/**
	 * Make and save encryption key. 
	 * @param ownerPassword	 	Owner Passwords
 	 * @param userPassword 		User Password
 	 * @param encoding			Encoding type of Password( e.g."8859_1" )
	 */
	public PDFDecrypter(String ownerPassword, String userPassword, String encoding) throws Exception
	{
		init();
		
		if (ownerPassword == null || ownerPassword.length() == 0)
		{
			ownerPassword = userPassword;
		}
		
	 	getPDFCrypter().setOwnerPassword((ownerPassword == null) ? "" : ownerPassword, encoding);
		getPDFCrypter().setUserPassword((userPassword == null) ? "" : userPassword, encoding);
	}
	
	/**
	 * Judge the owner password, then the user password, and save the encryption key. 
	 */
	public void judgeKeys()
	{
		judgeOwnerPassword();
		if (!ownerAuthorization()) judgeUserPassword();
	}

	/**
	 * Judge the owner password, then the user password, and permissions and save the encryption key (AESV3). 
	 */
	public void judgeKeysAESV3()
	{
		judgeOwnerPasswordAESV3();
		if (!ownerAuthorization()) judgeUserPasswordAESV3();
		judgePermissionsAESV3();
	}
	
	/*================ Owner/User Password Judge =========================*/
	private void judgeOwnerPassword()
	{
        byte base[] = new byte[16];
        byte def[] = new byte[16];
        byte key[] = null;

        try
        {
            key = getPDFCrypter().makeUserPassword(getPDFCrypter().fOwnerPassword, fOwnerKeyForJudge, getPDFCrypter().fKeyLength);

            // Owner_Keyを使って作ったkeyから、暗号化の鍵を作る
			byte[] makedKey = getPDFCrypter().makeCryptKey(key, fOwnerKeyForJudge, getPDFCrypter().fKeyLength, getPDFCrypter().fPermission, getPDFCrypter().fFileId);

            // 上記の鍵をもとに、暗号化したユーザーキーを作る
            getPDFCrypter().fUserKey = getPDFCrypter().makeUserKey(makedKey, getPDFCrypter().fKeyLength, getPDFCrypter().fFileId);

            System.arraycopy(getPDFCrypter().fUserKey, 0, base, 0, 16);
            System.arraycopy(fUserKeyForJudge, 0, def, 0, 16);

            // 正しくOWNER_KEYを作れたかどうかを判定する
            if (getPDFCrypter().bCompare(base, def))
            {
            	//オーナーアカウント確定！
            	getPDFCrypter().setOwnerAuthorization(true);
 				getPDFCrypter().fKey = makedKey;
            }
            else
            {
            	getPDFCrypter().setOwnerAuthorization(false);
            }
        } catch (Exception ex)
        {
        	getPDFCrypter().setOwnerAuthorization(false);
        }
	}
	
	private void judgeUserPassword()
	{
        byte base[] = new byte[16];
        byte def[] = new byte[16];
        byte key[] = null;

        try
        {
 			byte[] makedKey = getPDFCrypter().makeCryptKey(getPDFCrypter().fUserPassword, fOwnerKeyForJudge, getPDFCrypter().fKeyLength, getPDFCrypter().fPermission, getPDFCrypter().fFileId);

            // 上記の鍵をもとに、暗号化したユーザーキーを作る
            getPDFCrypter().fUserKey = getPDFCrypter().makeUserKey(makedKey, getPDFCrypter().fKeyLength, getPDFCrypter().fFileId);

            System.arraycopy(getPDFCrypter().fUserKey, 0, base, 0, 16);
            System.arraycopy(fUserKeyForJudge, 0, def, 0, 16);

            // 正しくUSER_KEYを作れたかどうかを判定する
            if (getPDFCrypter().bCompare(base, def))
            {
            	//ユーザーアカウント確定！
            	getPDFCrypter().setUserAuthorization(true);
 				getPDFCrypter().fKey = makedKey;
            }
            else
            {
            	getPDFCrypter().setUserAuthorization(false);
            }
        } catch (Exception ex)
        {
        	getPDFCrypter().setUserAuthorization(false);
        }
	}
	
	/*================ Owner/User Password Judge ( AESV3 ) =========================*/
	private void judgeUserPasswordAESV3()
	{
		byte base[] = new byte[32];
        byte def[] = new byte[32];

        try
        {
        	//ユーザーキーからValidation Saltを取り出す
         	byte validationSalt[] = new byte[16];
            System.arraycopy(fUserKeyForJudge, 32, validationSalt, 0, validationSalt.length);

            //ユーザーパスワードにValidation Saltを連結してシャフルする
 			byte[] makedKey = getPDFCrypter().makeUserKeyAESV3(getPDFCrypter().fUserPassword, validationSalt);

			System.arraycopy(makedKey, 0, base, 0, 32);
            System.arraycopy(fUserKeyForJudge, 0, def, 0, 32);

			if (getPDFCrypter().bCompare(base, def))
			{
				getPDFCrypter().setUserAuthorization(true);
 				getPDFCrypter().fKey = getPDFCrypter().decryptKeyFromUserKey(getPDFCrypter().fUserPassword, fUserKeyForJudge, fUEKeyForJudge);
            }
            else
            {
				getPDFCrypter().setUserAuthorization(false);
            }

        } catch (Exception ex)
        {
        	getPDFCrypter().setUserAuthorization(false);
        }
	}
	
	private void judgeOwnerPasswordAESV3()
	{
		byte base[] = new byte[32];
        byte def[] = new byte[32];
        byte[] makedKey;

        try
        {
            //オーナーキーからValidation Saltを取り出す
         	byte validationSalt[] = new byte[16];
            System.arraycopy(fOwnerKeyForJudge, 32, validationSalt, 0, validationSalt.length);

            //オーナーパスワードとValidation Saltからオーナーキーを作る
 			makedKey = getPDFCrypter().makeOwnerKeyAESV3(getPDFCrypter().fOwnerPassword, getPDFCrypter().fUserPassword, fUserKeyForJudge, validationSalt);

			System.arraycopy(makedKey, 0, base, 0, 32);
            System.arraycopy(fOwnerKeyForJudge, 0, def, 0, 32);

			if (getPDFCrypter().bCompare(base, def))
			{
				getPDFCrypter().setOwnerAuthorization(true);
 				getPDFCrypter().fKey = getPDFCrypter().decryptKeyFromOwnerKey(getPDFCrypter().fOwnerPassword, fUserKeyForJudge, fOwnerKeyForJudge, fOEKeyForJudge);
            }
            else
            {
				getPDFCrypter().setOwnerAuthorization(false);
            }

        } catch (Exception ex)
        {
        	getPDFCrypter().setOwnerAuthorization(false);
        }
	}
	
	
    
	private void judgePermissionsAESV3()
	{
		int perminput = 0;
		int permission = 0;

		try{
			permission = getPDFCrypter().decryptPermissions(fPermsJudge);
			
			if(getPermission() == permission){
				getPDFCrypter().setPermissonsJudge(true);
			}else{
				getPDFCrypter().setPermissonsJudge(false);
			}			
			
		}catch(Exception e){
			getPDFCrypter().setPermissonsJudge(false);
		}
        

	}
	
	/**
	 * Save Owner Key to "byte" type.
	 * @param ownerKey	Owner Key
	 */
	public void setOwnerKey(byte[] ownerKey)
	{
		fOwnerKeyForJudge  = ownerKey;
	}
	
	/**
	 * Save OE Key to "byte" type.
	 * @param OEKey	OE Key
	 */	
	public void setOEKey(byte[] OEKey)
	{
		fOEKeyForJudge  = OEKey;
	}
	
	/**
	 * Save User Key to "byte" type.
	 * @param userKey	User Key
	 */
	public void setUserKey(byte[] userKey)
	{
		fUserKeyForJudge  = userKey;
	}
		
	/**
	 * Save UE Key to "byte" type.
	 * @param UEKey	UE Key
	 */
	public void setUEKey(byte[] UEKey)
	{
		fUEKeyForJudge  = UEKey;
	}	

	/**
	 * Save Perms Key to "byte" type.
	 * @param permsKey	Perms Key
	 */	
	public void setPerm(byte[] permsKey)
	{
		fPermsJudge  = permsKey;
	}
	
	/**
	*Decrypt the data using Encryption key.
	*@param in_data Entry
	*@return Data decrypted
	*/
	public byte[] decryptData(byte[] in_data, int objectNumber, int generationNumber)
	{
 		if ((getPDFCrypter().getAlgorhythmVersion() == getPDFCrypter().fAlgorhythmVersion) && (getEncryptDicObjNum() != objectNumber))
		{
			return getPDFCrypter().dcryptData(in_data, objectNumber, generationNumber);
		}
		
		return getPDFCrypter().cryptData(in_data, objectNumber, generationNumber);
	}
	
	/*================ Public Methods =========================*/
	
	/**
	*Judge that Owner password was true when making key.
	*@return True:Correct Owner password(base the password on the right rights holder.)
	*/
	public boolean ownerAuthorization()
	{
		return getPDFCrypter().ownerAuthorization();
	}
	
	/**
	*Judge that User password was true when making key.
	*@return True:Correct password(base the password on the right rights holder.)
	*/
	public boolean userAuthorization()
	{
		return getPDFCrypter().userAuthorization();
	}
	
	/**
	*Create 16Byte File ID.
	*@param seed_seed value
	*@return File ID
	*/
	static public byte[] makeFileId(double seed)
	{
		return PDFCrypterImplements.makeFileId(seed);
	}
	
	/**
	*Set file ID.
	*@param In data File ID (16Byte)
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
	*Backup secret key long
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
	*Get the backed up Owner Key
	*@return Owner Key
	*/
	public byte[] getOwnerKey()
	{
		return getPDFCrypter().getOwnerKey();
	}
	
	/**
	*Get the backed up User Key
	*return User Key
	*/
	public byte[] getUserKey()
	{
		return getPDFCrypter().getUserKey();
	}
	
	public int getPermission()
	{
		return getPDFCrypter().getPermission();
	}
	
	/**
	*Get the backed up AlgorhythmVersion
	*return V
	*/
	public int getAlgorhythmVersion()
	{
		return getPDFCrypter().getAlgorhythmVersion();
	}

	
	/**
	*Set  Permission.
	*@param In Permissions;
	*/
	public void setPermission(int permission)
	{
		getPDFCrypter().setPermission(permission);
	}
	
	/**
	*Set  Revision.
	*@param revisionNumber Revision number
	*/
	public void setRevisionNumber(int revisionNumber)
	{
		getPDFCrypter().setRevisionNumber(revisionNumber);
	}
	
	/**
	 * Set decription revision number.
	 * 
	 * @param revisionNumber The decryption Revision number to set.
	 */
	public void setDecryptRevisionNumber(int revisionNumber) {
		getPDFCrypter().setDecryptRevisionNumber(revisionNumber);
	}
	
	/**
	 * Sets encryption scheme.
	 * @param scheme The encryption scheme.
	 */
	public void setEncryptionScheme(PDFCrypterImplements.EncryptionScheme scheme) {
		getPDFCrypter().setEncryptionScheme(scheme);
	}
	
	/*================ Save/Get Encrypt Dictionary Object Number =========================*/
	/**
	 * Save the object number (obj) where encryption dictionary is habit.( cessation of encryption only this )
	 * @param NUM	Object number
	 */
	public void setEncryptDicObjNum(int NUM){
		getPDFCrypter().setEncryptDicObjNum(NUM);
	}
	
	/**
	 * Acquisition Sunya	Object number of encryption dictionary is habit.
	 * @return a positive number except when
	 */
	public int getEncryptDicObjNum(){
		return getPDFCrypter().getEncryptDicObjNum();
	}

	/*================ Get User Key Salt =========================*/
	/**
	 * Returns a user key salt.
	 * 
	 * @return a user key salt positive numeral.
	 */
	public int getUserKeySalt(){
		return getPDFCrypter().getEncryptDicObjNum();
	}
}
