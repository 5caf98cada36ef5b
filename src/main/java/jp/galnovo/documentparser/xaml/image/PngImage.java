/*
 * Represents a PNG image and, when asked, reads its resolution from the pHYs chunk. isPNG checks
 * the 8-byte signature. setImageResolution walks the chunks that follow it, stopping at the first
 * pHYs or IDAT chunk, or at a chunk that would run past the data. Pixels-per-metre values are
 * turned into DPI, and 96 is used when no pHYs is found or its unit is unknown.
 */
package jp.galnovo.documentparser.xaml.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * PNG画像情報クラス
 */
public class PngImage extends Image{

	public static final String SUFFIX = ".png";

	/** chank名：物理解像度の取得 */
	private final int fChunk_pHYs = 0x70485973;

	/** chank名：画像データ */
	private final int fChunk_IDAT = 0x49444154;

	/** png署名長 */
	private final int fSignature_length = 8;

	/** png画像チャネルのデータフィールド長 */
	private final int fDataField_length = 4;

	/** png画像チャネルのチャネル名長 */
	private final int fChunkType_length = 4;

	/** png画像pHYsチャネルのX物理解像度フィールド長 */
	private final int fXpixel_length = 4;

	/** png画像pHYsチャネルのY物理解像度フィールド長 */
	private final int fYpixel_length = 4;

	/** png画像pHYsチャネルのCRCフィールド長 */
	private final int fCRC_length = 4;

	/** ユニットなし　アスペクト比で返す */
	private final int fUnit_unknown = 0x00;

	/**
	 * コンストラクタ
	 * 
	 * @param path
	 * @throws IOException
	 */
	public PngImage(String path) throws IOException {
		super(path);
	}

	public PngImage(File file) throws IOException {
		super(file);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param is
	 * @throws IOException
	 */
	public PngImage(InputStream is) throws IOException {
		super(is);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param bytes
	 */
	public PngImage(byte[] bytes) {
		super(bytes);
	}
	
	@Override
	public String toSuffix() {
		return SUFFIX;
	}

	public  static boolean isPNG(byte[] bytes){
		byte[] signatures = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', (byte) 0x1a, '\n' };
		boolean comparable = false;

		// Requires strictly more bytes than the signature; an array holding exactly the 8
		// signature bytes returns false, because comparable stays false.
		if (bytes.length > signatures.length) {
			comparable=true;
			for (int i = 0; i < signatures.length; i++) {
				if (bytes[i] != signatures[i]) { return false; }
			}
		}
		
		return comparable;
	}
	/**
	 * png形式用のコンストラクタ（png解析付き）
	 * 
	 * @param bytes
	 * @param analize
	 *            解析実行
	 */
	public PngImage(byte[] bytes, boolean analize) {
		super(bytes);
		if (analize) {
			setImageResolution(bytes);
		}
	}

	/**
	 * png形式の解像度決定メソッド
	 * 
	 * @param bytes
	 */
	public void setImageResolution(byte[] bytes) {
		int xdpi=0;
		int ydpi=0; 
		byte unit= (byte)fUnit_unknown;
		// PNG integers are big-endian; the two-argument fourByteToUInt calls below also assume
		// big-endian.
		byteOrder(BIG_ENDIAN);
		
		//signatureのスキップから読み出し開始
		int index= fSignature_length;
		
		do{
			//chank_dataがないpngは存在しない（ヘッダ用チャンクSTART＋メイン（IDAT＋最終zero chunk）
			//浮き記録チャンクにあったらIDAT且つ浮き記録チャンクが無いPNGとする（IDAT前に挿入が必須）
			//chank_dataがない場合、次へスキップ
			if (index + fDataField_length + fChunkType_length > bytes.length) {
				break;
			}
			int dataFieldLength = fourByteToUInt(bytes,index);
			// A negative length means the field was 0x80000000 or more; both that and a length
			// larger than the remaining bytes end the scan.
			if (dataFieldLength < 0 || dataFieldLength > bytes.length - index) {
				break;
			}
			//chank全長
			int lengthOneChunk = fSignature_length + dataFieldLength + fCRC_length;
			//dataField無し
			if(dataFieldLength == 0){
				index += lengthOneChunk;
			} else {
				//dataを持つならチャンク名の判定
				int chunkType = fourByteToUInt(bytes,index + fDataField_length);
				// pHYs data is X pixels per unit, then Y pixels per unit, then one unit byte; the
				// bounds check requires all 17 bytes from the chunk start, and the first pHYs
				// found wins.
				if( chunkType == fChunk_pHYs ){
					if (index + fDataField_length + fChunkType_length + fXpixel_length + fYpixel_length + 1 > bytes.length) {
						break;
					}
					xdpi = fourByteToUInt(bytes,index + fDataField_length + fChunkType_length);
					ydpi = fourByteToUInt(bytes,index + fDataField_length + fChunkType_length + fXpixel_length);
					unit = bytes[index + fDataField_length + fChunkType_length + fXpixel_length + fYpixel_length];
					break;
				}else if(chunkType == fChunk_IDAT){
					// 浮き記録チャンクが無いPNG
					break;
				}else{
					index += lengthOneChunk;
				}
			}
		}while( index < bytes.length );	//代用チャンク以降が宣言されていた場合

		// Unit 0 records only an aspect ratio, so it gets the default like a missing chunk. A
		// nonzero unit is taken as per metre: 3780 * 0.0254 = 96.012, giving 96.
		if(xdpi == 0 || unit == fUnit_unknown){
			//ビットマップ解像度 [DPI]
			xdpi = XPS_DEFAULT_RESOLUTION_DPI;
			ydpi = XPS_DEFAULT_RESOLUTION_DPI;
		}else{
			xdpi=(int)Math.abs(xdpi * 0.0254);
			ydpi=(int)Math.abs(ydpi * 0.0254);
		}
		setXResolutionDpi(xdpi);
		setYResolutionDpi(ydpi);
	}
}
