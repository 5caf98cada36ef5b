/*
 * Implements 40-bit RC4 on top of PDFCrypterImplements. The 5-byte file key is the MD5 prefix of
 * the padded user password, the owner key, the permission written low byte first and the file ID.
 * Each object is then crypted with RC4 under a 10-byte key cut from the MD5 of that key plus the
 * object and generation numbers. The key-making methods throw for any key length other than 40
 * bits, and the AES-V3 hooks return null or 0. createInstance accepts this class as its fallback
 * because getVersion returns "1.0".
 */
package jp.galnovo.documentparser.pdf.parser.crypter;

import java.io.ByteArrayOutputStream;

public class PDFCrypterRev2 extends PDFCrypterImplements {

	private static final String VERSION = "1.0";

	/**
	 * Both counters are public and non-final, so the strength getters report whatever value they
	 * hold at call time.
	 */
	public static int STRENGTH_OF_ENCRYPTION = 40; //対応する暗号化ステータス（鍵長）
	public static int STRENGTH_OF_ALGORITHM = 2; //対応するアルゴリズムレベル

	/**
	 * カレントファイルを暗号化する場合に使用する暗号化キーを作成する。
	 * @param argUserPassword　ユーザーパスワードのバイトシーケンス
	 * @param argOwnerKey　Oキーのバイトシーケンス
	 * @param argKeyLength　暗号化鍵長
	 * @param argPermission　コンテンツの許可・権限
	 * @param argFileID　TrailerのFileID
	 * @return　暗号化に使用するキー：MD5(passwd+ownerKey+permission+fileId)
	 * @throws Exception exception
	 */
	@Override
	protected byte[] makeCryptKey(
		byte[] argUserPassword,
		byte[] argOwnerKey,
		int argKeyLength,
		int argPermission,
		byte[] argFileID)
		throws Exception {
		byte[] rtnValue = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] fourByte = null;

		// Pads the user password to 32 bytes with the leading bytes of SEED_DATA; e.g. a 4-byte
		// password is followed by SEED_DATA[0..27]. The password must be at most 32 bytes long, or
		// the second copy fails on a negative length.
		byte[] s32 = new byte[32];
		System.arraycopy(argUserPassword, 0, s32, 0, argUserPassword.length);
		System.arraycopy(SEED_DATA, 0, s32, argUserPassword.length, s32.length - argUserPassword.length);
		baos.write(s32);
		baos.write(argOwnerKey);
		fourByte = new byte[4];
		// The permission is written low byte first; e.g. -4 (0xFFFFFFFC) becomes FC FF FF FF.
		fourByte[0] = (byte) (argPermission & 0xFF);
		fourByte[1] = (byte) (argPermission >> 8 & 0xFF);
		fourByte[2] = (byte) (argPermission >> 16 & 0xFF);
		fourByte[3] = (byte) (argPermission >> 24 & 0xFF);
		baos.write(fourByte);

		baos.write(argFileID);

		rtnValue = baos.toByteArray();

		// Only the first 5 bytes of the 16-byte digest form the 40-bit key.
		if (argKeyLength == KEY_40BIT) {
			byte[] md5 = MD5(rtnValue);
			byte[] key5 = new byte[5];
			System.arraycopy(md5, 0, key5, 0, key5.length);
			rtnValue = key5;
		} else {
			throw new Exception("Revision2 or greater encryption Not supported.");
		}

		return rtnValue;
	}

	/**
	 * Oキー計算
	 * @param argOwnerPassword　オーナーパスワードのバイトシーケンス
	 * @param argUserPassword　ユーザーパスワードのバイトシーケンス
	 * @param argKeyLength 暗号化鍵長
	 * @return　ownerKey
	 * @throws Exception
	 */
	@Override
	protected byte[] makeOwnerKey(
		byte[] argOwnerPassword,
		byte[] argUserPassword,
		int argKeyLength)
		throws Exception {

		// The RC4 key is the 5-byte MD5 prefix of the padded owner password. If the owner password
		// is empty, the user password is used instead. That key encrypts the padded user password,
		// so the result is always 32 bytes.
		byte[] rtnValue = null;

		byte[] s32 = new byte[32];

		if (argOwnerPassword.length != 0) {
			System.arraycopy(argOwnerPassword, 0, s32, 0, argOwnerPassword.length);
			System.arraycopy(SEED_DATA, 0, s32, argOwnerPassword.length, s32.length - argOwnerPassword.length);
		} else {
			//暗号を読み込むときに使用する場合
			System.arraycopy(argUserPassword, 0, s32, 0, argUserPassword.length);
			System.arraycopy(SEED_DATA, 0, s32, argUserPassword.length, s32.length - argUserPassword.length);
		}

		if (argKeyLength == KEY_40BIT) {
			byte[] md5 = MD5(s32);
			byte[] key5 = new byte[5];
			System.arraycopy(md5, 0, key5, 0, key5.length);
			s32 = key5;

			byte[] s32UserPassword = new byte[32];
			System.arraycopy(argUserPassword, 0, s32UserPassword, 0, argUserPassword.length);
			System.arraycopy(SEED_DATA, 0, s32UserPassword, argUserPassword.length, s32UserPassword.length - argUserPassword.length);
			rtnValue = s32UserPassword;
			rtnValue = RC4(s32, rtnValue);

		} else {
			throw new Exception("Revision2 or greater encryption Not supported.");
		}

		return rtnValue;
	}

	/**
	 * バイトシーケンスのユーザーパスワードから、すべての情報を総べて同じ長さに整形するため場合分け
	 * @param argUserPassword
	 * @param argOwnerKey
	 * @param argKeyLength
	 * @return
	 * @throws Exception
	 */
	@Override
	protected byte[] makeUserPassword(
		byte[] argUserPassword,
		byte[] argOwnerKey,
		int argKeyLength)
		throws Exception {

		// Reverses the roles of makeOwnerKey: the RC4 key comes from the padded user password, and
		// it encrypts argOwnerKey padded to 32 bytes with SEED_DATA.
		byte[] rtnValue = null;

		byte[] s32 = new byte[32];

		System.arraycopy(argUserPassword, 0, s32, 0, argUserPassword.length);
		System.arraycopy(SEED_DATA, 0, s32, argUserPassword.length, s32.length - argUserPassword.length);

		if (argKeyLength == KEY_40BIT) {
			byte[] md5 = MD5(s32);
			byte[] key5 = new byte[5];
			System.arraycopy(md5, 0, key5, 0, key5.length);
			s32 = key5;

			byte[] s32OwnerKey = new byte[32];
			System.arraycopy(argOwnerKey, 0, s32OwnerKey, 0, argOwnerKey.length);
			System.arraycopy(SEED_DATA, 0, s32OwnerKey, argOwnerKey.length, s32OwnerKey.length - argOwnerKey.length);

			rtnValue = s32OwnerKey;

			rtnValue = RC4(s32, rtnValue);

		} else {
			throw new Exception("Revision2 or greater encryption Not supported.");
		}

		return rtnValue;
	}

	/**
	 * Ukeyを生成
	 *
	 * @param argCryptKey オーナー・ユーザー自動判別。
	 * @param argKeyLength 暗号化鍵長
	 * @param argFileID
	 * @return Ukey
	 * @throws Exception exception
	 */
	@Override
	protected byte[] makeUserKey(byte[] argCryptKey, int argKeyLength, byte[] argFileID) throws Exception {

		// Encrypts all 32 bytes of SEED_DATA under the crypt key, giving a 32-byte result;
		// argFileID is not used on this path.
		byte[] rtnValue = null;

		if (argKeyLength == KEY_40BIT) {
			rtnValue = RC4(argCryptKey, SEED_DATA);
		} else {
			throw new Exception("Revision2 or greater encryption Not supported.");
		}
		return rtnValue;
	}

	/**
	 * 暗号化鍵と、Reference情報から、実際の暗号化キーを生成し、データを暗号化する。
	 * @param argSrcFileKey 暗号化対象のデータ
	 * @param argObjNum　暗号化対象のオブジェクト番号
	 * @param argGenNum　オブジェクトの世代。例外を除き、初期値は0が設定される。
	 * @return　オブジェクトに対して暗号化処理を施した暗号化データ(cipherText)
	 */
	@Override
	protected byte[] cryptData(byte[] argSrcFileKey, int argObjNum, int argGenNum) {
		// Appends the low 3 bytes of the object number and the low 2 bytes of the generation
		// number, low byte first, to fKey; e.g. object 0x012345 with generation 0 adds 45 23 01 00
		// 00. With a 5-byte fKey the 10 bytes taken from the digest equal the key length plus 5.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] sKey = null;
		try {
			baos.write(this.fKey);
			baos.write((byte) (argObjNum & 0xFF));
			baos.write((byte) (argObjNum >> 8 & 0xFF));
			baos.write((byte) (argObjNum >> 16 & 0xFF));

			baos.write((byte) (argGenNum & 0xFF));
			baos.write((byte) (argGenNum >> 8 & 0xFF));

			byte[] md5 = MD5(baos.toByteArray());

			if (fKeyLength == KEY_40BIT) {
				byte[] bKey = new byte[10];
				byte[] byteTmp = md5;
				System.arraycopy(byteTmp, 0, bKey, 0, bKey.length);
				sKey = bKey;
			} else {
				throw new Exception("Revision2 or greater encryption Not supported.");
			}
		} catch (Exception ex) {
			// A null fKey, or a key length other than 40 bits, yields null rather than an
			// exception.
			return null;
		}
		return RC4(sKey, argSrcFileKey);
	}

	/**
	 * PDFCrypterが実装しているバージョンを取得する。
	 * @return
	 */
	@Override
	public String getVersion() {
		return PDFCrypterRev2.VERSION;
	}

	/**
	 * 現在の暗号化設定のステータス文字列を取得する。
	 * @return
	 */
	@Override
	public String getStrengthOfEncryptionString() {
		return String.valueOf(PDFCrypterRev2.STRENGTH_OF_ENCRYPTION);
	}

	/**
	 * 現在の暗号化ステータスを取得する。
	 * @return
	 */
	@Override
	public int getStrengthOfEncryption() {
		return PDFCrypterRev2.STRENGTH_OF_ENCRYPTION;
	}

	/**
	 * 暗号化鍵と、Reference情報から、実際の暗号化キーを生成し、暗号化されたデータを復号する。
	 * @param argSrcFileKey 暗号化されたデータ
	 * @param argObjNum　暗号化対象のオブジェクト番号
	 * @param argGenNum　オブジェクトの世代。例外を除き、初期値は0が設定される。
	 * @return 復号後のデータ
	 */
	@Override
	protected byte[] dcryptData(byte[] argSrcFileKey, int argObjNum, int argGenNum) {
		//アルゴリズムバージョン2以下のみ対応
		if (getAlgorhythmVersion() > 2) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] sKey = null;

		try {
			byte[] keyTmp = this.fKey;
			baos.write(keyTmp);
			baos.write((byte) (argObjNum & 0xFF));
			baos.write((byte) (argObjNum >> 8 & 0xFF));
			baos.write((byte) (argObjNum >> 16 & 0xFF));

			baos.write((byte) (argGenNum & 0xFF));
			baos.write((byte) (argGenNum >> 8 & 0xFF));

			byte[] md5 = MD5(baos.toByteArray());
			byte[] bKey = new byte[10];
			byte[] byteTmp = md5;
			System.arraycopy(byteTmp, 0, bKey, 0, bKey.length);

			sKey = bKey;
			return RC4(sKey, argSrcFileKey);
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * None of the AES-V3 hooks has a revision-2 form here: each one returns null, and
	 * decryptPermissions returns 0.
	 */
	@Override
	protected byte[] makeUserKeyAESV3(byte[] pw, byte[] userKSTSalt) throws Exception {
		return null;
	}

	@Override
	protected byte[] makePerms(int permission) {
		return null;
	}

	@Override
	protected byte[] makeOwnerKeyAESV3(byte[] argOnwerKST, byte[] argOVS, byte[] pw, byte[] oKey) {
		return null;
	}

	@Override
	protected byte[] makeUEKey(byte[] ekey, byte[] pw) {
		return null;
	}

	@Override
	protected byte[] makeOEKey(byte[] ekey, byte[] userKST, byte[] uk, byte[] pw) {
		return null;
	}

	@Override
	protected byte[] makeKeyAESV3() {
		return null;
	}

	@Override
	protected byte[] decryptKeyFromOwnerKey(byte[] okey, byte[] userKeySalt, byte[] ueKey, byte[] pw) {
		return null;
	}

	@Override
	protected byte[] decryptKeyFromUserKey(byte[] ukey, byte[] userKeySalt, byte[] ueKey) {
		return null;
	}

	@Override
	protected int decryptPermissions(byte[] perms) {
		return 0;
	}

}
