/*
 * Builds and runs the main Swing window that applies PDF processing profiles from plugin classes
 * to an input file and writes an output file. The constructor loads each plugin named by
 * PDFUtil.getPluginsNames by reflection and gives each its own tab, ahead of fixed task,
 * configuration and log tabs. It then reads pdfutilities.properties into the configuration tab.
 * stateChanged enables the shared file fields and buttons according to what the selected tab
 * reports, and actionPerformed dispatches button and menu events by comparing the event source
 * with the stored components. Applying turns either the selected plugin's UI or every row of the
 * task list into profiles for a ProfileExecutor, whose log text is appended to the log tab.
 */
package jp.co.cybelio.pdfutilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import jp.galnovo.documentparser.DocumentParserInfo;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.dialog.AboutDialog;
import jp.co.cybelio.pdfutilities.ui.ConfigPanel;
import jp.co.cybelio.pdfutilities.ui.GBLayouter;
import jp.co.cybelio.pdfutilities.ui.LogPanel;
import jp.co.cybelio.pdfutilities.ui.SplashWindow;
import jp.co.cybelio.pdfutilities.ui.TaskPanel;
import jp.co.cybelio.pdfutilities.util.L10nUtility;

/**
 * Registers itself as the single ActionListener and ChangeListener, so a new control must both be
 * stored in a field and get a branch in actionPerformed; otherwise its events fall into the final
 * loop over the plugin menu items and do nothing.
 */
public class PDFUtilUI extends JFrame implements ActionListener, ChangeListener {
    /**
     * Evaluated after the JFrame constructor but before the constructor body, so the plugin list
     * is fixed for the window's lifetime. Names that fail to load are skipped later, so this array
     * can be longer than fPlugin.
     */
    public String[] available = PDFUtil.getPluginsNames();

    /**
     * Plugin names are resolved as classes in this package, e.g. "Foo" becomes
     * jp.co.cybelio.pdfutilities.plugins.Foo.
     */
    public static final String PLUGIN_PATH = "jp.co.cybelio.pdfutilities.plugins";

    public JTextField cInputFileName, cOutputFileName;
    public JButton cInputOpenDialog, cOutputOpenDialog;
    public JCheckBox cOutputSameInput;
    public JButton cApply, cAddTask, cSaveProps, cLoadProps;
    public JMenuItem mVersion, mLookAndFeel, mPlugin[], mInputFile, mOutputFile;

    public JTabbedPane cTabPane;
    public JPanel cMainPanel;
    /**
     * Tab panel of each loaded plugin, index-aligned with fPlugin and with the first tabs of
     * cTabPane because plugin tabs are added before the fixed tabs.
     * cPanel[cTabPane.getSelectedIndex()] is therefore only valid while a plugin tab is selected.
     */
    public PDFUtilPluginUI[] cPanel;

    /**
     * Only the plugins whose class loaded and instantiated; the name and version checks of the
     * task run and the plugin menu both iterate this array.
     */
    public PDFUtilPlugin[] fPlugin;

    public TaskPanel cTaskPanel;
    public ConfigPanel cConfigPanel;
    public LogPanel cLogPanel;

    /**
     * Installed look-and-feel class names in the order UIManager reports them; the constructor
     * applies the first one.
     */
    public String[] fLookAndFeel;
    public int fCurrentLookAndFeel;

    private void __debugUI() {
    }

    /**
     * Resource name of the splash image, appended to the resource folder path when the
     * configuration asks for a splash.
     */
    private final String fSplashGif = "splash75.gif";

    /**
     * Shared by every window instance; getString looks up display text by key, with an extra
     * argument for messages that mention a plugin name, method or version.
     */
    protected static L10nUtility l10n =
        L10nUtility.getL10n("jp.co.cybelio.pdfutilities.resource.DispString");

    /**
     * Builds the window in a fixed order: frame, look and feel, fixed panels, main panel, plugin
     * tabs, menus, then configuration and splash. Any exception, for example from setLookAndFeel,
     * propagates out and no window is created.
     */
    public PDFUtilUI() throws Exception {
        super(PDFUtil.getProductName());

        // Initial size used to centre the frame; the pack call at the end replaces it with the
        // preferred size while keeping the origin computed here.
        Dimension frameSize = new Dimension(520, 550);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        //Frame Setting
        setIconImage(getToolkit().createImage(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/icon.gif")));
        // Centres the frame: on a 1920×1080 screen the origin is (960 - 260, 540 - 275) = (700,
        // 265).
        setBounds(
            screenSize.width / 2 - frameSize.width / 2,
            screenSize.height / 2 - frameSize.height / 2,
            frameSize.width,
            frameSize.height);
        setResizable(true);
        // Closing the window exits the whole process, including any work still running.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // LookAndFeel
        UIManager.LookAndFeelInfo[] lnfs = UIManager.getInstalledLookAndFeels();
        fLookAndFeel = new String[lnfs.length];
        for (int i = 0; i < lnfs.length; i++)
            fLookAndFeel[i] = lnfs[i].getClassName();
        // Applies the first installed look and feel, then updateComponentTreeUI restyles the frame
        // that already exists from super(); components created afterwards pick up the new look and
        // feel when they are constructed.
        UIManager.setLookAndFeel(fLookAndFeel[0]);
        SwingUtilities.updateComponentTreeUI(this);

        //Task pane.
        cTaskPanel = new TaskPanel("TaskPanel", "1.0.0");

        //Configuration pane.
        cConfigPanel = new ConfigPanel("ConfigPanel", "1.0.0");

        //Log pane.
        cLogPanel = new LogPanel("LogPanel", "1.0.0");
        // Log text in this class uses CRLF line ends; the parser version and build come from
        // constants of the PDF parser class.
        cLogPanel.cLog.append(
            " - Parser Version is "
                + PDF.PRODUCT_VERSION
                + " "
                + PDF.PRODUCT_BUILD
                + "\r\n");

        //Main panel area
        {
            // Double-buffered main panel that paints a diagonal gradient over its normal
            // background, from a light tone at the top-left to a dark brown at (width, width).
            cMainPanel = new JPanel(true) {
                public void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // Only the width is used, so the filled area is a width × width square; with a
                    // 520-pixel-wide panel the square is 520×520 and any part of the panel below y
                    // = 520 keeps the plain background.
                    final int width = getWidth();
                    ((Graphics2D) g).setPaint(
                        new GradientPaint(
                            0,
                            0,
                            new Color(255, 238, 200),
                            width,
                            width,
                            new Color(80, 55, 10)));
                    ((Graphics2D) g).fill(
                        new Rectangle2D.Float(0, 0, width, width));
                }
            };

            // The same GBLayouter is passed to every add call in this block and moved with nextRow
            // and nextCol, so reordering these calls changes where controls land.
            GBLayouter l = new GBLayouter();
            cMainPanel.setLayout(new GridBagLayout());
            cMainPanel.setMinimumSize(new Dimension(1000, 1000));
            PDFUtilPluginUI.draw3DLabel(
                cMainPanel,
                l10n.getString("Main.inputfile"),
                new Color(0, 0, 0),
                l);

            cInputFileName = new JTextField("");
            // setBounds on children of this panel does not decide placement, because GridBagLayout
            // positions children from their constraints when the panel is laid out.
            cInputFileName.setBounds(110, 10, 350, 25);
            cMainPanel.add(cInputFileName, l.nextCol().expandW());

            cInputOpenDialog =
                new JButton(
                    new ImageIcon(
                        ResourceLoader.load(
                            "jar://"
                                + "jp/co/cybelio/pdfutilities/resource/folder.gif")));
            cInputOpenDialog.setBounds(470, 10, 25, 25);
            cInputOpenDialog.setBorder(null);
            cInputOpenDialog.setOpaque(false);
            cInputOpenDialog.addActionListener(this);
            cMainPanel.add(cInputOpenDialog, l.nextCol());

            PDFUtilPluginUI.draw3DLabel(
                cMainPanel,
                l10n.getString("Main.outputfile"),
                new Color(0, 0, 0),
                l.nextRow());

            cOutputFileName = new JTextField("");
            cOutputFileName.setBounds(110, 40, 350, 25);
            // Output starts disabled because the same-as-input box below starts selected;
            // stateChanged and the checkbox branch of actionPerformed keep these three controls in
            // step afterwards.
            cOutputFileName.setEnabled(false);
            cMainPanel.add(cOutputFileName, l.nextCol().expandW());

            cOutputOpenDialog =
                new JButton(
                    new ImageIcon(
                        ResourceLoader.load(
                            "jar://"
                                + "jp/co/cybelio/pdfutilities/resource/folder.gif")));
            cOutputOpenDialog.setBounds(470, 40, 25, 25);
            cOutputOpenDialog.setBorder(null);
            cOutputOpenDialog.setOpaque(false);
            cOutputOpenDialog.addActionListener(this);
            cOutputOpenDialog.setEnabled(false);
            cMainPanel.add(cOutputOpenDialog, l.nextCol());

            cOutputSameInput =
                new JCheckBox(l10n.getString("Main.outputsameinput"));
            cOutputSameInput.setBounds(400, 65, 100, 25);
            cOutputSameInput.setOpaque(false);
            cOutputSameInput.setIcon(
                new ImageIcon(
                    ResourceLoader.load(
                        "jar://"
                            + "jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
            cOutputSameInput.setSelectedIcon(
                new ImageIcon(
                    ResourceLoader.load(
                        "jar://"
                            + "jp/co/cybelio/pdfutilities/resource/chkon.gif")));
            cOutputSameInput.addActionListener(this);
            // setSelected fires no ActionEvent, which is why the output field and button are
            // disabled explicitly above rather than through actionPerformed.
            cOutputSameInput.setSelected(true);
            cMainPanel.add(cOutputSameInput, l.nextRow().nextCol().align(GridBagConstraints.EAST));

            // Right-aligned transparent strip holding the four action buttons, added as a full row
            // below the file fields.
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.RIGHT));
            p.setOpaque(false);

            cLoadProps = new JButton(l10n.getString("Main.loadprops"));
            cLoadProps.setBounds(20, 100, 110, 25);
            cLoadProps.setOpaque(false);
            cLoadProps.addActionListener(this);
            p.add(cLoadProps);

            cAddTask = new JButton(l10n.getString("Main.addtask"));
            cAddTask.setBounds(140, 100, 110, 25);
            cAddTask.setOpaque(false);
            cAddTask.addActionListener(this);
            p.add(cAddTask);

            cSaveProps = new JButton(l10n.getString("Main.saveprops"));
            cSaveProps.setBounds(260, 100, 110, 25);
            cSaveProps.setOpaque(false);
            cSaveProps.addActionListener(this);
            p.add(cSaveProps);

            cApply = new JButton(l10n.getString("Main.apply"));
            cApply.setBounds(380, 100, 110, 25);
            cApply.setOpaque(false);
            cApply.addActionListener(this);
            p.add(cApply);

            cMainPanel.add(p, l.nextRow().width());
        }

        //Plugin UI's
        cTabPane = new JTabbedPane(JTabbedPane.TOP);
        cTabPane.setMinimumSize(new Dimension(1000, 1000));
        // Registered before any tab is added; adding the first tab selects it and calls
        // stateChanged, which needs cApply and the other buttons created above.
        cTabPane.addChangeListener(this);

        // Each name becomes a class under PLUGIN_PATH created with its no-argument constructor. A
        // class that is missing, cannot be instantiated or is not a PDFUtilPlugin is printed to
        // stderr and skipped, and the remaining plugins keep their relative order.
        Vector p = new Vector();
        for (int loc = 0; loc < available.length; loc++) {
            try {
                p.addElement(
                    (PDFUtilPlugin) Class
                        .forName(PLUGIN_PATH + "." + available[loc])
                        .newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both arrays are sized from the successfully loaded plugins, so index loc means the same
        // plugin in fPlugin, cPanel, mPlugin and the first cTabPane tabs.
        fPlugin = new PDFUtilPlugin[p.size()];
        cPanel = new PDFUtilPluginUI[p.size()];
        for (int loc = 0; loc < cPanel.length; loc++) {
            fPlugin[loc] = (PDFUtilPlugin) p.get(loc);
            cPanel[loc] = fPlugin[loc].getPanel();
            // Added without a title argument, so the tab label comes from the panel's component
            // name.
            cTabPane.add(cPanel[loc]);
            cLogPanel.cLog.append(
                " - Plugin : "
                    + fPlugin[loc].getPluginName()
                    + "("
                    + fPlugin[loc].getPluginVersion()
                    + ") is loaded."
                    + "\r\n");
        }
        // Fixed tabs come after all plugin tabs; actionPerformed recognises them by comparing the
        // selected component and treats every other tab as a plugin tab.
        cTabPane.add(cTaskPanel);
        cTabPane.add(cConfigPanel);
        cTabPane.add(cLogPanel);

        JSplitPane root = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        root.add(cMainPanel, JSplitPane.TOP);
        root.add(cTabPane, JSplitPane.BOTTOM);
        getContentPane().add(root);

        //Menu area
        JMenuBar b = new JMenuBar();
        b.setDoubleBuffered(true);

        JMenu m1 = new JMenu(l10n.getString("Main.menu.file"));

        mInputFile = new JMenuItem(l10n.getString("Main.menu.file.inputfile"));
        mInputFile.addActionListener(this);
        m1.add(mInputFile);

        mOutputFile =
            new JMenuItem(l10n.getString("Main.menu.file.outputfile"));
        mOutputFile.addActionListener(this);
        m1.add(mOutputFile);
        b.add(m1);

        JMenu m3 = new JMenu(l10n.getString("Main.menu.plugin"));
        // One menu item per loaded plugin; the final else of actionPerformed maps item loc to tab
        // loc.
        mPlugin = new JMenuItem[fPlugin.length];
        for (int loc = 0; loc < fPlugin.length; loc++) {
            mPlugin[loc] = new JMenuItem(fPlugin[loc].getPluginName());
            mPlugin[loc].addActionListener(this);
            m3.add(mPlugin[loc]);
        }
        b.add(m3);

        // ヘルプメニュー
        JMenu m4 = new JMenu(l10n.getString("Main.menu.versioninfo"));
        mVersion = new JMenuItem(l10n.getString("Main.menu.versioninfo.about"));
        mVersion.addActionListener(this);
        m4.add(mVersion);
        b.add(m4);

        setJMenuBar(b);

        __debugUI();

        // File Load
        String cfg_name = "pdfutilities.properties";
        // Read first as MS932; if it names a non-empty Encoding it is read again with that
        // encoding, so the Encoding key itself has to be readable in MS932. Task lists, profiles
        // and task files use the same two-step read.
        PropertyFile cfg = new PropertyFile(cfg_name,
                                            "MS932");
        String code = cfg.getProperty("Encoding");
        if (code != null && code.length() > 0) cfg = new PropertyFile(cfg_name, code);
        // Must run before the splash check, which reads the checkbox this call fills in.
        cConfigPanel.buildUiFromProfile(cfg);

        // The splash blocks the constructing thread for three seconds before pack, so the main
        // window can only be shown after the splash is disposed.
        if (cConfigPanel.cShowSplash.isSelected()) {
            SplashWindow sw = new SplashWindow(new ImageIcon(ResourceLoader.load("jar://" + "jp/co/cybelio/pdfutilities/resource/" + fSplashGif)).getImage());
            sw.doSplash();
            Thread.sleep(3000);
            sw.dispose();
            sw = null;
        }

        pack();
    }

    /**
     * Runs on every tab change and once when the first tab is added. Every tab, including the
     * task, configuration and log panels, is cast to PDFUtilPluginUI here, so any tab added must
     * be of that type; its enable answers decide which buttons and file fields are usable.
     */
    public void stateChanged(ChangeEvent e) {
        PDFUtilPluginUI c = (PDFUtilPluginUI) cTabPane.getSelectedComponent();

        cApply.setEnabled(c.enableApply());
        cSaveProps.setEnabled(c.enableSave());
        cLoadProps.setEnabled(c.enableLoad());
        cAddTask.setEnabled(c.enableTask());

        cInputFileName.setEnabled(c.enableInput());
        cInputOpenDialog.setEnabled(c.enableInput());

        // Tab that takes input: the checkbox becomes usable and the output controls follow it,
        // with a selected box copying the current input path, so C:\in\a.pdf makes the output
        // C:\in\a.pdf.
        if (c.enableInput()) {
            cOutputSameInput.setEnabled(true);

            if (cOutputSameInput.isSelected()) {
                cOutputFileName.setEnabled(false);
                cOutputOpenDialog.setEnabled(false);
                cOutputFileName.setText(cInputFileName.getText());
            } else {
                cOutputFileName.setEnabled(true);
                cOutputOpenDialog.setEnabled(true);
            }
        } else {
            // Tab without input: the box is cleared and the output opened, and it stays cleared
            // when switching back to an input tab, so the output field stays editable there until
            // the user ticks the box again.
            cOutputSameInput.setSelected(false);
            cOutputSameInput.setEnabled(false);
            cOutputFileName.setEnabled(true);
            cOutputOpenDialog.setEnabled(true);
        }
    }

    /**
     * Tests the event source in a fixed order; the final else handles the plugin menu items, so a
     * source not matched earlier and not a plugin item is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        //Main Frame
        if (e.getSource().equals(cInputOpenDialog)
            || e.getSource().equals(mInputFile)) {
            // Chooser opens in the working directory with a .pdf filter; cancelling or selecting
            // nothing leaves both fields unchanged.
            JFileChooser d = new JFileChooser("./");
            d.setFileFilter(
                new FileNameFilter(
                    l10n.getString("Main.dialog.pdffilter"),
                    new String[] { ".pdf", }));
            if (d.showDialog(this, l10n.getString("Main.dialog.inputpdf"))
                == JFileChooser.APPROVE_OPTION) {
                if (d.getSelectedFile() != null) {
                    cInputFileName.setText(
                        d.getSelectedFile().getAbsolutePath());

                    // The output is derived whenever an input is picked: the same path when the
                    // box is selected, otherwise the input plus ~.pdf, so C:\in\a.pdf gives
                    // C:\in\a.pdf~.pdf.
                    if (cOutputSameInput.isSelected()) {
                        cOutputFileName.setText(cInputFileName.getText());
                    } else {
                        cOutputFileName.setText(cInputFileName.getText() + "~.pdf");
                    }
                }
            }
        } else if (
            e.getSource().equals(cOutputOpenDialog)
                || e.getSource().equals(mOutputFile)) {
            JFileChooser d = new JFileChooser("./");
            d.setFileFilter(
                new FileNameFilter(
                    l10n.getString("Main.dialog.pdffilter"),
                    new String[] { ".pdf", }));
            if (d.showDialog(this, l10n.getString("Main.dialog.outputpdf"))
                == JFileChooser.APPROVE_OPTION) {
                if (d.getSelectedFile() != null) {
                    String fname = "";
                    fname = d.getSelectedFile().getAbsolutePath();
                    // The extension test ignores case: out becomes out.pdf, while OUT.PDF is kept
                    // as it is.
                    if (!fname.toLowerCase().endsWith(".pdf")) {
                        fname = fname + ".pdf";
                    }
                    cOutputFileName.setText(fname);
                }
            }
        } else if (e.getSource().equals(cOutputSameInput)) {
            // Same rule as in stateChanged: a selected box copies the input path at this moment,
            // and later typing in the input field is copied only when Apply runs.
            if (cOutputSameInput.isSelected()) {
                cOutputFileName.setEnabled(false);
                cOutputOpenDialog.setEnabled(false);
                cOutputFileName.setText(cInputFileName.getText());
            } else {
                cOutputFileName.setEnabled(true);
                cOutputOpenDialog.setEnabled(true);
            }
        } else if (e.getSource().equals(mVersion)) {
            // Shows product name, version(build) and the parser package description, so version
            // 1.2 with build 345 displays as 1.2(345).
            new AboutDialog(
                this,
                PDFUtil.getProductName(),
                ""
                    + PDFUtil.getVersionNumber()
                    + "("
                    + PDFUtil.getBuildNumber()
                    + ")",
                DocumentParserInfo.PACKAGE_DESCRIPTION,
                "",
                new ImageIcon(
                    ResourceLoader.load(
                        "jar://"
                            + "jp/co/cybelio/pdfutilities/resource/icon.gif")))
                .show();
        } else if (e.getSource().equals(mLookAndFeel)) {
        } else if (e.getSource().equals(cApply)) {
            // A typed input path is mirrored here too, not only when a file is chosen.
            if (cOutputSameInput.isSelected()) cOutputFileName.setText(cInputFileName.getText());
            //Argument Checking...
            if (cInputFileName.isEnabled()
                && cInputFileName.getText().equals("")) {
                // Only enabled fields are checked, so a tab that disables input accepts an empty
                // input path. Both returns happen before the wait cursor is set, so no cursor
                // reset is needed on them.
                JOptionPane.showMessageDialog(
                    this,
                    l10n.getString("Main.dialog.error.msg1"),
                    l10n.getString("Main.dialog.error"),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (cOutputFileName.isEnabled()
                && cOutputFileName.getText().equals("")) {
                JOptionPane.showMessageDialog(
                    this,
                    l10n.getString("Main.dialog.error.msg2"),
                    l10n.getString("Main.dialog.error"),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            String cmd = "";

            // The wait cursor stays on through the tab cases below; each of them, including caught
            // errors, reaches the reset at the end of this branch.
            setCursor(Cursor.WAIT_CURSOR);

            // Task tab: every row of the task list is loaded as a profile, checked against the
            // loaded plugins and handed to one ProfileExecutor, whose exec then runs once over the
            // input and output paths.
            if (cTabPane.getSelectedComponent().equals(cTaskPanel)) {
            	cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg1") + "\r\n");
                try {
                    ProfileExecutor e1 = new ProfileExecutor();
                    int loc;

                    //メソッド取得
                    for (loc = 0; loc < cTaskPanel.cTaskList.getRowCount(); loc++) {
                        // Column 2 holds the profile's full path as written by the Add Task
                        // branch; columns 0 and 1 only hold the file name and method for display.
                        String file = (String)((DefaultTableModel)cTaskPanel.cTaskList.getModel()).getValueAt(loc, 2);
                        // First read in MS932 to find Encoding; when one is given, the file's
                        // bytes are read again with that encoding.
                        PropertyFile tempFile = new PropertyFile(file, "MS932");
                        String code = tempFile.getProperty("Encoding");
                        if (code != null && code.length() > 0)
                            tempFile = new PropertyFile(DocumentParserImplements.loadBytes(file), code);

                        // Method names the plugin the profile is for; a missing PluginVersion
                        // becomes the localised unknown text, which fails the version match below
                        // unless a plugin reports that same text as its version.
                        String method = tempFile.getProperty("Method", "");
                        String version = tempFile.getProperty("PluginVersion", l10n.getString("Main.dialog.unknown"));

                        int method_flag = 0;
                        int version_flag = 0;

                        // Scans all plugins without stopping: method_flag records that a plugin of
                        // that name exists, version_flag that one of the same name also has the
                        // profile's version.
                        for (int loc2 = 0; loc2 < fPlugin.length; loc2++) {
                            if (fPlugin[loc2].getPluginName().equals(method)) {
                                method_flag = 1;
                                if (fPlugin[loc2].getPluginVersion().equals(version))
                                    version_flag = 1;
                            }
                        }

                        // Rows with no Method or an unknown Method are logged with their path and
                        // skipped; the remaining rows still run.
                        if (method.equals("")) {
                            cLogPanel.cLog.append(file + "\r\n");
                            cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg2") + "\r\n");
                            continue;
                        } else if (method_flag == 0) {
                            cLogPanel.cLog.append(file + "\r\n");
                            cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg3", method) + "\r\n");
                            continue;
                        }

                        // A version mismatch is always logged, but skips the row only when the
                        // version check option is on; otherwise the profile is used anyway.
                        if (version_flag == 0) {
                            cLogPanel.cLog.append(file + "\r\n");
                            cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg4") + "\r\n");
                            cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg5", version) + "\r\n");
                            if (cConfigPanel.cVersionCheck.isSelected())
                                continue;
                        }
	                    // Sets a static switch in PDFImplements from the configuration checkbox
	                    // for each accepted row; it stays set after this run and applies to later
	                    // parses in the process. With the option off, a notice is logged for every
	                    // accepted row.
	                    if (cConfigPanel.cFixStreamBug.isSelected())
	                        PDFImplements.FIX_SVF6_STREAM_BUGS = 1;
	                    else {
	                        cLogPanel.cLog.append(file + "\r\n");
	                        cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg6") + "\r\n");
	                        PDFImplements.FIX_SVF6_STREAM_BUGS = 0;
	                    }

                        // Profiles are handed to the executor in table order, the order the task
                        // list shows.
                        e1.command(tempFile);
                    }

                    // Called even when every row was skipped; the returned text is appended to the
                    // log as is.
                    String log = e1.exec(cInputFileName.getText(), cOutputFileName.getText());
                    cLogPanel.cLog.append(log);

                    // The viewer starts only when both the configuration option and the task tab's
                    // enableViewer allow it; the command line quotes both paths, e.g. "C:\v\v.exe"
                    // "C:\out.pdf".
                    if (cConfigPanel.cBootAcrobat.isSelected() && cTaskPanel.enableViewer()) {
                        cmd = "\"" + cConfigPanel.cAcrobatPath.getText() + "\" \""
                              + cOutputFileName.getText() + "\"";
                        try {
                                Runtime.getRuntime().exec(cmd);
                        } catch (Exception ex) {
                                JOptionPane.showMessageDialog(this,
                                                              l10n.getString("Main.dialog.error.msg3"),
                                                              l10n.getString("Main.dialog.error"),
                                                              JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                } catch (Exception ex) {
                	// A failure while reading any row or while executing ends the whole task run
                	// with one message; when it happens inside the loop, no row is executed
                	// because exec comes after the loop.
                	JOptionPane.showMessageDialog(this,
					                              l10n.getString("Main.dialog.error.msg4"),
					                              l10n.getString("Main.dialog.error"),
					                              JOptionPane.INFORMATION_MESSAGE);
                }

                // Written whether the run succeeded or failed, and unlike the other log lines it
                // gets no line end.
                cLogPanel.cLog.append(l10n.getString("Main.logpanel.msg7"));
            } else if (cTabPane.getSelectedComponent().equals(cLogPanel)) {
                //何もしない
            } else if (cTabPane.getSelectedComponent().equals(cConfigPanel)) {
                //何もしない
            } else {
                // Plugin tab: the panel's profile text is encoded and read back as a PropertyFile
                // with the default profile encoding, then run alone through a fresh
                // ProfileExecutor.
                try {
                    PropertyFile tempFile =
                        new PropertyFile(
                            cPanel[cTabPane
                                .getSelectedIndex()]
                                .createProfileFromUi()
                                .getBytes(PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING),
                            PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING);
                    ProfileExecutor e1 = new ProfileExecutor();
                    e1.command(tempFile);

                    String log =
                        e1.exec(
                            cInputFileName.getText(),
                            cOutputFileName.getText());
                    cLogPanel.cLog.append(log);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(
                        this,
                        l10n.getString("Main.dialog.error.msg4"),
                        l10n.getString("Main.dialog.error"),
                        JOptionPane.INFORMATION_MESSAGE);
                }

                // Unlike the task branch, the viewer is started even if the run above failed, as
                // long as the option and the tab's enableViewer allow it.
                if (cConfigPanel.cBootAcrobat.isSelected()
                    && cPanel[cTabPane.getSelectedIndex()].enableViewer()) {
                    cmd =
                        "\""
                            + cConfigPanel.cAcrobatPath.getText()
                            + "\" \""
                            + cOutputFileName.getText()
                            + "\"";
                    try {
                        Runtime.getRuntime().exec(cmd);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(
                            this,
                            l10n.getString("Main.dialog.error.msg3"),
                            l10n.getString("Main.dialog.error"),
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }

            setCursor(Cursor.DEFAULT_CURSOR);
        } else if (
            e.getSource().equals(cSaveProps)) {
            // Task tab: the task list is written in the default profile encoding to a file whose
            // .tasklist extension is added if missing, tested without regard to case.
            if (cTabPane.getSelectedComponent().equals(cTaskPanel)) {
                JFileChooser d = new JFileChooser("./");
                d.setFileFilter(
                    new FileNameFilter(
                        l10n.getString("Main.dialog.tasklistfilter"),
                        new String[] { ".tasklist", }));
                if (d.showDialog(
                        this,
                        l10n.getString("Main.dialog.tasklistsave"))
                    == JFileChooser.APPROVE_OPTION) {
                    if (d.getSelectedFile() != null) {
                        try {
                            String fname = d.getSelectedFile().getAbsolutePath();
                            if (! fname.toLowerCase().endsWith(".tasklist"))
                                fname = fname + ".tasklist";

                            // Write failures here are reported in a message.
                            DocumentParserImplements.saveimg(
                                fname,
                                cTaskPanel
                                    .createProfileFromUi()
                                    .getBytes(PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING));
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(
                                this,
                                ex.toString(),
                                l10n.getString("Main.dialog.error"),
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            } else if (cTabPane.getSelectedComponent().equals(cLogPanel)) {
                //何もしない
            } else if (cTabPane.getSelectedComponent().equals(cConfigPanel)) {
                // Configuration tab: written without a chooser to pdfutilities.properties in the
                // working directory, the same relative name the constructor reads, so the settings
                // take effect at the next start.
                try {
                    DocumentParserImplements.saveimg(
                            "pdfutilities.properties",
                            cConfigPanel.createProfileFromUi().getBytes(PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING));
                    JOptionPane.showMessageDialog(
                            this,
                            l10n.getString("Main.dialog.error.msg5"),
                            l10n.getString("Main.dialog.info"),
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(
                            this,
                            l10n.getString("Main.dialog.error.msg6"),
                            l10n.getString("Main.dialog.error"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                // Plugin tab: the chooser title names the plugin, and the profile is saved with a
                // .profile extension added if missing.
                JFileChooser d = new JFileChooser("./");
                d.setFileFilter(
                    new FileNameFilter(
                        l10n.getString("Main.dialog.profilefilter"),
                        new String[] { ".profile", }));
                if (d.showDialog(
                        this,
                        l10n.getString(
                            "Main.dialog.profilesave",
                            cPanel[cTabPane.getSelectedIndex()]
                                .getPluginName()))
                    == JFileChooser.APPROVE_OPTION) {
                    if (d.getSelectedFile() != null) {
                        try {
                            String fname =
                                d.getSelectedFile().getAbsolutePath();
                            if (!fname.toLowerCase().endsWith(".profile")) {
                                fname = fname + ".profile";
                            }

                            DocumentParserImplements.saveimg(
                                fname,
                                cPanel[cTabPane
                                    .getSelectedIndex()]
                                    .createProfileFromUi()
                                    .getBytes(PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING));
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(
                                this,
                                ex.toString(),
                                l10n.getString("Main.dialog.error"),
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        } else if (e.getSource().equals(cLoadProps)) {
            // Load failures in this branch are reported in a message.
            if (cTabPane.getSelectedComponent().equals(cTaskPanel)) {
                // Task tab: the chosen file goes through the MS932-then-Encoding read before
                // buildUiFromProfile rebuilds the task list from it.
                JFileChooser d = new JFileChooser("./");
                d.setFileFilter(
                    new FileNameFilter(
                        l10n.getString("Main.dialog.tasklistfilter"),
                        new String[] { ".tasklist", }));
                if (d.showDialog(
                        this,
                        l10n.getString("Main.dialog.tasklistload"))
                    == JFileChooser.APPROVE_OPTION) {
                    if (d.getSelectedFile() != null) {
                        try {
                            String fname = d.getSelectedFile().getAbsolutePath();

                            PropertyFile tempFile =
                                new PropertyFile(fname, "MS932");
                            String code =
                                tempFile.getProperty(
                                    "Encoding");
                            if (code != null && code.length() > 0)
                                tempFile =
                                    new PropertyFile(fname, code);
                            cTaskPanel.buildUiFromProfile(tempFile);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(
                                this,
                                ex.toString(),
                                l10n.getString("Main.dialog.error"),
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
            else if (cTabPane.getSelectedComponent().equals(cLogPanel)) {
                //何もしない
            } else if (cTabPane.getSelectedComponent().equals(cConfigPanel)) {
                //何もしない
            } else {
                JFileChooser d = new JFileChooser("./");
                d.setFileFilter(
                    new FileNameFilter(
                        l10n.getString("Main.dialog.profilefilter"),
                        new String[] { ".profile", }));
                if (d.showDialog(
                        this,
                        l10n.getString(
                            "Main.dialog.profileload",
                            cPanel[cTabPane.getSelectedIndex()]
                                .getPluginName()))
                    == JFileChooser.APPROVE_OPTION) {
                    if (d.getSelectedFile() != null) {
                        try {
                            String fname =
                                d.getSelectedFile().getAbsolutePath();

                            PropertyFile tempFile =
                                new PropertyFile(fname, "MS932");
                            String code =
                                tempFile.getProperty(
                                    "Encoding");
                            if (code != null && code.length() > 0)
                                tempFile =
                                    new PropertyFile(fname, code);

                            // A profile loads only into the tab of the plugin named by its Method.
                            // With the version check on, its PluginVersion must also equal the
                            // tab's version, and a missing PluginVersion reads as empty and so
                            // fails that check.
                            if (!tempFile
                                .getProperty(
                                    "Method",
                                    "")
                                .equals(
                                    cPanel[
                                        cTabPane
                                            .getSelectedIndex()]
                                        .getPluginName())) {
                                JOptionPane.showMessageDialog(
                                    this,
                                    l10n.getString(
                                        "Main.dialog.error.msg7",
                                        cPanel[cTabPane.getSelectedIndex()]
                                        .getPluginName()),
                                    l10n.getString("Main.dialog.error"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            } else if (
                                cConfigPanel.cVersionCheck.isSelected()) {
                                if (!tempFile
                                    .getProperty(
                                        "PluginVersion",
                                        "")
                                    .equals(
                                        cPanel[
                                            cTabPane
                                                .getSelectedIndex()]
                                            .getPluginVersion())) {
                                    JOptionPane.showMessageDialog(
                                        this,
                                        l10n.getString(
                                            "Main.dialog.error.msg8"),
                                        l10n.getString("Main.dialog.error"),
                                        JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    cPanel[cTabPane.getSelectedIndex()]
                                        .buildUiFromProfile(
                                        tempFile);
                                }
                            } else {
                                cPanel[cTabPane.getSelectedIndex()]
                                    .buildUiFromProfile(
                                    tempFile);
                            }
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(
                                this,
                                ex.toString(),
                                l10n.getString("Main.dialog.error"),
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        } else if (e.getSource().equals(cAddTask)) {
            if (cTabPane.getSelectedComponent().equals(cTaskPanel)) {
                //何もしない
            } else if (cTabPane.getSelectedComponent().equals(cLogPanel)) {
                //何もしない
            } else if (cTabPane.getSelectedComponent().equals(cConfigPanel)) {
                //何もしない
            } else {
                // Saves the current plugin profile to a file, reads that file back and adds a row
                // of file name, Method and full path; the full path in column 2 is what a task run
                // later loads.
                JFileChooser d = new JFileChooser("./");
                d.setFileFilter(
                    new FileNameFilter(
                        l10n.getString("Main.dialog.profilefilter"),
                        new String[] { ".profile", }));
                if (d.showDialog(
                        this,
                        l10n.getString(
                            "Main.dialog.profilesave",
                            cPanel[cTabPane.getSelectedIndex()]
                                .getPluginName()))
                    == JFileChooser.APPROVE_OPTION) {
                    if (d.getSelectedFile() != null) {
                        // The display name is the bare file name, extended the same way as the
                        // full path so both columns agree: choosing job in C:\p gives job.profile
                        // and C:\p\job.profile.
                        String fname = d.getSelectedFile().getName();

                        if (! fname.toLowerCase().endsWith(".profile")) {
                            fname = fname + ".profile";
                        }

                        String fullpath = d.getSelectedFile().getAbsolutePath();

                        if (! fullpath.toLowerCase().endsWith(".profile")) {
                            fullpath = fullpath + ".profile";
                        }

                        String profile = cPanel[cTabPane.getSelectedIndex()].createProfileFromUi();

                        try {
                                DocumentParserImplements.saveimg(
                                        fullpath,
                                        profile.getBytes(PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING));
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(
                                this,
                                ex.toString(),
                                l10n.getString("Main.dialog.error"),
                                JOptionPane.INFORMATION_MESSAGE);
                            // A failed write returns before any row is added, so no row is added
                            // for a profile that could not be written.
                            return;
                        }

                        // Read back with the encoding it was written in; Method falls back to the
                        // localised unknown text if absent.
                        PropertyFile tempFile = new PropertyFile(fullpath, PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING);

                        String method = tempFile.getProperty(
                                                "Method",
                                                l10n.getString("Main.dialog.unknown"));

                        //タスクリストに追加
                        ((DefaultTableModel)cTaskPanel.cTaskList.getModel()).addRow(
                                new String[] {fname, method, fullpath});
                    }
                }
            }
        } else {
            //JMenuItem
            for (int loc = 0; loc < mPlugin.length; loc++)
                if (e.getSource().equals(mPlugin[loc]))
                    cTabPane.setSelectedIndex(loc);
        }
    }

    /**
     * Constructing the window loads plugins and configuration and shows any splash before show()
     * makes the main window visible.
     */
    public static void main(String[] args) throws Exception {
        new PDFUtilUI().show();
    }
}
