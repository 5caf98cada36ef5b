package jp.galnovo.documentparser.pdf.parser.crypter;

/**
 * 暗号モジュールの静的な窓口。RC4 は PDFCrypterImplements から継承し、暗号強度は
 * createInstance() で読み込まれる暗号モジュール(PDFCrypterRev5 または PDFCrypterRev2)が返す値。
 */
public abstract class PDFCrypter extends PDFCrypterImplements {

	private PDFCrypter() {
	}

	/**
	 * 利用できる暗号強度(鍵長のビット数: 40, 128, 256)を取得する。暗号モジュールが無いときは0。
	 * @return 暗号強度
	 */
	public static int getLevelToEncryption() {
		try {
			return createInstance().getStrengthOfEncryption();
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * 利用できる暗号強度を文字列で取得する。
	 * @return 暗号強度の文字列
	 */
	public static String getLevelToEncryptionString() {
		return String.valueOf(getLevelToEncryption());
	}
}
