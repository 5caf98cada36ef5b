/*
 * Filters a Swing file chooser's listing by file-name suffix, ignoring case. Directories always
 * pass, so the user can still move through folders.
 */
package jp.galnovo.documentparser.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 拡張子でファイルを絞り込むファイルチューザー用フィルタ.<br>
 */
public class FileNameFilter extends FileFilter {

	/** 説明 */
	private final String fDescription;

	/** 拡張子(".pdf" のようにドット付き) */
	private final String[] fExtensions;

	/**
	 * フィルタを生成します。
	 *
	 * @param description 説明
	 * @param extensions ドット付きの拡張子
	 */
	public FileNameFilter(String description, String[] extensions) {
		fDescription = description;
		fExtensions = extensions;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String ext : fExtensions) {
			// Lowering both sides makes ".PDF" match ".pdf". An empty extensions array rejects
			// every plain file.
			if (name.endsWith(ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return fDescription;
	}
}
