/*
 * Creates uniquely named empty files in a shared temporary directory. The static initialiser picks
 * that directory from java.io.tmpdir, then user.dir, then "."; each of the first two is accepted
 * only if setTempDir can create and delete a probe file there. It also looks up
 * File.createTempFile and File.deleteOnExit by reflection. createTempFile delegates to the
 * looked-up method when it was found; otherwise it builds names from the prefix, a shared counter
 * and the suffix, under a lock, until it creates one not yet on disk.
 */
package jp.galnovo.documentparser.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Random;

/**
 * 一時ファイル作成クラス.<br>
 * 
 */
public class TemporaryFile {

	/** 一時ファイル作成時の排他制御用 */
	private static final Object tmpFileLock;
	
	/** 一時ファイルの作成ディレクトリ */
	private static File tmpdir = null;
	
	/** 一時ファイルを作成用にカウンタ管理 */
	private static int counter;
	
	/**
	 * File#createTempFile メソッド (取得できない場合はnull)
	 */
	private static Method createTempFileMethod;
	
	/**
	 * File#deleteOnExit メソッド (取得できない場合はnull)
	 */
	private static Method deleteOnExitMethod;
	
	static {
		// Assigned first because the setTempDir probes below go through createTempFile while
		// createTempFileMethod is still null. Those probes therefore take the locked counter path,
		// with counter still 0.
		tmpFileLock = new Object();
		
		if(tmpdir == null) {
			try {
				// setTempDir throws when the directory is missing or not writable; the catch lets
				// the next candidate be tried.
				String sTmpDir = System.getProperty("java.io.tmpdir", "");
				if(sTmpDir.length() > 0) {
					setTempDir(new File(sTmpDir));
				}
			} catch(Throwable t) {
			}
		}
		
		if(tmpdir == null) {
			try {
				String sTmpDir = System.getProperty("user.dir", "");
				if(sTmpDir.length() > 0) {
					setTempDir(new File(sTmpDir));
				}
			} catch(Throwable t) {
			}
		}
		
		if(tmpdir == null) {
			// The last resort is taken without any probe.
			tmpdir = new File(".");
		}
		
		// Starts at a random value from 0 to 65535, so names from the counter path vary between
		// runs; -1 from nextInt gives 65535.
		counter = new Random().nextInt() & 0xffff;
		
		try {
			// A null result sends createTempFile to its counter path and makes deleteOnExit do
			// nothing.
			createTempFileMethod = File.class.getMethod("createTempFile", new Class[] {
				String.class, String.class, File.class
			});
		} catch(Exception e) {
			createTempFileMethod = null;
		}
		try {
			deleteOnExitMethod = File.class.getMethod("deleteOnExit", new Class[] {
			});
		} catch(Exception e) {
			deleteOnExitMethod = null;
		}
	}

	private TemporaryFile() {
		// empty
	}

	/**
	 * 一時ファイルのディレクトリを設定
	 * @param dir 一時ファイルのディレクトリ
	 */
	public static void setTempDir(File dir) throws IOException {
		if(!dir.isDirectory()) {
			throw new IOException("invalid directory name (" + dir.getPath() + ")");
		}
		// Probes writability by creating and deleting a file; on failure the exception leaves
		// tmpdir unchanged.
		createTempFile("test", ".tmp", dir).delete();
		tmpdir = dir;
	}

	/**
	 * 一時ファイルのディレクトリを取得
	 * @return 一時ファイルのディレクトリ
	 */
	public static File getTempDir() {
		return tmpdir;
	}

	/**
	 * ファイルを生成
	 * @param prefix ファイル名の接頭語
	 * @param suffix ファイル名の接尾語
	 * @param dir 一時ディレクトリ
	 * @return 生成したファイル
	 */
	private static File generateFile(String prefix, String suffix, File dir) {
		// counter++ is not atomic, so this is called only under tmpFileLock; prefix "tmp", counter
		// 42 and suffix ".tmp" give tmp42.tmp.
		return new File(dir, (prefix + Integer.toString(counter++) + suffix));
	}

	/**
	 * ファイルを生成
	 * @param val 生成ファイル
	 * @return ファイルを新規に作成した場合はtrue
	 * @exception java.io.IOException ファイルを生成することのできない場合に発生する例外
	 */
	private static boolean checkAndCreate(File val) throws IOException {
		
		boolean tmp = false;
		// Returns false for an existing name so the caller's loop moves on; opening the stream
		// creates the empty file.
		if(!val.exists()) {
			new FileOutputStream(val).close();
			tmp = true;
		}
		return tmp;
	}

	/**
	 * 一時ファイルを生成
	 * @param prefix ファイル名の接頭語
	 * @param suffix ファイル名の接尾語
	 * @param dir 一時ファイルのディレクトリ
	 * @return 作成した一時ファイル
	 */
	public static File createTempFile(String prefix, String suffix, File dir) throws IOException {
		
		if(prefix == null) {
			throw new NullPointerException();
		}
		if(prefix.length() < 3) {
			throw new IllegalArgumentException("Prefix string too short");
		}
		if(suffix == null) {
			suffix = ".tmp";
		}
		// An unusable directory is reported on standard output and replaced by the shared temp
		// directory instead of failing.
		if(dir != null && (!dir.exists() || !dir.isDirectory())) {
			System.out.println(MessageFormat.format(
					"invalid directory name:  at {0}.createTempFile(\"{1}\", \"{2}\", \"{3}\")",
					new Object[] {
						TemporaryFile.class.getName(), // {0}
						String.valueOf(prefix),        // {1}
						String.valueOf(suffix),        // {2}
						dir.getPath()                  // {3}
					}
			));
			
			dir = null;
		}
		if(dir == null) {
			dir = getTempDir();
		}

		File tmp = null;
		
		if(createTempFileMethod != null) {
			try {
				tmp = (File)createTempFileMethod.invoke(null, new Object[] {
					prefix, suffix, dir
				});
			} catch(InvocationTargetException ite) {
				// Reflection wraps the method's own exception, so the message of its target is
				// used; every failure is rethrown as an IOException naming the directory.
				throw new IOException("\"" + dir.getPath() + "\" " + ite.getTargetException().getMessage());
			} catch(Throwable t) {
				throw new IOException("\"" + dir.getPath() + "\" " + t.getMessage());
			}

		} else {
			synchronized(tmpFileLock) {
				try {
					boolean fileCreated = false;
					// Tries successive counter values until it creates a name not already present.
					do {
						tmp = generateFile(prefix, suffix, dir);
						fileCreated = checkAndCreate(tmp);
					} while(!fileCreated);
				} catch(FileNotFoundException fne) {
					// FileOutputStream signals an unwritable location with FileNotFoundException,
					// reported here as Permission denied.
					throw new IOException("\"" + dir.getPath() + "\"" + " Permission denied.");
				} catch(Throwable t) {
					throw new IOException("\"" + dir.getPath() + "\" " + t.getMessage());
				}
			}
		}

		return tmp;
	}

	/**
	 * 一時ファイルを生成
	 * @param prefix ファイル名の接頭語
	 * @param suffix ファイル名の接尾語
	 * @return 作成した一時ファイル
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException {
		return createTempFile(prefix, suffix, null);
	}

	/**
	 * 一時ファイルが残った時に削除する
	 */
	public static void deleteOnExit(File file) {
		// Does nothing when the method was not found; invocation errors are printed, not thrown.
		if(deleteOnExitMethod != null) {
			try {
				deleteOnExitMethod.invoke(file, new Object[] {
				});
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
