/*
 * Represents a TIFF image and reads its resolution from the first image file directory (IFD0).
 * isTIFF checks the "II" or "MM" mark and the magic number 42. getTiffResolution reads the
 * byte-order mark, stores it with byteOrder(int) and follows the IFD0 offset. It then scans the
 * directory entries for the resolution-unit, X-resolution and Y-resolution tags. The entry and
 * value readers take the order from byteOrder(), so they depend on getTiffResolution having set it
 * first. JpegImage also calls getTiffResolution on Exif payloads.
 */
package jp.galnovo.documentparser.xaml.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * TIFF画像からの情報生成クラス（各種情報はIntel特有のLiitle/Bigの対応済）<br>
 */
public class TiffImage extends Image {

	public static final String SUFFIX = ".tiff";
	
	/** TIFF形式におけるbyte並びの指定 */
	private final int fByteOrder_II = 0x4949;// Intel
	/**
	 * Compared with the first two header bytes read big-endian, so "MM" gives this value and "II"
	 * gives fByteOrder_II.
	 */
	private final int fByteOrder_MM = 0x4D4D;// Motorola

	/** TIFF形式における1Entryのbyte数 */
	private final int fIfdEntry_length = 12;

	/**
	 * タグコードと解像度X方向を取得する
	 * 
	 * @tagCode short[0]…TIFFのX解像度タグコード
	 * @Type short[1]…タイプ（3or4のみ）
	 * @Count short[2]…タグコード内容の個数（0固定）
	 * @Offset short[3]…オフセット
	 */
	private final short[] fXResolution_tag = { 0x011A, 0x0005, 0x0008, 0x0001 };// [X]
	/**
	 * タグコードと解像度Y方向を取得する
	 * 
	 * @tagCode short[0]…TIFFのY解像度タグコード
	 * @Type short[1]…タイプ（3or4のみ）
	 * @Count short[2]…タグコード内容の個数（0固定）
	 * @Offset short[3]…オフセット
	 */
	private final short[] fYResolution_tag = { 0x011B, 0x0005, 0x0008, 0x0001 };// [X]
	/**
	 * タグコードを取得する
	 * 
	 * @short[0]…TIFFの解像度単位タグコード
	 * @short[1]…解像度単位の構造体タイプ（3のみ）
	 * @short[2]…タグコード内容の個数（0固定）
	 * @short[3]…解像度単位の定数（オフセット値がそのまま解像度単位を指す）
	 */
	private final short[] fResolutionUnit_tag = { 0x0128, 0x0003, 0x0002, 0x0001 };// [X]

	/** NA */
	private final int fResolutionUnit_na = 1;
	/** inch */
	private final int fResolutionUnit_inch = 2;
	/** cm */
	private final int fResolutionUnit_cm = 3;

	/** 1byteのタグ構造体種別 */
	private final short fTagType_byte = 1;
	/** "ASCII"のタグ構造体種別 */
	private final short fTagType_ascii = 2;
	/** "SHORT"のタグ構造体種別 */
	private final short fTagType_short = 3;
	/** "LONG"のタグ構造体種別 */
	private final short fTagType_long = 4;
	/** "RATIONAL"のタグ構造体種別 */
	private final short fTagType_rational = 5;

	/** タグ名のoffset値 */
	private final int fTagName_offset = 0;
	/** タグ構造体種別のoffset値 */
	private final int fTagType_offset = 2;
	/** タグの個数のoffset値 */
	private final int fTagCount_offset = 4;

	/**
	 * コンストラクタ
	 * 
	 * @param path
	 * @throws IOException
	 */
	public TiffImage(String path) throws IOException {
		super(path);
	}

	public TiffImage(File file) throws IOException {
		super(file);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param is
	 * @throws IOException
	 */
	public TiffImage(InputStream is) throws IOException {
		super(is);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param bytes
	 *            イメージファイルデータ
	 */
	public TiffImage(byte[] bytes) {
		super(bytes);
	}
	
	@Override
	public String toSuffix() {
		return SUFFIX;
	}


	public static boolean isTIFF(byte[] bytes) {
		boolean result = false;
		if (bytes.length > 4) {
			int magic;
			// Each mark is followed by the magic value 42 in that mark's byte order: II reads
			// bytes 2A 00 little-endian and MM reads 00 2A big-endian.
			if (bytes[0] == 'I' && bytes[1] == 'I') {
				int magic1 = (0xffff & bytes[3]);
				int magic2 = (0xffff & bytes[2]);
				magic = (magic1 << 8) + (magic2 << 0);
				if (magic == 42) {
					result = true;
				}

			} else if (bytes[0] == 'M' && bytes[1] == 'M') {
				int magic1 = (0xffff & bytes[2]);
				int magic2 = (0xffff & bytes[3]);
				magic = (magic1 << 8) + (magic2 << 0);
				if (magic == 42) {
					result = true;
				}

			}
		}
		return result;
	}

	/**
	 * TIFF形式用のコンストラクタ
	 * 
	 * @param bytes
	 *            イメージファイルデータ
	 * @param TIFF
	 *            解析実行
	 */
	public TiffImage(byte[] bytes,boolean TIFF) {
		super(bytes);
		if (TIFF) {
			setImageResolution(bytes);
		}
	}
	
	/**
     * TIFF形式の解像度決定メソッド
     * @param bytes
     */
	public void setImageResolution(byte[] bytes) {
		int[] dpi = getTiffResolution(bytes);
		
		setXResolutionDpi(dpi[0]);
		setYResolutionDpi(dpi[1]);
	}

	/**
	 * TIFFデータ内の解像度情報[dpi]を取得
	 * 
	 * @param bytes
	 *            TIFFデータ
	 * @return 水平、垂直の順の解像度[dpi]
	 */
	protected int[] getTiffResolution(byte[] bytes) {
		int[] dpi = new int[2];// 水平、垂直の順番のdpi設定
		int entry = 0;// 総Entry数

		if (bytes.length < 8) {
			return dpi;
		}
		// The mark is read big-endian because both valid marks are two equal bytes and read the
		// same in either order.
		int byteOrder = twoByteToUInt(bytes, +0);
		if (byteOrder == fByteOrder_II) {
			byteOrder(LITTLE_ENDIAN);
		} else if (byteOrder == fByteOrder_MM) {
			byteOrder(BIG_ENDIAN);
		} else {
			// byte並びが判定できない場合は解像度0のまま返す
			return dpi;
		}

		// +4から0スタートにしない場合、tiff形式のIFDの位置オフセットにある
		int ifd_Offset = fourByteToUInt(bytes, +4, byteOrder());
		// Two bytes must remain at the offset for the entry count; a negative offset means the
		// field was 0x80000000 or more.
		if (ifd_Offset < 0 || ifd_Offset > bytes.length - 2) {
			return dpi;
		}
		entry = twoByteToUInt(bytes, ifd_Offset, byteOrder());

		if (entry < 1) {
			return dpi;
		}
		// Entry数の2byteを飛ばしてEntryの先頭へ
		ifd_Offset += 2;
		// Each lookup rescans the directory from its first entry, so the order of tags in the file
		// does not matter.
		int resolutionUnit = getIFD0EntryValue(bytes, entry, ifd_Offset,
				fResolutionUnit_tag);
		int xdpi = getIFD0EntryValue(bytes, entry, ifd_Offset, fXResolution_tag);
		int ydpi = getIFD0EntryValue(bytes, entry, ifd_Offset, fYResolution_tag);

		// With unit 2 (inch) and X resolution 300/1 the result is 300; with unit 3 (cm) and 118/1
		// it is (int)(118 * 2.54f) = 299.
		dpi[0] = tiffUnitToDpi(xdpi, resolutionUnit);
		dpi[1] = tiffUnitToDpi(ydpi, resolutionUnit);
		
		// dpiの記録がid:1,2ともに非0唯一の値の場合成功とする
		if (xdpi == 0 || ydpi == 0) {
			dpi[0] = XPS_DEFAULT_RESOLUTION_DPI;
			dpi[1] = XPS_DEFAULT_RESOLUTION_DPI;
		}
		return dpi;
	}

	private int tiffUnitToDpi(int xdpi, int resolutionUnit) {
		int dpi = 0;
		// A missing unit tag yields 0, which falls to the default case, so only units 2 and 3 use
		// the stored value.
		switch (resolutionUnit) {
		case fResolutionUnit_na:
			dpi = XPS_DEFAULT_RESOLUTION_DPI;
			break;
		case fResolutionUnit_inch:
			dpi = xdpi;
			break;
		case fResolutionUnit_cm:
			dpi = (int) (xdpi * 2.54f);
			break;
		default:
			dpi = XPS_DEFAULT_RESOLUTION_DPI;
			break;
		}
		return dpi;
	}

	/**
	 * 0thIFD内の　rational_valの値を取得
	 * 
	 * @param data
	 * @param entry
	 * @param index
	 * @param rational
	 * @return int rational値
	 */
	private int getIFD0EntryValue(byte[] data, int entry, int index,
			short[] rational) {
		int value = 0;
		// The labelled block lets break leave the loop early. Scanning stops before an entry that
		// would extend past the array, and the first entry whose tag matches rational[0] decides
		// the value; no match returns 0.
		int0:{for (int i = 0; i < entry; i++) {
			if (index > data.length - fIfdEntry_length) {
				break int0;
			}
			// 0=TiffTagCode（TIFF内解像度を示す即値）、resolution=rationalコンステラント
			if (twoByteToUInt(data, index + fTagName_offset, byteOrder()) == rational[0]) {
				int type = twoByteToUInt(data, index + fTagType_offset, byteOrder());
				int count = twoByteToUInt(data, index + fTagCount_offset,byteOrder());
				value = valueOfDataField(data, index, type);
				break int0;
			} else {
				// 比較対象なし
				index += fIfdEntry_length;
			}
		}}
		
		return value;
	}

	private int valueOfDataField(byte[] data, int index, int type) {
		int value = 0;
		switch (type) {
		case fTagType_short:
			// A SHORT value sits inline in the first two bytes of the 4-byte value field at entry
			// offset 8.
			value = twoByteToUInt(data, index + 8, byteOrder());
			break;
		case fTagType_rational:
			// For a RATIONAL the value field holds an offset to two LONGs, numerator then
			// denominator; the check keeps both inside the array.
			int valueOffset = fourByteToUInt(data, index + 8, byteOrder());
			if (valueOffset < 0 || valueOffset > data.length - 8) {
				return 0;
			}
			int numerator = fourByteToUInt(data, valueOffset, byteOrder());
			valueOffset += 4;
			int denominator = fourByteToUInt(data, valueOffset, byteOrder());
			if (numerator == 0 || denominator == 0) {
				return 0;
			}
			// Integer division truncates, so 72/1 gives 72 and 2997/10 gives 299; types other than
			// SHORT and RATIONAL give 0.
			value = numerator / denominator;
			break;
		}
		return value;

	}

}
