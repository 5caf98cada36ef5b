/*
 * Builds a panel that lists saved profile files as tasks and writes that list out as a profile of
 * its own. The table has three read-only columns, filled with the file name, the file's Method
 * value and its absolute path. Buttons add files through a chooser, clear the list, move or delete
 * the selected row, and show a file's contents. buildUiFromProfile adds rows from consecutive
 * Exec0, Exec1, ... entries. createProfileFromUi writes one ExecN line per row plus a Profile line
 * listing every path in table order.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

/**
 * Row order in cTaskList is the order written to the profile, so the up and down buttons change
 * the order of the tasks.
 */
public class TaskPanel extends PDFUtilPluginUI {
    public JTable cTaskList;
    public JButton cAddListDialog, cListClear, cPeep;
    public JButton cListUp, cListDown, cListDelete;
    
    public TaskPanel(String pluginName, String pluginVersion) {
	super(pluginName, pluginVersion);
	this.setName(l10n.getString("TaskPanel.name"));
	cAddListDialog = new JButton(l10n.getString("TaskPanel.addlist"));
	cAddListDialog.setBounds(20, 10, 120, 25);
	cAddListDialog.setOpaque(false);
	cAddListDialog.addActionListener(this);
	this.add(cAddListDialog, getPosition());
	cListClear = new JButton(l10n.getString("TaskPanel.listclear"));
	cListClear.setBounds(150, 10, 120, 25);
	cListClear.setOpaque(false);
	cListClear.addActionListener(this);
	this.add(cListClear, getPosition().nextCol());
	this.add(new DummyComponent(), getPosition().nextCol().expandW());
	cPeep = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/loope.gif")));
	cPeep.setBounds(370, 10, 24, 24);
	cPeep.setBorder(null);
	cPeep.setOpaque(false);
	cPeep.setToolTipText(l10n.getString("TaskPanel.peep.tooltip"));
	cPeep.addActionListener(this);
	this.add(cPeep, getPosition().nextCol());
	cListUp = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/up.gif")));
	cListUp.setBounds(400, 13, 22, 22);
	cListUp.setBorder(null);
	cListUp.setOpaque(false);
	cListUp.setToolTipText(l10n.getString("TaskPanel.listup.tooltip"));
	cListUp.addActionListener(this);
	this.add(cListUp,getPosition().nextCol());
	cListDown = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/down.gif")));
	cListDown.setBounds(430, 13, 22, 22);
	cListDown.setBorder(null);
	cListDown.setOpaque(false);
	cListDown.setToolTipText(l10n.getString("TaskPanel.listdown.tooltip"));
	cListDown.addActionListener(this);
	this.add(cListDown,getPosition().nextCol());
	cListDelete = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/del.gif")));
	cListDelete.setBounds(460, 13, 22, 22);
	cListDelete.setBorder(null);
	cListDelete.setOpaque(false);
	cListDelete.setToolTipText(l10n.getString("TaskPanel.listdel.tooltip"));
	cListDelete.addActionListener(this);
	this.add(cListDelete,getPosition().nextCol());
	// The three columns are fixed, and code below reads column 2 as the file's absolute path, so
	// the column order must stay as the add handler fills it.
	cTaskList = new JTable(new DefaultTableModel(new String[][]{},
		new String[]{
		    l10n.getString("TaskPanel.list.item1"),
		    l10n.getString("TaskPanel.list.item2"),
		    l10n.getString("TaskPanel.list.item3")
		}
		)) {
	    // Cells are read-only, so rows change only through the buttons and through loading a
	    // profile.
	    public boolean isCellEditable(int row, int column) { return false; }
	};
	// 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow names the one row the buttons
	// act on, or returns -1 when none is selected.
	cTaskList.setSelectionMode(0);
	JScrollPane sp = new JScrollPane(cTaskList);
	sp.setPreferredSize(new Dimension(465, 220));
	this.add(sp, getPosition().nextRow().width().height());
	this.add(new DummyComponent(), getPosition().nextRow().expandH());
    }
   
    /*
     * プロファイルからUIを設定する。(non-Javadoc)
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#buildUiFromProfile(jp.galnovo.documentparser.util.PropertyFile)
     */
    public void buildUiFromProfile(PropertyFile property) {
	// Any exception ends loading silently and keeps the rows already added.
	try {
	    // Reads Exec0 up to Exec255 and stops at the first entry that yields an empty array, so
	    // entries must be numbered without gaps from 0; new rows are appended after any already in
	    // the table.
	    for (int ii = 0; ii < 256; ii++) {
		String[] text = property.getProperty("Exec" + ii, new String[] {});
		if (text.length == 0)
		    break;
		((DefaultTableModel) cTaskList.getModel()).addRow(text);
	    }
	} catch (Exception e) {
	}
    }
    
    /*
     * UIからプロファイルを作成する。 (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#createProfileFromUi()
     */
    public String createProfileFromUi() {
	final StringBuffer result = new StringBuffer();
	result.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");
	result.append("Method=" + getPluginName() + "\r\n");
	// Each row becomes ExecN=name,method,path with a trailing comma. For example, a row a.profile
	// / Split / C:\p\a.profile writes Exec0=a.profile,Split,C:\p\a.profile, and no PluginVersion
	// line is written, unlike the other panels.
	for (int ii = 0; ii < cTaskList.getRowCount(); ii++) {
	    result.append("Exec"
		    + ii
		    + "="
		    + ((DefaultTableModel) cTaskList.getModel()).getValueAt(
			    ii, 0)
		    + ","
		    + ((DefaultTableModel) cTaskList.getModel()).getValueAt(
			    ii, 1)
		    + ","
		    + ((DefaultTableModel) cTaskList.getModel()).getValueAt(
	                    ii, 2) + ",\r\n");
	}
	// The Profile line repeats column 2 of every row in table order, each path followed by a
	// comma, for example Profile=C:\p\a.profile,C:\p\b.profile, for two rows; an empty table gives
	// Profile= alone.
	result.append("Profile=");
	for (int ii = 0; ii < cTaskList.getRowCount(); ii++) {
	    result.append(((DefaultTableModel) cTaskList.getModel()).getValueAt(ii, 2)+",");
	}
        result.append("\r\n");
	return result.toString();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableInput()
     */
    public boolean enableInput() {
	return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableOutput()
     */
    public boolean enableOutput() {
	return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableTask()
     */
    public boolean enableTask() {
	// This is the one enable method in this panel that returns false.
	return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableLoad()
     */
    public boolean enableLoad() {
	return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableSave()
     */
    public boolean enableSave() {
	return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see jp.co.cybelio.pdfutilities.PDFUtilPluginUI#enableApply()
     */
    public boolean enableApply() {
	return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource().equals(cAddListDialog)) {
	    JFileChooser chooser = new JFileChooser("./");
	    chooser.setMultiSelectionEnabled(true);
	    chooser.setFileFilter(new FileNameFilter(l10n.getString("TaskPanel.dialog.profilefilter"),
		    new String[] { ".profile" }));
	    int returnValue = chooser.showDialog(TaskPanel.this, l10n.getString("TaskPanel.dialog.profilepath"));
	    // Only an approved dialog adds rows. Each selected file is read with MS932 just to take
	    // its Method, falling back to the localized unknown label, and becomes one row of name,
	    // method and path.
	    if (returnValue == JFileChooser.APPROVE_OPTION) {
		File[] files = chooser.getSelectedFiles();
		if (files != null) {
		    for (int ii = 0; ii < files.length; ii++) {
			String filename = files[ii].getAbsolutePath();
			String name = files[ii].getName();
			PropertyFile property = new PropertyFile(filename, "MS932");
			String method = property.getProperty("Method", l10n.getString("Main.dialog.unknown"));
			((DefaultTableModel) cTaskList.getModel()).addRow(new String[] {
				name, method, filename });
		    }
		}
	    }
	} else if (e.getSource().equals(cListClear)) {
	    // Rows are removed from the end so the indices still to be removed do not shift during the
	    // loop.
	    for (int ii = ((DefaultTableModel) cTaskList.getModel()).getRowCount() - 1; ii >= 0; ii--) {
		((DefaultTableModel) cTaskList.getModel()).removeRow(ii);
	    }
	} else if (e.getSource().equals(cListUp)) {
	    int rowno = cTaskList.getSelectedRow();
	    int lastrow = ((DefaultTableModel) cTaskList.getModel())
		    .getRowCount() - 1;
	    // rowno > 0 rules out both the top row and no selection (-1). moveRow shifts that one row
	    // up and changeSelection keeps it selected: row 2 becomes row 1 and stays highlighted.
	    if (rowno>0 && rowno <= lastrow) {
		((DefaultTableModel) cTaskList.getModel()).moveRow(rowno,
		        rowno, rowno - 1);
		cTaskList.changeSelection(rowno - 1, 1, false, false);
	    }
	} else if (e.getSource().equals(cListDown)) {
	    int rowno = cTaskList.getSelectedRow();
	    int lastrow = ((DefaultTableModel) cTaskList.getModel())
		    .getRowCount() - 1;
	    // rowno < lastrow rules out the bottom row; on an empty table lastrow is -1, so nothing
	    // moves.
	    if (rowno>=0 && rowno < lastrow) {
		((DefaultTableModel) cTaskList.getModel()).moveRow(rowno,
		        rowno, rowno + 1);
		cTaskList.changeSelection(rowno + 1, 1, false, false);
	    }
	} else if (e.getSource().equals(cListDelete)) {
	    int rowno = cTaskList.getSelectedRow();
	    // A value of -1 means nothing is selected, so no row is removed.
	    if(rowno>=0)
    		((DefaultTableModel) cTaskList.getModel()).removeRow(rowno);
	} else if (e.getSource().equals(cPeep)) {
	    try {
	        int rowno = cTaskList.getSelectedRow();
	        // With no selection rowno is -1 and getValueAt throws, so the catch below shows the
	        // error dialog; any exception while loading the file ends up there too.
	        String filename = (String)(((DefaultTableModel) cTaskList.getModel()).getValueAt(rowno, 2));
	        // The file is first parsed as MS932 only to read its Encoding key; if that key has
	        // text, the file is loaded again and parsed with that encoding before it is displayed.
	        PropertyFile property = new PropertyFile(DocumentParserImplements.loadBytes(filename), "MS932");
	        String enc = property.getProperty("Encoding");
	        if(enc!=null && enc.length()>0)
	            property = new PropertyFile(DocumentParserImplements.loadBytes(filename), enc);
	        JOptionPane.showMessageDialog(TaskPanel.this, property.toString(), filename, JOptionPane.INFORMATION_MESSAGE);
	    } catch(Exception ex) {
	        JOptionPane.showMessageDialog(TaskPanel.this, l10n.getString("TaskPanel.dialog.error.msg1"), l10n.getString("Main.dialog.error"), JOptionPane.INFORMATION_MESSAGE);
	    }
	}
    }
    
}
