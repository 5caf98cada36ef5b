/*
 * Provides a settings panel holding one font path field and a folder button. The button opens a
 * file chooser that accepts files or directories, filtered to .ttf, .ttc and .otf names, and on
 * approval writes the absolute path into the field. The path round-trips through the profile under
 * the FontFilePath key, read by buildUiFromProfile and written by createProfileFromUi.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class GidToEmbedFontConverterUI extends PDFUtilPluginUI {
  private static final long serialVersionUID = 1L;

  /**
   * フォントファイルパス指定用テキストフィールド
   */
  public JTextField cFontPath;

  /**
   * ファイルオープンボタン
   */
  public JButton cFontOpenDialog;

  /**
   * Each control is added with a position from getPosition(), which nextCol, nextRow, expandW and
   * expandH adjust; the DummyComponent is the last one added, on a row of its own.
   */
  public GidToEmbedFontConverterUI(String pluginName, String pluginVersion) {
    super(pluginName, pluginVersion);
    setName ("GidToEmbedFontConverter");

    // フォントファイルパス
    draw3DLabel(this
        , l10n.getString("GidToEmbedFontConverter.fontfilepath")
        , LABEL_COLOR
        , getPosition()
        );
    cFontPath = new JTextField("");
    cFontPath.setBounds(110, 50, 350, 25);
    cFontPath.setToolTipText(l10n.getString("GidToEmbedFontConverter.fontfilepath.tooltip"));
    add(cFontPath, getPosition().nextCol().expandW());

    // フォント設定ダイアログを開く
    cFontOpenDialog = new JButton(new ImageIcon(ResourceLoader.load(
        "jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
    cFontOpenDialog.setBounds(470, 50, 25, 25);
    cFontOpenDialog.setBorder(null);
    cFontOpenDialog.setOpaque(false);
    cFontOpenDialog.addActionListener(this);
    add(cFontOpenDialog, getPosition().nextCol());

    add(new DummyComponent(), getPosition().nextRow().expandH());
  }

  @Override
  public void buildUiFromProfile (PropertyFile p) {
      // A profile without FontFilePath yields "" and so empties the field.
      cFontPath.setText(p.getProperty("FontFilePath", ""));
  }

  @Override
  public String createProfileFromUi () {
      StringBuffer sb = new StringBuffer();
      sb.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
      sb.append("Method=" + getPluginName() + "\r\n");
      sb.append("PluginVersion=" + getPluginVersion() + "\r\n");
      // Written exactly as shown in the field, so an empty field produces FontFilePath= with no
      // value.
      sb.append("FontFilePath=" + cFontPath.getText() + "\r\n");
      return sb.toString();
  }

  /**
   * ハンドラ
   */
  public void actionPerformed(ActionEvent evt) {
      if (evt.getSource().equals(cFontOpenDialog)) {
        JFileChooser fd = new JFileChooser("./");
        // Directories can be chosen too, so the stored path may name a folder rather than one font
        // file.
        fd.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fd.setFileFilter(new FileNameFilter(l10n.getString("GidToEmbedFontConverter.dialog.fontfilter"), new String[]{".ttf", ".ttc", ".otf"}));
        int result = fd.showDialog(this,
            l10n.getString("GidToEmbedFontConverter.fontfiledirectory"));
        // Cancelling or closing the dialog leaves the field unchanged, and no check of the chosen
        // path is made here.
        if (result == JFileChooser.APPROVE_OPTION) {
          // セレクトが変わったらそれをセットする
          if (fd.getSelectedFile() != null) {
            cFontPath.setText(fd.getSelectedFile().getAbsolutePath());
          }
        }
      }
    }

  public void stateChanged(ChangeEvent e) {
    }

	/**
	 * Unlike the font chart panel, every flag here answers true.
	 */
	public boolean enableInput () {
		return true;
	}
	public boolean enableOutput () {
		return true;
	}
	public boolean enableTask () {
		return true;
	}
	public boolean enableLoad () {
		return true;
	}
	public boolean enableSave () {
		return true;
	}
	public boolean enableApply () {
		return true;
	}
}
