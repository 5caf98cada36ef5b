/*
 * Gives a settings panel with no controls of its own, whose profile carries only the common
 * Encoding, Method and PluginVersion header lines.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class PDFAConverterUI extends PDFUtilPluginUI {

	private static final long serialVersionUID = 1L;

	public PDFAConverterUI(String pluginName, String pluginVersion) {
		super(pluginName, pluginVersion);
		setName("PDF/A Converter");
	}

	/**
	 * Nothing is read back, because the profile written below holds no plugin-specific keys.
	 */
	@Override
	public void buildUiFromProfile(PropertyFile profile) {
	}

	@Override
	public String createProfileFromUi() {
		// Each of the three header lines ends in CRLF.
		StringBuffer buff = new StringBuffer();

		buff.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");

		buff.append("Method=").append(getPluginName()).append("\r\n");
		buff.append("PluginVersion=").append(getPluginVersion()).append("\r\n");

		return buff.toString();
	}

	/**
	 * No component in this panel registers a listener, so both event handlers stay empty.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	public void stateChanged(ChangeEvent e) 
	{

	}

	/**
	 * All six enable flags here return true unconditionally.
	 */
	@Override
    public boolean enableInput() 
	{
		return true;
	}

	@Override
	public boolean enableOutput() 
	{
		return true;
	}
	
	@Override
    public boolean enableTask() 
	{
		return true;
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
}
