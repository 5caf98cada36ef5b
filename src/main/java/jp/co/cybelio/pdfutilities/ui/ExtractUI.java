/*
 * Builds the page-range panel for extraction, with two spinners holding the first and last page.
 * The range is saved to and loaded from a profile as a Page list. stateChanged keeps the start
 * from passing the end by clamping whichever spinner moved. The loadByProfile flag turns that
 * clamping off while buildUiFromProfile writes both spinners, and createProfileFromUi expands the
 * range into every page number between them.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class ExtractUI extends PDFUtilPluginUI{

	public JSpinner cPageFrom;
	public JSpinner cPageTo;
	/**
	 * True only while buildUiFromProfile sets the spinners, so stateChanged does not clamp one new
	 * value against the other spinner's old value.
	 */
	private boolean loadByProfile = false;

	/**
	 * コンストラクタ
	 */
	public ExtractUI(String pluginName, String pluginVersion){
		super(pluginName, pluginVersion);

		//--- 共通情報
		setName("Extract");

		//--- ページ
		draw3DLabel(this, l10n.getString("Extract.page"), LABEL_COLOR,
				getPosition());

		//--- ページ選択
		cPageFrom = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
		// Both spinners start at 1 and accept 1 to 8192 in steps of 1.
		cPageFrom.setPreferredSize(new Dimension(60, 27));
		cPageFrom.addChangeListener(this);
		add(cPageFrom, getPosition().nextCol());

		//--- から
		JLabel from = new JLabel(l10n.getString("Extract.from"));
		from.setBounds(175, 20, 40, 25);
		add(from, getPosition().nextCol());

		//--- ~
		cPageTo = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
		cPageTo.setPreferredSize(new Dimension(60, 27));
		cPageTo.addChangeListener(this);
		add(cPageTo, getPosition().nextCol());

		//--- まで
		JLabel to = new JLabel(l10n.getString("Extract.to"));
		to.setBounds(270, 20, 40, 25);
		add(to, getPosition().nextCol());

		//--- スペース
		add(new DummyComponent(), getPosition().nextCol().expandW());

		//--- スペース
		add(new DummyComponent(), getPosition().nextRow().expandH());
	}

	/**
	 * プロファイルを元に表示を更新
	 */
	public void buildUiFromProfile(PropertyFile pfile){
		int[] pages = pfile.getProperty("Page", new int[] { 0 });
		// A first page of 0, including the default when Page is absent, resets both spinners to 1
		// and disables them. They stay disabled until a profile with real pages is loaded.
		if (pages[0] == 0){
			cPageFrom.setValue(new Integer(1));
			cPageTo.setValue(new Integer(1));
			cPageFrom.setEnabled(false);
			cPageTo.setEnabled(false);
		}else{
			loadByProfile = true;
			// Only the first and last listed pages are used. Without the flag, loading pages 3 to
			// 5 while From holds 10 would make stateChanged raise To from 5 up to 10.
			cPageTo.setValue(new Integer(pages[pages.length - 1]));
			cPageFrom.setValue(new Integer(pages[0]));
			cPageFrom.setEnabled(true);
			cPageTo.setEnabled(true);
			loadByProfile = false;
		}
	}

	/**
	 * UIを元にプロファイルを生成
	 */
	public String createProfileFromUi(){
		StringBuffer acro = new StringBuffer();

		acro.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
		acro.append("Method=" + getPluginName() + "\r\n");
		acro.append("PluginVersion=" + getPluginVersion() + "\r\n");

		int from_page = ((Integer) cPageFrom.getValue()).intValue();
		int to_page = ((Integer) cPageTo.getValue()).intValue();
		// The range is inclusive: From 3 and To 5 give three pages and the line Page=3,4,5, with a
		// comma after every number. The array length relies on From not exceeding To, which
		// stateChanged keeps.
		int[] pages = new int[to_page - from_page + 1];
		for (int i = 0; i < pages.length; i++){
			pages[i] = i + from_page;
		}
		acro.append("Page=");
		for (int i = 0; i < pages.length; i++){
			acro.append("" + pages[i] + ",");
		}
		acro.append("\r\n");

		return acro.toString();
	}

	/**
	 * アクションリスナ
	 */
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * スピンボタンチェンジ
	 */
	public void stateChanged(ChangeEvent e) {
		// Example: with From 4 and To 6, lowering To to 2 sets To back to 4. That setValue fires
		// another change on the same spinner, which now finds From equal to To and does nothing.
		if(loadByProfile == false){
			if(e.getSource().equals(cPageFrom)){
				int from = ((Integer)cPageFrom.getValue()).intValue();
				int to = ((Integer)cPageTo.getValue()).intValue();
				if(from > to){
					cPageFrom.setValue(new Integer(to));
				}
			}else if(e.getSource().equals(cPageTo)){
				int from = ((Integer)cPageFrom.getValue()).intValue();
				int to = ((Integer)cPageTo.getValue()).intValue();
				if(from > to){
					cPageTo.setValue(new Integer(from));
				}
			}
		}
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
