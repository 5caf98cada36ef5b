package jp.galnovo.documentparser.pdf.parser.linearized;

/**
 * 共有オブジェクトヒント表の 1 グループ分のエントリ (ISO 32000-1 表 F.6) です。
 */
public class PDFLinearizedShareObjectHintTableEntry {

	/** グループのバイト数。 */				private int fGroupLength;
	/** MD5 署名があるか。 */				private boolean fHasSignature;
	/** 16 バイトの MD5 署名。 */				private byte[] fMd5Signature;
	/** グループのオブジェクト数。 */			private int fObjectCount;

	/**
	 * @param groupLength グループのバイト数。
	 * @param hasSignature MD5 署名があるか。
	 * @param md5Signature 16 バイトの MD5 署名 (無ければ null)。
	 * @param objectCount グループのオブジェクト数。
	 */
	public PDFLinearizedShareObjectHintTableEntry(int groupLength, boolean hasSignature, byte[] md5Signature, int objectCount) {
		fGroupLength = groupLength;
		fHasSignature = hasSignature;
		fMd5Signature = md5Signature;
		fObjectCount = objectCount;
	}

	int getGroupLength() {
		return fGroupLength;
	}

	void setGroupLength(int groupLength) {
		fGroupLength = groupLength;
	}

	boolean hasSignature() {
		return fHasSignature && fMd5Signature != null && fMd5Signature.length == 16;
	}

	byte[] getMd5Signature() {
		return fMd5Signature;
	}

	int getObjectCount() {
		return fObjectCount;
	}

	void setObjectCount(int objectCount) {
		fObjectCount = objectCount;
	}
}
