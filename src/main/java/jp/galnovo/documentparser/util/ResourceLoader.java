/*
 * Reads a bundled resource fully into memory from the class path. It returns null instead of
 * throwing when the path is null, the resource is absent or reading fails.
 */
package jp.galnovo.documentparser.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 製品に同梱されたリソースを読み込むクラス.<br>
 * "jar://パス" とパスのみの指定は、どちらもクラスパスから読み込みます。
 */
public class ResourceLoader {

	/** jar 内リソースを示す接頭辞 */
	public static final String JAR_PREFIX = "jar://";

	/**
	 * リソースを読み込みます。
	 *
	 * @param path リソースのパス
	 * @return リソースの内容。見つからない場合は null
	 */
	public static byte[] load(String path) {
		if (path == null) {
			return null;
		}
		String name = path.startsWith(JAR_PREFIX) ? path.substring(JAR_PREFIX.length()) : path;
		ClassLoader loader = ResourceLoader.class.getClassLoader();
		try (InputStream in = loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}
