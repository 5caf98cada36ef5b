package jp.galnovo.documentparser.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * パーサー共通の基底クラス.<br>
 * エラー、デバッグ、バイト列、ファイルの共通処理を提供します。
 */
public class DocumentParserImplements {

	/** デバッグモード */
	public static boolean DEBUG = false;

	/** デバッグメッセージ */
	protected Vector<String> debug = null;

	/** 発生したエラー */
	protected Vector<ErrorParser> errors = new Vector<>();

	/**
	 * 生成します。
	 */
	public DocumentParserImplements() {
	}

	/**
	 * エラーを記録します。
	 *
	 * @param e エラー
	 */
	public void setError(ErrorParser e) {
		errors.add(e);
		if (debug != null) {
			debug.add(e.toString());
		}
	}

	/**
	 * バイト列が等しいか比較します。
	 *
	 * @param a 比較元
	 * @param b 比較先
	 * @return 長さと全バイトが等しければ true
	 */
	public static boolean bCompare(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * 文字が集合に含まれるか判定します。EOF(-1) は -1 を含む集合に一致します。
	 *
	 * @param ch 文字
	 * @param set 集合
	 * @return 含まれれば true
	 */
	public static boolean bMatch(int ch, byte[] set) {
		for (byte b : set) {
			if (b == (byte) ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ビットが立っているか判定します。ビット番号は最下位ビットを 0 とします。
	 *
	 * @param value 値
	 * @param bit ビット番号
	 * @return 立っていれば true
	 */
	public static boolean isSetBit(long value, int bit) {
		return ((value >> bit) & 1L) != 0;
	}

	/**
	 * 1バイトを16進数2桁に変換します。
	 *
	 * @param b バイト
	 * @return 16進数2桁
	 */
	public static byte[] ByteToHex(byte b) {
		final byte[] hex = "0123456789ABCDEF".getBytes();
		return new byte[] { hex[(b >> 4) & 0x0F], hex[b & 0x0F] };
	}

	/**
	 * ファイルの内容をすべて読み込みます。
	 *
	 * @param path ファイル名
	 * @return 内容。読み込めない場合は null
	 */
	public static byte[] loadBytes(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * ファイルの内容をすべて読み込みます。
	 *
	 * @param path ファイル名
	 * @return 内容
	 */
	public static byte[] loadimg(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * ファイルに書き込みます(上書き)。
	 *
	 * @param path ファイル名
	 * @param data 内容
	 */
	public static void saveimg(String path, byte[] data) {
		write(path, data, StandardOpenOption.TRUNCATE_EXISTING);
	}

	/**
	 * ファイルに追記します。
	 *
	 * @param path ファイル名
	 * @param data 内容
	 */
	public static void addimg(String path, byte[] data) {
		write(path, data, StandardOpenOption.APPEND);
	}

	private static void write(String path, byte[] data, StandardOpenOption mode) {
		try {
			Files.write(Paths.get(path), data, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * ファイルとフォルダを、指定した拡張子で終わるファイルの一覧に展開します。
	 *
	 * @param paths ファイルまたはフォルダ
	 * @param extensions ".pdf" のようなドット付きの拡張子
	 * @return ファイルの一覧
	 */
	public static String[] getFileList(String[] paths, String[] extensions) {
		List<String> list = new ArrayList<>();
		for (String path : paths) {
			collect(new File(path), extensions, list);
		}
		return list.toArray(new String[0]);
	}

	private static void collect(File file, String[] extensions, List<String> list) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File child : children) {
					collect(child, extensions, list);
				}
			}
			return;
		}
		String name = file.getName().toLowerCase();
		for (String ext : extensions) {
			if (file.isFile() && name.endsWith(ext.toLowerCase())) {
				list.add(file.getPath());
				return;
			}
		}
	}
}
