/*
 * Shows a scrollable text log with a Clear button above it. The log starts with one start-up line,
 * and the button empties the whole area. The panel holds no settings: buildUiFromProfile ignores
 * its profile and createProfileFromUi returns null. Only its input and output flags are true.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class LogPanel extends PDFUtilPluginUI {
    public JTextArea cLog;
    public JButton cClearLog;
    public LogPanel(String pluginName,String pluginVersion) {
        super(pluginName,pluginVersion);

        // Unlike the plugin panels, the name comes from the localisation bundle rather than a
        // fixed string.
        this.setName(l10n.getString("LogPanel.name"));
        cClearLog = new JButton(l10n.getString("LogPanel.clearlog"));
        cClearLog.setBounds(20, 10, 120, 25);
        cClearLog.setOpaque(false);
        cClearLog.addActionListener(this);
        this.add(cClearLog, this.getPosition());

        DummyComponent dummy = new DummyComponent();
        // A filler to the right of the button takes up the spare width, so the button keeps its
        // size.
        this.add(dummy, this.getPosition().nextCol().expandW());

        cLog = new JTextArea();
        cLog.setAutoscrolls(true);
        cLog.append("SVF for PDF Utility Started.\r\n");
        JScrollPane scr = new JScrollPane(cLog);
        scr.setBounds(20, 40, 465, 220);
        // The scroll pane is set to grow in both directions and fill the rest of the panel.
        this.add(scr, this.getPosition().nextRow().width().height().expandW().expandH());

        add(new DummyComponent(), this.getPosition().nextRow().expandH());
    }

    public void buildUiFromProfile(PropertyFile profile) {

    }

    public String createProfileFromUi() {

        // Callers receive null rather than profile text, because this panel has nothing to save.
        return null;
    }

    public void actionPerformed(ActionEvent ev) {
        if(ev.getSource().equals(this.cClearLog)){
            // Removes all text, including the start-up line.
            cLog.setText("");
            return;
        }
    }

    public boolean enableInput() {
        return true;
    }

    public boolean enableOutput() {
        return true;
    }

    /**
     * Task, load, save and apply are reported as unavailable.
     */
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
        return false;
    }

    public void stateChanged(ChangeEvent e) {
    }
}
