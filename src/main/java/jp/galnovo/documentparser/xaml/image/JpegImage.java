/*
 * Represents a JPEG image and, when asked, takes its DPI from the segment that follows the
 * start-of-image marker. An APP0 (JFIF) segment supplies density and unit fields directly. An APP1
 * segment carrying the Exif identifier has its TIFF payload cut out and passed to
 * TiffImage.getTiffResolution. Results go into the inherited resolution fields; when no usable
 * segment is found they keep their earlier values, 96 by default.
 */
package jp.galnovo.documentparser.xaml.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.galnovo.documentparser.xaml.xps.exception.XPSUnsupportedImageTypeException;

/**
 * JPEG画像からの情報生成クラス（各種情報はIntel特有のLiitle/Bigの対応済）<br>
 */
public class JpegImage extends Image{

	public static final String SUFFIX = ".jpg";

	/** APP0マーカー（JFIF付加情報ヘッダ） */
	private final int fAPP0_marker = 0xFFE0;

	/** APP1マーカー（EXIF付加情報ヘッダ） */
	private final int fAPP1_marker = 0xFFE1;

	/** exifヘッダ */
	private final int fAPP1_Exif_identifier = 0x45786966;

	/** ユニットなし　アスペクト比で返す */
	private final int fUnit_no = 0x00;
	/** inch */
	private final int fUnit_dpi = 0x01;
	/** cm */
	private final int fUnit_cm = 0x02;

	/**
	 * コンストラクタ
	 * 
	 * @param path
	 * @throws IOException
	 */
	public JpegImage(String path) throws IOException {
		super(path);
	}

	public JpegImage(File file) throws IOException {
		super(file);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param is
	 * @throws IOException
	 */
	public JpegImage(InputStream is) throws IOException {
		super(is);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param bytes
	 *            イメージファイルデータ
	 */
	public JpegImage(byte[] bytes) {
		super(bytes);
	}
	
	@Override
	public String toSuffix() {
		return SUFFIX;
	}

	public static boolean isJPEG(byte[] bytes) {
		// The array must be longer than two bytes, so an array holding only 0xFF 0xD8 is rejected.
		byte[] signatures = { (byte) 0xFF, (byte) 0xD8 };
		
		if (bytes.length > signatures.length) {
			for (int i = 0; i < signatures.length; i++) {
				if (bytes[i] != signatures[i]) { return false; }
			}
		} else { return false; }
		
		return true;
	}

	/**
	 * JPEG形式用のコンストラクタ（JFIF解析付き）
	 * 
	 * @param bytes
	 *            イメージファイルデータ
	 * @param JFIF
	 *            解析実行
	 * @throws XPSUnsupportedImageTypeException
	 */
	public JpegImage(byte[] bytes,boolean JFIF) throws XPSUnsupportedImageTypeException {
		super(bytes);
		if (JFIF) {
			setImageResolution(bytes);
		}
	}
	
	
	/**
     * JFIF形式の解像度決定メソッド
     * @param bytes
     * @throws XPSUnsupportedImageTypeException
     */
	public void setImageResolution(byte[] bytes) throws XPSUnsupportedImageTypeException {
		int[] dpi = null;

		// JFIF形式における拡張領域をMAPする
		switch (getAPPMarker(bytes)) {
		case fAPP0_marker:// THUMBNNAILはないとする
			// JFIF density fields are big-endian, so the order is set before getJFIFResolution
			// reads them.
			byteOrder(BIG_ENDIAN);
			dpi = getJFIFResolution(bytes);
			break;
		case fAPP1_marker:
			// Arrays shorter than 10 bytes skip this identifier check and go on to getAPP1Segment,
			// which throws XPSUnsupportedImageTypeException for anything under 12 bytes.
			if (bytes.length >= 10 && fourByteToUInt(bytes, 6) != fAPP1_Exif_identifier) {
				break;
			}
			// TIFF取得メソッドを利用する（byte列はIT,B,LE対応済）
			byte[] app1 = getAPP1Segment(bytes);
			// A separate TiffImage is built so its parser can set its own byte order from the Exif
			// header; this object's byte order is not changed by that call.
			TiffImage tif = new TiffImage(app1);
			dpi = tif.getTiffResolution(app1);
			break;
		}
		// dpi is null when the first segment is neither APP0 nor an Exif APP1, and the previous
		// resolution is kept.
		if (dpi == null) {
			return;
		}
		setXResolutionDpi(dpi[0]);
		setYResolutionDpi(dpi[1]);
	}

	/**
	 * APP0に続くExif内の解像度情報[dpi]を設定
	 * @param current
	 * @param bytes　画像データ
	 * @return 設定できたかどうか
	 */
	private boolean setExtAPP0Resolution(int current, byte[] bytes) {
		// extentionAPP0のThumbnailは実装外
		if (bytes.length < 20) {
			return false;
		}
		// The APP0 segment ends at offset 20, followed by thumbnail pixels of 3 bytes each, with
		// width and height at offsets 18 and 19. A 2 by 3 thumbnail gives index 20 + 3 * 6 = 38.
		int index = 20 + 3
				* (oneByteToUInt(bytes[18]) * oneByteToUInt(bytes[19]));
		if (index + 4 > bytes.length) {
			return false;
		}
		// The TIFF payload starts 10 bytes past the marker: 2 for the marker, 2 for the length
		// field and 6 for the identifier. length bytes are copied from there only when they fit in
		// the array.
		if (twoByteToUInt(bytes,index) == fAPP1_marker) {
			// slicedExif[0]はfAPP1_marker
			int length = twoByteToUInt(bytes,index + 2);// fAPP1の全長
			if (length > bytes.length - (index + 2 + 2 + 6)) {
				return false;
			}
			byte[] slicedTIFF = new byte[length];
			System.arraycopy(bytes, index + 2 + 2 + 6, slicedTIFF, 0, length);
			TiffImage tiff = new TiffImage(slicedTIFF);
			int[] dpi = tiff.getTiffResolution(slicedTIFF);
			setXResolutionDpi(dpi[0]);
			setYResolutionDpi(dpi[1]);

		} else {
			return false;
		}
		return true;
	}

	/**
	 * APPマーカー取得メソッド
	 * 
	 * @param bytes
	 * @return
	 */
	private int getAPPMarker(byte[] bytes) {
		if (bytes.length < 4) {
			return -1;
		}
		// Only the marker at offset 2, right after the start-of-image marker, is examined; later
		// segments are never searched.
		return twoByteToUInt(bytes, +2);
	}

	/**
	 * JFIF形式での解像度取得メソッド
	 * 
	 * @param bytes　byte列
	 * @return 解像度[dpi]
	 */
	private int[] getJFIFResolution(byte[] bytes) {
		int[] resolution = new int[2];
		if (bytes.length < 18) {
			resolution[0] = XPS_DEFAULT_RESOLUTION_DPI;
			resolution[1] = XPS_DEFAULT_RESOLUTION_DPI;
			return resolution;
		}
		// Within APP0 the unit byte is at offset 13 and the X and Y densities at 14 to 17. Unit 1
		// uses the densities as DPI; unit 2 (per cm) turns 118 into (int)(118 * 2.54f) = 299; unit
		// 0 or any other value gives 96.
		int unit = oneByteToUInt(bytes[13]);
		int xdpi = twoByteToUInt(bytes, 14);
		int ydpi = twoByteToUInt(bytes, 16);
		switch (unit) {
		case fUnit_no:
			resolution[0] = XPS_DEFAULT_RESOLUTION_DPI;
			resolution[1] = XPS_DEFAULT_RESOLUTION_DPI;
			break;
		case fUnit_dpi:
			resolution[0] = xdpi;
			resolution[1] = ydpi;
			break;
		case fUnit_cm:
			resolution[0] = (int) (xdpi * 2.54f);
			resolution[1] = (int) (ydpi * 2.54f);
			break;
		default:
			resolution[0] = XPS_DEFAULT_RESOLUTION_DPI;
			resolution[1] = XPS_DEFAULT_RESOLUTION_DPI;
			break;
		}
		return resolution;
	}

	/**
	 * Exif拡張領域を取得する
	 * @param bytes
	 * @return 
	 * @throws XPSUnsupportedImageTypeException
	 */
	private byte[] getAPP1Segment(byte bytes[]) throws XPSUnsupportedImageTypeException {
		if (bytes.length < 12) {
			throw new XPSUnsupportedImageTypeException("Exifファイルではありません");
		}
		// The declared segment length is capped at what remains after offset 12: a length of 5000
		// in a 3000-byte array copies 2988 bytes, so arraycopy cannot run past the end.
		int length = Math.min(twoByteToUInt(bytes, 4), bytes.length - 12);
		int check = fourByteToUInt(bytes, 6);
		if (check != fAPP1_Exif_identifier) {
			throw new XPSUnsupportedImageTypeException("Exifファイルではありません");
		}
		byte[] APP1 = new byte[length];
		/*
		 * application identifier 、シンボル、バージョンまでをむし
		 */
		System.arraycopy(bytes, +12, APP1, 0, length);
		return APP1;
	}
}
