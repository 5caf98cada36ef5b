/*
 * Provides the settings panel for a file-embedding plugin: it lets the user choose a file to
 * embed, an icon image, a MIME type, a position, a size and a page range, and turns these into a
 * key=value profile text and back. The constructor builds the controls, and the panel listens to
 * its own buttons, checkbox and page spinners. buildUiFromProfile and createProfileFromUi use the
 * same keys (X, Y, HSize, VSize, Path, IconPath, MIME, Page), so a saved profile can be loaded
 * again. Page numbers are written as a list of every page in the range, and Page=0 means all
 * pages.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 * ファイル埋め込みのＵＩを司るクラス。
 */
public class EmbedFileUI extends PDFUtilPluginUI {

    public JTextField cFilePath;
    public JButton cFileOpenDialog;
    public JTextField cIconPath;
    public JButton cIconOpenDialog;
    /**
     * The position and size spinners hold Double values in the range 0 to 9999.9, and
     * createProfileFromUi casts their values to Double on that basis.
     */
    public JSpinner cPosX;
    public JSpinner cPosY;
    public JSpinner cSizeX;
    public JSpinner cSizeY;
    public JTextField cMimeType;
    /**
     * The page spinners hold Integer values from 1 to 8192; stateChanged keeps From no greater
     * than To.
     */
    public JSpinner cPageFrom;
    public JSpinner cPageTo;
    /**
     * When this is checked the From and To spinners are disabled and the profile stores Page=0
     * instead of a list of pages.
     */
    public JCheckBox cPageAll;
    /**
     * Set to true only while buildUiFromProfile writes both page spinners, so stateChanged does
     * not clamp one against the other while it still holds its old value.
     */
    private boolean loadByProfile = false;
    
    /**
     * コンストラクタ。
     * @param pluginName プラグイン名。
     * @param pluginVersion プラグインのバージョン。
     */
    public EmbedFileUI(String pluginName, String pluginVersion) {
        super(pluginName, pluginVersion);
        this.setName("EmbedFile");
        
        draw3DLabel(this, l10n.getString("EmbedFile.path"), PDFUtilPluginUI.LABEL_COLOR, this.getPosition());
        this.cFilePath = new JTextField("");
        this.cFilePath.setPreferredSize(new Dimension(350, 25));
        this.cFilePath.setToolTipText(l10n.getString("EmbedFile.path.tooltip"));
        this.add(cFilePath, this.getPosition().nextCol().width(6).expandW());
        
        // Both browse buttons use the same folder icon, and actionPerformed tells them apart by
        // the event source.
        this.cFileOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
        this.cFileOpenDialog.setBounds(470, 20, 25, 25);
        this.cFileOpenDialog.setBorder(null);
        this.cFileOpenDialog.setOpaque(false);
        this.cFileOpenDialog.addActionListener(this);
        this.add(cFileOpenDialog, this.getPosition().setCol(7));
        
        draw3DLabel(this, l10n.getString("EmbedFile.iconpath"), PDFUtilPluginUI.LABEL_COLOR, this.getPosition().nextRow());
        this.cIconPath = new JTextField("");
        this.cIconPath.setPreferredSize(new Dimension(350, 25));
        this.cIconPath.setToolTipText(l10n.getString("EmbedFile.iconpath.tooltip"));
        this.add(cIconPath, this.getPosition().nextCol().width(6));

        this.cIconOpenDialog = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
        this.cIconOpenDialog.setBounds(470, 50, 25, 25);
        this.cIconOpenDialog.setBorder(null);
        this.cIconOpenDialog.setOpaque(false);
        this.cIconOpenDialog.addActionListener(this);
        this.add(cIconOpenDialog, this.getPosition().setCol(7));
        
        draw3DLabel(this, l10n.getString("EmbedFile.mime"), PDFUtilPluginUI.LABEL_COLOR, this.getPosition().nextRow());
        this.cMimeType = new JTextField("");
        this.cMimeType.setPreferredSize(new Dimension(350, 25));
        this.cMimeType.setToolTipText(l10n.getString("EmbedFile.mime.tooltip"));
        this.add(cMimeType, this.getPosition().nextCol().width(6));
        
        draw3DLabel(this, l10n.getString("EmbedFile.coordinate"), PDFUtilPluginUI.LABEL_COLOR, this.getPosition().nextRow());
        JLabel cXLabel = new JLabel(l10n.getString("EmbedFile.x"));
        cXLabel.setBounds(110, 120, 30, 25);
        this.add(cXLabel, this.getPosition().nextCol());

        // The step of 0.1 allows coordinates with one decimal place; the first argument is cast to
        // double so the model stores Double values instead of Integer.
        this.cPosX = new JSpinner(new SpinnerNumberModel((double)0, (double)0, 9999.9, 0.1));
        this.cPosX.setPreferredSize(new Dimension(60, 27));
        this.add(cPosX, this.getPosition().nextCol());
        JLabel cYLabel = new JLabel(l10n.getString("EmbedFile.y"));
        cYLabel.setBounds(200, 120, 30, 25);
        this.add(cYLabel, this.getPosition().nextCol().align(java.awt.GridBagConstraints.EAST));

        this.cPosY = new JSpinner(new SpinnerNumberModel((double)0, (double)0, 9999.9, 0.1));
        this.cPosY.setPreferredSize(new Dimension(60, 27));
        this.add(cPosY, this.getPosition().nextCol());
        
        draw3DLabel(this, l10n.getString("EmbedFile.size"), PDFUtilPluginUI.LABEL_COLOR, this.getPosition().nextRow());
        JLabel cWidthLabel = new JLabel(l10n.getString("EmbedFile.hsize"));
        cWidthLabel.setBounds(110, 150, 30, 25);
        this.add(cWidthLabel, this.getPosition().nextCol());

        // Width and height start at 100 in a new panel, but buildUiFromProfile uses 0 when a
        // profile has no HSize or VSize key.
        this.cSizeX = new JSpinner(new SpinnerNumberModel((double)100, (double)0, 9999.9, 0.1));
        this.cSizeX.setPreferredSize(new Dimension(60, 27));
        this.add(cSizeX, this.getPosition().nextCol());
        JLabel cHeightLabel = new JLabel(l10n.getString("EmbedFile.vsize"));
        cHeightLabel.setBounds(200, 150, 30, 25);
        this.add(cHeightLabel, this.getPosition().nextCol().align(java.awt.GridBagConstraints.EAST));

        this.cSizeY = new JSpinner(new SpinnerNumberModel((double)100, (double)0, 9999.9, 0.1));
        this.cSizeY.setPreferredSize(new Dimension(60, 27));
        this.add(cSizeY, this.getPosition().nextCol());
        
        draw3DLabel(this, l10n.getString("EmbedFile.page"), PDFUtilPluginUI.LABEL_COLOR, this.getPosition().nextRow());
        this.add(new DummyComponent(), this.getPosition().nextCol());
        this.cPageFrom = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
        this.cPageFrom.setPreferredSize(new Dimension(60, 27));
        // The change listener sends page edits to stateChanged, which corrects the range; the same
        // is set up for cPageTo below.
        this.cPageFrom.addChangeListener(this);
        this.add(cPageFrom, this.getPosition().nextCol());
        JLabel fromLabel = new JLabel(l10n.getString("EmbedFile.page.from"));
        fromLabel.setBounds(175, 200, 40, 25);
        this.add(fromLabel, this.getPosition().nextCol());
        this.cPageTo = new JSpinner(new SpinnerNumberModel(1, 1, 8192, 1));
        this.cPageTo.setPreferredSize(new Dimension(60, 27));
        this.cPageTo.addChangeListener(this);
        this.add(cPageTo, this.getPosition().nextCol());
        JLabel toLabel = new JLabel(l10n.getString("EmbedFile.page.to"));
        toLabel.setBounds(270, 200, 40, 25);
        this.add(toLabel, this.getPosition().nextCol());

        this.cPageAll = new JCheckBox(l10n.getString("EmbedFile.drawall"));
        this.cPageAll.setBounds(320, 200, 90, 25);
        this.cPageAll.setOpaque(false);
        this.cPageAll.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
        this.cPageAll.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
        // Toggling the checkbox reaches actionPerformed, which enables or disables the page
        // spinners to match.
        this.cPageAll.addActionListener(this);
        this.add(cPageAll, this.getPosition().nextCol());

        // ＵＩを見栄え良く配置するためのダミーコンポーネント
        this.add(new DummyComponent(), this.getPosition().nextRow().expandH());
    }
    
    /**
     * プロファイルを読み込んで、ＵＩ部品を設定する。
     * @param profile プロファイル
     */
    @Override
    public void buildUiFromProfile(PropertyFile profile) {
        // Each key falls back to its default when missing; pages default to {0}, which is read the
        // same as an explicit Page=0 meaning all pages.
        this.cPosX.setValue(new Double(profile.getProperty("X", (double)0)));
        this.cPosY.setValue(new Double(profile.getProperty("Y", (double)0)));
        this.cSizeX.setValue(new Double(profile.getProperty("HSize", (double)0)));
        this.cSizeY.setValue(new Double(profile.getProperty("VSize", (double)0)));
        this.cFilePath.setText(profile.getProperty("Path", ""));
        this.cIconPath.setText(profile.getProperty("IconPath", ""));
        this.cMimeType.setText(profile.getProperty("MIME", ""));
        // Only the first and last entries are used, so a saved list 3,4,5 gives From=3 and To=5,
        // and any gaps in a hand-edited list are lost.
        int[] pages = profile.getProperty("Page", new int[]{0});
        // For all pages the spinners go back to 1 and are disabled, so an old range does not
        // remain visible.
        if (pages[0] == 0) {
           this.cPageFrom.setValue(new Integer(1));
           this.cPageTo.setValue(new Integer(1));
           this.cPageAll.setSelected(true);
           this.cPageFrom.setEnabled(false);
           this.cPageTo.setEnabled(false);
        } else {
            // Without the flag, loading 1..2 while the panel shows From=4 and To=4 would set To=2,
            // and stateChanged would push To back up to 4. Setting To before From also helps when
            // the new range is higher.
            loadByProfile = true;
            this.cPageTo.setValue(new Integer(pages[pages.length - 1]));
            this.cPageFrom.setValue(new Integer(pages[0]));
            this.cPageAll.setSelected(false);
            this.cPageFrom.setEnabled(true);
            this.cPageTo.setEnabled(true);
            loadByProfile = false;
        }
    }
    
    /**
     * ＵＩからプロファイルを作成する。
     * @return プロファイル
     */
    @Override
    public String createProfileFromUi() {
        // Lines are joined with CRLF and use the same keys that buildUiFromProfile reads.
        StringBuffer s = new StringBuffer();
        s.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
        s.append("Method="+this.getPluginName()+"\r\n");
        s.append("PluginVersion=" + this.getPluginVersion() + "\r\n");
        s.append("X="+((Double)cPosX.getValue()).doubleValue()+"\r\n");
        s.append("Y="+((Double)cPosY.getValue()).doubleValue()+"\r\n");
        s.append("HSize="+((Double)cSizeX.getValue()).doubleValue()+"\r\n");
        s.append("VSize="+((Double)cSizeY.getValue()).doubleValue()+"\r\n");
        s.append("Path=" + this.cFilePath.getText() + "\r\n");
        s.append("IconPath=" + this.cIconPath.getText() + "\r\n");
        s.append("MIME=" + this.cMimeType.getText() + "\r\n");
        int pF = ((Integer)cPageFrom.getValue()).intValue();
        int pT = ((Integer)cPageTo.getValue()).intValue();
        // A page list is written only if the checkbox is clear and To is at least From; otherwise
        // Page=0 is written, which loads back as all pages.
        if (!this.cPageAll.isSelected() && pT-pF >= 0) {
            // The array holds one entry for each page in the range, inclusive; for example From=3
            // and To=5 gives length 3 holding 3, 4, 5.
            int[] pages = new int[pT-pF+1]; 
            for (int i=0; i<pages.length; i++) {
                pages[i] = i+pF; 
            }
            s.append("Page=");
            for (int i=0; i<pages.length; i++) {
                // Each number is followed by a comma, so the example gives Page=3,4,5, with a
                // trailing comma.
                s.append("" + pages[i]+",");
            }
            s.append("\r\n");
        } else {
            s.append("Page=0\r\n");
        }
        return s.toString();
    }
    
    /**
     * ボタン押下同時に呼び出されるメソッド。
     * @param e イベント引数
     */
    public void actionPerformed(ActionEvent e) {
        
        // Both dialogs open in the current working directory, and the text field changes only if
        // the user approves and a file is selected.
        if (e.getSource().equals(this.cFileOpenDialog)) {
            JFileChooser chooser = new JFileChooser("./");
            if (chooser.showDialog(this, l10n.getString("EmbedFile.dialog.embedfile")) == JFileChooser.APPROVE_OPTION) {
                if (chooser.getSelectedFile() != null) this.cFilePath.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        } else if (e.getSource().equals(this.cIconOpenDialog)) {
            JFileChooser chooser = new JFileChooser("./");
            // The filter only narrows what the dialog lists; a path typed into cIconPath by hand
            // is not checked against these extensions.
            chooser.setFileFilter(new FileNameFilter(l10n.getString("EmbedFile.dialog.iconfilter"), new String[]{".bmp", ".jpeg", ".jpg", ".png", ".gif"}));
            if (chooser.showDialog(this, l10n.getString("EmbedFile.dialog.iconpath")) == JFileChooser.APPROVE_OPTION) {
                if (chooser.getSelectedFile() != null) this.cIconPath.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        } else if (e.getSource().equals(this.cPageAll)) {
            // The spinners follow the checkbox state, the same rule buildUiFromProfile applies
            // when loading.
            if (this.cPageAll.isSelected()) {
                this.cPageFrom.setEnabled(false);
                this.cPageTo.setEnabled(false);
            } else {
                this.cPageFrom.setEnabled(true);
                this.cPageTo.setEnabled(true);
            }
        }
    }

    /**
     * 状態が変化した時呼び出されるメソッド。
     * 数字入力のチェックをする。
     * @param e イベント引数
     */
    public void stateChanged(ChangeEvent e) {
       // Only the spinner that just changed is corrected. For example, with To=5, raising From to
       // 7 sets From back to 5. That setValue fires this method again, but the values are then
       // equal, so it stops there.
       if (this.loadByProfile == false) {
           if (e.getSource().equals(this.cPageFrom)) {
               int pF = ((Integer)this.cPageFrom.getValue()).intValue();
               int pT = ((Integer)this.cPageTo.getValue()).intValue();
               if (pF > pT) {
                   this.cPageFrom.setValue(new Integer(pT));
               }
           } else if (e.getSource().equals(this.cPageTo)) {
               int pF = ((Integer)this.cPageFrom.getValue()).intValue();
               int pT = ((Integer)this.cPageTo.getValue()).intValue();
               if (pF > pT) {
                   this.cPageTo.setValue(new Integer(pF));
               }
           }
       }
    }
    
    /**
     * Each of these capability methods returns true with no condition, whatever state the panel is
     * in.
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

}
