/*
 * Holds the raw bytes of an image read from a URL or file path, a File, a stream or a byte array,
 * along with width, height, byte order, placement coordinates and a resolution in DPI that starts
 * at 96. Subclasses supply the file suffix and parse their own header bytes to set the resolution.
 * They first call byteOrder(int), then read multi-byte integers with the static big- or
 * little-endian helpers here. A separate static helper copies a BufferedImage into ARGB form and
 * makes one exact color fully transparent.
 */
package jp.galnovo.documentparser.xaml.image;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class Image{
	/** 画像データ */
	private byte[] fImageBytes = null;
	
	private int fWidth = 0;
	private int fHeight = 0;
	
	/**
	 * Two-byte start-of-image marker that begins a JPEG file; JpegImage.isJPEG tests the same
	 * bytes 0xFF 0xD8.
	 */
	public static final int SOI = 0xFFD8;
	public static final int XPS_DEFAULT_RESOLUTION_DPI = 96;
	/**
	 * Stored as the character codes 'M' and 'I', matching the letters of the TIFF byte-order marks
	 * "MM" and "II"; the byte-reading helpers below act only on these two values.
	 */
	protected static final int BIG_ENDIAN = 'M';
	protected static final int LITTLE_ENDIAN = 'I';

	/** byte列の並びを表す（Intel特有の問題byte並びに対応） */
	protected int fByteOrder = BIG_ENDIAN;
	/** 解像度（X：DPI） */
	protected int fXResolutionDpi = XPS_DEFAULT_RESOLUTION_DPI;
	/** 解像度（Y：DPI） */
	protected int fYResolutionDpi = XPS_DEFAULT_RESOLUTION_DPI;
	/** 解像度単位 */
	protected int fResolutionUnitInch =96;
	
	/** 画像配置の為の座標（x） */
	protected int fViewboxX = 0;
	/** 画像配置の為の座標（y） */
	protected int fViewboxY = 0;
	
	/**
	 * コンストラクタ
	 * @param path
	 * @throws IOException
	 */
	public Image(String path) throws IOException {
		// The path is tried as a URL first; a string with no protocol, such as "images/a.png",
		// makes the URL constructor throw MalformedURLException and falls back to a file. An
		// IOException from openStream is not caught and reaches the caller.
		try {
			// urlでファイルを指定してあるとき
			setImageBytes(load(new URL(path).openStream()));
		}
		catch (MalformedURLException e) {
			// ファイル名を直接指定してあるとき
			setImageBytes(load(new FileInputStream(new File(path))));
		}
	}

	public Image(File file) throws IOException {
		this(new FileInputStream(file));
	}

	/**
	 * コンストラクタ
	 * @param is
	 * @throws IOException
	 */
	public Image(InputStream is) throws IOException {
		setImageBytes(load(is));
	}

	/**
	 * コンストラクタ
	 * @param bytes
	 */
	public Image(byte[] bytes){
		setImageBytes(bytes);
	}

	public void setWidth(int width){
		this.fWidth = width;
	}
	
	public int getWidth(){
		return fWidth;
	}
	
	public void setHeight(int height){
		this.fHeight = height;
	}
	
	public int getHeight(){
		return fHeight;
	}
	
	/**
	 * 画像の拡張子（Suffix）を取得する
	 * @return 拡張子
	 */
	public abstract String toSuffix();

	/**
	 * 画像ファイル現像をバイトに読み込むメソッド
	 * @param is
	 * @return 画像データ（バイト）
	 * @throws IOException
	 */
	private byte[] load(InputStream is) throws IOException {
		// Copies the whole stream in 16384-byte chunks (0x4000) and closes the caller's stream
		// through the buffered wrapper in the finally block, even when a read fails. An empty
		// stream yields a zero-length array.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		try {
			BufferedInputStream bis = new BufferedInputStream(is);

			try {
				byte[] buf = new byte[READ_BUFFER_SIZE];
				int bytesread;

				while ((bytesread = bis.read(buf)) != -1) {
					bao.write(buf, 0, bytesread);
				}
			} finally {
				bis.close();
			}
		} finally {
			bao.close();
		}

		return bao.toByteArray();
	}

	/**
	 * @param bytes イメージファイルデータ
	 */
	protected void setImageBytes(byte[] bytes) {
		// Keeps the caller's array reference itself, so later changes to that array show through
		// getBytes().
		this.fImageBytes = bytes;
	}
	
	public byte[] getBytes(){
		return fImageBytes;
	}

	private static final int READ_BUFFER_SIZE = 0x4000;

	/**
	 * 透明では問題が発行する場合透明color → transparent
	 * @param bi
	 * @param penetrationColor
	 * @return tranceparent処理するBufferedImage
	 */
	public static BufferedImage setPenetrationColor(BufferedImage bi,int penetrationColor){
		// getRGB returns packed ARGB including alpha, so penetrationColor must carry the alpha
		// byte: opaque white matches only as 0xFFFFFFFF. Matching pixels are written as 0, which
		// is fully transparent, and the input image is left unchanged.
		int w=bi.getWidth();
		int h=bi.getHeight();
		BufferedImage image = new BufferedImage(w, h,BufferedImage.TYPE_INT_ARGB);
		
		for(int y=0;y<h;++y){
			for(int x=0;x<w;++x){
				if(bi.getRGB(x, y)==penetrationColor){
					//透明
					image.setRGB(x, y, 0);
				}else{
					image.setRGB(x, y, bi.getRGB(x, y));
				}
			}
		}
		return image;
	}

	/** 水平解像度[dpi]を取得する */
	public int getXResolutionDpi(){
		return fXResolutionDpi;
	}
	
	public void setXResolutionDpi(int dpi){
		this.fXResolutionDpi = dpi;
	}
	
	/** 垂直解像度[dpi]を取得する */
	public int getYResolutionDpi(){
		return fYResolutionDpi;
	}

	public void setYResolutionDpi(int dpi){
		this.fYResolutionDpi = dpi;
	}
	
	/**
	 * Expects BIG_ENDIAN or LITTLE_ENDIAN; the two-argument readers below take this value from
	 * byteOrder() in subclasses.
	 */
	public void byteOrder(int order){
		this.fByteOrder = order;
	}
	
	public int byteOrder(){
		return fByteOrder;
	}

	/**
	 * Masking removes sign extension, so byte -1 (0xFF) becomes 255 instead of -1.
	 */
	protected static int oneByteToUInt(byte data) {
		return 0x000000ff & data;
	}
	
	protected static final int twoByteToUInt(byte[] data, int index) {
		return twoByteToUInt(data, index, BIG_ENDIAN);
	}

	protected static final int twoByteToUInt(byte[] data, int index,
			int byteOrder) {
		// Reads data[index] and data[index + 1], so callers must keep index + 1 inside the array.
		// For bytes 0x12 0x34, big-endian gives 0x1234 and little-endian gives 0x3412; any other
		// order value gives -1.
		int upper = 0x000000ff & data[index + 0];
		int lower = 0x000000ff & data[index + 1];
		int value = 0;

		if (byteOrder == BIG_ENDIAN) {
			value = upper << 8 | lower;
		} else if (byteOrder == LITTLE_ENDIAN) {
			value = lower << 8 | upper;
		} else {
			value = -1;
		}
		return value;
	}

	protected static int fourByteToUInt(byte[] data, int index) {
		return fourByteToUInt(data, index, BIG_ENDIAN);
	}

	protected static int fourByteToUInt(byte[] data, int index, int byteOrder) {
		// The result is a signed int, so a field of 0x80000000 or more comes back negative;
		// callers test for values below 0 for that reason. An unknown order value leaves -1.
		int value = -1;
		if (byteOrder == BIG_ENDIAN) {
			value = (data[index] & 0xFF) << 24| (data[index + 1] & 0xFF) << 16
					| (data[index + 2] & 0xFF) << 8 | (data[index + 3] & 0xFF);
		} else if (byteOrder == LITTLE_ENDIAN) {
			value = (data[index + 3] & 0xFF) << 24
					| (data[index + 2] & 0xFF) << 16
					| (data[index + 1] & 0xFF) << 8 | (data[index] & 0xFF);

		}
		return value;
	}
}
