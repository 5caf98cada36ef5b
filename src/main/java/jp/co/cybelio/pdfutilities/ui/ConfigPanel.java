/*
 * Builds a settings form for the application itself, covering the viewer executable path, startup
 * toggles, plugin version checks and logging options, and converts it to and from a line-based
 * profile. The constructor lays out every widget row by row through the shared position object
 * returned by getPosition(), and sets the initial selection of each control. createProfileFromUi
 * reads the widgets back into CRLF-terminated key=value lines, and buildUiFromProfile writes
 * profile values into them. The logging widgets are enabled or disabled together, both from the
 * on/off radio events in actionPerformed and when a profile is loaded.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 * Settings panel with no task or apply action; the profile it produces describes configuration
 * rather than a PDF operation.
 */
public class ConfigPanel extends PDFUtilPluginUI {
	private static final long serialVersionUID = 1L;

	// -----------------------------------------------------------------------------
	// 設定値フィールド
	// -----------------------------------------------------------------------------
	public JTextField cAcrobatPath;
	public JButton cAcrobatPathOpenDialog;

	public JCheckBox cBootAcrobat;
	public JCheckBox cShowSplash;
	public JCheckBox cVersionCheck;
	public JCheckBox cFixStreamBug;

	public JTextField cLogPath;
	public JButton cLogPathOpenDialog;
	public JComboBox cLogLevel;
	public JRadioButton cLogModeOn;
	public JRadioButton cLogModeOFF;
	public JSpinner cLogFileLimit;
	public JSpinner cLogFileCount;
	/**
	 * No widget edits this; it is null until buildUiFromProfile runs, so a profile created before
	 * any load leaves out the LogFileEncoding line.
	 */
	public String cLogFileEncoding;
	/**
	 * No widget edits this; it stays false until buildUiFromProfile sets it, with true as that
	 * method's default.
	 */
	public boolean cLogFileAppend;

	/**
	 * Makes the two log-mode radio buttons mutually exclusive, so selecting one through
	 * setSelected deselects the other.
	 */
	private ButtonGroup btnGroup;

	/**
	 * Widgets are placed in order: each add call advances or repositions the shared position, so
	 * moving a block changes the rows and columns of everything after it.
	 */
	public ConfigPanel(String name, String version) {
		super(name, version);

		// -------------------------------------------------------------------------
		// PDFViewer置き場
		// -------------------------------------------------------------------------

		this.setName(l10n.getString("ConfigPanel.name"));

		this.draw3DLabel(this, l10n.getString("ConfigPanel.viewerpath"), LABEL_COLOR, this.getPosition());

		cAcrobatPath = new JTextField("");
		cAcrobatPath.setPreferredSize(new Dimension(350, 25));
		// Text field spans three columns, which leaves column 4 free for the browse button placed
		// with setCol(4) on the same row.
		this.add(cAcrobatPath, this.getPosition().nextCol().width(3).expandW());

		cAcrobatPathOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cAcrobatPathOpenDialog.setBounds(470, 20, 25, 25);
		cAcrobatPathOpenDialog.setBorder(null);
		cAcrobatPathOpenDialog.setOpaque(false);
		cAcrobatPathOpenDialog.addActionListener(this);
		this.add(cAcrobatPathOpenDialog, this.getPosition().setCol(4));

		cBootAcrobat = new JCheckBox(l10n.getString("ConfigPanel.bootacrobat"));
		cBootAcrobat.setBounds(280, 50, 200, 25);
		cBootAcrobat.setOpaque(false);
		cBootAcrobat.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cBootAcrobat.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cBootAcrobat.addActionListener(this);
		// Initial states differ from the defaults used in buildUiFromProfile (BootAcrobat false,
		// LogMode false), so a freshly built panel and one loaded from an empty profile do not
		// match.
		cBootAcrobat.setSelected(true);
		this.add(cBootAcrobat, this.getPosition().nextRow().setCol(3).align(GridBagConstraints.EAST));

		// -------------------------------------------------------------------------
		// トグル置き場
		// -------------------------------------------------------------------------
		this.draw3DLabel(this, l10n.getString("ConfigPanel.bootconfig"), LABEL_COLOR, this.getPosition().nextRow());
		cShowSplash = new JCheckBox(l10n.getString("ConfigPanel.showsplash"));
		cShowSplash.setBounds(110, 90, 240, 25);
		cShowSplash.setOpaque(false);
		cShowSplash.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cShowSplash.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cShowSplash.addActionListener(this);
		cShowSplash.setSelected(false);
		this.add(cShowSplash, this.getPosition().nextCol().width());

		// プロファイルバージョンをチェックする
		this.draw3DLabel(this, l10n.getString("ConfigPanel.plugin"), LABEL_COLOR, this.getPosition().nextRow());
		cVersionCheck = new JCheckBox(l10n.getString("ConfigPanel.versioncheck"));
		cVersionCheck.setBounds(110, 120, 300, 25);
		cVersionCheck.setOpaque(false);
		cVersionCheck.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cVersionCheck.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cVersionCheck.addActionListener(this);
		cVersionCheck.setSelected(true);
		this.add(cVersionCheck, this.getPosition().nextCol().width());

		// Stream関連のバグを修正する
		cFixStreamBug = new JCheckBox(l10n.getString("ConfigPanel.fixstreambug"));
		cFixStreamBug.setBounds(110, 145, 300, 25);
		cFixStreamBug.setOpaque(false);
		cFixStreamBug.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cFixStreamBug.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cFixStreamBug.addActionListener(this);
		cFixStreamBug.setSelected(true);
		this.add(cFixStreamBug, this.getPosition().nextRow().nextCol().width());

		// -------------------------------------------------------------------------
		// あとはロギング関連についての設定
		// -------------------------------------------------------------------------
		this.draw3DLabel(this, l10n.getString("ConfigPanel.logconfig"), LABEL_COLOR, this.getPosition().nextRow());

		// One icon pair is shared by both radio buttons instead of being loaded again for each, as
		// the checkboxes above do.
		ImageIcon checkOffIcon = new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif"));
		ImageIcon checkOnIcon = new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif"));

		cLogModeOn = new JRadioButton(l10n.getString("ConfigPanel.logmodeon"));
		cLogModeOn.setBounds(110, 170, 100, 25);
		cLogModeOn.setOpaque(false);
		cLogModeOn.setIcon(checkOffIcon);
		cLogModeOn.setSelectedIcon(checkOnIcon);
		cLogModeOn.addActionListener(this);
		// Logging starts on, which matches the logging widgets being enabled when they are
		// created.
		cLogModeOn.setSelected(true);
		this.add(cLogModeOn, this.getPosition().nextCol());

		cLogModeOFF = new JRadioButton(l10n.getString("ConfigPanel.logmodeoff"));
		cLogModeOFF.setBounds(200, 170, 200, 25);
		cLogModeOFF.setOpaque(false);
		cLogModeOFF.setIcon(checkOffIcon);
		cLogModeOFF.setSelectedIcon(checkOnIcon);
		cLogModeOFF.addActionListener(this);
		cLogModeOFF.setSelected(false);
		this.add(cLogModeOFF, this.getPosition().nextCol());

		btnGroup = new ButtonGroup();
		btnGroup.add(cLogModeOn);
		btnGroup.add(cLogModeOFF);

		this.draw3DLabel(this, l10n.getString("ConfigPanel.loglevel"), LABEL_COLOR, this.getPosition().nextRow());
		// The order matters because the profile stores the selected index rather than the text: 0
		// is ERROR and 3 is DEBUG.
		String[] logLevels = { "ERROR", "WARNING", "INFO", "DEBUG" };
		cLogLevel = new JComboBox(logLevels);
		cLogLevel.setBounds(110, 200, 100, 25);
		cLogLevel.setOpaque(false);
		cLogLevel.addActionListener(this);
		this.add(cLogLevel, this.getPosition().nextCol().width(2));

		// -------------------------------------------------------------------------
		// ログファイル指定
		// -------------------------------------------------------------------------
		this.draw3DLabel(this, l10n.getString("ConfigPanel.logfilepath"), LABEL_COLOR, this.getPosition().nextRow());
		cLogPath = new JTextField("");
		cLogPath.setBounds(110, 230, 350, 25);
		this.add(cLogPath, this.getPosition().nextCol().width(3).expandW());

		cLogPathOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cLogPathOpenDialog.setBounds(470, 230, 25, 25);
		cLogPathOpenDialog.setBorder(null);
		cLogPathOpenDialog.setOpaque(false);
		cLogPathOpenDialog.addActionListener(this);
		this.add(cLogPathOpenDialog, this.getPosition().setCol(4));

		// -------------------------------------------------------------------------
		// ログファイル制限
		// -------------------------------------------------------------------------
		this.draw3DLabel(this, l10n.getString("ConfigPanel.logfilelimit"), LABEL_COLOR, this.getPosition().nextRow());
		// Range 0 to 100000, starting at 0, step 1; because the model is built from int values,
		// getValue returns an Integer.
		cLogFileLimit = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
		cLogFileLimit.setPreferredSize(new Dimension(70, 27));
		cLogFileLimit.setToolTipText(l10n.getString("ConfigPanel.logfilelimit.tooltip"));
		this.add(cLogFileLimit, this.getPosition().nextCol());

		JLabel tmpLabel = new JLabel(l10n.getString("ConfigPanel.logunit"));
		tmpLabel.setBounds(110, 130, 30, 25);
		this.add(tmpLabel, this.getPosition().nextCol());

		// -------------------------------------------------------------------------
		// ログファイル制限(ファイル数)
		// -------------------------------------------------------------------------
		this.draw3DLabel(this, l10n.getString("ConfigPanel.logfilecount"), LABEL_COLOR, this.getPosition().nextRow());
		// At least one file is required, so the range is 1 to 1000 and starts at 1.
		cLogFileCount = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
		cLogFileCount.setPreferredSize(new Dimension(60, 27));
		cLogFileCount.setToolTipText(l10n.getString("ConfigPanel.logfilecount.tooltip"));
		this.add(cLogFileCount, this.getPosition().nextCol());


		this.add(new DummyComponent(), this.getPosition().nextRow().expandH());
	}

	/**
	 * Constant capability flags: input, output, load and save are offered, and task and apply are
	 * not.
	 */
	@Override
	public boolean enableInput() {
		return true;
	}

	@Override
	public boolean enableOutput() {
		return true;
	}

	@Override
	public boolean enableTask() {
		return false;
	}

	@Override
	public boolean enableLoad() {
		return true;
	}

	@Override
	public boolean enableSave() {
		return true;
	}

	@Override
	public boolean enableApply() {
		return false;
	}

	/**
	 * 現在UIに表示されている内容からプロファイルを生成します。 <br /><br />
	 *
	 * @return UIコンポーネント上の設定をプロファイル文字列として返します。
	 */
	@Override
	public String createProfileFromUi() {
		// Each entry ends in CRLF, and the keys match those read back in buildUiFromProfile.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
		strBuf.append("Method=" + getPluginName() + "\r\n");
		strBuf.append("PluginVersion=" + getPluginVersion() + "\r\n");
		strBuf.append("ViewerPath=" + this.cAcrobatPath.getText() + "\r\n");
		strBuf.append("BootAcrobat=" + this.cBootAcrobat.isSelected() + "\r\n");
		strBuf.append("ShowSplash=" + this.cShowSplash.isSelected() + "\r\n");
		strBuf.append("ProfileVersionCheck=" + this.cVersionCheck.isSelected() + "\r\n");
		strBuf.append("FixStreamBugs=" + this.cFixStreamBug.isSelected() + "\r\n");
		// Only the On button is stored; since the ButtonGroup keeps exactly one selected, false
		// means Off.
		strBuf.append("LogMode=" + this.cLogModeOn.isSelected() + "\r\n");
		strBuf.append("LogLevel=" + this.cLogLevel.getSelectedIndex() + "\r\n");
		strBuf.append("LogDir=" + this.cLogPath.getText() + "\r\n");
		// Cast is valid because both spinner models were created with int arguments and hold
		// Integer values.
		strBuf.append("LogFileLimit=" + ((Integer)this.cLogFileLimit.getValue()).intValue() + "\r\n");
		strBuf.append("LogFileCount=" + ((Integer)this.cLogFileCount.getValue()).intValue() + "\r\n");
		if ( this.cLogFileEncoding != null ) {
			strBuf.append("LogFileEncoding=" + this.cLogFileEncoding + "\r\n");
		}
		// Written as a boolean even before any load, in which case it is the field default false.
		strBuf.append("LogFileAppend=" + this.cLogFileAppend + "\r\n");
		return strBuf.toString();
	}

	/**
	 * GUI部品のイベントを処理します。
	 */
	public void actionPerformed(ActionEvent evt) {
		// Events are dispatched by comparing the source against each component field.
		if ( evt.getSource().equals(cAcrobatPathOpenDialog) ) {
			JFileChooser fileChooser = new JFileChooser("c:/Program Files/");
			fileChooser.setFileFilter(new FileNameFilter(l10n.getString("ConfigPanel.dialog.exefilter"), new String[] {".exe", ".com"}));
			// Only an approved choice updates the field; cancelling leaves the existing text
			// unchanged.
			if ( fileChooser.showDialog(this, l10n.getString("ConfigPanel.dialog.exepath")) == JFileChooser.APPROVE_OPTION ) {
				if ( fileChooser.getSelectedFile() != null ) {
					cAcrobatPath.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		} else if ( evt.getSource().equals(cLogPathOpenDialog) ) {
			// Starts browsing in the current working directory and filters for .log and .txt
			// files.
			JFileChooser fileChooser = new JFileChooser("./");
			fileChooser.setFileFilter(new FileNameFilter(l10n.getString("ConfigPanel.dialog.logfilter"), new String[] {".log", ".txt"}));
			if ( fileChooser.showDialog(this, l10n.getString("ConfigPanel.dialog.logpath")) == JFileChooser.APPROVE_OPTION ) {
				if ( fileChooser.getSelectedFile() != null ) {
					cLogPath.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		} else if ( evt.getSource().equals(cLogModeOn) ) {
			// The isSelected check skips the branch if the button is not selected after the event.
			// Either way the logging widgets are left as they are.
			if ( cLogModeOn.isSelected() ) {
				cLogPath.setEnabled(true);
				cLogLevel.setEnabled(true);
                cLogPathOpenDialog.setEnabled(true);
                cLogFileLimit.setEnabled(true);
                cLogFileCount.setEnabled(true);
			}
		} else if ( evt.getSource().equals(cLogModeOFF) ) {
			if ( cLogModeOFF.isSelected() ) {
				cLogPath.setEnabled(false);
				cLogLevel.setEnabled(false);
                cLogPathOpenDialog.setEnabled(false);
                cLogFileLimit.setEnabled(false);
                cLogFileCount.setEnabled(false);
            }
		}
	}

	/**
	 * Nothing in this panel reacts to change events, including the spinners.
	 */
	public void stateChanged(ChangeEvent evt) {
    }

	// -------------------------------------------------------------------------
	// プロファイルの内容をUIに反映します。
	// -------------------------------------------------------------------------
	@Override
	public void buildUiFromProfile(PropertyFile propFile) {
		// Reads each value with a fallback, so a profile that lacks a key still fills every
		// widget.
		this.cAcrobatPath.setText(propFile.getProperty("ViewerPath", ""));
		this.cBootAcrobat.setSelected(propFile.getProperty("BootAcrobat", false));
		this.cShowSplash.setSelected(propFile.getProperty("ShowSplash", false));
		this.cVersionCheck.setSelected(propFile.getProperty("ProfileVersionCheck", true));
		this.cFixStreamBug.setSelected(propFile.getProperty("FixStreamBugs", true));
		// The stored number is used directly as a combo index; JComboBox.setSelectedIndex throws
		// IllegalArgumentException for a value outside -1 to 3.
		this.cLogLevel.setSelectedIndex(propFile.getProperty("LogLevel", 0));
		this.cLogPath.setText(propFile.getProperty("LogDir", ""));
        this.cLogFileLimit.setValue(new Integer(propFile.getProperty("LogFileLimit", 0)));
        this.cLogFileCount.setValue(new Integer(propFile.getProperty("LogFileCount", 1)));

        // These two values have no widgets and are only kept so that createProfileFromUi can write
        // them back.
        this.cLogFileEncoding = propFile.getProperty("LogFileEncoding", "UTF-8");
        this.cLogFileAppend = propFile.getProperty("LogFileAppend", true);

		// setSelected on a radio button fires no ActionEvent, so actionPerformed never runs here;
		// the enabled states are therefore set directly, mirroring its two branches.
		if ( propFile.getProperty("LogMode", false) == true ) {
			this.cLogModeOn.setSelected(true);
			cLogPath.setEnabled(true);
			cLogLevel.setEnabled(true);
            cLogPathOpenDialog.setEnabled(true);
            cLogFileLimit.setEnabled(true);
            cLogFileCount.setEnabled(true);
		} else {
			this.cLogModeOFF.setSelected(true);
			cLogPath.setEnabled(false);
			cLogLevel.setEnabled(false);
            cLogPathOpenDialog.setEnabled(false);
            cLogFileLimit.setEnabled(false);
            cLogFileCount.setEnabled(false);
		}
	}
}
