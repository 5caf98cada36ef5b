/*
 * Builds a Swing panel for a link area: a target URL, a position, a size and a page range, with a
 * checkbox for all pages. buildUiFromProfile copies a loaded profile into the controls, and
 * createProfileFromUi writes them back as CRLF-separated key=value lines. In both directions
 * Page=0 means all pages, and any other value is a list of consecutive page numbers. stateChanged
 * keeps the From spinner no greater than the To spinner. The loadByProfile flag turns that clamp
 * off while profile values are being applied, and actionPerformed disables both page spinners
 * while the all-pages box is ticked.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class HyperLinkUI extends PDFUtilPluginUI {
    public JTextField cUri;
    public JSpinner cPosX;
    public JSpinner cPosY;
    public JSpinner cSizeX;
    public JSpinner cSizeY;
    public JSpinner cPageFrom;
    public JSpinner cPageTo;
    public JCheckBox cPageAll;
    /**
     * Set only inside buildUiFromProfile, so stateChanged skips clamping while both page spinners
     * are reassigned from a profile.
     */
    private boolean loadByProfile = false;
    public HyperLinkUI(String pluginName, String pluginVersion) {
        super(pluginName, pluginVersion);
        this.setName("HyperLink");
        // ///////////////////////////////////////////////////////
        // リンク先URL
        // ///////////////////////////////////////////////////////
        draw3DLabel(this, l10n.getString("HyperLink.url"), LABEL_COLOR, // 3Dラベル描画
                getPosition());

        // Its text goes unchanged into the URL line of the profile.
        cUri = new JTextField("");
        cUri.setToolTipText(l10n.getString("HyperLink.url.tooltip"));
        cUri.setPreferredSize(new Dimension(350, 25));
        add(cUri, getPosition().nextCol().width().expandW());

        // ///////////////////////////////////////////////////////
        // リンク座標
        // ///////////////////////////////////////////////////////
        draw3DLabel(this, l10n.getString("HyperLink.coordinate"), LABEL_COLOR,
                getPosition().nextRow());
        JLabel Tag_x = new JLabel(l10n.getString("HyperLink.x"));
        Tag_x.setBounds(110, 65, 30, 25);
        add(Tag_x, getPosition().nextCol());

        // The coordinate and size spinners use double models from 0.0 to 9999.9 in 0.1 steps. This
        // makes getValue return a Double, which createProfileFromUi casts to.
        cPosX = new JSpinner(new SpinnerNumberModel(0.0d,0.0d,9999.9d, 0.1d));
        cPosX.setPreferredSize(new Dimension(60, 27));
        add(cPosX, getPosition().nextCol());

        JLabel Tag_y = new JLabel(l10n.getString("HyperLink.y"));
        Tag_y.setBounds(200, 65, 30, 25);
        add(Tag_y, getPosition().nextCol().align(13));

        cPosY = new JSpinner(new SpinnerNumberModel(0.0d,0.0d,9999.9d, 0.1d));
        cPosY.setPreferredSize(new Dimension(60, 27));
        add(cPosY, getPosition().nextCol());

        // ///////////////////////////////////////////////////////
        // リンクサイズ
        // ///////////////////////////////////////////////////////
        draw3DLabel(this, l10n.getString("HyperLink.size"), LABEL_COLOR,
                getPosition().nextRow());
        JLabel Tag_Hsize = new JLabel(l10n.getString("HyperLink.hsize"));
        Tag_Hsize.setBounds(110, 95, 30, 25);
        add(Tag_Hsize, getPosition().nextCol());

        // A new link area starts 100.0 wide and 100.0 high, while its position starts at 0.0.
        cSizeX = new JSpinner(new SpinnerNumberModel(100.0d,0.0d,9999.9d, 0.1d));
        cSizeX.setPreferredSize(new Dimension(60, 27));
        add(cSizeX, getPosition().nextCol());

        JLabel Tag_Vsize = new JLabel(l10n.getString("HyperLink.vsize"));
        Tag_Vsize.setBounds(200, 95, 30, 25);
        add(Tag_Vsize, getPosition().nextCol().align(13));

        cSizeY = new JSpinner(new SpinnerNumberModel(100.0d,0.0d,9999.9d, 0.1d));
        cSizeY.setPreferredSize(new Dimension(60, 27));
        add(cSizeY, getPosition().nextCol());

        draw3DLabel(this, l10n.getString("HyperLink.page"), LABEL_COLOR,
                getPosition().nextRow());
        // リンクを設定するページ
        cPageFrom = new JSpinner(new SpinnerNumberModel(1,1,8192,1));
        cPageFrom.setPreferredSize(new Dimension(60, 27));
        // Registering this panel makes stateChanged run on every change, including the setValue
        // calls it makes itself.
        cPageFrom.addChangeListener(this);
        add(cPageFrom, getPosition().nextCol().nextCol());

        JLabel from = new JLabel(l10n.getString("HyperLink.page.from"));
        from.setBounds(175, 145, 40, 25);
        add(from, getPosition().nextCol());

        cPageTo = new JSpinner(new SpinnerNumberModel(1,1,8192,1));
        cPageTo.setPreferredSize(new Dimension(60, 27));
        cPageTo.addChangeListener(this);
        add(cPageTo, getPosition().nextCol());

        JLabel to = new JLabel(l10n.getString("HyperLink.page.to"));
        to.setBounds(270, 145, 40, 25);
        add(to, getPosition().nextCol());

        cPageAll = new JCheckBox(l10n.getString("HyperLink.drawall"));
        cPageAll.setBounds(320, 145, 90, 25);
        cPageAll.setOpaque(false);
        cPageAll.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
        cPageAll.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
        cPageAll.addActionListener(this);
        add(cPageAll, getPosition().nextCol());

        add(new DummyComponent(), getPosition().nextRow().expandH());
    }

    public void buildUiFromProfile(PropertyFile profile) {
        // The fallback is 0.0 for every coordinate and size, even though a fresh panel starts the
        // sizes at 100.0.
        cPosX.setValue(new Double(profile.getProperty("X", 0.0)));
        cPosY.setValue(new Double(profile.getProperty("Y", 0.0)));
        cSizeX.setValue(new Double(profile.getProperty("HSize", 0.0)));
        cSizeY.setValue(new Double(profile.getProperty("VSize", 0.0)));
        cUri.setText(profile.getProperty("URL", ""));

        // The page list defaults to {0}, the all-pages marker.
        int[] Page = profile.getProperty("Page", new int[]{0});

        // リンクページ設定をUIに反映
        if (Page[0] == 0) {
            // 0の場合は全ページ
            this.cPageFrom.setValue(new Integer(1));
            // In the all-pages case the range spinners are reset to 1 and disabled, so their
            // values are ignored until the box is unticked.
            this.cPageTo.setValue(new Integer(1));
            this.cPageAll.setSelected(true);
            this.cPageFrom.setEnabled(false);
            this.cPageTo.setEnabled(false);
        } else {
            // Without this flag, setting To first could be undone by the clamp. For example, if
            // the spinners hold From=5 and To=5 and the profile says Page=1,2,3, then setting To
            // to 3 while From is still 5 would raise To back to 5.
            loadByProfile=true;
            // Only the first and last entries are read, so the range becomes From=first and
            // To=last. For example, Page=2,3,4 gives From 2 and To 4.
            this.cPageTo.setValue(new Integer(Page[Page.length - 1]));
            this.cPageFrom.setValue(new Integer(Page[0]));
            this.cPageAll.setSelected(false);
            this.cPageFrom.setEnabled(true);
            this.cPageTo.setEnabled(true);
            loadByProfile=false;
        }
    }

    /**
     * Writes the three header lines first, then one line per field. The page line follows the same
     * Page=0 or list convention that buildUiFromProfile reads.
     */
    public String createProfileFromUi() {
        StringBuffer buf = new StringBuffer();
        buf.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
        buf.append("Method=" + this.getPluginName() + "\r\n");
        buf.append("PluginVersion=" + this.getPluginVersion() + "\r\n");
        buf.append("X=" +((Double)this.cPosX.getValue()).doubleValue() + "\r\n");
        buf.append("Y=" + ((Double)this.cPosY.getValue()).doubleValue() +"\r\n");
        buf.append("HSize=" + ((Double)this.cSizeX.getValue()).doubleValue()+ "\r\n");
        buf.append("VSize=" +((Double)this.cSizeY.getValue()).doubleValue()+ "\r\n");
        buf.append("URL=" + this.cUri.getText() + "\r\n");
        int from = ((Integer)this.cPageFrom.getValue()).intValue();
        int to = ((Integer)this.cPageTo.getValue()).intValue();
        // A reversed range (To below From) is saved as all pages, the same as when the checkbox is
        // ticked.
        if (this.cPageAll.isSelected() || (to - from) < 0) {
            // Page
            buf.append("Page=0\r\n");
        } else {
            // Expands the inclusive range into every page number. For example, From=3 and To=5
            // gives three entries and the line Page=3,4,5, with a trailing comma after the last
            // number.
            int pager = to - from + 1;
            int[] pageIndex = new int[pager];
            for (int i = 0; i < pageIndex.length; i++) {
                pageIndex[i] = i + from;
            }
            buf.append("Page=");
            for (int i = 0; i < pageIndex.length; i++) {
                buf.append("" + pageIndex[i] + ",");
            }
            buf.append("\r\n");
        }
        return buf.toString();
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource().equals(this.cPageAll)) {
            // Only the enabled state changes; the spinner values are kept, so unticking restores
            // the earlier range.
            if (this.cPageAll.isSelected()) {
                cPageFrom.setEnabled(false);
                cPageTo.setEnabled(false);
            } else {
                cPageFrom.setEnabled(true);
                cPageTo.setEnabled(true);
            }
        }
    }


    /**
     * All six capability flags in this panel return true.
     */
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

    public void stateChanged(ChangeEvent e) {
        // Ignores changes made while a profile is being loaded.
        if(loadByProfile) return;
        if(e.getSource().equals(this.cPageFrom)){
            int from = ((Integer)cPageFrom.getValue()).intValue();
            int to = ((Integer)cPageTo.getValue()).intValue();
            // Moving From above To pulls From down to To. For example, with From=4 and To=6,
            // entering 7 resets From to 6. The event that setValue raises then finds From equal to
            // To and changes nothing.
            if(from > to){
              cPageFrom.setValue(new Integer(to));
            }
        }else if (e.getSource().equals(this.cPageTo)){
            int from = ((Integer)cPageFrom.getValue()).intValue();
            int to = ((Integer)cPageTo.getValue()).intValue();
            // Moving To below From raises To up to From, so the pair never ends up reversed
            // through user edits.
            if(from > to){
              cPageTo.setValue(new Integer(from));
            }
        }
    }
}
