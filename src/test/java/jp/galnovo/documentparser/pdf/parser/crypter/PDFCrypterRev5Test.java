/*
 * Checks the encryption classes with a known RC4 output and the crypter lookup's level of 256. For
 * levels 2 to 5 it runs a round trip: a decrypter given the encrypter's /O, /U, permission and
 * revision authenticates with the owner password and recovers the text. For level 6 it also passes
 * /OE, /UE and /Perms, compares the recovered file key, and expects a wrong owner password to be
 * rejected. Both sides use the same FILE_ID. The helpers set every input before calling judgeKeys
 * or judgeKeysAESV3.
 */
package jp.galnovo.documentparser.pdf.parser.crypter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

/**
 * PDFEncrypter で鍵を作り、PDFDecrypter がオーナーパスワードで同じ鍵を取り戻して復号できることを確かめる。
 */
class PDFCrypterRev5Test {

	/**
	 * Made once, so encrypter and decrypter work from the same file ID.
	 */
	private static final byte[] FILE_ID = PDFCrypterImplements.makeFileId(1.5);
	private static final byte[] TEXT = "BT /F1 12 Tf (Hello) Tj ET".getBytes(StandardCharsets.US_ASCII);

	@Test
	void rc4KnownVector() {
		byte[] out = PDFCrypter.RC4("Key".getBytes(StandardCharsets.US_ASCII), "Plaintext".getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(new byte[] {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3}, out);
	}

	@Test
	void loaderFindsAes256Crypter() throws Exception {
		assertEquals(256, PDFCrypter.getLevelToEncryption());
	}

	/** レベル2..5: /R と /V は書き込み側の辞書の値、復号はオーナーパスワードの認証を通る。 */
	@ParameterizedTest
	@ValueSource(ints = {2, 3, 4, 5})
	void rc4AndAesv2RoundTrip(int level) throws Exception {
		PDFEncrypter enc = encrypter(level);
		// Each row is {expected /R, expected /V} for levels 2 to 5. For example, level 4 expects R
		// 4 and V 4.
		int[][] expected = {{2, 1}, {3, 2}, {4, 4}, {4, 5}};
		assertEquals(expected[level - 2][0], enc.getRevisionNumber());
		assertEquals(expected[level - 2][1], enc.getAlgorhythmVersion());
		byte[] cipher = enc.encryptData(TEXT, 7, 0);
		// RC4 keeps the length. The AES case (level 5) gives 48 bytes: the 26-byte TEXT is padded
		// to 32 bytes and a 16-byte prefix is added.
		assertEquals(level == 5 ? 16 + 32 : TEXT.length, cipher.length);

		PDFDecrypter dec = new PDFDecrypter("owner", "user");
		dec.setFileId(FILE_ID);
		dec.setPermission(enc.getPermission());
		dec.setDecryptRevisionNumber(enc.getRevisionNumber());
		// Level 5 is the only AES case in this set, so only it sets the scheme before the keys are
		// judged.
		if (level == 5) {
			dec.setEncryptionScheme(PDFCrypterImplements.EncryptionScheme.AES);
		}
		dec.setOwnerKey(enc.getOwnerKey());
		dec.setUserKey(enc.getUserKey());
		// Runs only after the permission, revision, /O and /U are in place.
		dec.judgeKeys();
		assertTrue(dec.ownerAuthorization());
		assertArrayEquals(TEXT, dec.decryptData(cipher, 7, 0));
	}

	@Test
	void aesv3RoundTripAndWrongPassword() throws Exception {
		PDFEncrypter enc = encrypter(6);
		assertEquals(5, enc.getRevisionNumber());
		// AES-256 /O and /U values are 48 bytes: a 32-byte hash followed by two 8-byte salts.
		assertEquals(48, enc.getOwnerKey().length);
		assertEquals(48, enc.getUserKey().length);
		byte[] cipher = enc.encryptData(TEXT, 7, 0);

		PDFDecrypter dec = aesv3Decrypter(enc, "owner");
		assertTrue(dec.ownerAuthorization());
		assertTrue(dec.getPDFCrypter().permissonsJudge());
		// Owner authentication must end with the same file key the encrypter made.
		assertArrayEquals(enc.getPDFCrypter().getKey(), dec.getPDFCrypter().getKey());
		assertArrayEquals(TEXT, dec.decryptData(cipher, 7, 0));

		// "other" is not the owner password, so authentication must fail.
		assertFalse(aesv3Decrypter(enc, "other").ownerAuthorization());
	}

	/** 双方向文字のチェック: 右から左の文字だけの文字列は通り、左から右の文字を混ぜるか、両端が右から左でなければ NG。 */
	@Test
	void bidirectionalCheckOfSaslprep() throws Exception {
		// A true result means the rule is broken. Hebrew followed by 'a' mixes in a left-to-right
		// character, and a string ending in '1' does not end with a right-to-left character, so
		// both give true. "abc" has no right-to-left characters, so it gives false.
		assertFalse(PDFCrypterSASLprep.CheckBidirectionalChar(new StringBuffer("\u05e9\u05dc\u05d5\u05dd")));
		assertTrue(PDFCrypterSASLprep.CheckBidirectionalChar(new StringBuffer("\u05e9\u05dc\u05d5\u05dda")));
		assertTrue(PDFCrypterSASLprep.CheckBidirectionalChar(new StringBuffer("\u05e91")));
		assertFalse(PDFCrypterSASLprep.CheckBidirectionalChar(new StringBuffer("abc")));
	}

	private static PDFEncrypter encrypter(int level) throws Exception {
		// Builds with the level and permission value given, then makes the keys from FILE_ID.
		PDFEncrypter enc = new PDFEncrypter("owner", "user", level, -3904);
		enc.setFileId(FILE_ID);
		enc.makeKeys();
		return enc;
	}

	private static PDFDecrypter aesv3Decrypter(PDFEncrypter enc, String owner) throws Exception {
		PDFDecrypter dec = new PDFDecrypter(owner, "user");
		dec.setFileId(FILE_ID);
		dec.setPermission(enc.getPermission());
		dec.setDecryptRevisionNumber(enc.getRevisionNumber());
		dec.setOwnerKey(enc.getAESV3OwnerKey());
		dec.setUserKey(enc.getAESV3UserKey());
		dec.setOEKey(enc.getOEncryptKey());
		dec.setUEKey(enc.getUEncryptKey());
		dec.setPerm(enc.getPerms());
		dec.judgeKeysAESV3();
		dec.setEncryptDicObjNum(99);
		return dec;
	}
}
