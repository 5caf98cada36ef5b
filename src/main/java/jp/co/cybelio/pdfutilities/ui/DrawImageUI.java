/*
 * Builds a Swing panel that collects settings for drawing an image onto PDF pages, and converts
 * those settings to and from a key=value profile text. The constructor places every control on a
 * grid by moving a shared position cursor from getPosition(). actionPerformed and stateChanged
 * keep the controls consistent as the user edits: the chosen drawing mode enables or disables the
 * coordinate and size spinners, and the page range is held at from <= to. buildUiFromProfile fills
 * the controls from a PropertyFile and createProfileFromUi writes them back with the same keys.
 * The loadByProfile flag stops the page-range clamping while a profile sets both page spinners.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
 * 画像を描画するプラグインのUI。
 */
public class DrawImageUI extends PDFUtilPluginUI
{
	// 画像パス
	public JTextField cImagePath;
	/**
	 * Opens a file chooser in actionPerformed, and its chosen absolute path is written into
	 * cImagePath.
	 */
	public JButton cImageOpenDialog;

	// 座標
	public JSpinner cPosX;
	public JSpinner cPosY;

	// サイズ
	public JSpinner cSizeX;
	public JSpinner cSizeY;

	// ページ
	public JSpinner cPageFrom;
	public JSpinner cPageTo;
	/**
	 * When selected, the page spinners are disabled and the profile stores Page=0 instead of a
	 * page list.
	 */
	public JCheckBox cPageAll;

	// 描画方法
	public JRadioButton cFitPage;
	public JRadioButton cTilePage;
	public JRadioButton cXySpecified;
	/**
	 * Makes the three drawing modes exclusive, so exactly one of fit, tile and XY-specified is
	 * selected at a time.
	 */
	private ButtonGroup btnGroup;

	// 最上位レイヤに描画
	public JCheckBox cLastLayer;

	// アクション
	public JComboBox cAction;

	// 画像の透明度
	public JSpinner cTransparency;

	// プロファイルを読み込み中かどうか。
	private boolean loadByProfile = false;

	/**
	 * Each add call moves the cursor from getPosition() with nextCol or nextRow, so the order of
	 * the blocks below decides the grid layout; moving or removing one block shifts every control
	 * added after it.
	 */
	public DrawImageUI(String pluginName, String pluginVersion)
	{
		super(pluginName, pluginVersion);
		this.setName("DrawImage");// NOI18N

		// ////////////////////////////////////////////////////////////////////////////////////
		// 画像パス
		// ////////////////////////////////////////////////////////////////////////////////////
		draw3DLabel(this, l10n.getString("DrawImage.path"), LABEL_COLOR, this.getPosition());

		cImagePath = new JTextField("");
		cImagePath.setPreferredSize(new Dimension(350, 25));
		// Spans seven columns and stretches horizontally; the open button is then pinned to column
		// 8 with setCol, just after the text field.
		this.add(cImagePath, this.getPosition().nextCol().width(7).expandW());

		cImageOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));//$NON-NLS-1$
		cImageOpenDialog.setBounds(470, 20, 25, 25);
		cImageOpenDialog.setBorder(null);
		cImageOpenDialog.setOpaque(false);
		cImageOpenDialog.addActionListener(this);
		this.add(cImageOpenDialog, this.getPosition().setCol(8));

		// ////////////////////////////////////////////////////////////////////////////////////
		// 座標
		// ////////////////////////////////////////////////////////////////////////////////////
		draw3DLabel(this, l10n.getString("DrawImage.coordinate"), LABEL_COLOR, this.getPosition().nextRow());

		JLabel label = new JLabel(l10n.getString("DrawImage.x"));
		label.setBounds(110, 65, 30, 25);
		this.add(label, this.getPosition().nextCol());

		// Coordinates are Double values from 0.0 to 9999.9 in steps of 0.1; createProfileFromUi
		// casts them to Double, so the model must stay double-based. They start disabled because
		// fit page is the default mode.
		cPosX = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 9999.9, 0.1));
		cPosX.setPreferredSize(new Dimension(60, 27));
		cPosX.setEnabled(false);
		this.add(cPosX, this.getPosition().nextCol());

		JLabel label1 = new JLabel(l10n.getString("DrawImage.y"));
		label1.setBounds(200, 65, 30, 25);
		this.add(label1, this.getPosition().nextCol().align(GridBagConstraints.EAST));

		cPosY = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 9999.9, 0.1));
		cPosY.setPreferredSize(new Dimension(60, 27));
		cPosY.setEnabled(false);
		this.add(cPosY, this.getPosition().nextCol());

		// The same pair of check images is shared by the three radio buttons and both check boxes,
		// so they look alike.
		ImageIcon imgOff = new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif"));//$NON-NLS-1$
		ImageIcon imgOn = new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif"));//$NON-NLS-1$

		JPanel p = new JPanel();
		p.setLayout(new GridLayout(3, 1, 1, 1));
		p.setOpaque(false);

		cXySpecified = new JRadioButton(l10n.getString("DrawImage.xySpecified"));// NOI18N
		cXySpecified.setBounds(300, 58, 200, 25);
		cXySpecified.setOpaque(false);
		cXySpecified.setIcon(imgOff);
		cXySpecified.setSelectedIcon(imgOn);
		cXySpecified.addActionListener(this);
		cXySpecified.setSelected(false);
		p.add(cXySpecified);

		cFitPage = new JRadioButton(l10n.getString("DrawImage.fitpage"));// NOI18N
		cFitPage.setBounds(300, 80, 200, 25);
		cFitPage.setOpaque(false);
		cFitPage.setIcon(imgOff);
		cFitPage.setSelectedIcon(imgOn);
		cFitPage.addActionListener(this);
		// Fit page is the initial mode, which matches the coordinate and size spinners starting
		// disabled.
		cFitPage.setSelected(true);
		p.add(cFitPage);

		cTilePage = new JRadioButton(l10n.getString("DrawImage.tilepage"));// NOI18N
		cTilePage.setBounds(300, 102, 200, 25);
		cTilePage.setOpaque(false);
		cTilePage.setIcon(imgOff);
		cTilePage.setSelectedIcon(imgOn);
		cTilePage.addActionListener(this);
		cTilePage.setSelected(false);
		p.add(cTilePage);

		// The mode panel spans three rows, so the three stacked buttons sit beside the coordinate
		// row and the rows below it.
		this.add(p, this.getPosition().nextCol().width().height(3));
		btnGroup = new ButtonGroup();
		btnGroup.add(cFitPage);
		btnGroup.add(cTilePage);
		btnGroup.add(cXySpecified);

		// ////////////////////////////////////////////////////////////////////////////////////
		// サイズ
		// ////////////////////////////////////////////////////////////////////////////////////
		draw3DLabel(this, l10n.getString("DrawImage.size"), LABEL_COLOR, this.getPosition().nextRow());

		JLabel label2 = new JLabel(l10n.getString("DrawImage.hsize"));
		label2.setBounds(110, 95, 30, 25);
		this.add(label2, this.getPosition().nextCol());

		// Starts at 100.0, but buildUiFromProfile uses 0.0 when a profile has no HSize or VSize
		// key.
		cSizeX = new JSpinner(new SpinnerNumberModel(100.0, 0.0, 9999.9, 0.1));
		cSizeX.setPreferredSize(new Dimension(60, 27));
		cSizeX.setEnabled(false);// グレー化
		this.add(cSizeX, this.getPosition().nextCol());

		JLabel label3 = new JLabel(l10n.getString("DrawImage.vsize"));
		label3.setBounds(200, 95, 30, 25);
		this.add(label3, this.getPosition().nextCol().align(GridBagConstraints.EAST));

		cSizeY = new JSpinner(new SpinnerNumberModel(100.0, 0.0, 9999.9, 0.1));
		cSizeY.setPreferredSize(new Dimension(60, 27));
		cSizeY.setEnabled(false);// グレー化
		this.add(cSizeY, this.getPosition().nextCol());

		draw3DLabel(this, l10n.getString("DrawImage.transparency"), LABEL_COLOR, this.getPosition().nextRow()
				.nextRow());

		this.add(new DummyComponent(), this.getPosition().nextCol());
		// Integer model from 0 to 100; createProfileFromUi casts its value to Integer, so the
		// model must stay int-based.
		cTransparency = new JSpinner(new SpinnerNumberModel(100, 0, 100, 1));
		cTransparency.setPreferredSize(new Dimension(50, 27));
		this.add(cTransparency, this.getPosition().nextCol());

		draw3DLabel(this, l10n.getString("DrawImage.size.percent"), LABEL_COLOR, this.getPosition().nextCol());

		// ////////////////////////////////////////////////////////////////////////////////////
		// ページ
		// ////////////////////////////////////////////////////////////////////////////////////
		draw3DLabel(this, l10n.getString("DrawImage.page"), LABEL_COLOR, this.getPosition().nextRow());

		// 余白
		this.add(new DummyComponent(), this.getPosition().nextCol());

		// Page numbers run from 1 to 8192. The change listener hands edits to stateChanged, which
		// keeps from no greater than to.
		cPageFrom = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
		cPageFrom.setPreferredSize(new Dimension(60, 27));
		cPageFrom.setEnabled(false);
		cPageFrom.addChangeListener(this);
		this.add(cPageFrom, this.getPosition().nextCol());

		JLabel label4 = new JLabel(l10n.getString("DrawImage.page.from"));//$NON-NLS-1$
		label4.setBounds(175, 190, 40, 25);
		this.add(label4, this.getPosition().nextCol());

		cPageTo = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
		cPageTo.setPreferredSize(new Dimension(60, 27));
		cPageTo.setEnabled(false);
		cPageTo.addChangeListener(this);
		this.add(cPageTo, this.getPosition().nextCol());

		JLabel label5 = new JLabel(l10n.getString("DrawImage.page.to"));//$NON-NLS-1$
		label5.setBounds(270, 190, 40, 25);
		this.add(label5, this.getPosition().nextCol());

		// すべてのページ
		p = new JPanel();
		p.setLayout(new GridLayout(1, 2, 1, 1));
		p.setOpaque(false);

		cPageAll = new JCheckBox(l10n.getString("DrawImage.drawall"));//$NON-NLS-1$
		cPageAll.setBounds(320, 190, 90, 25);
		cPageAll.setOpaque(false);
		cPageAll.setIcon(imgOff);
		cPageAll.setSelectedIcon(imgOn);
		// Checked by default, which matches both page spinners starting disabled.
		cPageAll.setSelected(true);
		cPageAll.addActionListener(this);
		p.add(cPageAll);

		cLastLayer = new JCheckBox(l10n.getString("DrawImage.lastlayer"));// NOI18N
		cLastLayer.setBounds(410, 190, 90, 25);
		cLastLayer.setOpaque(false);
		cLastLayer.setIcon(imgOff);
		cLastLayer.setSelectedIcon(imgOn);
		cLastLayer.setSelected(true);
		// Has no listener; its state is only read when the profile is written.
		p.add(cLastLayer);

		this.add(p, this.getPosition().nextCol());

		// ////////////////////////////////////////////////////////////////////////////////////
		// アクション
		// ////////////////////////////////////////////////////////////////////////////////////
		draw3DLabel(this, l10n.getString("DrawImage.action"), LABEL_COLOR, this.getPosition().nextRow());//$NON-NLS-1$

		// 編集対象
		String[] ITEMS = { l10n.getString("DrawImage.action.item1"), l10n.getString("DrawImage.action.item2"),
				l10n.getString("DrawImage.action.item3") };//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The selected index, not the text, is stored as Action, so the order of ITEMS must match
		// what the profile values mean.
		cAction = new JComboBox(ITEMS);
		cAction.setBounds(110, 235, 350, 25);
		cAction.setOpaque(false);
		cAction.addActionListener(this);
		this.add(cAction, this.getPosition().nextCol().width(6));

		// ////////////////////////////////////////////////////////////////////////////////////
		// スペース
		// ////////////////////////////////////////////////////////////////////////////////////
		this.add(new DummyComponent(), this.getPosition().nextRow().expandH());
		// ////////////////////////////////////////////////////////////////////////////////////
	}

	/**
	 * プロファイルの値でUIを更新する。
	 */
	@Override
	public void buildUiFromProfile(PropertyFile file)
	{
		// 画像パス
		cImagePath.setText(file.getProperty("Path", ""));

		// 座標
		cPosX.setValue(new Double(file.getProperty("X", 0.0)));
		cPosY.setValue(new Double(file.getProperty("Y", 0.0)));

		// サイズ
		cSizeX.setValue(new Double(file.getProperty("HSize", 0.0)));
		// A missing size key gives 0.0 here, not the 100.0 the constructor starts with.
		cSizeY.setValue(new Double(file.getProperty("VSize", 0.0)));

		// 描画方法
		boolean oldProfile = false;
		boolean tilePage = false;
		// A profile without a FitPage key is treated as fit page. The first read defaults to
		// false, and the re-read below defaults to true. So only an explicit FitPage=false with
		// TilePage not true selects XY-specified mode.
		if ((oldProfile = file.getProperty("FitPage", false)) == false)
		{
			// Traced cases: no FitPage and no TilePage gives fit; FitPage=false and TilePage=true
			// gives tile; FitPage=false and TilePage=false gives XY; FitPage=true gives fit even
			// when TilePage=true, because TilePage is then never read.
			if ((tilePage = file.getProperty("TilePage", false)) == true)
			{
				oldProfile = false;
			}
			else
			{
				oldProfile = file.getProperty("FitPage", true);
			}
		}

		// setSelected on a radio button does not fire an ActionEvent, so each branch must set the
		// same enable states that actionPerformed sets for that mode.
		if (oldProfile == true)
		{
			this.cFitPage.setSelected(true);

			this.cPosX.setEnabled(false);
			this.cPosY.setEnabled(false);
			this.cSizeX.setEnabled(false);
			this.cSizeY.setEnabled(false);
		}
		else if (tilePage == true)
		{
			this.cTilePage.setSelected(true);

			this.cPosX.setEnabled(false);
			this.cPosY.setEnabled(false);
			this.cSizeX.setEnabled(true);
			this.cSizeY.setEnabled(true);
		}
		else
		{
			this.cXySpecified.setSelected(true);

			this.cPosX.setEnabled(true);
			this.cPosY.setEnabled(true);
			this.cSizeX.setEnabled(true);
			this.cSizeY.setEnabled(true);
		}

		// ページ
		int[] page = file.getProperty("Page", new int[] { 0 });
		// A missing Page key or a leading 0 means all pages; both spinners are reset to 1.
		if (page[0] == 0)
		{
			cPageFrom.setValue(new Integer(1));
			cPageTo.setValue(new Integer(1));

			cPageAll.setSelected(true);

			cPageFrom.setEnabled(false);
			cPageTo.setEnabled(false);
		}
		else
		{
			// Without this flag, stateChanged would clamp while the values are set. For example,
			// with the spinners at 10..20 and a profile of 2..3, setting to=3 first would push it
			// back up to 10.
			loadByProfile = true;

			// Only the first and last entries are used, so the list is taken as one ascending
			// range and any entries in between are ignored.
			cPageTo.setValue(new Integer(page[page.length - 1]));
			cPageFrom.setValue(new Integer(page[0]));

			cPageAll.setSelected(false);

			cPageFrom.setEnabled(true);
			cPageTo.setEnabled(true);

			loadByProfile = false;
		}

		this.cLastLayer.setSelected(file.getProperty("LastLayer", true));
		// JComboBox throws IllegalArgumentException for an index outside the list, so Action must
		// be 0 to 2.
		this.cAction.setSelectedIndex(file.getProperty("Action", 0));
		this.cTransparency.setValue(new Integer(file.getProperty("Transparency", 100)));
	}

	/**
	 * プロファイルを出力する。
	 */
	@Override
	public String createProfileFromUi()
	{
		// Each line is key=value ending in CRLF, and the keys match those read by
		// buildUiFromProfile.
		StringBuffer buff = new StringBuffer();

		// 共通情報
		buff.append("Encoding").append("=").append(PROFILE_DEFAULT_ENCODING).append("\r\n");
		buff.append("Method").append("=").append(getPluginName()).append("\r\n");
		buff.append("PluginVersion").append("=").append(getPluginVersion()).append("\r\n");

		// 座標
		buff.append("X").append("=").append(((Double) this.cPosX.getValue()).doubleValue()).append("\r\n");
		buff.append("Y").append("=").append(((Double) this.cPosY.getValue()).doubleValue()).append("\r\n");

		buff.append("HSize").append("=").append(((Double) this.cSizeX.getValue()).doubleValue()).append("\r\n");
		buff.append("VSize").append("=").append(((Double) this.cSizeY.getValue()).doubleValue()).append("\r\n");

		// 画像ファイル
		buff.append("Path").append("=").append(this.cImagePath.getText()).append("\r\n");

		// 描画方法
		buff.append("FitPage").append("=").append(this.cFitPage.isSelected()).append("\r\n");
		// XY mode is written as FitPage=false and TilePage=false, which buildUiFromProfile reads
		// back as XY-specified.
		buff.append("TilePage").append("=").append(this.cTilePage.isSelected()).append("\r\n");

		// レイヤ
		buff.append("LastLayer").append("=").append(this.cLastLayer.isSelected()).append("\r\n");

		// アクション
		buff.append("Action").append("=").append(this.cAction.getSelectedIndex()).append("\r\n");

		// 透明度
		buff.append("Transparency").append("=").append(((Integer) this.cTransparency.getValue()).intValue()).append(
				"\r\n");

		// ページ
		int from = ((Integer) this.cPageFrom.getValue()).intValue();
		int to = ((Integer) this.cPageTo.getValue()).intValue();
		// If all pages is checked or the range is reversed, Page=0 is written, which is read back
		// as all pages.
		if (cPageAll.isSelected() == false && to - from >= 0)
		{
			int[] page = new int[to - from + 1];
			for (int i = 0; i < page.length; i++)
			{
				page[i] = i + from;
			}

			buff.append("Page").append("=");
			for (int i = 0; i < page.length; i++)
			{
				// Every number is followed by a comma, so a range of 3 to 5 is written as
				// Page=3,4,5, with a trailing comma.
				buff.append("" + page[i] + ",");
			}
			buff.append("\r\n");
		}
		else
		{
			buff.append("Page").append("=").append(0).append("\r\n");
		}

		// ////////////////////////////////////////////////////////////////////////////////////
		return buff.toString();
	}

	/**
	 * Finds the control that fired the event by comparing the event source against each control in
	 * turn, and handles only the first one that matches.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(cImageOpenDialog))
		{
			// The chooser opens in the working directory and shows only the listed image
			// extensions.
			JFileChooser openDialog = new JFileChooser("./");
			openDialog.setFileFilter(new FileNameFilter(l10n.getString("DrawImage.dialog.imagefilter"),
					new String[] { ".bmp", ".jpeg", ".jpg", ".png", ".gif" }));
			if (openDialog.showDialog(this, l10n.getString("DrawImage.dialog.imagepath")) == JFileChooser.APPROVE_OPTION)
			{
				if (openDialog.getSelectedFile() != null)
				{
					// Only an approved, non-null choice changes the path; cancelling leaves the
					// old text.
					cImagePath.setText(openDialog.getSelectedFile().getAbsolutePath());
				}
			}
		}
		else if (e.getSource().equals(cPageAll))
		{
			if (cPageAll.isSelected() == true)
			{
				this.cPageFrom.setEnabled(false);
				this.cPageTo.setEnabled(false);
			}
			else
			{
				this.cPageFrom.setEnabled(true);
				this.cPageTo.setEnabled(true);
			}
		}
		else if (e.getSource().equals(cFitPage))
		{
			// Clicking a radio button fires an action even when it is already selected, so each
			// mode branch only resets the enable states when its button is selected.
			if (cFitPage.isSelected() == true)
			{
				this.cPosX.setEnabled(false);
				this.cPosY.setEnabled(false);
				this.cSizeX.setEnabled(false);
				this.cSizeY.setEnabled(false);
			}
		}
		else if (e.getSource().equals(cTilePage))
		{
			if (cTilePage.isSelected() == true)
			{
				this.cPosX.setEnabled(false);
				this.cPosY.setEnabled(false);
				this.cSizeX.setEnabled(true);
				this.cSizeY.setEnabled(true);
			}
		}
		else if (e.getSource().equals(cXySpecified))
		{
			if (cXySpecified.isSelected() == true)
			{
				this.cPosX.setEnabled(true);
				this.cPosY.setEnabled(true);
				this.cSizeX.setEnabled(true);
				this.cSizeY.setEnabled(true);
			}
		}
	}

	/**
	 * Keeps from <= to by moving back whichever spinner was just changed. For example, with from=3
	 * and to=5, setting to=2 resets to to 3. That setValue fires another change event, which then
	 * finds from <= to and stops.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// プロファイルを読み込み中の場合は何もしない。
		if (loadByProfile == false)
		{
			if (e.getSource().equals(cPageFrom))
			{
				int from = ((Integer) this.cPageFrom.getValue()).intValue();
				int to = ((Integer) this.cPageTo.getValue()).intValue();

				if (from > to)
				{
					// Setting from above to pulls from down to to; for example, from=7 with to=5
					// becomes from=5.
					this.cPageFrom.setValue(new Integer(to));
				}
			}
			else if (e.getSource().equals(cPageTo))
			{
				int from = ((Integer) this.cPageFrom.getValue()).intValue();
				int to = ((Integer) this.cPageTo.getValue()).intValue();

				if (from > to)
				{
					this.cPageTo.setValue(new Integer(from));
				}
			}
		}
	}

	/**
	 * Each of the enable methods returns true, so input, output, task, load, save and apply are
	 * all turned on for this plugin.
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
