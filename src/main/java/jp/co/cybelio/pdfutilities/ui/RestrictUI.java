/*
 * Builds a settings panel for restriction options: an accepted URI, a start and an end time limit,
 * an accepted viewer with a browser option, and a page layout group with initial page, blank-page
 * and print-preset flags. Each group has an icon check box; actionPerformed enables or disables
 * the group's controls when it is clicked. buildUiFromProfile fills the controls from a
 * PropertyFile, and createProfileFromUi writes them back as "key=value" lines with CRLF endings,
 * for checked groups only. Both methods rely on the same keys and on the same 12-digit time
 * layout: year, month, day, hour, minute.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 * ＰＤＦファイル自機能設定画面クラス
 *
 */
public class RestrictUI extends PDFUtilPluginUI
{

    /**
     * Holds the AcceptURI value; it is written to the profile only while cUriChk is selected,
     * whatever its own enabled state.
     */
    public JTextField cUri;

    /**
     * Decides whether AcceptURI is written, and through actionPerformed switches cUri on and off.
     */
    public JCheckBox cUriChk;

    /**
     * First of the five "from" spinners; together they are packed into TimeLimitFrom as four
     * digits of year followed by two digits each of month, day, hour and minute.
     */
    public JSpinner cYearFrom;

    public JSpinner cMonthFrom;

    public JSpinner cDateFrom;

    public JSpinner cHourFrom;

    public JSpinner cMinuteFrom;

    /**
     * Selection of this box decides whether TimeLimitFrom is written and whether the five "from"
     * spinners are editable.
     */
    public JCheckBox cTimeChkFrom;

    /**
     * First of the five "to" spinners, packed into TimeLimit in the same layout as the "from"
     * group.
     */
    public JSpinner cYear;

    public JSpinner cMonth;

    public JSpinner cDate;

    public JSpinner cHour;

    public JSpinner cMinute;

    /**
     * Counterpart of cTimeChkFrom for the TimeLimit key and the "to" spinners.
     */
    public JCheckBox cTimeChk;

    /**
     * Its selected index, not its text, is stored as AcceptViewer.
     */
    public JComboBox cViewer;

    /**
     * Stored as AdmitBrowser; it is enabled and written together with cViewer and has no check box
     * of its own.
     */
    public JCheckBox cViaBrowser;

    /**
     * Controls both cViewer and cViaBrowser, and decides whether AcceptViewer and AdmitBrowser are
     * written.
     */
    public JCheckBox cViewerChk;

    /**
     * Its selected index is stored as PageLayout.
     */
    public JComboBox cLayout;

    /**
     * Stored as InitialViewPage; buildUiFromProfile also uses that key to decide whether the whole
     * layout group is switched on.
     */
    public JSpinner cInitialPage;

    /**
     * One check box for four controls: cLayout, cInitialPage, cBlankPage and cPrintPreset.
     */
    public JCheckBox cLayoutChk;

    /**
     * Stored as InsertBlankPage; it belongs to the layout group and has no check box of its own.
     */
    public JCheckBox cBlankPage;

    /**
     * Stored as PrintPreset; it belongs to the layout group and has no check box of its own.
     */
    public JCheckBox cPrintPreset;

    /**
     * コンストラクタです
     * @param pluginName プラグイン名
     * @param pluginVersion プラグインバージョン
     */
    public RestrictUI(String pluginName, String pluginVersion)
    {
        super(pluginName, pluginVersion);

        this.setName("Restrict");

        // 許諾URI
        draw3DLabel(this, l10n.getString("Restrict.accepturi"), LABEL_COLOR, //$NON-NLS-1$
                getPosition());
        // The field starts empty and disabled to match the unchecked cUriChk; the two are kept in
        // step by actionPerformed and buildUiFromProfile.
        cUri = new JTextField(""); //$NON-NLS-1$
        cUri.setPreferredSize(new Dimension(330, 25));
        cUri.setToolTipText(l10n.getString("Restrict.accepturi.tooltip")); //$NON-NLS-1$
        cUri.setEnabled(false);
        // The same getPosition().nextCol() call places each control one cell further along, so the
        // position is kept between calls and the order of these add calls fixes the grid; cUri
        // spans width 9 and the check box is then put at column 10.
        add(cUri, getPosition().nextCol().width(9).expandW());

        cUriChk = new JCheckBox(""); //$NON-NLS-1$
        cUriChk.setBounds(460, 20, 30, 25);
        // Every check box in this panel gets the same pair of images from the jar: chkoff while
        // unselected and chkon while selected.
        ImageIcon imgoff = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cUriChk.setIcon(imgoff);
        ImageIcon imgon = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cUriChk.setSelectedIcon(imgon);
        cUriChk.setSelected(false);
        cUriChk.setOpaque(false);
        // Registering the panel as listener lets actionPerformed toggle cUri when this box is
        // clicked.
        cUriChk.addActionListener(this);
        cUriChk.setToolTipText(l10n.getString("Restrict.check.tooltip")); //$NON-NLS-1$
        this.add(cUriChk, getPosition().setCol(10));

        // 時限設定
        draw3DLabel(this, l10n.getString("Restrict.timelimit"), LABEL_COLOR, //$NON-NLS-1$
                getPosition().nextRow());

        // One Calendar is read for all five "from" spinners, so they start at the current local
        // year, month, day, hour and minute.
        Calendar cal = Calendar.getInstance();

        // The model starts at its minimum of 1900 and is moved to the current year just below; the
        // range is 1900 to 2999.
        cYearFrom = new JSpinner(new SpinnerNumberModel(1900, 1900, 2999, 1));
        ((JSpinner.NumberEditor) cYearFrom.getEditor()).getFormat()
                .applyPattern("0000");//$NON-NLS-1$
        // The "0000" pattern set just above makes the editor show the year as four plain digits
        // with no grouping separator.
        cYearFrom.setValue(Integer.valueOf(cal.get(Calendar.YEAR)));
        cYearFrom.setPreferredSize(new Dimension(60, 27));
        cYearFrom.setEnabled(false);
        add(cYearFrom, getPosition().nextCol());
        JLabel yearFromLabel = new JLabel("/");
        yearFromLabel.setBounds(175, 55, 15, 25);
        this.add(yearFromLabel, getPosition().nextCol());

        // Calendar.MONTH counts from zero, so March gives 2 and the spinner starts at 3; the range
        // is 1 to 12.
        cMonthFrom = new JSpinner(new SpinnerNumberModel(
                cal.get(Calendar.MONTH) + 1, 1, 12, 1));
        cMonthFrom.setPreferredSize(new Dimension(40, 27));
        cMonthFrom.setEnabled(false);
        add(cMonthFrom, getPosition().nextCol());
        JLabel monthFromLabel = new JLabel("/");
        monthFromLabel.setBounds(235, 55, 15, 25);
        this.add(monthFromLabel, getPosition().nextCol());

        // The day range is fixed at 1 to 31 whatever month is chosen.
        cDateFrom = new JSpinner(new SpinnerNumberModel(cal
                .get(Calendar.DATE), 1, 31, 1));
        cDateFrom.setPreferredSize(new Dimension(40, 27));
        cDateFrom.setEnabled(false);
        add(cDateFrom, getPosition().nextCol());

        // HOUR_OF_DAY is the 24-hour value, matching the 0 to 23 range.
        cHourFrom = new JSpinner(new SpinnerNumberModel(cal
                .get(Calendar.HOUR_OF_DAY), 0, 23, 1));
        cHourFrom.setPreferredSize(new Dimension(40, 27));
        cHourFrom.setEnabled(false);
        add(cHourFrom, getPosition().nextCol());
        JLabel hourFromLabel = new JLabel(":");
        hourFromLabel.setBounds(355, 55, 15, 25);
        this.add(hourFromLabel, getPosition().nextCol());

        cMinuteFrom = new JSpinner(new SpinnerNumberModel(cal
                .get(Calendar.MINUTE), 0, 59, 1));
        cMinuteFrom.setPreferredSize(new Dimension(40, 27));
        cMinuteFrom.setEnabled(false);
        add(cMinuteFrom, getPosition().nextCol());

        JLabel distid = new JLabel(l10n.getString("Restrict.from"));
        distid.setBounds(415, 55, 50, 25);
        this.add(distid, getPosition().nextCol());

        // Clicking this box routes to the cTimeChkFrom branch of actionPerformed, which switches
        // all five "from" spinners together.
        cTimeChkFrom = new JCheckBox(""); //$NON-NLS-1$
        cTimeChkFrom.setBounds(460, 55, 30, 25);
        ImageIcon imgchg = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cTimeChkFrom.setIcon(imgchg);
        ImageIcon imgchgon = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cTimeChkFrom.setSelectedIcon(imgchgon);
        cTimeChkFrom.setSelected(false);
        cTimeChkFrom.setOpaque(false);
        cTimeChkFrom.addActionListener(this);
        cTimeChkFrom.setToolTipText(l10n.getString("Restrict.check.tooltip")); //$NON-NLS-1$
        this.add(cTimeChkFrom, getPosition().nextCol());

        // 時限設定
        draw3DLabel(this, "", LABEL_COLOR, getPosition().nextRow());

        // The "to" row repeats the "from" row with its own Calendar and starts at the current time
        // in the same way.
        Calendar cal2 = Calendar.getInstance();

        cYear = new JSpinner(new SpinnerNumberModel(1900, 1900, 2999, 1));
        ((JSpinner.NumberEditor) cYear.getEditor()).getFormat().applyPattern(
                "0000");//$NON-NLS-1$
        cYear.setValue(Integer.valueOf(cal2.get(Calendar.YEAR)));
        cYear.setPreferredSize(new Dimension(60, 27));
        cYear.setEnabled(false);
        add(cYear, getPosition().nextCol());
        JLabel yearToLabel = new JLabel("/");
        yearToLabel.setBounds(175, 55, 15, 25);
        this.add(yearToLabel, getPosition().nextCol());

        cMonth = new JSpinner(new SpinnerNumberModel(
                cal2.get(Calendar.MONTH) + 1, 1, 12, 1));
        cMonth.setPreferredSize(new Dimension(40, 27));
        cMonth.setEnabled(false);
        add(cMonth, getPosition().nextCol());
        JLabel monthToLabel = new JLabel("/");
        monthToLabel.setBounds(235, 55, 15, 25);
        this.add(monthToLabel, getPosition().nextCol());

        cDate = new JSpinner(new SpinnerNumberModel(cal2.get(Calendar.DATE), 1,
                31, 1));
        cDate.setPreferredSize(new Dimension(40, 27));
        cDate.setEnabled(false);
        add(cDate, getPosition().nextCol());

        cHour = new JSpinner(new SpinnerNumberModel(cal2
                .get(Calendar.HOUR_OF_DAY), 0, 23, 1));
        cHour.setPreferredSize(new Dimension(40, 27));
        cHour.setEnabled(false);
        add(cHour, getPosition().nextCol());
        JLabel hourToLabel = new JLabel(":");
        hourToLabel.setBounds(355, 55, 15, 25);
        this.add(hourToLabel, getPosition().nextCol());

        cMinute = new JSpinner(new SpinnerNumberModel(cal2
                .get(Calendar.MINUTE), 0, 59, 1));
        cMinute.setPreferredSize(new Dimension(40, 27));
        cMinute.setEnabled(false);
        add(cMinute, getPosition().nextCol());

        JLabel distit = new JLabel(l10n.getString("Restrict.to"));
        distit.setBounds(415, 55, 50, 25);
        this.add(distit, getPosition().nextCol());

        // Clicking this box routes to the cTimeChk branch of actionPerformed, which switches the
        // five "to" spinners.
        cTimeChk = new JCheckBox(""); //$NON-NLS-1$
        cTimeChk.setBounds(460, 55, 30, 25);
        ImageIcon imgchg2 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cTimeChk.setIcon(imgchg2);
        ImageIcon imgchgon2 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cTimeChk.setSelectedIcon(imgchgon2);
        cTimeChk.setSelected(false);
        cTimeChk.setOpaque(false);
        cTimeChk.addActionListener(this);
        cTimeChk.setToolTipText(l10n.getString("Restrict.check.tooltip")); //$NON-NLS-1$
        this.add(cTimeChk, getPosition().nextCol());

        // 許諾ビューア
        draw3DLabel(this, l10n.getString("Restrict.acceptviewer"), LABEL_COLOR, //$NON-NLS-1$
                getPosition().nextRow());

        // Seventeen localized entries; only the position is saved, so the order of these keys
        // fixes what each stored AcceptViewer number selects in existing profiles.
        String[] comdata = {
                l10n.getString("Restrict.acceptviewer.item1"),
                l10n.getString("Restrict.acceptviewer.item2"),
                l10n.getString("Restrict.acceptviewer.item3"),
                l10n.getString("Restrict.acceptviewer.item4"),
                l10n.getString("Restrict.acceptviewer.item5"),
                l10n.getString("Restrict.acceptviewer.item6"),
                l10n.getString("Restrict.acceptviewer.item7"),
                l10n.getString("Restrict.acceptviewer.item8"),
                l10n.getString("Restrict.acceptviewer.item9"),
                l10n.getString("Restrict.acceptviewer.item10"),
                l10n.getString("Restrict.acceptviewer.item11"),
                l10n.getString("Restrict.acceptviewer.item12"),
                l10n.getString("Restrict.acceptviewer.item13"),
                l10n.getString("Restrict.acceptviewer.item14"),
                l10n.getString("Restrict.acceptviewer.item15"),
                l10n.getString("Restrict.acceptviewer.item16"),
                l10n.getString("Restrict.acceptviewer.item17")};

        cViewer = new JComboBox(comdata);
        cViewer.setBounds(110, 90, 330, 25);
        cViewer.setOpaque(false);
        cViewer.setEnabled(false);
        add(cViewer, getPosition().nextCol().width(9));

        cViewerChk = new JCheckBox(""); //$NON-NLS-1$
        cViewerChk.setBounds(460, 90, 30, 25);
        ImageIcon imgchg3 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cViewerChk.setIcon(imgchg3);
        ImageIcon imgchgon3 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cViewerChk.setSelectedIcon(imgchgon3);
        cViewerChk.setSelected(false);
        cViewerChk.setOpaque(false);
        cViewerChk.addActionListener(this);
        cViewerChk.setToolTipText(l10n.getString("Restrict.check.tooltip")); //$NON-NLS-1$
        this.add(cViewerChk, getPosition().setCol(10));

        // The placeholder fills the first cell of the new row, so cViaBrowser starts one column
        // in, as cViewer does after its label.
        this.add(new PDFUtilPluginUI.DummyComponent(), getPosition().nextRow());

        // The box starts selected but disabled; it becomes editable only together with cViewer.
        cViaBrowser = new JCheckBox(l10n.getString("Restrict.admitbrowser")); //$NON-NLS-1$
        cViaBrowser.setBounds(110, 120, 300, 25);
        ImageIcon imgoff2 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cViaBrowser.setIcon(imgoff2);
        ImageIcon imgon2 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cViaBrowser.setSelectedIcon(imgon2);
        cViaBrowser.setSelected(true);
        cViaBrowser.setOpaque(false);
        cViaBrowser.setEnabled(false);
        add(cViaBrowser, getPosition().nextCol().width(9));

        // ページレイアウト設定
        draw3DLabel(this, l10n.getString("Restrict.pagelayout"), LABEL_COLOR, //$NON-NLS-1$
                getPosition().nextRow());

        // Five entries; like the viewer list, only the index is stored, as PageLayout.
        String[] layoutdata = {l10n.getString("Restrict.pagelayout.item1"),
                l10n.getString("Restrict.pagelayout.item2"),
                l10n.getString("Restrict.pagelayout.item3"),
                l10n.getString("Restrict.pagelayout.item4"),
                l10n.getString("Restrict.pagelayout.item5")};

        cLayout = new JComboBox(layoutdata);
        cLayout.setBounds(110, 155, 330, 25);
        cLayout.setOpaque(false);
        cLayout.setEnabled(false);
        cLayout.setToolTipText(l10n.getString("Restrict.pagelayout.tooltip")); //$NON-NLS-1$
        // A fresh panel shows the second entry (index 1), while buildUiFromProfile falls back to
        // index 0 when PageLayout is missing.
        cLayout.setSelectedIndex(1);
        add(cLayout, getPosition().nextCol().width(9));

        // One click on this box enables or disables the layout combo, the initial page spinner and
        // both flag check boxes at once.
        cLayoutChk = new JCheckBox(""); //$NON-NLS-1$
        cLayoutChk.setBounds(460, 155, 30, 25);
        ImageIcon imgchg4 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cLayoutChk.setIcon(imgchg4);
        ImageIcon imgchgon4 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cLayoutChk.setSelectedIcon(imgchgon4);
        cLayoutChk.setSelected(false);
        cLayoutChk.setOpaque(false);
        cLayoutChk.addActionListener(this);
        cLayoutChk.setToolTipText(l10n.getString("Restrict.check.tooltip")); //$NON-NLS-1$
        this.add(cLayoutChk, getPosition().setCol(10));

        this.add(new PDFUtilPluginUI.DummyComponent(), getPosition().nextRow());

        JLabel distip = new JLabel(l10n.getString("Restrict.initialviewpage"));
        distip.setBounds(110, 185, 80, 25);
        this.add(distip, getPosition().nextCol());

        // This extra placeholder pushes the spinner one more column to the right of its label.
        this.add(new PDFUtilPluginUI.DummyComponent(), getPosition().nextCol());
        // The model allows pages 1 to 99 and starts at 1; the value is then set to 2, so a fresh
        // panel shows 2.
        cInitialPage = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
        cInitialPage.setPreferredSize(new Dimension(40, 27));
        cInitialPage.setEnabled(false);
        cInitialPage.setValue(Integer.valueOf(2));
        add(cInitialPage, getPosition().nextCol());

        // The box starts selected and disabled; the panel listens to it, but actionPerformed has
        // no branch for it, so a click only flips its own state.
        cBlankPage = new JCheckBox(l10n.getString("Restrict.insertblankpage"));
        cBlankPage.setBounds(250, 185, 200, 25);
        ImageIcon imgoff3 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cBlankPage.setIcon(imgoff3);
        ImageIcon imgon3 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cBlankPage.setSelectedIcon(imgon3);
        cBlankPage.setSelected(true);
        cBlankPage.setOpaque(false);
        cBlankPage.addActionListener(this);
        cBlankPage.setEnabled(false);
        cBlankPage.setToolTipText(l10n
                .getString("Restrict.insertblankpage.tooltip"));
        this.add(cBlankPage, getPosition().nextCol().width(9));

        this.add(new PDFUtilPluginUI.DummyComponent(), getPosition().nextRow());

        // Like cBlankPage, it starts selected and disabled, and its clicks match no branch in
        // actionPerformed.
        cPrintPreset = new JCheckBox(l10n.getString("Restrict.printpreset"));
        cPrintPreset.setBounds(250, 185, 200, 25);
        ImageIcon imgoff4 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")); //$NON-NLS-1$
        cPrintPreset.setIcon(imgoff4);
        ImageIcon imgon4 = new ImageIcon(ResourceLoader
                .load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")); //$NON-NLS-1$
        cPrintPreset.setSelectedIcon(imgon4);
        cPrintPreset.setSelected(true);
        cPrintPreset.setOpaque(false);
        cPrintPreset.addActionListener(this);
        cPrintPreset.setEnabled(false);
        cPrintPreset.setToolTipText(l10n
                .getString("Restrict.printpreset.tooltip"));
        // Four nextCol steps from this row's placeholder match the four steps (placeholder, label,
        // placeholder, spinner) that led to cBlankPage in the row above, so both check boxes share
        // a column.
        this.add(cPrintPreset, getPosition().nextCol().nextCol().nextCol()
                .nextCol().width(9));

        // A last placeholder on its own row, marked with expandH, ends the layout below the
        // controls.
        this.add(new PDFUtilPluginUI.DummyComponent(), getPosition()
                .nextRow().expandH());

    }

    /**
     * プロファイルの中身でＧＵＩを構成するときに呼ばれる
     * @param props プロファイル
     */
    public void buildUiFromProfile(PropertyFile props)
    {
        String temp;

        // 許諾ＵＲＩ
        temp = props.getProperty("AcceptURI", (String) null); //$NON-NLS-1$
        // A null default means "key missing"; any present value, even an empty one, turns the
        // group on.
        if (temp != null)
        {
            cUri.setText(temp);
            cUri.setEnabled(true);
            // setSelected does not fire an ActionEvent, so actionPerformed does not run here, and
            // each branch sets the enabled state of its controls itself.
            cUriChk.setSelected(true);
        }
        else
        {
            // Only this group clears its value when the key is missing; the other groups keep
            // whatever their controls already held.
            cUri.setText(""); //$NON-NLS-1$
            cUri.setEnabled(false);
            cUriChk.setSelected(false);
        }

        // 時限設定
        temp = props.getProperty("TimeLimitFrom", (String) null); //$NON-NLS-1$
        if (temp != null)
        {
            // A present value that is not exactly 12 characters long still enables the group, but
            // shows the current time instead of the stored one.
            if (temp.length() != 12)
            {
                Calendar cal = Calendar.getInstance();
                cYearFrom.setValue(cal.get(Calendar.YEAR));
                cMonthFrom.setValue(cal.get(Calendar.MONTH) + 1);
                cDateFrom.setValue(cal.get(Calendar.DATE));
                cHourFrom.setValue(cal.get(Calendar.HOUR_OF_DAY));
                cMinuteFrom.setValue(cal.get(Calendar.MINUTE));
            }
            else
            {
                // The character ranges 0–4, 4–6, 6–8, 8–10 and 10–12 mirror the padding in
                // createProfileFromUi; a 12-character value with non-digits makes parseInt throw
                // NumberFormatException, which is not caught, so the groups after it are not
                // loaded.
                cYearFrom.setValue(Integer.valueOf(Integer.parseInt(temp
                        .substring(0, 4))));
                cMonthFrom.setValue(Integer.valueOf(Integer.parseInt(temp
                        .substring(4, 6))));
                cDateFrom.setValue(Integer.valueOf(Integer.parseInt(temp
                        .substring(6, 8))));
                cHourFrom.setValue(Integer.valueOf(Integer.parseInt(temp
                        .substring(8, 10))));
                cMinuteFrom.setValue(Integer.valueOf(Integer.parseInt(temp
                        .substring(10, 12))));
            }

            cYearFrom.setEnabled(true);
            cMonthFrom.setEnabled(true);
            cDateFrom.setEnabled(true);
            cHourFrom.setEnabled(true);
            cMinuteFrom.setEnabled(true);
            cTimeChkFrom.setSelected(true);
        }
        else
        {
            // With the key missing, only the enabled state and the check box change; the spinners
            // keep their earlier values.
            cYearFrom.setEnabled(false);
            cMonthFrom.setEnabled(false);
            cDateFrom.setEnabled(false);
            cHourFrom.setEnabled(false);
            cMinuteFrom.setEnabled(false);
            cTimeChkFrom.setSelected(false);
        }

        // 時限設定
        temp = props.getProperty("TimeLimit", (String) null); //$NON-NLS-1$
        // Same handling as TimeLimitFrom, applied to the "to" spinners and cTimeChk.
        if (temp != null)
        {
            if (temp.length() != 12)
            {
                Calendar cal = Calendar.getInstance();
                cYear.setValue(cal.get(Calendar.YEAR));
                cMonth.setValue(cal.get(Calendar.MONTH) + 1);
                cDate.setValue(cal.get(Calendar.DATE));
                cHour.setValue(cal.get(Calendar.HOUR_OF_DAY));
                cMinute.setValue(cal.get(Calendar.MINUTE));
            }
            else
            {
                cYear
                        .setValue(Integer.valueOf(Integer.parseInt(temp
                                .substring(0, 4))));
                cMonth
                        .setValue(Integer.valueOf(Integer.parseInt(temp
                                .substring(4, 6))));
                cDate
                        .setValue(Integer.valueOf(Integer.parseInt(temp
                                .substring(6, 8))));
                cHour
                        .setValue(Integer.valueOf(Integer.parseInt(temp
                                .substring(8, 10))));
                cMinute.setValue(Integer.valueOf(Integer.parseInt(temp
                        .substring(10, 12))));
            }

            cYear.setEnabled(true);
            cMonth.setEnabled(true);
            cDate.setEnabled(true);
            cHour.setEnabled(true);
            cMinute.setEnabled(true);
            cTimeChk.setSelected(true);
        }
        else
        {
            cYear.setEnabled(false);
            cMonth.setEnabled(false);
            cDate.setEnabled(false);
            cHour.setEnabled(false);
            cMinute.setEnabled(false);
            cTimeChk.setSelected(false);
        }

        // 許諾ビューア
        int itemp = props.getProperty("AcceptViewer", -777); //$NON-NLS-1$
        // -777 is passed as the default so that a missing key can be told apart from any stored
        // index.
        if (itemp != -777)
        {
            // JComboBox throws IllegalArgumentException for an index below -1 or at 17 or above;
            // -1 clears the selection.
            cViewer.setSelectedIndex(itemp);
            cViewer.setEnabled(true);
            // A profile that has AcceptViewer but no AdmitBrowser leaves the browser box selected.
            cViaBrowser.setSelected(props.getProperty("AdmitBrowser", true)); //$NON-NLS-1$
            cViaBrowser.setEnabled(true);
            cViewerChk.setSelected(true);
        }
        else
        {
            // cViewer's index and cViaBrowser's selection are left as they were; only their
            // enabled state and the check box change.
            cViewer.setEnabled(false);
            cViaBrowser.setEnabled(false);
            cViewerChk.setSelected(false);
        }

        // ページレイアウト設定
        itemp = props.getProperty("InitialViewPage", -777); //$NON-NLS-1$
        // Whether InitialViewPage is present, not PageLayout, decides whether the layout group is
        // switched on.
        if (itemp != -777)
        {
            // The key is known to be present here, so this second read returns the same number as
            // itemp and the default of 1 is not used.
            cInitialPage.setValue(Integer.valueOf(props.getProperty(
                    "InitialViewPage", 1))); //$NON-NLS-1$
            cInitialPage.setEnabled(true);
            // InsertBlankPage and PrintPreset both count as true when missing, matching the
            // constructor's selected defaults.
            cBlankPage.setSelected(props.getProperty("InsertBlankPage", true));
            cBlankPage.setEnabled(true);
            cPrintPreset.setSelected(props.getProperty("PrintPreset", true));
            cPrintPreset.setEnabled(true);
            cLayoutChk.setSelected(true);
            // A missing PageLayout selects index 0, not the constructor's index 1.
            cLayout.setSelectedIndex(props.getProperty("PageLayout", 0)); //$NON-NLS-1$
            cLayout.setEnabled(true);
        }
        else
        {
            // Unlike the other groups, this one keeps the flag check boxes and the spinner value
            // as they were.
            cInitialPage.setEnabled(false);
            cBlankPage.setEnabled(false);
            cPrintPreset.setEnabled(false);
            cLayoutChk.setSelected(false);
            cLayout.setEnabled(false);
        }

    }

    /**
     * ＧＵＩの内容からプロファイルの中身を生成して返す
     * @return プロファイルの中身
     */
    public String createProfileFromUi()
    {
        // The result is a block of "key=value" lines, each ended by CRLF.
        StringBuffer buf = new StringBuffer();

        // 基本ヘッダ情報
        buf.append("Encoding=" + PDFUtilPluginUI.PROFILE_DEFAULT_ENCODING //$NON-NLS-1$
                + "\r\n"); //$NON-NLS-1$
        // The Encoding, Method and PluginVersion header lines are always written first, before any
        // optional group.
        buf.append("Method=" + this.getPluginName() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buf.append("PluginVersion=" + this.getPluginVersion() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$

        // オプションヘッダ情報
        if (cUriChk.isSelected())
        {
            // The text is written as typed; empty text gives "AcceptURI=", which
            // buildUiFromProfile reads back as present and re-enables.
            buf.append("AcceptURI=" + cUri.getText() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (cTimeChkFrom.isSelected())
        {
            // Each part is left-padded with zeros to a fixed width, so month 3 becomes "03" and
            // minute 7 becomes "07", giving 12 digits in all; the year padding only matters for
            // values below 1000.
            StringBuffer tempbuf = new StringBuffer();
            String temp = ""; //$NON-NLS-1$
            // The spinner value is an Integer, so concatenating it with "" gives its decimal
            // digits without grouping.
            temp = cYearFrom.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 4)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cMonthFrom.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cDateFrom.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cHourFrom.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cMinuteFrom.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            // The line is written only while cTimeChkFrom is selected; values in disabled spinners
            // are never saved.
            buf.append("TimeLimitFrom=" + tempbuf.toString() + "\r\n");
        }
        // This repeats the same 12-digit packing for the "to" spinners under the TimeLimit key.
        if (cTimeChk.isSelected())
        {
            StringBuffer tempbuf = new StringBuffer();
            String temp = ""; //$NON-NLS-1$
            temp = cYear.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 4)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cMonth.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cDate.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cHour.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            temp = cMinute.getValue() + ""; //$NON-NLS-1$
            while (temp.length() < 2)
            {
                temp = "0" + temp; //$NON-NLS-1$
            }

            tempbuf.append(temp);
            buf.append("TimeLimit=" + tempbuf.toString() + "\r\n");
        }
        if (cViewerChk.isSelected())
        {
            // The index is written as a number; with no selection JComboBox reports -1, and that
            // is written too.
            buf
                    .append("AcceptViewer=" + cViewer.getSelectedIndex() + "\r\n"); //$NON-NLS-1$
            buf.append("AdmitBrowser=" + cViaBrowser.isSelected() + "\r\n"); //$NON-NLS-1$
        }
        if (cLayoutChk.isSelected())
        {
            // All four layout keys are written together, so InitialViewPage, which
            // buildUiFromProfile checks, is always present when PageLayout is.
            buf.append("PageLayout=" + cLayout.getSelectedIndex() + "\r\n"); //$NON-NLS-1$
            buf
                    .append("InitialViewPage=" + cInitialPage.getValue()
                            + "\r\n"); //$NON-NLS-1$
            buf.append("InsertBlankPage=" + cBlankPage.isSelected() + "\r\n"); //$NON-NLS-1$
            buf.append("PrintPreset=" + cPrintPreset.isSelected() + "\r\n"); //$NON-NLS-1$
        }
        // When no group is checked, only the three header lines are returned.
        return buf.toString();
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // The event source is compared with each group check box in turn; cBlankPage and
        // cPrintPreset also send events here but match no branch.
        if (e.getSource().equals(cUriChk))
        {
            if (cUriChk.isSelected())
            {
                cUri.setEnabled(true);
            }
            else
            {
                cUri.setEnabled(false);
            }
        }
        else if (e.getSource().equals(cTimeChkFrom))
        {
            // Turning the box off only disables the spinners and keeps their values;
            // createProfileFromUi then leaves TimeLimitFrom out.
            if (cTimeChkFrom.isSelected())
            {
                cYearFrom.setEnabled(true);
                cMonthFrom.setEnabled(true);
                cDateFrom.setEnabled(true);
                cHourFrom.setEnabled(true);
                cMinuteFrom.setEnabled(true);
            }
            else
            {
                cYearFrom.setEnabled(false);
                cMonthFrom.setEnabled(false);
                cDateFrom.setEnabled(false);
                cHourFrom.setEnabled(false);
                cMinuteFrom.setEnabled(false);
            }
        }
        else if (e.getSource().equals(cTimeChk))
        {
            if (cTimeChk.isSelected())
            {
                cYear.setEnabled(true);
                cMonth.setEnabled(true);
                cDate.setEnabled(true);
                cHour.setEnabled(true);
                cMinute.setEnabled(true);
            }
            else
            {
                cYear.setEnabled(false);
                cMonth.setEnabled(false);
                cDate.setEnabled(false);
                cHour.setEnabled(false);
                cMinute.setEnabled(false);
            }
        }
        else if (e.getSource().equals(cViewerChk))
        {
            // cViaBrowser has no check box of its own and follows cViewerChk.
            if (cViewerChk.isSelected())
            {
                cViewer.setEnabled(true);
                cViaBrowser.setEnabled(true);
            }
            else
            {
                cViewer.setEnabled(false);
                cViaBrowser.setEnabled(false);
            }
        }
        else if (e.getSource().equals(cLayoutChk))
        {
            // The four layout controls are switched together, matching how buildUiFromProfile and
            // createProfileFromUi treat them as one group.
            if (cLayoutChk.isSelected())
            {
                cLayout.setEnabled(true);
                cInitialPage.setEnabled(true);
                cBlankPage.setEnabled(true);
                cPrintPreset.setEnabled(true);
            }
            else
            {
                cLayout.setEnabled(false);
                cInitialPage.setEnabled(false);
                cBlankPage.setEnabled(false);
                cPrintPreset.setEnabled(false);
            }
        }
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e)
    {
    }

    /**
     * このプラグインが入力ファイルを受け取ることができるかどうかを返します
     * @return true 入力ファイルを受け取る
     *         false 入力ファイルを受け取らない
     */
    public boolean enableInput()
    {
        // The result is a fixed true; no panel state, such as which check boxes are selected,
        // changes it.
        return true;
    }

    /**
     * このプラグインが変換結果を出力することができるかどうかを返します
     * @return true 変換結果を出力する
     *         false 変換結果を出力しない
     */
    public boolean enableOutput()
    {
        return true;
    }

    /**
     * このプラグインがタスク実行可能かどうかを返します
     * @return true タスク実行可能
     *         false タスク実行しない
     */
    public boolean enableTask()
    {
        return true;
    }

    /**
     * パネルのロードボタンを有効にするかどうか
     * @return true 有効/false 無効
     */
    public boolean enableLoad()
    {
        // Also a fixed true, as are the other enable methods here, independent of the panel's
        // contents.
        return true;
    }

    /**
     * パネルのセーブボタンを有効にするかどうか
     * @return true 有効/false 無効
     */
    public boolean enableSave()
    {
        return true;
    }

    /**
     * パネルの適用ボタンを有効にするかどうか
     * @return true 有効/false 無効
     */
    public boolean enableApply()
    {
        return true;
    }

}
