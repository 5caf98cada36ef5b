/*
 * Builds a Swing panel that edits a single image location: a text field plus a folder button that
 * opens a file chooser. The chosen file's absolute path is written into the field.
 * buildUiFromProfile and createProfileFromUi carry that text through the ImageURI profile key. Of
 * its capability flags, only output and apply return true, and stateChanged does nothing.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class ImageBuilderUI extends PDFUtilPluginUI {
    public JTextField cFilePath;
    public JButton cFileOpenDialog;

    public ImageBuilderUI(String pluginName,String pluginVersion) {
        super(pluginName,pluginVersion);
        this.setName("ImageBuilder");

        draw3DLabel(this, l10n.getString("ImageBuilder.imageuri"),
                LABEL_COLOR, getPosition());
        // Holds the image location; whatever is typed here or chosen in the dialog is saved
        // verbatim as ImageURI.
        cFilePath = new JTextField("");
        cFilePath.setPreferredSize(new Dimension(350, 25));
        cFilePath.setToolTipText(l10n.getString("ImageBuilder.imageuri.tooltip"));
        this.add(cFilePath, this.getPosition().nextCol().expandW());
        cFileOpenDialog = new JButton(
                new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/folder.gif")));
        cFileOpenDialog.setBounds(470, 20, 25, 25);
        cFileOpenDialog.setBorder(null);
        cFileOpenDialog.setOpaque(false);
        // This panel handles the button click in actionPerformed.
        cFileOpenDialog.addActionListener(this);
        this.add(cFileOpenDialog, this.getPosition().nextCol());

        add(new DummyComponent(), getPosition().nextRow().expandH());
    }

    public void buildUiFromProfile(PropertyFile profile) {
        // An empty string is the fallback when the profile has no ImageURI.
        cFilePath.setText(profile.getProperty("ImageURI", ""));
    }

    public String createProfileFromUi() {
        StringBuffer buf = new StringBuffer();
        buf.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
        buf.append("Method=" + this.getPluginName() + "\r\n");
        buf.append("PluginVersion=" + this.getPluginVersion() + "\r\n");
        // The header lines match the other panels; ImageURI is the only setting this panel adds.
        buf.append("ImageURI=" + this.cFilePath.getText() + "\r\n");
        return buf.toString();
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource().equals(cFileOpenDialog)) {
            // The chooser opens in the process's current working directory, given as the relative
            // path "./".
            JFileChooser chooser = new JFileChooser("./");
            int selectedOption = chooser.showDialog(this, l10n.getString("ImageBuilder.dialog.imagepath"));
            // Cancelling or closing the dialog leaves the field unchanged.
            if (selectedOption == JFileChooser.APPROVE_OPTION) {
                if (chooser.getSelectedFile() != null) {
                    String selectedFilePath = chooser.getSelectedFile().getAbsolutePath();
                    this.cFilePath.setText(selectedFilePath);
                }
            }

        }
    }

    /**
     * Input, task, load and save are reported as unavailable for this panel, while output and
     * apply are reported as available.
     */
    public boolean enableInput() {
        return false;
    }

    public boolean enableOutput() {
        return true;
    }

    public boolean enableTask() {
        return false;
    }

    public boolean enableLoad() {
        return false;
    }

    public boolean enableSave() {
        return false;
    }

    public boolean enableApply() {
        return true;
    }

    /**
     * There is no spinner here, so change events need no handling.
     */
    public void stateChanged(ChangeEvent e) {
    }
}
