/*
 * Builds the settings panel for a PDF/X conversion plugin and converts between its controls and a
 * key=value profile. The constructor adds the controls and registers the panel as the action
 * listener of the two folder buttons, the checkbox and the combo box. The controls are path fields
 * for an input and an output ICC profile, an embedded-profile checkbox, a two-item rendering
 * intent list and three text fields. buildUiFromProfile copies PropertyFile values into the
 * controls, and createProfileFromUi writes them back as CRLF-terminated lines under the same keys.
 * actionPerformed fills either path field from a file chooser.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 * The panel keeps no separate model: both profile methods read and write the public widgets
 * directly, so the widgets are the only state.
 */
public class PDFXConverterUI extends PDFUtilPluginUI {
    private static final long serialVersionUID = 1L;

    public JTextField cInPutICCPath, cOutPutICCPath, cRegistryName, cOutputConditionIdentifier, cOutputCondition;
    public JButton cInputICCOpenDialog, cOutputICCOpenDialog;
    public JCheckBox cUseEmbbedProfile;
    public JComboBox cRenderingIntent;

    public PDFXConverterUI(String pluginName, String pluginVersion) {
	super(pluginName, pluginVersion);
	this.setName("PDF/X Converter");
	// Controls are added in row order, each with a position taken from getPosition(), and every
	// visible text comes from the l10n bundle under PDFXConverter.* keys.
	this.draw3DLabel(this, l10n.getString("PDFXConverter.inputiccprofilepath"), LABEL_COLOR, getPosition());
	cInPutICCPath = new JTextField("");
	cInPutICCPath.setBounds(150, 20, 310, 25);
	cInPutICCPath.setToolTipText(l10n.getString("PDFXConverter.inputiccprofilepath.tooltip"));
	this.add(cInPutICCPath, getPosition().nextCol().width(2).expandW());
	// The panel itself listens to this button and to the output one, so actionPerformed tells them
	// apart by comparing the event source.
	cInputICCOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
	cInputICCOpenDialog.setBounds(470, 20, 25, 25);
	cInputICCOpenDialog.setBorder(null);
	cInputICCOpenDialog.setOpaque(false);
	cInputICCOpenDialog.addActionListener(this);
	this.add(cInputICCOpenDialog, getPosition().nextCol().nextCol());
	cUseEmbbedProfile = new JCheckBox(l10n.getString("PDFXConverter.useembeddedprofile"));
	cUseEmbbedProfile.setBounds(150, 50, 200, 25);
	cUseEmbbedProfile.setOpaque(false);
	cUseEmbbedProfile.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
	cUseEmbbedProfile.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
	// The checkbox and the combo box also report to actionPerformed, which matches neither of
	// them, so changing them only alters their own state until createProfileFromUi reads it.
	cUseEmbbedProfile.addActionListener(this);
	this.add(cUseEmbbedProfile, getPosition().nextRow().nextCol());
	this.draw3DLabel(this, l10n.getString("PDFXConverter.outputiccprofilepath"), LABEL_COLOR, getPosition().nextRow());
	cOutPutICCPath = new JTextField("");
	cOutPutICCPath.setBounds(150, 80, 310, 25);
	cOutPutICCPath.setToolTipText(l10n.getString("PDFXConverter.outputiccprofilepath.tooltip"));
	this.add(cOutPutICCPath, getPosition().nextCol().width(2).expandW());
	cOutputICCOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
	cOutputICCOpenDialog.setBounds(470, 80, 25, 25);
	cOutputICCOpenDialog.setBorder(null);
	cOutputICCOpenDialog.setOpaque(false);
	cOutputICCOpenDialog.addActionListener(this);
	this.add(cOutputICCOpenDialog, getPosition().nextCol().nextCol());
	this.draw3DLabel(this, l10n.getString("PDFXConverter.renderingintent"), LABEL_COLOR, getPosition().nextRow());
	// With two items, getSelectedIndex yields 0 or 1, or -1 with no selection; the profile stores
	// that index rather than the item text, so saved values do not depend on the display language.
	String[] alternatives = {
	        l10n.getString("PDFXConverter.renderingintent.item1"),
		l10n.getString("PDFXConverter.renderingintent.item2")
	};
	cRenderingIntent = new JComboBox(alternatives);
	cRenderingIntent.setBounds(150, 110, 250, 25);
	cRenderingIntent.setOpaque(false);
	cRenderingIntent.addActionListener(this);
	this.add(cRenderingIntent, getPosition().nextCol());
	this.draw3DLabel(this, l10n.getString("PDFXConverter.outputconditionidentifier"), LABEL_COLOR, getPosition().nextRow());
	cOutputConditionIdentifier = new JTextField("");
	cOutputConditionIdentifier.setToolTipText(l10n.getString("PDFXConverter.outputconditionidentifier.tooltip"));
	cOutputConditionIdentifier.setBounds(150, 140, 310, 25);
	this.add(cOutputConditionIdentifier, getPosition().nextCol().width(2).expandW());
	this.draw3DLabel(this, l10n.getString("PDFXConverter.outputcondition"), LABEL_COLOR, getPosition().nextRow());
	cOutputCondition = new JTextField("");
	cOutputCondition.setToolTipText(l10n.getString("PDFXConverter.outputcondition.tooltip"));
	cOutputCondition.setBounds(150, 170, 310, 25);
	this.add(cOutputCondition, getPosition().nextCol().width(2).expandW());
	this.draw3DLabel(this, l10n.getString("PDFXConverter.registryname"), LABEL_COLOR, getPosition().nextRow());
	cRegistryName = new JTextField("");
	cRegistryName.setToolTipText(l10n.getString("PDFXConverter.registryname.tooltip"));
	cRegistryName.setBounds(150, 200, 310, 25);
	this.add(cRegistryName, getPosition().nextCol().width(2).expandW());
	this.add(new DummyComponent(), getPosition().nextRow().expandH());
    }
    
    /*
     * プロファイルからUIを設定する。(non-Javadoc)
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#buildUiFromProfile(jp.galnovo.documentparser.util.PropertyFile)
     */
    public void buildUiFromProfile(PropertyFile property) {
	// Absent keys fall back to empty text for every field, a ticked checkbox and the first
	// rendering intent; the keys match those createProfileFromUi writes, so a saved profile loads
	// back into the same controls.
	cInPutICCPath.setText(property.getProperty("InputICCProfilePath", ""));
	cOutPutICCPath.setText(property.getProperty("OutputICCProfilePath", ""));
	cUseEmbbedProfile.setSelected(property.getProperty("UseEmbeddedProfile", true));
	// The stored number goes straight to setSelectedIndex, which throws IllegalArgumentException
	// for anything but -1, 0 or 1; nothing here catches it, so the three text fields set after it
	// would keep their old text.
	cRenderingIntent.setSelectedIndex(property.getProperty("RenderingIntent", 0));
	cRegistryName.setText(property.getProperty("RegistryName", ""));
	cOutputConditionIdentifier.setText(property.getProperty("OutputConditionIdentifier", ""));
	cOutputCondition.setText(property.getProperty("OutputCondition", ""));
    }

    /*
     * UIからプロファイルを作成する。 (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#createProfileFromUi()
     */
    public String createProfileFromUi() {
	final StringBuffer result = new StringBuffer();
	// Encoding, Method and PluginVersion head the profile but are not read back by
	// buildUiFromProfile; a panel built fresh, before any profile is loaded, writes
	// RenderingIntent=0 and UseEmbeddedProfile=false.
	result.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
	result.append("Method=").append(getPluginName()).append("\r\n");
	result.append("PluginVersion=").append(getPluginVersion()).append("\r\n");
	result.append("InputICCProfilePath=").append(cInPutICCPath.getText()).append("\r\n");
	result.append("OutputICCProfilePath=").append(cOutPutICCPath.getText()).append("\r\n");
	result.append("RenderingIntent=").append(cRenderingIntent.getSelectedIndex()).append("\r\n");
	// append(boolean) writes the literal true or false, which buildUiFromProfile reads through the
	// getProperty call that takes a boolean default.
	result.append("UseEmbeddedProfile=").append(cUseEmbbedProfile.isSelected()).append("\r\n");
	result.append("RegistryName=").append(cRegistryName.getText()).append("\r\n");
	result.append("OutputConditionIdentifier=").append(cOutputConditionIdentifier.getText()).append("\r\n");
	result.append("OutputCondition=").append(cOutputCondition.getText()).append("\r\n");
	return result.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableInput()
     */
    public boolean enableInput() {
	// Each of the six enable methods in this panel returns a constant true, so its answers never
	// change at run time.
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableOutput()
     */
    public boolean enableOutput() {
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableTask()
     */
    public boolean enableTask() {
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableLoad()
     */
    public boolean enableLoad() {
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableSave()
     */
    public boolean enableSave() {
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableApply()
     */
    public boolean enableApply() {
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
	// Both branches run the same chooser steps and differ only in which text field receives the
	// chosen path.
	if (e.getSource().equals(cInputICCOpenDialog)) {
	    // Each click builds a new chooser that starts in the working directory and shows .icc and
	    // .icm files, so the folder visited last time is not remembered.
	    JFileChooser chooser = new JFileChooser("./");
	    chooser.setFileFilter(new FileNameFilter(l10n.getString("PDFXConverter.dialog.profilefilter"), new String[] {".icc", ".icm"}));
	    int returnValue = chooser.showDialog(this, l10n.getString("PDFXConverter.dialog.profilepath"));
	    // Cancel, close or an error return leaves the field as it was; only an approved, non-null
	    // choice replaces the text with the file's absolute path.
	    if(returnValue==JFileChooser.APPROVE_OPTION && chooser.getSelectedFile()!=null) {
		cInPutICCPath.setText(chooser.getSelectedFile().getAbsolutePath());
	    }
	} else if (e.getSource().equals(cOutputICCOpenDialog)) {
	    JFileChooser chooser = new JFileChooser("./");
	    chooser.setFileFilter(new FileNameFilter(l10n.getString("PDFXConverter.dialog.profilefilter"), new String[] {".icc", ".icm"}));
	    int returnValue = chooser.showDialog(this, l10n.getString("PDFXConverter.dialog.profilepath"));
	    if(returnValue==JFileChooser.APPROVE_OPTION && chooser.getSelectedFile()!=null) {
		cOutPutICCPath.setText(chooser.getSelectedFile().getAbsolutePath());
	    }
	}
    }

}
