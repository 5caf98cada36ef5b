/*
 * Builds the settings panel for encrypting a PDF and converts it to and from a key=value profile.
 * The panel holds owner and user passwords, an encryption revision combo and permission controls.
 * The revision index picks the visible permission panel: index 0 shows four 40-bit checkboxes, and
 * any other index shows the 128-bit panel with print and modify combos and copy and accessibility
 * checkboxes. buildUiFromProfile decodes a stored Permission integer bit by bit into these
 * controls, and createProfileFromUi encodes them back through PDFUtil.Permission. Every control
 * reports to actionPerformed, which swaps panels, keeps access on while copy is checked, and
 * refreshes the permission label.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.pdf.parser.crypter.PDFCrypter;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class EncryptUI extends PDFUtilPluginUI{

	public JTextField cOwnerPassword;
	public JTextField cUserPassword;
	/**
	 * Shows the permission integer that the current controls encode; actionPerformed rewrites it
	 * after every control event.
	 */
	public JLabel cPermissionValue;
	/**
	 * Only the selected index is used, never the entry text: it chooses the visible panel and
	 * gives the Revision written to the profile, where index 0 to 4 writes Revision 2 to 6.
	 */
	public JComboBox cRevision;
	public JPanel c40bitPanel;
	public JCheckBox c40bitPrint;
	public JCheckBox c40bitModify;
	public JCheckBox c40bitCopy;
	public JCheckBox c40bitForm;
	public JPanel c128bitPanel;
	public JCheckBox c128bitAccess;
	public JCheckBox c128bitCopy;
	public JComboBox c128bitModify;
	public JComboBox c128bitPrint;

	/**
	 * コンストラクタ
	 */
	public EncryptUI(String pluginName, String pluginVersion){
		super(pluginName, pluginVersion);

		//--- 共通情報
		setName("Encrypt");

		//--- パスワード
		draw3DLabel(this, l10n.getString("Encrypt.password"), LABEL_COLOR,
				getPosition());
		//--- オーナーパスワード
		cOwnerPassword = new JPasswordField("");
		cOwnerPassword.setPreferredSize(new Dimension(170, 25));
		add(cOwnerPassword, getPosition().nextCol().expandW());
		//--- スペース
		add(new DummyComponent(), getPosition().nextCol());
		//--- ユーザーパスワード
		cUserPassword = new JPasswordField("");
		cUserPassword.setPreferredSize(new Dimension(170, 25));
		add(cUserPassword, getPosition().nextCol().expandW());

		//--- 権限
		//--- レベル
		draw3DLabel(this, l10n.getString("Encrypt.level"), LABEL_COLOR,
				getPosition().nextRow());
		//--- レベルコンボ
		String[] item;
        // The entry list grows with the level PDFCrypter reports. 128 offers four entries, 256
        // adds a fifth AES entry, and any other level leaves only the 40-bit entry. Each entry
        // therefore keeps its index at every level, and only the tail is cut.
        if(PDFCrypter.getLevelToEncryption() == 128){
        	item = new String[] {
        			"40bit RC4(Acrobat 3.x,4.x)",
        			"128bit RC4(Acrobat 5.x)",
        			"128bit RC4(Acrobat 6.x)",
        			"128bit AES(Acrobat 7.x)",
        	};
        }else if(PDFCrypter.getLevelToEncryption() == 256){
	        item = new String[] {
	    			"40bit RC4(Acrobat 3.x,4.x)",
	    			"128bit RC4(Acrobat 5.x)",
	    			"128bit RC4(Acrobat 6.x)",
	    			"128bit AES(Acrobat 7.x)",
	    			"256bit AES(Acrobat 9.x)",
	        };
        }else{
	        item = new String[] {
        			"40bit RC4(Acrobat 3.x,4.x)",
        	};
        }
		cRevision = new JComboBox(item);
		cRevision.setBounds(110, 65, 200, 25);
		cRevision.setOpaque(false);
		// Registered so a revision change swaps the permission panels and recomputes the label.
		cRevision.addActionListener(this);
		add(cRevision, getPosition().nextCol());

		//--- 40bit用機能選択パネル
		c40bitPanel = new JPanel();
		// The grid has five rows for four checkboxes, so its last row stays empty.
		c40bitPanel.setLayout(new GridLayout(5, 1, 1, 1));
		c40bitPanel.setBounds(30, 105, 450, 130);
		c40bitPanel.setOpaque(false);
		c40bitPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		//---- 印刷
		c40bitPrint = new JCheckBox(l10n.getString(("Encrypt.40bit.item1")));
		c40bitPrint.setBounds(10, 10, 400, 25);
		c40bitPrint.setOpaque(false);
		c40bitPrint.setIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		c40bitPrint.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		// Each 40-bit checkbox uses the chkoff and chkon images for its two states and reports to
		// actionPerformed, so the permission label follows every click.
		c40bitPrint.addActionListener(this);
		c40bitPanel.add(c40bitPrint);
		//---- 変更
		c40bitModify = new JCheckBox(l10n.getString(("Encrypt.40bit.item2")));
		c40bitModify.setBounds(10, 30, 400, 25);
		c40bitModify.setOpaque(false);
		c40bitModify.setIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		c40bitModify.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		c40bitModify.addActionListener(this);
		c40bitPanel.add(c40bitModify);
		//---- 内容抽出
		c40bitCopy = new JCheckBox(l10n.getString(("Encrypt.40bit.item3")));
		c40bitCopy.setBounds(10, 50, 400, 25);
		c40bitCopy.setOpaque(false);
		c40bitCopy.setIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		c40bitCopy.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		c40bitCopy.addActionListener(this);
		c40bitPanel.add(c40bitCopy);
		//---- フォーム操作、ページ挿入、削除
		c40bitForm = new JCheckBox(l10n.getString(("Encrypt.40bit.item4")));
		c40bitForm.setBounds(10, 70, 400, 25);
		c40bitForm.setOpaque(false);
		c40bitForm.setIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		c40bitForm.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		c40bitForm.addActionListener(this);
		c40bitPanel.add(c40bitForm);
		// Both permission panels sit on consecutive rows, and only one is visible at a time, as
		// set below and in actionPerformed.
		add(c40bitPanel, getPosition().nextRow().width());

		//--- 128bit用機能選択パネル
		c128bitPanel = new JPanel();
		c128bitPanel.setLayout(new GridBagLayout());
		c128bitPanel.setOpaque(false);
		c128bitPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		GBLayouter gbl = new GBLayouter();
		//---- 印刷
		JLabel print = new JLabel(l10n.getString("Encrypt.print"));
		print.setBounds(15, 10, 100, 25);
		c128bitPanel.add(print, gbl);
		// The print choice index, 0 to 2, goes to PDFUtil.Permission, and buildUiFromProfile sets
		// it from bits 2 and 11.
		String[] item2 = new String[] { l10n.getString("Encrypt.print.item1"),
				l10n.getString("Encrypt.print.item2"),
				l10n.getString("Encrypt.print.item3") };
		c128bitPrint = new JComboBox(item2);
		c128bitPrint.setBounds(100, 10, 300, 25);
		c128bitPrint.setOpaque(false);
		c128bitPrint.addActionListener(this);
		c128bitPanel.add(c128bitPrint, gbl.nextCol());
		c128bitPanel.add(new DummyComponent(), gbl.nextCol().expandW());

        JLabel modify = new JLabel(l10n.getString("Encrypt.modify"));
        modify.setBounds(15, 40, 100, 25);
		c128bitPanel.add(modify, gbl.nextRow());
		// The modify choice index, 0 to 4, matches the bit tests in buildUiFromProfile, where a
		// higher index requires more bits set.
		String[] item3 = new String[] { l10n.getString("Encrypt.modify.item1"),
				l10n.getString("Encrypt.modify.item2"),
				l10n.getString("Encrypt.modify.item3"),
				l10n.getString("Encrypt.modify.item4"),
				l10n.getString("Encrypt.modify.item5") };
		c128bitModify = new JComboBox(item3);
		c128bitModify.setBounds(100, 40, 300, 25);
		c128bitModify.setOpaque(false);
		c128bitModify.addActionListener(this);
		c128bitPanel.add(c128bitModify, gbl.nextCol());
		c128bitPanel.add(new DummyComponent(), gbl.nextCol().expandW());

	    //---- 内容抽出 c128bitCopy
		c128bitCopy = new JCheckBox(l10n.getString(("Encrypt.128bit.item1")));
		c128bitCopy.setBounds(10, 70, 400, 25);
		c128bitCopy.setOpaque(false);
		c128bitCopy.setIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		c128bitCopy.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		c128bitCopy.addActionListener(this);
		c128bitPanel.add(c128bitCopy, gbl.nextRow().width());

		//---- 視覚障害者用のアクセス c128bitAccess
		c128bitAccess = new JCheckBox(l10n.getString(("Encrypt.128bit.item2")));
		c128bitAccess.setBounds(10, 90, 400, 25);
		c128bitAccess.setOpaque(false);
		c128bitAccess.setIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		c128bitAccess.setSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		// Access stays selected and disabled while copy is checked. Giving it an explicit
		// disabled-selected icon draws the plain on image in that state, instead of a disabled
		// look Swing would derive from the selected icon.
		c128bitAccess.setDisabledSelectedIcon(new ImageIcon(ResourceLoader
				.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		c128bitAccess.addActionListener(this);
		c128bitPanel.add(c128bitAccess, gbl.nextRow().width());
		add(c128bitPanel, getPosition().nextRow().width());

		//--- 表示／非表示の初期化
		c40bitPanel.setVisible(true);
		c128bitPanel.setVisible(false);

		//--- 権限
		cPermissionValue = new JLabel(l10n.getString("Encrypt.permission")
				+ "-4");
		cPermissionValue.setBounds(30, 240, 200, 25);
		add(cPermissionValue, getPosition().nextRow().width());

		//--- スペース
		add(new DummyComponent(), getPosition().nextRow().expandH());
	}

	/**
	 * プロファイルを元に表示を更新
	 */
	public void buildUiFromProfile(PropertyFile pfile){
		cOwnerPassword.setText(pfile.getProperty("OwnerPassword", ""));
		cUserPassword.setText(pfile.getProperty("UserPassword", ""));
		// A profile without Revision or Permission falls back to the 40-bit revision and -4. A
		// revision matching neither branch below loads only the passwords and leaves the
		// permission controls and the combo as they were.
		int revision = pfile.getProperty("Revision", PDFUtil.ACROBAT_VER3_ENCRYPT);
		int permission = pfile.getProperty("Permission", -4);

		// The 40-bit boxes are inverted: a box is checked when its bit is clear, and
		// createProfileFromUi undoes this by negating each state. Example: bit 2 clear with bits
		// 3, 4 and 5 set checks only the print box.
		if(revision == PDFUtil.ACROBAT_VER3_ENCRYPT){ //--- 40bit
			if(DocumentParserImplements.isSetBit(permission, 2)){
				c40bitPrint.setSelected(false);
    		}else{
    			c40bitPrint.setSelected(true);
    		}
			if(DocumentParserImplements.isSetBit(permission, 3)){
            	c40bitModify.setSelected(false);
    		}else{
    			c40bitModify.setSelected(true);
    		}
			if(DocumentParserImplements.isSetBit(permission, 4)){
            	c40bitCopy.setSelected(false);
    		}else{
    			c40bitCopy.setSelected(true);
    		}
			if(DocumentParserImplements.isSetBit(permission, 5)){
            	c40bitForm.setSelected(false);
    		}else{
    			c40bitForm.setSelected(true);
    		}
			// Selecting index 0 fires an action event even when it is already selected.
			// actionPerformed then shows the 40-bit panel and recomputes the label from the boxes
			// set above.
			cRevision.setSelectedIndex(0);

		}else if(revision == PDFUtil.ACROBAT_VER5_ENCRYPT || revision == PDFUtil.ACROBAT_VER6_ENCRYPT
				|| revision == PDFUtil.ACROBAT_VER7_ENCRYPT || revision == PDFUtil.ACROBAT_VER9_ENCRYPT){ //--- 128bit
			// Unlike the 40-bit branch, a 128-bit checkbox is checked when its bit is set.
			if(DocumentParserImplements.isSetBit(permission, 9)){
				c128bitAccess.setSelected(true);
    		}else{
    			c128bitAccess.setSelected(false);
    		}
    		// Bit 4 (copy) forces access on and disabled, the same rule actionPerformed applies
    		// when copy is checked. Because this test runs after the bit 9 test, it overrides that
    		// result.
    		if(DocumentParserImplements.isSetBit(permission, 4)){
    			c128bitCopy.setSelected(true);
    			c128bitAccess.setSelected(true);
    			c128bitAccess.setEnabled(false);
    		}else{
    			c128bitCopy.setSelected(false);
    			c128bitAccess.setEnabled(true);
    		}
    		// The tests run from the most required bits to the fewest, because a value matching
    		// index 4 also matches the tests for 3 and 2. Example: bits 5, 6, 7 and 8 set with bit
    		// 3 clear fail the first test and select index 3. Bits 6, 7 and 10 without 8 select
    		// index 1.
    		if(DocumentParserImplements.isSetBit(permission, 3)
    				&& DocumentParserImplements.isSetBit(permission, 5)
    				&& DocumentParserImplements.isSetBit(permission, 6)
    				&& DocumentParserImplements.isSetBit(permission, 7)
    				&& DocumentParserImplements.isSetBit(permission, 8)){
    			c128bitModify.setSelectedIndex(4);
    		}else if(DocumentParserImplements.isSetBit(permission, 5)
    				&& DocumentParserImplements.isSetBit(permission, 6)
    				&& DocumentParserImplements.isSetBit(permission, 7)
    				&& DocumentParserImplements.isSetBit(permission, 8)){
    			c128bitModify.setSelectedIndex(3);
    		}else if(DocumentParserImplements.isSetBit(permission, 6)
    				&& DocumentParserImplements.isSetBit(permission, 7)
    				&& DocumentParserImplements.isSetBit(permission, 8)){
    			c128bitModify.setSelectedIndex(2);
    		}else if(DocumentParserImplements.isSetBit(permission, 6)
    				&& DocumentParserImplements.isSetBit(permission, 7)
    				&& DocumentParserImplements.isSetBit(permission, 10)){
    			c128bitModify.setSelectedIndex(1);
    		}else{
    			c128bitModify.setSelectedIndex(0);
    		}
    		// Bits 2 and 11 give index 2, and bit 2 alone gives index 1. With bit 2 clear the
    		// result is index 0 whatever bit 11 is.
    		if(DocumentParserImplements.isSetBit(permission, 2)
    				&& DocumentParserImplements.isSetBit(permission, 11)){
    			c128bitPrint.setSelectedIndex(2);
    		}else if(DocumentParserImplements.isSetBit(permission, 2)){
    			c128bitPrint.setSelectedIndex(1);
    		}else{
    			c128bitPrint.setSelectedIndex(0);
    		}
    		// Revisions 3 to 6 become indices 1 to 4. A revision above the entries the encryption
    		// level offers gets the last entry. JComboBox fires an action event here even if the
    		// index is unchanged. actionPerformed then swaps panels and refreshes the label.
    		// setSelected on the checkboxes fires no action event, so this call must stay last.
    		cRevision.setSelectedIndex(Math.min(revision - 2, cRevision.getItemCount() - 1));
		}
	}


	/**
	 * UIを元にプロファイルを生成
	 */
	public String createProfileFromUi(){
		// Builds one key=value line per setting, each ended with CRLF: encoding, plugin name and
		// version first, then the passwords, Revision and Permission.
		StringBuffer acro = new StringBuffer();

		acro.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
		acro.append("Method=" + getPluginName() + "\r\n");
		acro.append("PluginVersion=" + getPluginVersion() + "\r\n");
    	acro.append("OwnerPassword=" + cOwnerPassword.getText() + "\r\n");
    	acro.append("UserPassword=" + cUserPassword.getText() + "\r\n");

    	// Revision is index plus 2, the inverse of revision - 2 in buildUiFromProfile. Only index
    	// 0 uses the four-boolean overload with negated 40-bit states. Indices 1 to 4 pass the
    	// same 128-bit arguments and differ only in the Revision line.
    	if(cRevision.getSelectedIndex() == 0){ //--- 40bit
    		acro.append("Revision=2\r\n");
    		acro.append("Permission="
				+ PDFUtil.Permission(!c40bitPrint.isSelected(),
						!c40bitModify.isSelected(), !c40bitCopy
								.isSelected(), !c40bitForm.isSelected())
				+ "\r\n");
    	}else if(cRevision.getSelectedIndex() == 1){ //--- 128bit 5.x
    		acro.append("Revision=3\r\n");
    		acro.append("Permission="
				+ PDFUtil.Permission(c128bitAccess.isSelected(),
						c128bitCopy.isSelected(), c128bitModify
								.getSelectedIndex(), c128bitPrint
								.getSelectedIndex())
				+ "\r\n");
    	}else if(cRevision.getSelectedIndex() == 2){ //--- 128bit 6.x
    		acro.append("Revision=4\r\n");
    		acro.append("Permission="
				+ PDFUtil.Permission(c128bitAccess.isSelected(),
						c128bitCopy.isSelected(), c128bitModify
								.getSelectedIndex(), c128bitPrint
								.getSelectedIndex())
				+ "\r\n");
    	}else if(cRevision.getSelectedIndex() == 3){ //--- 128bit AES 7.x
    		acro.append("Revision=5\r\n");
    		acro.append("Permission="
				+ PDFUtil.Permission(c128bitAccess.isSelected(),
						c128bitCopy.isSelected(), c128bitModify
								.getSelectedIndex(), c128bitPrint
								.getSelectedIndex())
				+ "\r\n");
    	}else if(cRevision.getSelectedIndex() == 4){ //--- 256bit AES 9.x
    		acro.append("Revision=6\r\n");
    		acro.append("Permission="
				+ PDFUtil.Permission(c128bitAccess.isSelected(),
						c128bitCopy.isSelected(), c128bitModify
								.getSelectedIndex(), c128bitPrint
								.getSelectedIndex())
				+ "\r\n");
    	}
		return acro.toString();
	}

	/**
	 * アクションリスナ
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(cRevision)){
			// Any index other than 0 shows the 128-bit panel, so the choice does not depend on how
			// many entries the level offered.
			if(cRevision.getSelectedIndex() == 0){
				c40bitPanel.setVisible(true);
				c128bitPanel.setVisible(false);
			}else{
				c40bitPanel.setVisible(false);
				c128bitPanel.setVisible(true);
			}
		}else if(e.getSource().equals(c128bitCopy)){
			if(c128bitCopy.isSelected() == true){
				// 内容抽出のチェックが入ったら、必ず視覚障害者用のアクセスもチェックを入れる必要がある
				c128bitAccess.setSelected(true);
				c128bitAccess.setEnabled(false);
			}else{
				// Unchecking copy only unlocks the access box and leaves its checked state as it
				// is.
				c128bitAccess.setEnabled(true);
			}
		}

		// This runs for every event source, including controls of the hidden panel. The label
		// therefore always shows the encoding for the current revision index.
		if(cRevision.getSelectedIndex() == 0){
			cPermissionValue.setText(l10n
				.getString("Encrypt.permission")
				+ PDFUtil.Permission(!c40bitPrint.isSelected(),
						!c40bitModify.isSelected(), !c40bitCopy
								.isSelected(), !c40bitForm.isSelected()));
		}else{
			cPermissionValue.setText(l10n
				.getString("Encrypt.permission")
				+ PDFUtil.Permission(c128bitAccess.isSelected(),
						c128bitCopy.isSelected(), c128bitModify
								.getSelectedIndex(), c128bitPrint
								.getSelectedIndex()));
		}
	}

	/**
	 * This class registers no ChangeListener on its own controls; all of them report through
	 * actionPerformed.
	 */
	public void stateChanged(ChangeEvent e) {
	}

	public boolean enableInput() {
		return true;
	}

	public boolean enableOutput() {
		return true;
	}

	public boolean enableTask() {
		return true;
	}

	public boolean enableLoad() {
		return true;
	}

	public boolean enableSave() {
		return true;
	}

	public boolean enableApply() {
		return true;
	}

}
