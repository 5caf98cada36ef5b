package jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.dialog;

import java.io.File;

import javax.swing.JFileChooser;

import jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.BasicFileFilter;

/**
 * タイトル、選択モード、フィルタ、初期フォルダを指定するファイルチューザー.<br>
 */
public class BasicJFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * 生成します。
	 *
	 * @param title タイトル
	 * @param mode ファイル選択モード
	 * @param filter フィルタ
	 * @param currentDirectory 初期フォルダ
	 */
	public BasicJFileChooser(String title, int mode, BasicFileFilter filter, File currentDirectory) {
		super(currentDirectory);
		setDialogTitle(title);
		setFileSelectionMode(mode);
		setFileFilter(filter);
	}
}
