/*
 * Builds a Swing settings panel for a font chart: a font path with a file-chooser button, a
 * 1-based font number spinner, section and compression check boxes, a test string and a locale
 * list. Choosing a file passes the path to PDFFont.howManyFont, and its result bounds the font
 * number spinner, enables or disables GID output and sets the detected type shown in cFileType.
 * The chart, GID and reverse-lookup check boxes depend on each other: reverse lookup is enabled
 * only while GID output is selected, and selecting GID output locks the locale list to its first
 * entry. createProfileFromUi writes the current state as key=value lines, while buildUiFromProfile
 * reads nothing back.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.pdf.util.PDFFont;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class FontChartUI extends PDFUtilPluginUI {
	/**
	 * フォントファイルパス指定用テキストフィールド
	 */
	public JTextField cFontPath;

	/**
	 * ファイルオープンボタン
	 */
	public JButton cFontOpenDialog;

	/**
	 * フォント番号
	 */
	public JSpinner cFontNum;

	/**
	 * フォント情報出力部分のON/OFF
	 */
	public JCheckBox cFontInfo;

	/**
	 * サンプル文字列のON/OFF
	 */
	public JCheckBox cSamples;

	/**
	 * 文字チャートのON/OFF
	 */
	public JCheckBox cChart;

	/**
	 * テスト文字列
	 */
	public JTextField cTest;

	/**
	 * 圧縮のON/OFF
	 */
	public JCheckBox cFlate;

	/**
	 * GID表記で出力するか否か
	 */
	public JCheckBox cGIDOrigin;

	/**
	 * GIDからUTF-16を逆引きするか否か
	 */
	public JCheckBox cReverseReferenceUTF;

	/**
	 * 幅も出力するかどうか
	 */
	public JCheckBox cWidth;

	/**
	 * ロケールの指定
	 */
	public JComboBox cLocale;

	/**
	 * 自動判定された情報
	 */
	public JLabel cFileType;

	/**
	 * Places every control at fixed pixel positions, because the null layout turns off any layout
	 * manager, so moving a control means editing its setBounds numbers. Only cFontOpenDialog,
	 * cChart and cGIDOrigin register this panel as action listener, so they are the only sources
	 * actionPerformed reacts to.
	 */
	public FontChartUI(String pluginName, String pluginVersion) {
		super(pluginName, pluginVersion);
		setName("FontChart*");
		setLayout(null);

		// フォントURI
		draw3DLabel(this, "フォントURI", LABEL_COLOR, new int[] { 10, 20, 100,
				25 });
		cFontPath = new JTextField("");
		cFontPath.setBounds(110, 20, 350, 25);
		cFontPath.setToolTipText("フォントファイルのパス");
		this.add(cFontPath);
		// フォント設定ダイアログを開く
		cFontOpenDialog = new JButton(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cFontOpenDialog.setBounds(470, 20, 25, 25);
		cFontOpenDialog.setBorder(null);
		cFontOpenDialog.setOpaque(false);
		cFontOpenDialog.addActionListener(this);
		this.add(cFontOpenDialog);

		// フォント番号の指定
		// フォントファイル数は、優先的に１をセットし、Fileが指定された時点で、指定ファイルの情報に応じて変化
    draw3DLabel(this, "フォント番号", LABEL_COLOR, new int[] { 10, 50, 100, 25 });
		// フォント番号の指定
		cFontNum = new JSpinner(new SpinnerNumberModel(1, 1, 255, 1));
		cFontNum.setBounds(110, 50, 60, 27);
		this.add(cFontNum);
		JLabel l = new JLabel("ファイル目");
		l.setBounds(175, 50, 100, 25);
    add(l);

		// 圧縮をするかどうか
		cFlate = new JCheckBox("PDFを圧縮する");
		cFlate.setBounds(270, 50, 150, 25);
		cFlate.setOpaque(false);
		cFlate.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cFlate.setSelectedIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cFlate.setSelected(true);
		this.add(cFlate);

		// 出力部分の指定
		draw3DLabel(this, "出力情報", LABEL_COLOR, new int[] { 10, 90, 100, 25 });
		cFontInfo = new JCheckBox("フォント情報");
		cFontInfo.setBounds(110, 90, 120, 25);
		cFontInfo.setOpaque(false);
		cFontInfo.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cFontInfo.setSelectedIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cFontInfo.setSelected(true);
		this.add(cFontInfo);

		cSamples = new JCheckBox("サンプル文字");
		cSamples.setBounds(230, 90, 120, 25);
		cSamples.setOpaque(false);
		cSamples.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cSamples.setSelectedIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cSamples.setSelected(true);
		this.add(cSamples);

		cChart = new JCheckBox("チャート");
		cChart.setBounds(350, 90, 120, 25);
		cChart.setOpaque(false);
		cChart.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cChart.setSelectedIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cChart.setSelected(true);
		cChart.addActionListener(this);
		this.add(cChart);

		// GIDで出力するかどうか
		cGIDOrigin = new JCheckBox("GIDで出力");
		cGIDOrigin.setBounds(110, 120, 120, 25);
		cGIDOrigin.setOpaque(false);
		cGIDOrigin.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cGIDOrigin.setSelectedIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cGIDOrigin.setSelected(false);
		cGIDOrigin.addActionListener(this);
		cGIDOrigin.setToolTipText("GIDを基準に出力します。フォントが持つグリフをすべて表示できます。");
		this.add(cGIDOrigin);

		// UTF-16逆引きをどうするか
		cReverseReferenceUTF = new JCheckBox("コード逆引き");
		cReverseReferenceUTF.setBounds(230, 120, 120, 25);
		cReverseReferenceUTF.setOpaque(false);
		cReverseReferenceUTF.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cReverseReferenceUTF.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cReverseReferenceUTF.setSelected(false);
		// Starts disabled because GID output starts unselected; only the cChart and cGIDOrigin
		// branches of actionPerformed enable it again.
		cReverseReferenceUTF.setEnabled(false);
		cReverseReferenceUTF.setToolTipText("GIDからUTF-16を逆引きします。この処理はかなり時間がかかります。");
		this.add(cReverseReferenceUTF);

		cWidth = new JCheckBox("文字幅を出力");
		cWidth.setBounds(350, 120, 120, 25);
		cWidth.setOpaque(false);
		cWidth.setIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cWidth.setSelectedIcon(new ImageIcon(ResourceLoader.load(
				"jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cWidth.setSelected(false);
this.add(cWidth);

    // テスト文字列の指定
		draw3DLabel(this, "テスト文字列", LABEL_COLOR, new int[] { 10, 160, 100, 25 });
		cTest = new JTextField("");
		cTest.setBounds(110, 160, 350, 25);
		cTest.setToolTipText("テスト文字列");
		this.add(cTest);

		// ロケール
		draw3DLabel(this, "ロケール", LABEL_COLOR, new int[] { 10, 195, 100, 25 });
		// The text before the first space of each entry is what createProfileFromUi stores as
		// Locale, so that leading part must stay one word; index 0 is also the entry forced when
		// GID output is selected.
		String[] locale = {
				"Embed (Identity)",
				"ja_JP (UniJIS-UTF16-H)",
				"zh_CN (UniGB-UTF16-H)",
				"zh_TW (UniCNS-UTF16-H)",
				"ko_KR (UniKS-UTF16-H)",
				"cs_CZ (Identity)",
				"fr_FR (Identity)",
				"en (Identity)",
				"GID (Identity)"
		};
		cLocale = new JComboBox(locale);
		cLocale.setBounds(110, 195, 300, 25);
		cLocale.setOpaque(false);
		this.add(cLocale);

		// Placeholder text, replaced by the detected file type or an error message once a file has
		// been chosen.
		cFileType = new JLabel("このプラグインはサンプルです。");
		cFileType.setBounds(110, 250, 350, 25);
		this.add(cFileType);
	}

	@Override
	public void buildUiFromProfile (PropertyFile p) {
		// Returns without reading p, so loading a profile leaves every field at its constructor
		// default.
		return;
	}

	@Override
	public String createProfileFromUi () {
		// Each line ends with CRLF; key names here are what readers of the profile look up.
		StringBuffer sb = new StringBuffer();
		sb.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
		sb.append("Method=" + getPluginName() + "\r\n");
		sb.append("PluginVersion=" + getPluginVersion() + "\r\n");
		sb.append("FontURI=" + cFontPath.getText() + "\r\n");
		// The spinner is 1-based but the profile stores a 0-based index: a spinner value of 3 is
		// written as FontNum=2.
		sb.append("FontNum=" + (((Integer) cFontNum.getValue()).intValue() - 1) + "\r\n");
		sb.append("FontInformation=" + cFontInfo.isSelected() + "\r\n");
		sb.append("SampleStrings=" + cSamples.isSelected() + "\r\n");
		sb.append("CharacterChart=" + cChart.isSelected() + "\r\n");
		sb.append("FlateEncode=" + cFlate.isSelected() + "\r\n");
		sb.append("TestString=" + cTest.getText() + "\r\n");
		sb.append("GIDOrigin=" + cGIDOrigin.isSelected() + "\r\n");
		sb.append("UTF16ReverseReference=" + cReverseReferenceUTF.isSelected() + "\r\n");
		sb.append("WidthPrint=" + cWidth.isSelected() + "\r\n");
		// StringTokenizer splits on whitespace, so "zh_CN (UniGB-UTF16-H)" is written as
		// Locale=zh_CN and "Embed (Identity)" as Locale=Embed.
		StringTokenizer st = new StringTokenizer((String) cLocale.getSelectedItem());
		sb.append("Locale=" + st.nextToken() + "\r\n");
		return sb.toString();
	}

	// 以下、Listnerの処理

	/**
	 * ハンドラ
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(cFontOpenDialog)) {
			JFileChooser fd = new JFileChooser("./");
			int result = fd.showDialog(this, "埋め込みファイル");
			if (result == JFileChooser.APPROVE_OPTION) {
				// セレクトが変わったらそれをセットする
				if (fd.getSelectedFile() != null) {
					cFontPath.setText(fd.getSelectedFile().getAbsolutePath());
				}
			}
			// Runs whether or not the dialog was approved, so cancelling re-checks whatever path
			// is already in the field, including an empty one.
			int ret = PDFFont.howManyFont(cFontPath.getText());
			// Java matches cases by value regardless of their order, so the default placed before
			// case 1 still catches only results other than -4971, 1, -1 and -5, and treats them as
			// the number of fonts in a collection.
			switch (ret) {
			case -4971: // 未知の形式
				cFileType.setText("未知の形式です。");
				// Clearing the path keeps a rejected file out of the FontURI line that
				// createProfileFromUi writes.
				cFontPath.setText("");
				break;
			default: // True Type Collection
				// A new model bounded by ret keeps the spinner within the fonts in the file: ret 4
				// gives a range of 1 to 4.
				cFontNum.setModel(new SpinnerNumberModel(1, 1, ret, 1));
				cFontNum.getModel().setValue(new Integer(1));
				cFontNum.setEnabled(true); // 複数可能
				if (cChart.isSelected())
					cGIDOrigin.setEnabled(true); // GID出力可能
				cFileType.setText("True Type Collection Format : True Type Outline : " + ret + " ファイル");
				break;
			case 1: // True Type
				// Keeps the current model and only resets its value to 1, so the spinner is
				// disabled at the first font.
				cFontNum.getModel().setValue(new Integer(1));
				cFontNum.setEnabled(false); // TrueTypeなので1のみ
				if (cChart.isSelected())
					cGIDOrigin.setEnabled(true); // GID出力可能
				cFileType.setText("True Type Format : True Type Outline : 1 ファイル");
				break;
			case -1: // Open Type (CFF)
				cFontNum.getModel().setValue(new Integer(1));
				cFontNum.setEnabled(false); // 1ファイルのみ
				// CFF outlines cannot be charted by GID, so the option is both unselected and
				// disabled rather than merely disabled.
				cGIDOrigin.setSelected(false);
				cGIDOrigin.setEnabled(false); // GIDの出力ができない
				cFileType.setText("Open Type Format : CFF Outline : 1 ファイル");
				break;
			case -5: // Virtual Font
				cFileType.setText("これは Virtual Font です。使用できません。");
				// As with the unknown format, an empty path means no FontURI is written for an
				// unusable file.
				cFontPath.setText("");
				break;
			}
		} else if (evt.getSource().equals(cChart)) {
			// Turning the chart on re-enables GID and width output; reverse lookup comes back only
			// if GID output is still selected, otherwise it is also unselected. Turning it off
			// disables the three boxes but keeps their selections, so createProfileFromUi still
			// writes their checked state.
			if (cChart.isSelected()) {
				cGIDOrigin.setEnabled(true);
				if (cGIDOrigin.isSelected())
					cReverseReferenceUTF.setEnabled(true);
				else {
					cReverseReferenceUTF.setEnabled(false);
					cReverseReferenceUTF.setSelected(false);
				}
				cWidth.setEnabled(true);
			} else {
				cGIDOrigin.setEnabled(false);
				cReverseReferenceUTF.setEnabled(false);
				cWidth.setEnabled(false);
			}
	 	} else if (evt.getSource().equals(cGIDOrigin)) {
			// Selecting GID output locks the locale to index 0, "Embed (Identity)", so the profile
			// records Locale=Embed; unselecting it clears reverse lookup and reopens the locale
			// list.
			if (cGIDOrigin.isSelected()) {
				cReverseReferenceUTF.setEnabled(true);
				cLocale.setEnabled(false);
				cLocale.setSelectedIndex(0);
			} else {
				cReverseReferenceUTF.setEnabled(false);
				cReverseReferenceUTF.setSelected(false);
				cLocale.setEnabled(true);
			}
		}
	}

	/**
	 * Change events are ignored; every reaction in this panel goes through actionPerformed.
	 */
	public void stateChanged(ChangeEvent e) {
	}

	/**
	 * Constant flags reported by this panel: only enableOutput and enableApply answer true.
	 */
	public boolean enableInput () {
		return false;
	}
	public boolean enableOutput () {
		return true;
	}
	public boolean enableTask () {
		return false;
	}
	public boolean enableLoad () {
		return false;
	}
	public boolean enableSave () {
		return false;
	}
	public boolean enableApply () {
		return true;
	}
}
