/*
 * Lays out a fixed-position form of six text fields: a PDF path, a font path, a font map output
 * path, a log path and two passwords, with chooser buttons beside the four path fields. A chooser
 * only writes the picked absolute path into its field. createProfileFromUi writes each field's
 * text under its own key and buildUiFromProfile puts it back, so the two methods must keep the
 * same six key names. Input, output, task and viewer are switched off, while load, save and apply
 * stay on.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class PDFFontConverterUI extends PDFUtilPluginUI {
	public JTextField cPDFPath;
	public JButton cPDFOpenDialog;
	public JTextField cFontPath;
	public JButton cFontOpenDialog;
	public JTextField cFontMapPath;
	public JButton cFontMapOpenDialog;
	public JTextField cLogPath;
	public JButton cLogOpenDialog;
	public JTextField cOwnerPassword;
	public JTextField cUserPassword;
	
	public PDFFontConverterUI(String pluginName, String pluginVersion) {
		super(pluginName, pluginVersion);
		setName("PDFFontConverter");
		// With a null layout, each component below is placed only by its setBounds. Rows sit 30
		// pixels apart starting at y=20, with each field at x=110 and its button at x=470.
		setLayout(null);

		draw3DLabel(this, "PDFのパス", LABEL_COLOR, new int[]{10, 20, 100, 25});
		cPDFPath = new JTextField("");
		cPDFPath.setBounds(110, 20, 350, 25);
		cPDFPath.setToolTipText("PDFファイルのパス");
		this.add(cPDFPath);
		cPDFOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cPDFOpenDialog.setBounds(470, 20, 25, 25);
		cPDFOpenDialog.setBorder(null);
		cPDFOpenDialog.setOpaque(false);
		cPDFOpenDialog.addActionListener(this);
		this.add(cPDFOpenDialog);

		draw3DLabel(this, "フォントのパス", LABEL_COLOR, new int[]{10, 50, 100, 25});
		cFontPath = new JTextField("");
		cFontPath.setBounds(110, 50, 350, 25);
		cFontPath.setToolTipText("フォントファイルのパス(フォントマップファイルを指定することができます)");
		this.add(cFontPath);
		cFontOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cFontOpenDialog.setBounds(470, 50, 25, 25);
		cFontOpenDialog.setBorder(null);
		cFontOpenDialog.setOpaque(false);
		cFontOpenDialog.addActionListener(this);
		this.add(cFontOpenDialog);

		draw3DLabel(this, "フォントマップ", LABEL_COLOR, new int[]{10, 80, 100, 25});
		cFontMapPath = new JTextField("");
		cFontMapPath.setBounds(110, 80, 350, 25);
		cFontMapPath.setToolTipText("フォントマップファイルを出力するパス");
		this.add(cFontMapPath);
		cFontMapOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cFontMapOpenDialog.setBounds(470, 80, 25, 25);
		cFontMapOpenDialog.setBorder(null);
		cFontMapOpenDialog.setOpaque(false);
		cFontMapOpenDialog.addActionListener(this);
		this.add(cFontMapOpenDialog);

		draw3DLabel(this, "ログファイル", LABEL_COLOR, new int[]{10, 110, 100, 25});
		cLogPath = new JTextField("");
		cLogPath.setBounds(110, 110, 350, 25);
		cLogPath.setToolTipText("ログファイルを出力するパス");
		this.add(cLogPath);
		cLogOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cLogOpenDialog.setBounds(470, 110, 25, 25);
		cLogOpenDialog.setBorder(null);
		cLogOpenDialog.setOpaque(false);
		cLogOpenDialog.addActionListener(this);
		this.add(cLogOpenDialog);

		draw3DLabel(this, "パスワード", LABEL_COLOR, new int[]{10, 140, 100, 25});
		cOwnerPassword = new JTextField("");
		cOwnerPassword.setBounds(110, 140, 350, 25);
		cOwnerPassword.setToolTipText("オーナーパスワードを指定");
		this.add(cOwnerPassword);

		// The user password field sits on the row below the owner field, at y=170, and draws no
		// label of its own.
		cUserPassword = new JTextField("");
		cUserPassword.setBounds(110, 170, 350, 25);
		cUserPassword.setToolTipText("ユーザーパスワードを指定");
		this.add(cUserPassword);
		
	}

	@Override
	public void buildUiFromProfile(PropertyFile profile) {
		// Missing keys give empty strings, so loading a profile that lacks one of these keys
		// clears that field.
		cPDFPath.setText(profile.getProperty("PDFFilePath", ""));
		cFontPath.setText(profile.getProperty("FontFilePath", ""));
		cFontMapPath.setText(profile.getProperty("FontMapOutputPath", ""));
		cLogPath.setText(profile.getProperty("ConvertLogOutputPath", ""));
		cOwnerPassword.setText(profile.getProperty("OwnerPassword", ""));
		cUserPassword.setText(profile.getProperty("UserPassword", ""));
	}

	@Override
	public String createProfileFromUi() {
		StringBuffer buff = new StringBuffer();

		buff.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");

		buff.append("Method=" + getPluginName() + "\r\n");
		buff.append("PluginVersion=" + getPluginVersion() + "\r\n");

		// Field text is written verbatim after the key, so an empty field produces a line such as
		// PDFFilePath= with nothing after it.
		buff.append("PDFFilePath=" + cPDFPath.getText() + "\r\n");
		buff.append("FontFilePath=" + cFontPath.getText() + "\r\n");
		buff.append("FontMapOutputPath=" + cFontMapPath.getText() + "\r\n");
		buff.append("ConvertLogOutputPath=" + cLogPath.getText() + "\r\n");
		buff.append("OwnerPassword=" + cOwnerPassword.getText() + "\r\n");
		buff.append("UserPassword=" + cUserPassword.getText() + "\r\n");

		return buff.toString();
	}

	public void actionPerformed(ActionEvent e) {
		// The PDF and font choosers accept directories only, so these two fields receive a folder
		// path rather than a single file.
		if (e.getSource().equals(cPDFOpenDialog)) {
			JFileChooser dialog = new JFileChooser("./");
			dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Cancelling or closing the dialog leaves the field text unchanged.
			if (dialog.showDialog(this, "PDFファイルのディレクトリ")  == JFileChooser.APPROVE_OPTION) {
				File file = dialog.getSelectedFile();
				if (file != null) {
					cPDFPath.setText(file.getAbsolutePath());
				}
			}
		} else if (e.getSource().equals(cFontOpenDialog)) {
			JFileChooser dialog = new JFileChooser("./");
			dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (dialog.showDialog(this, "フォントファイルのディレクトリ")  == JFileChooser.APPROVE_OPTION) {
				File file = dialog.getSelectedFile();
				if (file != null) {
					cFontPath.setText(file.getAbsolutePath());
				}
			}
		} else if (e.getSource().equals(cFontMapOpenDialog)) {
			// The font map and log choosers keep JFileChooser's default files-only mode, so the
			// user picks or types a file name for the output.
			JFileChooser dialog = new JFileChooser("./");
			if (dialog.showDialog(this, "フォントマップの出力")  == JFileChooser.APPROVE_OPTION) {
				File file = dialog.getSelectedFile();
				if (file != null) {
					cFontMapPath.setText(file.getAbsolutePath());
				}
			}
		} else if (e.getSource().equals(cLogOpenDialog)) {
			JFileChooser dialog = new JFileChooser("./");
			if (dialog.showDialog(this, "ログファイルの出力")  == JFileChooser.APPROVE_OPTION) {
				File file = dialog.getSelectedFile();
				if (file != null) {
					cLogPath.setText(file.getAbsolutePath());
				}
			}
		}

	}

	/**
	 * Change events are ignored; the text fields register no listeners and are read only when the
	 * profile is built.
	 */
	public void stateChanged(ChangeEvent event) {
	}

	/**
	 * Input, output, task and viewer report false in this panel, while load, save and apply report
	 * true.
	 */
	@Override
	public boolean enableInput() 
	{
		return false;
	}

	@Override
	public boolean enableOutput() 
	{
		return false;
	}
    
	@Override
	public boolean enableTask()
	{
		return false;
	}
	
	@Override
    public boolean enableLoad() 
	{
		return true;
	}

	@Override
	public boolean enableSave() 
	{
		return true;
	}

	@Override
    public boolean enableApply()
	{
		return true;
	}

	/**
	 * Of the three panels, only this one overrides enableViewer, and it turns the viewer off.
	 */
	@Override
    public boolean enableViewer()
	{
		return false;
	}
}
