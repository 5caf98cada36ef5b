/*
 * Builds a panel that holds a URI string and two alert messages, and turns them into and out of a
 * key=value profile under the keys RestrictURI, Alert and Alert2. The three text fields and one
 * checkbox sit at fixed pixel bounds. The checkbox enables the second alert field and decides
 * whether Alert2 is written at all. When a profile is loaded, the checkbox is set from whether
 * Alert2 has text.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class RestrictByLocationUI extends PDFUtilPluginUI {
    public JTextField cUri, cAlert, cAlert2;
    public JCheckBox cVerCheck;
    
    public RestrictByLocationUI(String pluginName, String pluginVersion) {
	super(pluginName, pluginVersion);
	this.setName("RestrictByLocation");
	// With a null layout, the setBounds calls alone decide where each control sits: the fields are
	// at x 110, and rows step 30 pixels through y 20, 50, 80 and 110.
	this.setLayout(null);
	this.draw3DLabel(this, "制限するURI", LABEL_COLOR, new int[]{10,20,100,25});
	cUri = new JTextField("");
	cUri.setBounds(110,20,350,25);
	cUri.setToolTipText("W3C仕様のJavaScript内で使用可能なURI文字列\r\n(例：http://www.sample.example)");
	this.add(cUri);
	this.draw3DLabel(this, "アラート文字列", LABEL_COLOR, new int[]{10,50,100,25});
	cAlert = new JTextField("このPDFは閲覧が制限されています。");
	cAlert.setBounds(110,50,350,25);
	this.add(cAlert);
	this.draw3DLabel(this, "ビューア", LABEL_COLOR, new int[]{10,80,100,25});
	cAlert2 = new JTextField("このPDFはAcrobat/Reader6.0以降でのみ閲覧可能です。");
	cAlert2.setBounds(110,80,350,25);
	// cAlert2 starts disabled while the checkbox starts unticked; from then on, actionPerformed
	// and buildUiFromProfile keep its enabled state equal to the checkbox.
	cAlert2.setEnabled(false);
	cAlert2.setToolTipText("Acrobat/Reader5.0以前のバージョンでこのPDFを開けないようにします。\r\n");
	this.add(cAlert2);
	cVerCheck = new JCheckBox("バージョンをチェックする");
	cVerCheck.setBounds(110,110,300,25);
	cVerCheck.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
	cVerCheck.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
	cVerCheck.setOpaque(false);
	cVerCheck.addActionListener(this);
	cVerCheck.setToolTipText("Acrobat/Reader5.0以前のバージョンでこのPDFを開けないようにします。\r\n");
	this.add(cVerCheck);
    }
    
    /*
     * プロファイルからUIを設定する。(non-Javadoc)
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#buildUiFromProfile(jp.galnovo.documentparser.util.PropertyFile)
     */
    public void buildUiFromProfile(PropertyFile property) {
	cUri.setText(property.getProperty("RestrictURI",""));
	cAlert.setText(property.getProperty("Alert",""));
	cAlert2.setText(property.getProperty("Alert2",""));
	// The checkbox is derived rather than stored: any non-empty Alert2 ticks it. A profile without
	// Alert2 also replaces the default message in cAlert2 with empty text.
	if(cAlert2.getText().length()==0)
	    cVerCheck.setSelected(false);
	else
	    cVerCheck.setSelected(true);
	cAlert2.setEnabled(cVerCheck.isSelected());
    }
   
    /*
     * UIからプロファイルを作成する。 (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#createProfileFromUi()
     */
    public String createProfileFromUi() {
	final StringBuffer result = new StringBuffer();
	result.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
	result.append("Method" + "=" + getPluginName() + "\r\n");
	result.append("PluginVersion=" + getPluginVersion() + "\r\n");
	result.append("RestrictURI=" + cUri.getText() + "\r\n");
	result.append("Alert=" + cAlert.getText() + "\r\n");
	// Alert2 is written only while the box is ticked. An unticked panel omits the line, which
	// buildUiFromProfile reads back as empty text and an unticked box, so the round trip keeps the
	// same state.
	if(cVerCheck.isSelected())
	    result.append("Alert2=" + cAlert2.getText() + "\r\n");
	return result.toString();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableInput()
     */
    public boolean enableInput() {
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
	// Only the checkbox is handled here; the second alert field's enabled state follows the
	// checkbox's new selection.
	if(e.getSource().equals(cVerCheck)) {
	    if(cVerCheck.isSelected())
		cAlert2.setEnabled(true);
	    else
		cAlert2.setEnabled(false);
	}
    }
    
}
