/*
 * Collects the settings for placing a text string on pages: the text, the font (system or embedded
 * file), style, size, color, position, transparency, rotation, page range and action. It also
 * turns those settings into key=value profile lines and back. The constructor builds the controls.
 * buildUiFromProfile fills them from a PropertyFile, and createProfileFromUi writes the same keys
 * back as CRLF-separated lines. actionPerformed and stateChanged keep related controls consistent.
 * The shared state is fDrawStringColor, the loadByProfile flag and the font-number spinner, whose
 * model setFontNumber rebuilds from the chosen font file.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.pdf.util.PDFFont;
import jp.galnovo.documentparser.pdf.util.TrueTypeScripter;
import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 * 「DrawStringUI」プラグインのUIクラスです。<BR>
 * 
 */
public class DrawStringUI extends PDFUtilPluginUI {
	/**
	 * Current text color, kept in step with the color button's background and with the Color
	 * profile key; the constructor replaces this black default with (255,200,0) before the button
	 * is created.
	 */
	public Color fDrawStringColor = Color.black; 
	
	public JComboBox cFontList;
	public JButton cColorDialog;
	public JTextField cString;
	public JCheckBox cBold;
	public JCheckBox cItalic;
	public JCheckBox cOutline;
	public JSpinner cStrokeWidth;
	public JSpinner cPoint;
	public JSpinner cRatio;
	public JSpinner cX;
	public JSpinner cY;
	public JSpinner cPageFrom;
	public JSpinner cPageTo;
	public JCheckBox cPageAll;
	public JCheckBox cLastLayer;
	public JSpinner cRotationAngle;
	public JSpinner cTransparency;
	public JComboBox cAction;
	public JCheckBox cTilePage;
	public JPanel cEmbedPanel;
	public JCheckBox cEmbed;
	public JTextField cFontPath;
	public JSpinner cFontNum;
	public JButton cFontOpenDialog;
	public JPanel cFontPanel;

	/**
	 * True only while buildUiFromProfile writes the page spinners, so stateChanged skips its
	 * from/to clamping during that load.
	 */
	private boolean loadByProfile = false;
	
	/**
	 * このPDFUtilPluginUIのインスタンスを生成します。<BR>
	 * @param  pluginName プラグイン名（表示用）
	 * @param  version プラグインのバージョン
	 */
	public DrawStringUI(String pluginName,String version) {
		super(pluginName,version);
		this.setName("DrawString");
		ImageIcon chkoffImage = new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif"));
		ImageIcon chkonImage = new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif"));
		
		draw3DLabel(this, l10n.getString("DrawString.string"), LABEL_COLOR, getPosition());
		// The text field starts with the product name as its default string.
		cString = new JTextField(PDFUtil.getProductName());
		cString.setPreferredSize(new Dimension(350,25));
		add(cString,getPosition().nextCol().width().expandW());
		
		// Font names are listed once, at construction; the combo below is editable, so a name not
		// in this list can still be typed and is saved as typed.
		String[] fontList = (new TrueTypeScripter()).enumFontNames();
		
		draw3DLabel(this, l10n.getString("DrawString.font"), LABEL_COLOR, getPosition().nextRow());
		cEmbed = new JCheckBox(l10n.getString("DrawString.fontEmbed"));
		cEmbed.setOpaque(false);
		cEmbed.setIcon(chkoffImage);
		cEmbed.setSelectedIcon(chkonImage);
		cEmbed.addActionListener(this);
		// Starts unchecked, which matches the embed panel being hidden and the font list being
		// shown.
		cEmbed.setSelected(false);
		add(cEmbed,getPosition().nextCol().width(3));
		
		cFontPanel = new JPanel();
		cFontPanel.setLayout(new GridBagLayout());
		cFontPanel.setOpaque(false);
		cFontPanel.setVisible(true);
		
		//フォント
		GBLayouter cFontPanelLayouter = new GBLayouter();
		cFontList = new JComboBox(fontList);
		cFontList.setPreferredSize(new Dimension(260,25));
		cFontList.setOpaque(false);
		cFontList.setEditable(true);
		cFontList.setToolTipText(l10n.getString("DrawString.font.tooltip"));
		cFontPanel.add(cFontList,cFontPanelLayouter.align(GridBagConstraints.WEST));
		// cFontPanel holds both the font combo and the embed panel; the embed checkbox shows
		// exactly one of them at a time.
		add(cFontPanel,getPosition().nextCol().nextCol().nextCol().width().expandW());
		
		//TT埋込パネル
		cEmbedPanel = new JPanel();
		cEmbedPanel.setLayout(new GridBagLayout());
		cEmbedPanel.setOpaque(false);
		// Hidden until cEmbed is checked, in actionPerformed or by a profile with
		// EmbeddedFont=true.
		cEmbedPanel.setVisible(false);
		GBLayouter cEmbedPanelLayouter = new GBLayouter();
		cEmbedPanelLayouter.insets = new Insets(5,0,5,5);
		cFontPath = new JTextField("");
		cFontPath.setPreferredSize(new Dimension(160,25));
		cFontPath.setToolTipText("フォントファイルのパス");
		cEmbedPanel.add(cFontPath,cEmbedPanelLayouter.expandW());
		cFontOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
		cFontOpenDialog.setBounds(470,20,25,25);
		cFontOpenDialog.setBorder(null);
		cFontOpenDialog.setOpaque(false);
		cFontOpenDialog.addActionListener(this);
		cEmbedPanel.add(cFontOpenDialog,cEmbedPanelLayouter.nextCol());
		draw3DLabel(cEmbedPanel, l10n.getString("DrawString.fontNum"), LABEL_COLOR, cEmbedPanelLayouter.nextCol());
		// Initial range 1 to 255; setFontNumber replaces this model once a font file's font count
		// is known.
		cFontNum = new JSpinner(new SpinnerNumberModel(1, 1, 255, 1));
		cFontNum.setPreferredSize(new Dimension(40,25));
		cEmbedPanel.add(cFontNum,cEmbedPanelLayouter.nextCol());
		cFontPanel.add(cEmbedPanel,cFontPanelLayouter.expandW());
		
		//属性
		/*bold, italic, outline*/
		JPanel stylePanel = new JPanel();
		stylePanel.setLayout(new GridLayout(1,3,1,1));
		stylePanel.setOpaque(false);
		cBold = new JCheckBox(l10n.getString("DrawString.bold"));
		cBold.setIcon(chkoffImage);
		cBold.setSelectedIcon(chkonImage);
		cBold.setOpaque(false);
		stylePanel.add(cBold);
		cItalic = new JCheckBox(l10n.getString("DrawString.italic"));
		cItalic.setIcon(chkoffImage);
		cItalic.setSelectedIcon(chkonImage);
		cItalic.setOpaque(false);
		stylePanel.add(cItalic);
		cOutline = new JCheckBox(l10n.getString("DrawString.outline"));
		cOutline.setIcon(chkoffImage);
		cOutline.setSelectedIcon(chkonImage);
		cOutline.setOpaque(false);
		stylePanel.add(cOutline);
		add(stylePanel,getPosition().nextRow().nextCol().width().align(GridBagConstraints.WEST));
		
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		sizePanel.setOpaque(false);
		
		//色
		fDrawStringColor = new Color(255,200,0);
		cColorDialog = new JButton();
		cColorDialog.setPreferredSize(new Dimension(30,25));
		cColorDialog.setBackground(fDrawStringColor);
		cColorDialog.addActionListener(this);
		sizePanel.add(cColorDialog);
		
		//サイズ
		cPoint = new JSpinner(new SpinnerNumberModel(60D, 1D, 9999.9D, 0.1D));
		cPoint.setPreferredSize(new Dimension(50,27));
		sizePanel.add(cPoint);
		JLabel pointLabel = new JLabel(l10n.getString("DrawString.point")); 
		pointLabel.setBounds(205,90,150,25);
		sizePanel.add(pointLabel);
		
		// Horizontal ratio in percent, default 100, saved under HRatio.
		cRatio = new JSpinner(new SpinnerNumberModel(100D, 1D, 1000D, 0.1D));
		cRatio.setPreferredSize(new Dimension(50,27));
		sizePanel.add(cRatio);
		JLabel percentLabel = new JLabel(l10n.getString("DrawString.percent")); 
		percentLabel.setBounds(375,90,30,25);
		sizePanel.add(percentLabel);
		
		JLabel sw = new JLabel(l10n.getString("DrawString.strokewidth")); 
		sw.setBounds(400,90,50,25);
		sizePanel.add(sw);
		cStrokeWidth = new JSpinner(new SpinnerNumberModel(1d, 0.1d, 99.9, 0.1d));
		cStrokeWidth.setPreferredSize(new Dimension(50,27));
		sizePanel.add(cStrokeWidth);
		
		add(sizePanel,getPosition().nextRow().nextCol().width());
		
		//座標
		draw3DLabel(this, l10n.getString("DrawString.coordinate"), LABEL_COLOR, getPosition().nextRow());
		JLabel xLabel = new JLabel(l10n.getString("DrawString.x")); 
		xLabel.setBounds(110,130,30,25);
		add(xLabel,getPosition().nextCol());
		// X and Y share the range -9999.9 to 9999.9 and are stored as doubles under the X and Y
		// keys.
		cX = new JSpinner(new SpinnerNumberModel(0D, -9999.9D, 9999.9D, 0.1D));
		cX.setPreferredSize(new Dimension(60,27));
		add(cX,getPosition().nextCol());
		JLabel yLabel = new JLabel(l10n.getString("DrawString.y")); 
		yLabel.setBounds(200,130,30,25);
		add(yLabel,getPosition().nextCol().align(GridBagConstraints.EAST));
		cY = new JSpinner(new SpinnerNumberModel(0D, -9999.9D, 9999.9D, 0.1D));
		cY.setPreferredSize(new Dimension(60,27));
		add(cY,getPosition().nextCol());

		//Tile Page
		cTilePage = new JCheckBox(l10n.getString("DrawString.tilepage")); 
		cTilePage.setBounds(300,120,200,35);
		cTilePage.setOpaque(false);
		cTilePage.setIcon(chkoffImage);
		cTilePage.setSelectedIcon(chkonImage);
		cTilePage.addActionListener(this);
		cTilePage.setSelected(false);
		add(cTilePage,getPosition().nextRow().nextCol().width());
		
		//透明度
		draw3DLabel(this, l10n.getString("DrawString.transparency"), LABEL_COLOR, getPosition().nextRow());
		add(new DummyComponent(), getPosition().nextCol());
		// Transparency is an integer percentage from 0 to 100, default 100.
		cTransparency = new JSpinner(new SpinnerNumberModel(100, 0, 100, 1));
		cTransparency.setPreferredSize(new Dimension(50,27));
		add(cTransparency,getPosition().nextCol());
		draw3DLabel(this, l10n.getString("DrawString.percent"), LABEL_COLOR, getPosition().nextCol());
		
		//回転角
		draw3DLabel(this, l10n.getString("DrawString.rotationangle"), LABEL_COLOR, getPosition().nextRow());
		add(new DummyComponent(), getPosition().nextCol());
		// Rotation is an integer angle from 0 to 360, default 0.
		cRotationAngle = new JSpinner(new SpinnerNumberModel(0, 0, 360, 1));
		cRotationAngle.setPreferredSize(new Dimension(50,27));
		add(cRotationAngle,getPosition().nextCol());
		draw3DLabel(this, l10n.getString("DrawString.angle"), LABEL_COLOR, getPosition().nextCol());

		//対象ページ
		draw3DLabel(this, l10n.getString("DrawString.page"), LABEL_COLOR, getPosition().nextRow());
		add(new DummyComponent(), getPosition().nextCol());
		cPageFrom = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
		cPageFrom.setPreferredSize(new Dimension(60,27));
		// Both page spinners start disabled because cPageAll starts selected; the checkbox handler
		// in actionPerformed enables them.
		cPageFrom.setEnabled(false);
		// Change events from both page spinners go to stateChanged, which keeps from no greater
		// than to.
		cPageFrom.addChangeListener(this);
		add(cPageFrom,getPosition().nextCol());
		JLabel nousLabel = new JLabel(l10n.getString("DrawString.page.from")); 
		nousLabel.setBounds(175,210,40,25);
		add(nousLabel,getPosition().nextCol());
		cPageTo = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
		cPageTo.setPreferredSize(new Dimension(60,27));
		cPageTo.setEnabled(false);
		cPageTo.addChangeListener(this);
		add(cPageTo,getPosition().nextCol());
		nousLabel = new JLabel(l10n.getString("DrawString.page.to")); 
		nousLabel.setBounds(270,210,40,25);
		add(nousLabel,getPosition().nextCol());
		
		//すべて描画
		cPageAll = new JCheckBox(l10n.getString("DrawString.drawall")); 
		cPageAll.setBounds(320,210,90,25);
		cPageAll.setOpaque(false);
		cPageAll.setIcon(chkoffImage);
		cPageAll.setSelectedIcon(chkonImage);
		cPageAll.setSelected(true);
		cPageAll.addActionListener(this);
		add(cPageAll,getPosition().nextCol());
		cLastLayer = new JCheckBox(l10n.getString("DrawString.lastlayer")); 
		cLastLayer.setBounds(410,210,90,25);
		cLastLayer.setOpaque(false);
		cLastLayer.setIcon(chkoffImage);
		cLastLayer.setSelectedIcon(chkonImage);
		cLastLayer.setSelected(true);
		add(cLastLayer,getPosition().nextCol());
				
		//処理種別
		draw3DLabel(this, l10n.getString("DrawString.action"), LABEL_COLOR, getPosition().nextRow());
		String[] actionList = new String[] { l10n.getString("DrawString.action.item1"),
											l10n.getString("DrawString.action.item2"), 
											l10n.getString("DrawString.action.item3")};
		// Only the selected index of this three-item list is saved, under the Action key, so
		// reordering the items changes what saved profiles mean.
		cAction = new JComboBox(actionList);
		cAction.setBounds(110,250,350,25);
		cAction.setOpaque(false);
		cAction.addActionListener(this);
		add(cAction,getPosition().nextCol().width(6));

		add(new DummyComponent(), getPosition().nextRow().expandH());
		
	}

	/**
	 * Fills every control from a profile, using the default given in each call when a key is
	 * absent.
	 */
	public void buildUiFromProfile(PropertyFile file) {
		cString.setText(file.getProperty("String",""));
		cX.setValue(new Double(file.getProperty("X",0D)));
		cY.setValue(new Double(file.getProperty("Y",0D)));
		cFontList.getEditor().setItem(file.getProperty("Font",""));
		cBold.setSelected(file.getProperty("Bold",false));
		cItalic.setSelected(file.getProperty("Italic",false));
		cOutline.setSelected(file.getProperty("Outline",false));
		cPoint.setValue(new Double(file.getProperty("Points",0D)));
		cRatio.setValue(new Double(file.getProperty("HRatio",0D)));
		cStrokeWidth.setValue(new Double(file.getProperty("StrokeWidth", 1D)));
		
		// Color is stored as three fractions from 0 to 1, and each is multiplied by 255 and
		// truncated; for example 1.0 gives 255 and 0.5 gives 127.
		double[] color = file.getProperty("Color",new double[]{0D, 0D, 0D});
		fDrawStringColor = new Color((int)(color[0]*255),(int)(color[1]*255),(int)(color[2]*255)); 
		cColorDialog.setBackground(fDrawStringColor);
		
		// Page=0, or a missing key, means every page; any other value is a list whose first and
		// last entries become from and to, so Page=3,4,5 gives from 3 and to 5.
		int[] selectpage = file.getProperty("Page",new int[]{0});
		if (selectpage[0] == 0) {
			cPageFrom.setValue(new Integer(1));
			cPageTo.setValue(new Integer(1));
			cPageAll.setSelected(true);
			cPageFrom.setEnabled(false);
			cPageTo.setEnabled(false);
		} else {
			// The flag stops stateChanged from clamping while the spinners are set; without it,
			// setting To=5 while From is 7 would first push To back up to 7.
			loadByProfile = true;
			cPageTo.setValue(new Integer(selectpage[selectpage.length-1]));
			cPageFrom.setValue(new Integer(selectpage[0]));
			cPageAll.setSelected(false);
			cPageFrom.setEnabled(true);
			cPageTo.setEnabled(true);
			loadByProfile = false;
		}
		
		cLastLayer.setSelected(file.getProperty("LastLayer",true));
		cRotationAngle.setValue(new Integer(file.getProperty("RotationAngle",0)));
		cTransparency.setValue(new Integer(file.getProperty("Transparency",100)));
		cAction.setSelectedIndex(file.getProperty("Action",0));
		cTilePage.setSelected(file.getProperty("TilePage", false));
		
		boolean embeddedFont = file.getProperty("EmbeddedFont", false);
		
		cEmbed.setSelected(embeddedFont);
		
		// Sets the same font-list and embed-panel visibility that toggling the checkbox would
		// give.
		if (embeddedFont) {
			cFontList.setVisible(false);
			cEmbedPanel.setVisible(true);
		} else {
			cFontList.setVisible(true);
			cEmbedPanel.setVisible(false);
		}
		
		cFontPath.setText(file.getProperty("EmbeddedFontURI",""));

		// Runs before the font number is restored, because setFontNumber replaces the spinner
		// model and resets it to 1; setting the value afterwards keeps the profile's number.
		setFontNumber();
		
		cFontNum.setValue(new Integer(file.getProperty("EmbeddedFontNum", 1)));
		
	}

	/**
	 * Writes one line per setting, ending each with CRLF, using the same keys buildUiFromProfile
	 * reads.
	 */
	public String createProfileFromUi() {
		StringBuffer s = new StringBuffer();
				
		//Base
		s.append("Encoding=").append(PROFILE_DEFAULT_ENCODING).append("\r\n");
		s.append("Method=").append(getPluginName()).append("\r\n");
		s.append("PluginVersion=").append(getPluginVersion()).append("\r\n");
		s.append("X=").append(((Double)cX.getValue()).doubleValue()).append("\r\n");
		s.append("Y=").append(((Double)cY.getValue()).doubleValue()).append("\r\n");
		s.append("String=").append(cString.getText()).append("\r\n");
		// Reads the combo's editor rather than its selected item, so a typed font name is saved
		// too.
		s.append("Font=").append((String)cFontList.getEditor().getItem()).append("\r\n");
		s.append("Bold=").append(cBold.isSelected()).append("\r\n");
		s.append("Italic=").append(cItalic.isSelected()).append("\r\n");
		s.append("Outline=").append(cOutline.isSelected()).append("\r\n");
		s.append("Points=").append(((Double)cPoint.getValue()).doubleValue()).append("\r\n");
		s.append("HRatio=").append(((Double)cRatio.getValue()).doubleValue()).append("\r\n");
		s.append("StrokeWidth=").append(((Double)cStrokeWidth.getValue()).doubleValue()).append("\r\n");
		
		// Converts each 0 to 255 channel to a fraction; for example a red of 255 becomes 1.0.
		// Every value, including the last, is followed by a comma.
		double[] dColor = new double[3];
		dColor[0] = (double)fDrawStringColor.getRed()/255;
		dColor[1] = (double)fDrawStringColor.getGreen()/255;
		dColor[2] = (double)fDrawStringColor.getBlue()/255;
		s.append("Color=");
		for (int i = 0;i<dColor.length;i++){
			s.append("").append(dColor[i]).append(",");
		}
		s.append("\r\n");
		
		s.append("LastLayer=").append(cLastLayer.isSelected()).append("\r\n");
		
		//対象ページ（配列で保存）
		boolean isAnyPage = false;
		int pageFrom = ((Integer)cPageFrom.getValue()).intValue();
		int pageTo = ((Integer)cPageTo.getValue()).intValue();
		// The whole-document marker Page=0 is written when cPageAll is checked or when to is below
		// from.
		if (cPageAll.isSelected() || (pageTo-pageFrom) < 0) {
			isAnyPage = true;
		} else {
			// Lists every page from pageFrom to pageTo inclusive; for example from 2 to 4 writes
			// Page=2,3,4, with a trailing comma.
			int[] pages = new int[pageTo-pageFrom+1];
			for (int i=0; i<pages.length; i++) {
				pages[i] = i+pageFrom;
			}
			s.append("Page=");
			for (int f=0;f<pages.length;f++){
				s.append("").append(pages[f]).append(",");
			}
			s.append("\r\n");
		}
		
		if (isAnyPage) {
			s.append("Page=").append(0).append("\r\n");
		}
		
		s.append("RotationAngle=").append(((Integer)cRotationAngle.getValue()).intValue()).append("\r\n");
		s.append("Transparency=").append(((Integer)cTransparency.getValue()).intValue()).append("\r\n");
		s.append("Action=").append(cAction.getSelectedIndex()).append("\r\n");
		s.append("TilePage=").append(cTilePage.isSelected()).append("\r\n");
		s.append("EmbeddedFont=").append(cEmbed.isSelected()).append("\r\n");
		s.append("EmbeddedFontURI=").append(cFontPath.getText() + "\r\n");
		s.append("EmbeddedFontNum=" + ((Integer)cFontNum.getValue()).intValue()+ "\r\n");
		
		return s.toString();
	}
	
	/**
	 * Handles the color button, the all-pages checkbox, the embed checkbox and the font-file
	 * button, telling them apart by event source.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.cColorDialog)) {
			Color col = JColorChooser.showDialog(this,l10n.getString("DrawString.dialog.textcolor"),fDrawStringColor);
			// The chooser returns null when cancelled, and the current color is then kept.
			if(col!=null){
				this.cColorDialog.setBackground(col);
				fDrawStringColor = col;
			}
		} else if (e.getSource().equals(cPageAll)) {
			// The page range can be edited only while all-pages is off.
			if (cPageAll.isSelected()) {
				cPageFrom.setEnabled(false);
				cPageTo.setEnabled(false);
			} else {
				cPageFrom.setEnabled(true);
				cPageTo.setEnabled(true);
			}
		} else if (e.getSource().equals(cEmbed)) {
			if (cEmbed.isSelected()){
				//チェックボックスがON
				//フォントリスト非表示
				cFontList.setVisible(false);
				//埋込パネルを表示
				cEmbedPanel.setVisible(true);

				// Refreshes the font count for any path already entered, so the font-number
				// spinner matches that file.
				setFontNumber();
				
			} else {
				//チェックボックスがOFF
				//フォントリスト表示
				cFontList.setVisible(true);
				//埋込パネルを非表示
				cEmbedPanel.setVisible(false);
			}
			
		} else if (e.getSource().equals(cFontOpenDialog)) {
			// フォントファイル選択ダイアログ
			JFileChooser cFileChooserDialog = new JFileChooser("./");
			cFileChooserDialog.setFileFilter(new FileNameFilter(l10n.getString("DrawString.dialog.fontfilter"),new String[] {".ttf",".ttc",".otf"}));
			// The loop body runs once: each path through it breaks or returns.
			while (true) {
				if (cFileChooserDialog.showDialog(this, l10n.getString("DrawString.dialog.fontembed"))
						== JFileChooser.APPROVE_OPTION) {
					
					// When approved with no selected file, the existing path is kept and
					// setFontNumber still runs on it.
					if (cFileChooserDialog.getSelectedFile() == null) {
						break;
					}
					
					cFontPath.setText(cFileChooserDialog.getSelectedFile().getAbsolutePath());
					
				} else {
					//フォントは変更しない
					return;
				}
				break;
			}
			
			setFontNumber();
			
		} 
	}
	
	/**
	 * Clamps the range so from never exceeds to. Lowering To to 3 while From is 5 sets To back to
	 * 5. The resulting change event then finds from equal to to and stops.
	 */
	public void stateChanged(ChangeEvent e) {
		if (!loadByProfile) {
			if (e.getSource().equals(cPageFrom)) {
				int from = ((Integer)cPageFrom.getValue()).intValue();
				int to = ((Integer)cPageTo.getValue()).intValue();
				if (from > to) {
					cPageFrom.setValue(new Integer(to));
				}
			} else if (e.getSource().equals(cPageTo)) {
				int from = ((Integer)cPageFrom.getValue()).intValue();
				int to = ((Integer)cPageTo.getValue()).intValue();
				if (from > to) {
					cPageTo.setValue(new Integer(from));
				}
			}
		}
	}
	
	public boolean enableInput(){ return true; }
	public boolean enableOutput(){ return true; }
	public boolean enableTask(){ return true; }
	public boolean enableLoad(){ return true; }
	public boolean enableSave(){ return true; }
	public boolean enableApply(){ return true; }

	/**
	 * Asks PDFFont how many fonts the file at cFontPath holds and sets the font-number spinner to
	 * match. Each error result shows a dialog, clears the path and disables the spinner.
	 */
	private void setFontNumber() {
		String fontPath = cFontPath.getText();

		// With an empty path nothing is checked and the spinner keeps its current model.
		if (fontPath.length() < 1) {
			return;
		}

		// -4971 is the value kept when howManyFont throws, and it selects the second error message
		// below.
		int fontNum = -4971;

		try {
			fontNum = PDFFont.howManyFont(fontPath);
		} catch (Exception ex) {
			fontNum = -4971;
		}

		switch (fontNum) {
		case -5:
			JOptionPane.showMessageDialog(this, l10n
					.getString("DrawString.dialog.error.msg1"), l10n
					.getString("Main.dialog.error"),
					JOptionPane.ERROR_MESSAGE);
			cFontPath.setText("");
			cFontNum.setEnabled(false);
			break;
		case -4971:
			//フォント数を取得できなかった
			JOptionPane.showMessageDialog(this, l10n
					.getString("DrawString.dialog.error.msg2"), l10n
					.getString("Main.dialog.error"),
					JOptionPane.ERROR_MESSAGE);
			cFontPath.setText("");
			cFontNum.setEnabled(false);
			break;
		// Results -1 and 1 both leave a single choice, so the spinner is fixed at 1 and disabled.
		case -1:
		case 1:
			cFontNum.getModel().setValue(new Integer(1));
			cFontNum.setEnabled(false);
			break;
		default:
			// For any other count the range becomes 1 to that count, starting at 1; for example 3
			// allows 1, 2 or 3.
			cFontNum.setModel(new SpinnerNumberModel(1, 1, fontNum, 1));
			cFontNum.getModel().setValue(new Integer(1));
			cFontNum.setEnabled(true);
		}
	}

}

/* DrawStringUIクラスEnd */
