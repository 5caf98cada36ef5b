/*
 * Helpers for loading a class from a path and for locating a file through a class.
 * getJavaLibraryPath tries three places in turn: the JAR holding the class, a file: resource named
 * libName, then a classpath entry with that name. It throws FileNotFoundException when none fits,
 * and getResource supplies the lookup order shared by the first two.
 */
package jp.galnovo.documentparser.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * ユーティリティー.
 * 
 */
public class Utility {
	
	/**
	 * 指定したクラスパスからクラスをロードする (失敗した場合はnull)
	 *
	 */
	public static Class loadClass(String classPath, String className) {
		// Builds a new one-entry class loader per call; any failure, such as a bad path or unknown
		// class, returns null.
		Class retObj = null;
		try {
			URL[] urls = new URL[1];
			urls[0] = new File(classPath).toURL();
			URLClassLoader loader = new URLClassLoader(urls);
			retObj = loader.loadClass(className);
		} catch(Exception e) {
		}
		return retObj;
	}

	/**
	 * ネイティブ・ライブラリーのファイルパスを返す.<br>
	 * (検索場所は次の通りである。)<br>
	 * <br>
	 * 1.クラスを含む JAR ファイル<br>
	 * 2.クラスローダーから取得できるファイル<br>
	 * 3.java.class.path に指定された場所から<br>
	 * <br>
	 * ファイルが見つからなかった場合は IOException が発生する。
	 */
	public static String getJavaLibraryPath(String libName, Class jni_class) throws IOException {
		File lib_file = null;
		if(jni_class != null) {
			String jar_protocol   = "jar:file:";
			// Only the simple class name is used, so "a.b.Native" gives "Native.class". The loader
			// lookups in getResource treat it as a root-level name, while the final
			// Class.getResource fallback resolves it within the class's package.
			String class_resource_name = new File(jni_class.getName().replace('.', File.separatorChar)).getName() + ".class";
			URL lib_url = null;
			lib_url = getResource(class_resource_name, jni_class);
			if(lib_url != null) {
				String lib_url_string = lib_url.toString();
				if(lib_url_string.startsWith(jar_protocol)) {
					// jar:file:/path/xxx.jar!/... という形式のURLを分析
					int libPos = lib_url_string.indexOf('!');
					if(libPos > jar_protocol.length()) {
						try {
							// '+' is escaped before URLDecoder.decode, which would otherwise turn
							// it into a space, so a path such as /opt/a+b.jar survives.
							File jar_file = new File(new File(URLDecoder.decode(lib_url_string.substring(
												jar_protocol.length(), libPos).replace("+", "%2B"), "UTF-8")).getCanonicalPath());
							if(jar_file.isFile()) { // ファイルが存在するか
								if(libName != null && !jar_file.getName().equals(libName)) {
									// This Error is not caught by the surrounding catch of
									// Exception, so a JAR with another name ends the whole method.
									throw new Error("Illegal library file name [" + jar_file.getPath() + "]");
								}
								lib_file = jar_file;
							}
						} catch(Exception e) {
						}
					}
				}
			}
			if(lib_file != null) {
				return lib_file.getPath();
			}
		}
		// クラスローダー経由でリソースを検索する (file プロトコルの場合のみ)
		if(jni_class != null && libName != null) {
			URL lib_url = null;
			lib_url = getResource(libName, jni_class);
			// Only file: URLs are accepted, since only those name a path on disk.
			if(lib_url != null && lib_url.getProtocol().equalsIgnoreCase("file")) {
				lib_file = new File(URLDecoder.decode(lib_url.getFile().replace("+", "%2B"), "UTF-8"));
				return lib_file.getCanonicalPath();
			}
		}
		// java.class.path に指定された場所から検索する
		if(libName != null) {
			String class_path = System.getProperty("java.class.path", "");
			StringTokenizer st = new StringTokenizer(class_path, File.pathSeparator);
			while(st.hasMoreTokens()) {
				File cpath = new File(st.nextToken());
				if(cpath.isFile()) {
					try {
						lib_file = new File(cpath.getParent(), libName);
						String s1 = lib_file.getCanonicalPath();
						String s2 = (new File(cpath.getCanonicalPath())).toString();
						// The canonical paths match only when the entry's own file name is
						// libName: classpath /lib/x.jar:/lib/native.jar with libName native.jar
						// returns /lib/native.jar.
						if(s1.equals(s2)) {
							return s1;
						}
					} catch(Exception e) {
					}
				}
			}
		}
		// ライブラリーファイルが見つからなかった場合は異常発生
		throw new FileNotFoundException((libName!=null) ? libName : String.valueOf(jni_class));
	}

	/*
	 * クラスローダー、システムクラスローダー、クラスの順にリソースを検索する
	 */
	public static URL getResource(String name, Class clazz) {
		URL lib_url = null;
		ClassLoader cl = clazz.getClassLoader();
		// Classes from the bootstrap loader have no class loader, so this step is skipped for
		// them; errors here fall through to the system lookup.
		if(cl != null) {
			try {
				lib_url = cl.getResource(name);
				if(lib_url != null) {
					return lib_url;
				}
			} catch(Throwable t) {
			}
		}
		lib_url = ClassLoader.getSystemResource(name);
		if(lib_url != null) {
			return lib_url;
		}
		return clazz.getResource(name);
	}
}
