/*
 * Holds the shared state and helpers for the /Standard PDF crypters. Passwords, the /O, /U, /OE
 * and /UE values, Perms, the file ID and the derived key live in protected fields that subclasses
 * fill in through the abstract key-making and data-crypting methods. Static helpers give MD5 and
 * SHA-256 digests, an RC4 stream cipher and a file-ID generator, which the subclasses call
 * directly. A caller gets an instance from createInstance and then picks the revision with
 * setRevisionNumber when writing or setDecryptRevisionNumber when reading. Those setters fix key
 * length, algorithm version and scheme together, so they must run before any key derivation.
 */
package jp.galnovo.documentparser.pdf.parser.crypter;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import jp.galnovo.documentparser.DocumentParserInfo;
import jp.galnovo.documentparser.util.CharacterEncoding;
import jp.galnovo.documentparser.util.Utility;

public abstract class PDFCrypterImplements {

	/**
	 * Resolved once when the class loads; the no-argument password getters and the String password
	 * setters all convert through this encoding.
	 */
	protected static final String ENV_DEFAULT_ENCODING = CharacterEncoding.getDefaultEncodingName();

	/**
	 * Bit counts compared against fKeyLength; within this class only the two revision setters
	 * assign them.
	 */
	public static final int KEY_40BIT = 40;
	public static final int KEY_128BIT = 128;
	public static final int KEY_256BIT = 256;

	/**
	 * Values stored in fAlgorhythmVersion; ACROBAT_VER9_ENCRYPT (6) is also accepted by
	 * setRevisionNumber as a revision number.
	 */
	public static final int ACROBAT_VER3_ENCRYPT = 2;
	public static final int ACROBAT_VER5_ENCRYPT = 3;
	public static final int ACROBAT_VER6_ENCRYPT = 4;
	public static final int ACROBAT_VER7_ENCRYPT = 5;
	public static final int ACROBAT_VER9_ENCRYPT = 6;

	/**
	 * Revision numbers matched by both revision setters; any other value leaves the crypter state
	 * as it was.
	 */
	public static final int PDF_ENCRYPT_REVISION_2 = 2;
	public static final int PDF_ENCRYPT_REVISION_3 = 3;
	public static final int PDF_ENCRYPT_REVISION_4 = 4;
	public static final int PDF_ENCRYPT_REVISION_5 = 5;

	/** パスワードのバイトシーケンス(暗号化時以外は全てオーナーパスワード) */
	protected byte[] fOwnerPassword = null;
	/** パスワードのバイトシーケンス(暗号化時以外は全てユーザーパスワード) */
	protected byte[] fUserPassword = null;
	/** Revision */
	protected int fRevision = -1;
	/** バージョン */
	protected int fAlgorhythmVersion = -1;
	/** 鍵長 */
	protected int fKeyLength = -1;
	/** パーミッション */
	protected int fPermission = -1;
	/** 変数Perms */
	protected byte[] fPerms = null;
	/** fileID */
	protected byte[] fFileId = null;
	/** ownerKey(/O) */
	protected byte[] fOwnerKey = null;
	/** userKey(/U) */
	protected byte[] fUserKey = null;
	/** OEキー(/OE) */
	protected byte[] fOEncryptKey = null;
	/** UEキー(/UE) */
	protected byte[] fUEncryptKey = null;
	/** Oキー計算時に使用したsalt */
	protected byte[] fOwnerSalt = null;
	/** Uキー計算時に使用したsalt */
	protected byte[] fUserSalt = null;
	/** 暗号化キー */
	protected byte[] fKey = null;

	/** ハンドラ名 */
	protected String fFilter = null;

	/** Ownerとしての認証に合格しているかどうか */
	protected boolean fOwnerAuthorization = false;
	/** Userとしての認証に合格しているかどうか */
	protected boolean fUserAuthorization = false;
	/** パーミッションが許可されたかどうか */
	protected boolean fPermissonsJudge = false;

	/** 暗号化に利用している辞書番号を格納（書き込み時にだけ使用） */
	protected int fEncryptDicObjNum = 0;

	/** SHA256 */
	public static final String ALG_SHA256 = "SHA-256";
	/** 乱数生成ロジック */
	public static final String SHA1PRNG = "SHA1PRNG";

	/**
	 * Stays null until a revision setter or setEncryptionScheme assigns it;
	 * setDecryptRevisionNumber does not touch it for revision 4.
	 */
	protected EncryptionScheme fEncryptionScheme = null;

	/** パスワードのパディング用固定バイト列 */
	protected static final byte[] SEED_DATA =
		new byte[] {
			(byte) 0x28,
			(byte) 0xBF,
			(byte) 0x4E,
			(byte) 0x5E,
			(byte) 0x4E,
			(byte) 0x75,
			(byte) 0x8A,
			(byte) 0x41,
			(byte) 0x64,
			(byte) 0x00,
			(byte) 0x4E,
			(byte) 0x56,
			(byte) 0xFF,
			(byte) 0xFA,
			(byte) 0x01,
			(byte) 0x08,
			(byte) 0x2E,
			(byte) 0x2E,
			(byte) 0x00,
			(byte) 0xB6,
			(byte) 0xD0,
			(byte) 0x68,
			(byte) 0x3E,
			(byte) 0x80,
			(byte) 0x2F,
			(byte) 0x0C,
			(byte) 0xA9,
			(byte) 0xFE,
			(byte) 0x64,
			(byte) 0x53,
			(byte) 0x69,
			(byte) 0x7A };



	/**
	 * Every instance starts with the handler name /Standard, and no code in this class changes
	 * fFilter afterwards.
	 */
	protected PDFCrypterImplements() {
		this.fFilter = "/Standard";
	}

	/**
	 * Works on a new array and leaves argSrc unchanged, XORing each byte with only the low 8 bits
	 * of argKey; e.g. argKey 0x113 acts as 0x13, so the byte 0x01 becomes 0x12.
	 */
	protected byte[] XOR(byte[] argSrc, int argKey) {
		byte[] dst = new byte[argSrc.length];
		System.arraycopy(argSrc, 0, dst, 0, argSrc.length); // コピー
		for (int i = 0; i < dst.length; i++) {
			dst[i] = (byte) ((dst[i] ^ ((byte) argKey)) & 0xFF);
		}
		return dst;
	}

	/**
	 * MD5ダイジェスト生成
	 *
	 * @param argSrc byte[]
	 * @return byte[]
	 */
	public static byte[] MD5(byte[] argSrc) {
		// Any exception from the digest lookup or update is caught and turned into a null result,
		// so callers must be ready for null.
		try {
			MessageDigest mdig = MessageDigest.getInstance("MD5");
			mdig.update(argSrc);
			return mdig.digest();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * SHA256ダイジェスト生成
	 *
	 * @param argSrc byte[]
	 * @return byte[]
	 */
	public static byte[] MD_SHA256(byte[] argSrc) {
		// Same contract as MD5: a 32-byte digest on success, null on any exception.
		try {
			MessageDigest mdig = MessageDigest.getInstance("SHA-256");
			mdig.update(argSrc);
			return mdig.digest();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 暗号アルゴリズムRC4 による暗号処理を行う。
	 * @param argKey　byte[]	暗号化キー
	 * @param argSrc　byte[]	平文・cipherText
	 * @return	byte[]	cipherText・平文
	 */
	public static byte[] RC4(byte[] argKey, byte[] argSrc) {
		// S1 receives the key-scheduled permutation and S2 is a working copy that the keystream
		// loop swaps in place, so every call starts again from a fresh state.
		byte[] S1 = new byte[256];
		byte[] dst = new byte[argSrc.length];
		byte[] S2 = new byte[256];
		try {
			byte[] k1 = new byte[256];

			for (int i = 0; i <= 255; i++) {
				S1[i] = ((byte) (i & 0xFF));
			}
			for (int i = 0; i <= 255; i++) {
				// The key repeats to fill 256 bytes; e.g. with a 5-byte key, key[2] lands at
				// indices 2, 7, 12 and so on. A null or empty key throws here and the call returns
				// null.
				k1[i] = argKey[i % argKey.length];
			}

			int j = 0;
			for (int i = 0; i <= 255; i++) {
				// S1 and k1 hold signed bytes, so the sum can be negative; masking with 0xFF still
				// gives the right index 0..255, e.g. 3 + (-1) + (-128) = -126 masks to 130.
				j = (j + S1[i] + k1[i]) & 0xFF;
				byte tmp = S1[i];
				S1[i] = S1[j];
				S1[j] = tmp;
			}
			for (int i = 0; i < 256; i++) {
				S2[i] = S1[i];
			}

			int i = 0;
			j = 0;
			byte tmp = 0;
			int k = 0;
			// Each output byte is the input byte XORed with one keystream byte. The same call
			// therefore encrypts and decrypts, and the output is always as long as the input.
			for (int t = 0; t < dst.length; t++) {
				i = (i + 1) & 0xFF;
				j = (j + S2[i]) & 0xFF;
				tmp = S2[i];
				S2[i] = S2[j];
				S2[j] = tmp;
				// The same signed-byte masking applies here: S2[i] + S2[j] may be negative, and &
				// 0xFF folds it back into 0..255.
				k = (S2[i] + S2[j]) & 0xFF;
				dst[t] = (byte) ((argSrc[t] ^ S2[k]) & 0xFF);
			}
		} catch (Exception ex) {
			return null;
		}
		return dst;
	}



	/**
	 * DcumentID(Trailer内)を自動生成する。
	 * @return
	 */
	public static byte[] makeFileId(double argSalt) {
		// Builds a 64-byte buffer that first receives SEED_DATA at the start, then copies the salt
		// text over its front. The MD5 of the whole buffer gives the 16-byte ID. SEED_DATA
		// survives only beyond the text length, and the last 32 bytes stay zero.
		byte[] dst = new byte[16];

		String salt = "";
		// The product is a double, so its text uses Java's double formatting; e.g. a product of
		// 2.5E12 becomes the string "2.5E12".
		salt = salt + (System.currentTimeMillis() * argSalt);

		// The text is encoded with the platform default charset, not ENV_DEFAULT_ENCODING.
		byte[] src = salt.getBytes();
		byte[] mdigSrc = new byte[64];
		System.arraycopy(SEED_DATA, 0, mdigSrc, 0, SEED_DATA.length);
		System.arraycopy(src, 0, mdigSrc, 0, src.length);

		byte[] byteTmp = MD5(mdigSrc);
		System.arraycopy(byteTmp, 0, dst, 0, 16);

		return dst;
	}

	/**
	 * オーナーパスワードを取得する。(暗号化・復号共)
	 * @return パスワード
	 */
	public String getOwnerPassword() {
		return getOwnerPassword(ENV_DEFAULT_ENCODING);
	}

	/**
	 * Returns null if the password was never set, if the encoding is unknown, or if decoding fails
	 * for any other reason.
	 */
	public String getOwnerPassword(String argEncoding) {
		try {
			return new String(fOwnerPassword, argEncoding);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * ユーザーパスワードを取得する(暗号化・複合共)
	 * @return パスワード
	 */
	public String getUserPassword() {
		return getUserPassword(ENV_DEFAULT_ENCODING);
	}

	/**
	 * Same rules as getOwnerPassword(String): an unset password or a bad encoding gives null.
	 */
	public String getUserPassword(String argEncoding) {
		try {
			return new String(fUserPassword, argEncoding);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 暗号化鍵の長さを取得する
	 *
	 * @return 暗号化鍵長
	 */
	public int getKeyLength() {
		return this.fKeyLength;
	}

	public int getRevisionNumber() {
		return this.fRevision;
	}

	public int getAlgorhythmVersion() {
		return this.fAlgorhythmVersion;
	}

	public EncryptionScheme getEncryptionScheme() {
		return this.fEncryptionScheme;
	}

	/**
	 * 暗号化時はPermissionを、復号時はPermissionFlagを取得する。
	 * @return Permission
	 */
	public int getPermission() {
		return fPermission;
	}

	/**
	 * 変数Permsの値を取得する。暗号化後に使用すること。
	 * @return Perms 変数の値
	 */
	public byte[] getPerms() {
		return fPerms;
	}

	/**
	 * ハンドラ名を取得する。
	 * @return
	 */
	public String getFilter() {
		return this.fFilter;
	}

	/**
	 * 暗号化・復号共通
	 * @return argFileID
	 */
	public byte[] getFileId() {
		return fFileId;
	}

	/**
	 * 復号専用
	 * @return fOwnerKey
	 */
	public byte[] getOwnerKey() {
		return fOwnerKey;
	}

	/**
	 * 復号専用
	 * @return fUserKey
	 */
	public byte[] getUserKey() {
		return fUserKey;
	}

	/**
	 * オーナーキー（ファイルキー）の暗号化のために使用したkeyの暗号化キー値を取得する。
	 * @return fOencryptKey
	 */
	public byte[] getOEncryptKey() {
		return fOEncryptKey;
	}

	/**
	 * ユーザーキー（ファイルキー）の暗号化のために使用したkeyの暗号化キー値を取得する。
	 * @return fUEncryptKey
	 */
	public byte[] getUEncryptKey() {
		return fUEncryptKey;
	}

	/**
	 * ユーザー認証済みかをtrue falseで返す。
	 * @return fUserAuthorization
	 */
	public boolean userAuthorization() {
		return fUserAuthorization;
	}

	/**
	 * オーナー認証済みかをtrue false で返す。
	 * @return fOwnerAuthorization
	 */
	public boolean ownerAuthorization() {
		return fOwnerAuthorization;
	}

	/**
	 * すべての許可・権限が許可されたかを判別する。
	 * 暗号のレベルによって計算方法や事情が異なる。
	 * @return fPermissonsJudge
	 */
	public boolean permissonsJudge() {
		return fPermissonsJudge;
	}

	/**
	 * オーナーパスワード（Byte配列）をセットする。(復号専用)
	 */
	protected void setOwnerPassword(byte[] argByteOwnerPassword) {
		this.fOwnerPassword = argByteOwnerPassword;
	}

	/**
	 * オーナーパスワード（String型）をセットする。(暗号化専用)
	 */
	protected void setOwnerPassword(String argOwnerPassword) {
		setOwnerPassword(argOwnerPassword, ENV_DEFAULT_ENCODING);
	}

	/**
	 * A null string or an unknown encoding stores a null password instead of throwing, so later
	 * key derivation receives null.
	 */
	protected void setOwnerPassword(String argOwnerPassword, String argEncoding) {
		try {
			setOwnerPassword(argOwnerPassword.getBytes(argEncoding));
		} catch (Exception ex) {
			setOwnerPassword((byte[]) null);
		}
	}

	/**
	 * ユーザーパスワード（Byte配列）をセットする(復号専用)
	 */
	protected void setUserPassword(byte[] argByteUserPassword) {
		this.fUserPassword = argByteUserPassword;
	}

	/**
	 * ユーザーパスワード（String型）をセットする。(暗号化専用)
	 */
	protected void setUserPassword(String argUserPassword) {
		setUserPassword(argUserPassword, ENV_DEFAULT_ENCODING);
	}

	/**
	 * Same fallback as setOwnerPassword(String, String): any encoding failure or null input leaves
	 * fUserPassword null.
	 */
	protected void setUserPassword(String argUserPassword, String argEncoding) {
		try {
			setUserPassword(argUserPassword.getBytes(argEncoding));
		} catch (Exception ex) {
			setUserPassword((byte[]) null);
		}
	}

	/**
	 * 暗号化時のPermissionをセットする。(暗号化専用)
	 */
	public void setPermission(int argPermission) {
		this.fPermission = argPermission;
	}

	/**
	 * ドキュメントIDをセットする。CryptFilter必須(暗号専用)
	 * @param argFileId DocumentID(ID1のみでよい)
	 */
	public void setFileId(byte[] argFileId) {
		this.fFileId = argFileId;
	}

	/**
	 * オーナーパスワードでの復号アクセスかどうかをセットする。(復号専用)
	 */
	protected void setOwnerAuthorization(boolean argOwnerAuthorization) {
		this.fOwnerAuthorization = argOwnerAuthorization;
	}

	/**
	 * ユーザーパスワードでの復号アクセスかどうかをセットする。(復号専用)
	 */
	protected void setUserAuthorization(boolean argUserAuthorization) {
		this.fUserAuthorization = argUserAuthorization;
	}

	/**
	 * 復号でのPermissionのチェック結果をセットする。(復号専用)
	 */
	protected void setPermissonsJudge(boolean argPermissonsJudge) {
		this.fPermissonsJudge = argPermissonsJudge;
	}

	/**
	 * Encrypt辞書のオブジェクト番号を設定する。この番号は、暗号化処理の中でスキップされる。
	 * @param argEncryptDicObjNum Encrypt辞書のオブジェクト番号
	 */

	public void setEncryptDicObjNum(int argEncryptDicObjNum) {
		this.fEncryptDicObjNum = argEncryptDicObjNum;
	}

	/**
	 * Encrypt辞書のオブジェクト番号を取得する
	 * @return Encrypt辞書のオブジェクト番号
	 */
	public int getEncryptDicObjNum() {
		return this.fEncryptDicObjNum;
	}

	/**
	 * リビジョン番号をセットする(ファイル暗号時専用)
	 * @param argRevision 暗号化レベル
	 */
	public void setRevisionNumber(int argRevision) {
		// Sets key length, algorithm version and scheme together for writing. Revision 5 gives
		// 128-bit AES with version 4, while the value 6 gives 256-bit AES with version 5. An
		// unmatched number changes nothing, so fields keep their earlier values or their -1/null
		// defaults.
		if (argRevision == PDF_ENCRYPT_REVISION_3) {
			this.fKeyLength = KEY_128BIT;
			this.fAlgorhythmVersion = ACROBAT_VER3_ENCRYPT;
			this.fEncryptionScheme = EncryptionScheme.RC4;
			this.fRevision = argRevision;
		} else if (argRevision == PDF_ENCRYPT_REVISION_2) {
			this.fKeyLength = KEY_40BIT;
			// Revision 2 records algorithm version 1 on this path, whereas
			// setDecryptRevisionNumber records 2 for the same revision.
			this.fAlgorhythmVersion = 1;
			this.fEncryptionScheme = EncryptionScheme.RC4;
			this.fRevision = argRevision;
		} else if (argRevision == PDF_ENCRYPT_REVISION_4) {
			this.fKeyLength = KEY_128BIT;
			this.fAlgorhythmVersion = ACROBAT_VER6_ENCRYPT;
			this.fEncryptionScheme = EncryptionScheme.RC4;
			this.fRevision = argRevision;
		} else if (argRevision == PDF_ENCRYPT_REVISION_5) {
			this.fKeyLength = KEY_128BIT;
			this.fAlgorhythmVersion = ACROBAT_VER6_ENCRYPT;
			this.fEncryptionScheme = EncryptionScheme.AES;
			this.fRevision = argRevision;
		} else if (argRevision == ACROBAT_VER9_ENCRYPT) {
			this.fKeyLength = KEY_256BIT;
			this.fAlgorhythmVersion = 5;
			this.fEncryptionScheme = EncryptionScheme.AES;
			this.fRevision = argRevision;
		}
	}

	/**
	 * リビジョン番号をセットする(ファイル復号時専用)
	 * @param argRevision 暗号化レベル
	 */
	public void setDecryptRevisionNumber(int argRevision) {
		// The read path maps revisions differently from setRevisionNumber: revision 3 gives
		// version 3, revision 2 gives version 2, and revision 5 gives 256-bit AES. Revision 4
		// leaves fEncryptionScheme unchanged, so setEncryptionScheme is then the only way to set
		// it.
		if (argRevision == PDF_ENCRYPT_REVISION_3) {
			this.fKeyLength = KEY_128BIT;
			this.fAlgorhythmVersion = ACROBAT_VER5_ENCRYPT;
			this.fEncryptionScheme = EncryptionScheme.RC4;
			this.fRevision = argRevision;
		} else if (argRevision == PDF_ENCRYPT_REVISION_2) {
			this.fKeyLength = KEY_40BIT;
			this.fAlgorhythmVersion = ACROBAT_VER3_ENCRYPT;
			this.fEncryptionScheme = EncryptionScheme.RC4;
			this.fRevision = argRevision;
		} else if (argRevision == PDF_ENCRYPT_REVISION_4) {
			this.fKeyLength = KEY_128BIT;
			this.fAlgorhythmVersion = ACROBAT_VER6_ENCRYPT;
			this.fRevision = argRevision;
		} else if (argRevision == PDF_ENCRYPT_REVISION_5) {
			this.fKeyLength = KEY_256BIT;
			this.fAlgorhythmVersion = 5;
			this.fEncryptionScheme = EncryptionScheme.AES;
			this.fRevision = argRevision;
		}
	}

	public void setEncryptionScheme(EncryptionScheme argEncryptionScheme) {
		this.fEncryptionScheme = argEncryptionScheme;
	}

	/**
	 * 2つのバイトシーケンスの一致を比較する。
	 *
	 * @param argByteList1
	 * @param argByteList2
	 * @return
	 */
	protected boolean bCompare(byte[] argByteList1, byte[] argByteList2) {
		// Both arrays must be non-null. The method returns false on a length mismatch or at the
		// first differing byte, and true for two empty arrays.
		boolean bCompare = true;

		if (argByteList1.length != argByteList2.length) {
			bCompare = false;
		} else {
			for (int i = 0; i < argByteList1.length; i++) {
				if (argByteList1[i] != argByteList2[i]) {
					bCompare = false;
					break;
				}
			}
		}

		return bCompare;
	}

	/**
	 * Oキー計算
	 * @param argOwnerPassword　オーナーパスワードのバイトシーケンス
	 * @param argUserPassword　ユーザーパスワードのバイトシーケンス
	 * @param argKeyLength 暗号化鍵長
	 * @return　ownerKey
	 * @throws Exception
	 */

	protected abstract byte[] makeOwnerKey(
			byte[] argOwnerPassword,
			byte[] argUserPassword,
			int argKeyLength)
			throws Exception;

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
	protected abstract byte[] makeCryptKey(
			byte[] argUserPassword,
			byte[] argOwnerKey,
			int argKeyLength,
			int argPermission,
			byte[] argFileID)
			throws Exception;

	/**
	 * Ukeyを生成
	 *
	 * @param argCryptKey オーナー・ユーザー自動判別。
	 * @param argKeyLength 暗号化鍵長
	 * @param argFileID
	 * @return Ukey
	 * @throws Exception exception
	 */
	protected abstract byte[] makeUserKey(
			byte[] argCryptKey,
			int argKeyLength,
			byte[] argFileID)
			throws Exception;

	/**
	 * バイトシーケンスのユーザーパスワードから、すべての情報を総べて同じ長さに整形するため場合分け
	 * @param argUserPassword
	 * @param argOwnerKey
	 * @param argKeyLength
	 * @return
	 * @throws Exception
	 */
	protected abstract byte[] makeUserPassword(
			byte[] argUserPassword,
			byte[] argOwnerKey,
			int argKeyLength)
			throws Exception;

	/**
	 * 暗号化鍵と、Reference情報から、実際の暗号化キーを生成し、データを暗号化する。
	 * @param argSrcFileKey 暗号化対象のデータ
	 * @param argObjNum　暗号化対象のオブジェクト番号
	 * @param argGenNum　オブジェクトの世代。例外を除き、初期値は0が設定される。
	 * @return　オブジェクトに対して暗号化処理を施した暗号化データ(cipherText)
	 */
	protected abstract byte[] cryptData(
                    byte[] argSrcFileKey,
                    int argObjNum,
                    int argGenNum);

	/**
	 * 暗号化鍵と、Reference情報から、実際の暗号化キーを生成し、暗号化されたデータを復号する。
	 * @param argSrcFileKey 暗号化されたデータ
	 * @param argObjNum　暗号化対象のオブジェクト番号
	 * @param argGenNum　オブジェクトの世代。
	 * @return 復号後のデータ
	 */
	protected abstract byte[] dcryptData(
                    byte[] argSrcFileKey,
                    int argObjNum,
                    int argGenNum);

	/**
	 * PDFCrypterが実装しているバージョンを取得する。
	 * @return
	 */
	public abstract String getVersion();

	/**
	 * 現在の暗号化設定のステータス文字列を取得する。
	 * @return
	 */
	public abstract String getStrengthOfEncryptionString();

	/**
	 * 現在の暗号化ステータスを取得する。
	 * @return
	 */
	public abstract int getStrengthOfEncryption();

	//暗号化アルゴリズム用ファイル暗号鍵の設定に使用

	/**
	 * 16byteのランダムデータを生成する。
	 * @return 生成したランダムByte値
	 */
	protected byte[] makeSalt_16() {
		// Fills a fresh 16-byte array from a SHA1PRNG SecureRandom that is created anew on each
		// call.
		byte[] dst = new byte[16];
		SecureRandom random = null;
		try {
			random = SecureRandom.getInstance(SHA1PRNG);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		random.nextBytes(dst);
		return dst;
	}

	/**
	 * 256bitの暗号キーを発行する。(暗号化用)
	 * @return
	 */
	protected byte[] makeKeyByte_32() {
		// Same generator as makeSalt_16, here filling 32 bytes.
		byte[] dst = new byte[32];
		SecureRandom random = null;
		try {
			random = SecureRandom.getInstance(SHA1PRNG);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		random.nextBytes(dst);
		return dst;
	}

	/**
	 * Oキーを計算する。(AESV3のみ)
	 * @param argOnwerKST Oキーのドキュメントバリデーションのための乱数値を取得する。(/O key後のオフセットで0x18が基準)
	 * @param argOVS Oキーのキーソルトを取得する。(/O key後オフセットで0x28が基準)
	 * @param argPW パスワードのバイトシーケンス。
	 * @return 計算したoKey
	 */
	protected abstract byte[] makeOwnerKeyAESV3(byte[] argOnwerKST, byte[] argOVS, byte[] argPW, byte[] argOEK);

	/**
	 * AESV3 (Acrobat Version9)方式での2回目以降のUserKeyを生成する。(暗号化専用＝参照しない・上書きのみ）
	 * @param pw パスワードのバイトシーケンス
	 * @param userKSTSalt ukey後_8バイトと配置するキー検証用のソルト値
	 * @throws Exception Exception
	 * @return 生成したUkey(_16)
	 */
	protected abstract byte[] makeUserKeyAESV3(byte[] pw, byte[] userKSTSalt) throws Exception;

	/**
	 * 実際に暗号化に使用されたファイルキーから、UEキーを計算(生成)する。(AESV3用)
	 * @param ekey 暗号化の実キー(バイトシーケンス)
	 * @param pw ユーザーパスワード
	 * @return UEキー
	 */
	protected abstract byte[] makeUEKey(byte[] ekey, byte[] pw);

	/**
	 * オーナーパスワードに該当するファイルキーから暗号化処理を行い、OEキーを計算する。
	 * @param ekey 暗号化の実キー(バイトシーケンス)
	 * @param userKST 新しいUキーのキー検証用ソルト値(8byte)
	 * @param uk 新しいUキー
	 * @param pw オーナーパスワード
	 * @return OEキー
	 */
	protected abstract byte[] makeOEKey(byte[] ekey, byte[] userKST, byte[] uk, byte[] pw);

	/**
	 * パーミッション情報を16バイトでエンコードする。(AESV3専用)
	 * @return Permキー
	 */
	protected abstract byte[] makePerms(int permission);

	/**
	 * AESV3 (Acrobat Version9)方式での暗号化キーファイルの生成。(暗号化専用＝参照しない・上書きのみ）
	 * @return　生成したファイルキー(_32)
	 */
	protected abstract byte[] makeKeyAESV3();

	/**
	 * AESV3のときにオーナーパスワードを使用して暗号化キーを復号する。
	 *
	 * @param okey オーナーキー
	 * @param userKeySalt userKeySalt
	 * @param ueKey ファイルキーの暗号化キー
	 * @param pw パスワード
	 * @return 復号済みファイルキー
	 */
	protected abstract byte[] decryptKeyFromOwnerKey(byte[] okey, byte[] userKeySalt, byte[] ueKey, byte[] pw);

	/**
	 * AESV3のときにユーザーパスワードを使用して暗号化キーを復号する。
	 * @param ukey ユーザーキー
	 * @param userKeySalt ユーザーキーソルト
	 * @param ueKey ステートメントファイルキーの暗号化キー
	 * @return 復号済みステートメントファイルキー
	 */
	protected abstract byte[] decryptKeyFromUserKey(byte[] ukey, byte[] userKeySalt, byte[] ueKey);

	/**
	 * Permsから権限を取得する。
	 * @param perms 取得する対象権限値
	 */
	protected abstract int decryptPermissions(byte[] perms);

	/**
	 * 環境の状況に応じて適切な最新のPDF暗号モジュールのインスタンスを生成する。
	 * @return 生成したPDFCrypterImplementsのインスタンス
	 * @throws Exception 予期できない暗号化レベルなど、実際に暗号化ができない場合。
	 */

	public static PDFCrypterImplements createInstance() throws Exception {
		// Tries to load PDFCrypterRev5 first from the crypter jar, then from the classpath. Only
		// if both fail does it fall back to PDFCrypterRev2.
		PDFCrypterImplements tmp = null;
		try {
			/* PDFCrypterRev5をロード */
			try {
				Class _class = null;
				// Each configured jar name is resolved to a path, and the crypter jar is looked up
				// in that path's directory. Names with an empty path or a failing load are
				// skipped, and the first class found ends the loop.
				for (int i = 0; i < DocumentParserInfo.JAR_NAMES.length; i++) {
					try {
						String src = Utility.getJavaLibraryPath(DocumentParserInfo.JAR_NAMES[i], null);
						if (src == null || src.length() == 0) {
							continue;
						}
						File file = new File(src);
						_class = Utility.loadClass(
								file.getParent() +File.separator + DocumentParserInfo.CRYPTER_JAR_NAME,
								"jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypterRev5");
					} catch (Exception ex) {
						continue;
					}
					if (_class != null) {
						break;
					}
				}
				// If no jar gave the class, _class is still null and this line throws, which sends
				// control to the classpath lookup below.
				tmp = (PDFCrypterImplements) _class.newInstance();
				return tmp;
			} catch (Exception e) {
				// Second attempt, Rev5 from the current classpath; if this also throws, the outer
				// catch falls back to Rev2.
				tmp = (PDFCrypterImplements) Class.forName("jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypterRev5").newInstance();
				return tmp;
			}

		} catch (Exception e) {

			/* PDFCrypterRev2をロード */
			try {
				tmp = (PDFCrypterImplements) Class.forName("jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypterRev2").newInstance();

				// Rev2 is accepted only when its version string is exactly "1.0", which is the
				// value PDFCrypterRev2.VERSION holds.
				if (tmp.getVersion().equals("1.0")) {
					return tmp;
				} else {
					throw new Exception(tmp.getClass().getName() +" is unsupported [" +tmp.getVersion() + "]");
				}
			} catch (Exception ex) {
				// Any failure while loading Rev2 rethrows the exception from the Rev5 classpath
				// attempt, not the Rev2 exception, so the caller sees why Rev5 was unavailable.
				throw e;
			}
		}
	}

	/**
	 * 暗号化する場合、暗号化鍵をByte配列で取得するメソッド
	 * @return byte 暗号化鍵
	 */
	public byte[] getKey() {
		// Returns the field itself, not a copy; no code in this class assigns fKey, so it stays
		// null until a subclass sets it.
		return fKey;
	}

    /** 暗号方式 */
    public enum EncryptionScheme {
        /** RC4 */
        RC4,
        /** AES */
        AES,
    }
}
