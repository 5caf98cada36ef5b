/*
 * Form for a decryption operation that takes a single password field and stores it in the profile
 * as a Password line. createProfileFromUi writes the header keys and the password text as
 * CRLF-terminated lines, and buildUiFromProfile puts the stored value back into the field, or an
 * empty string if it is absent. Every capability flag returns true, and neither event handler does
 * anything.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPasswordField;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class DecryptUI extends PDFUtilPluginUI {
	public	JPasswordField	cPassword;

	public DecryptUI(String name, String version) {
		super(name, version);
		this.setName("Decrypt");

		this.draw3DLabel(this, l10n.getString("Decrypt.password"), LABEL_COLOR, this.getPosition());
		// Small spacer column between the label and the password field.
		this.add(new DummyComponent(5), this.getPosition().nextCol());
		cPassword = new JPasswordField("");
		cPassword.setPreferredSize(new Dimension(350, 25));
		cPassword.setToolTipText(l10n.getString("Decrypt.password.tooltip"));
		this.add(cPassword, this.getPosition().nextCol().expandW());

		this.add(new DummyComponent(100), this.getPosition().nextRow().expandH());
	}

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
		return true;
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
		return true;
	}

	@Override
	public String createProfileFromUi() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
		strBuf.append("Method=" + getPluginName() + "\r\n");
		strBuf.append("PluginVersion=" + getPluginVersion() + "\r\n");
		// getText returns the typed characters, so the password is written into the profile as
		// plain text.
		strBuf.append("Password=" + cPassword.getText() + "\r\n");
		return strBuf.toString();
	}

	public void actionPerformed(ActionEvent evt) {
    }

	// 数値入力スピナ等を設定した場合の状態遷移用。
	public void stateChanged(ChangeEvent evt) {
    }

	// -------------------------------------------------------------------------
	// プロファイルの内容をUIに反映します。
	// -------------------------------------------------------------------------
	@Override
	public void buildUiFromProfile(PropertyFile propFile) {
		// Missing key yields an empty password field.
		this.cPassword.setText(propFile.getProperty("Password", ""));
	}
}
