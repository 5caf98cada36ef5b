/*
 * Builds the merge panel: a list of PDF paths that the user fills through a chooser and reorders
 * with up, down and delete buttons, plus two radio groups that pick a sort key (none, name, time)
 * and a direction. actionPerformed edits the list model in place. buildUiFromProfile and
 * createProfileFromUi convert between the widgets and a key=value profile with the keys Files,
 * SortMode and SortOrder. The widgets themselves are the only shared state, and each handler reads
 * the current selection index or radio state at the moment it runs.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;

import jp.galnovo.documentparser.util.FileNameFilter;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;

public class MergeUI extends PDFUtilPluginUI {

	public JButton cAddFileDialog;
	public JButton cListClear;
	public JList   cFileList;
	public JButton cListUp;
	public JButton cListDown;
	public JButton cListDelete;

	public JRadioButton cSortByName;
	public JRadioButton cSortByTime;
	public JRadioButton cSortNone;
	public JRadioButton cAscentOrder;
	public JRadioButton cDescentOrder;
	
	public MergeUI(String UIName, String version) {
		super(UIName, version);
		setName("Merge");

		cAddFileDialog = new JButton(l10n.getString("Merge.addfile"));
		cAddFileDialog.setBounds(20, 10, 120, 25);
		cAddFileDialog.setOpaque(false);
		// Every button and radio below registers this panel as its listener, and actionPerformed
		// tells them apart by comparing the event source with these fields.
		cAddFileDialog.addActionListener(this);
		add(cAddFileDialog, getPosition());
		
		cListClear = new JButton(l10n.getString("Merge.listclear"));
		cListClear.setBounds(150, 10, 120, 25);
		cListClear.setOpaque(false);
		cListClear.addActionListener(this);
		add(cListClear, getPosition().nextCol());

		DummyComponent d = new DummyComponent();
		add(d, getPosition().nextCol().expandW());
		
		cListUp = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/up.gif")));
		cListUp.setBounds(400, 13, 22, 22);
		cListUp.setBorder(null);
		cListUp.setOpaque(false);
		cListUp.setToolTipText(l10n.getString("Merge.listup.tooltip"));
		cListUp.addActionListener(this);
		add(cListUp, getPosition().nextCol());
		
		cListDown = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/down.gif")));
		cListDown.setBounds(430, 13, 22, 22);
		cListDown.setBorder(null);
		cListDown.setOpaque(false);
		cListDown.setToolTipText(l10n.getString("Merge.listdown.tooltip"));
		cListDown.addActionListener(this);
		add(cListDown, getPosition().nextCol());

		cListDelete = new JButton(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/del.gif")));
		cListDelete.setBounds(460, 13, 22, 22);
		cListDelete.setBorder(null);
		cListDelete.setOpaque(false);
		cListDelete.setToolTipText(l10n.getString("Merge.listdel.tooltip"));
		cListDelete.addActionListener(this);
		add(cListDelete, getPosition().nextCol());

		// The model must stay a DefaultListModel, because actionPerformed and buildUiFromProfile
		// cast getModel() to that class; any other model class would make those casts throw
		// ClassCastException.
		cFileList = new JList(new DefaultListModel());
		// Single selection keeps getSelectedIndex to one row, which the up, down and delete
		// handlers rely on; with nothing selected it returns -1.
		cFileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane list = new JScrollPane(cFileList);
		list.setBounds(20, 40, 465, 220);
		add(list, getPosition().nextRow().width().expandH());

		draw3DLabel(this, l10n.getString("Merge.sort"), LABEL_COLOR, getPosition().nextRow());
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(1, 5, 5, 5));
		buttons.setOpaque(false);
		
		// Sort-key group: through clicks, the ButtonGroup lets only one of None, ByName and ByTime
		// be selected, and None starts selected.
		ButtonGroup sort = new ButtonGroup();
		cSortNone = new JRadioButton(l10n.getString("Merge.sort.item1"));
		cSortNone.setBounds(80, 265, 60, 25);
		cSortNone.setOpaque(false);
		cSortNone.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cSortNone.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cSortNone.setSelected(true);
		cSortNone.addActionListener(this);
		sort.add(cSortNone);
		buttons.add(cSortNone);
		
		cSortByName = new JRadioButton(l10n.getString("Merge.sort.item2"));
		cSortByName.setBounds(145, 265, 60, 25);
		cSortByName.setOpaque(false);
		cSortByName.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cSortByName.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cSortByName.addActionListener(this);
		sort.add(cSortByName);
		buttons.add(cSortByName);

		cSortByTime = new JRadioButton(l10n.getString("Merge.sort.item3"));
		cSortByTime.setBounds(210, 265, 60, 25);
		cSortByTime.setOpaque(false);
		cSortByTime.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cSortByTime.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cSortByTime.addActionListener(this);
		sort.add(cSortByTime);
		buttons.add(cSortByTime);

		// The direction group is separate from the sort-key group, so a direction stays chosen
		// even when the sort key is None; ascending starts selected.
		ButtonGroup order = new ButtonGroup();
		cAscentOrder = new JRadioButton(l10n.getString("Merge.sort.item4"));
		cAscentOrder.setBounds(300, 265, 60, 25);
		cAscentOrder.setOpaque(false);
		cAscentOrder.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cAscentOrder.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cAscentOrder.setSelected(true);
		cAscentOrder.addActionListener(this);
		order.add(cAscentOrder);
		buttons.add(cAscentOrder);
		
		cDescentOrder = new JRadioButton(l10n.getString("Merge.sort.item5"));
		cDescentOrder.setBounds(365, 265, 60, 25);
		cDescentOrder.setOpaque(false);
		cDescentOrder.setIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkoff.gif")));
		cDescentOrder.setSelectedIcon(new ImageIcon(ResourceLoader.load("jar://jp/co/cybelio/pdfutilities/resource/chkon.gif")));
		cDescentOrder.addActionListener(this);
		order.add(cDescentOrder);
		buttons.add(cDescentOrder);

		// All five radios share one 1x5 grid panel and look like one row; only the two
		// ButtonGroups keep the key and the direction apart.
		add(buttons, getPosition().nextCol().width());
	}

	@Override
	public void buildUiFromProfile(PropertyFile profile) {
		// Paths are appended to whatever the list already holds, and an absent Files key gives an
		// empty array that adds nothing.
		String files[] = profile.getProperty("Files", new String[]{});
		for (int i = 0; i < files.length; i++) {
			((DefaultListModel) cFileList.getModel()).addElement(files[i]);
		}
		// Both keys default to None when missing; for SortOrder that value matches neither branch
		// below and lands in the ascending case.
		String sortmode  = profile.getProperty("SortMode", "None");
		String sortorder = profile.getProperty("SortOrder", "None");
		
		// Matching lowercases the stored value, so ByName, byname and BYNAME all select the name
		// sort; any value other than byname or bytime selects None.
		if (sortmode.toLowerCase().equals("byname")) {
			cSortNone.setSelected(false);
			cSortByName.setSelected(true);
			cSortByTime.setSelected(false);
		} else if (sortmode.toLowerCase().equals("bytime")) {
			cSortNone.setSelected(false);
			cSortByName.setSelected(false);
			cSortByTime.setSelected(true);
		} else {
			cSortNone.setSelected(true);
			cSortByName.setSelected(false);
			cSortByTime.setSelected(false);
		}
		
		// Example: SortOrder=DescentOrder lowercases to descentorder and takes the second branch,
		// while a value such as Descending falls through to ascending.
		if (sortorder.toLowerCase().equals("ascentorder")) {
			cAscentOrder.setSelected(true);
			cDescentOrder.setSelected(false);
		} else if (sortorder.toLowerCase().equals("descentorder")) {
			cAscentOrder.setSelected(false);
			cDescentOrder.setSelected(true);
		} else {
			cAscentOrder.setSelected(true);
			cDescentOrder.setSelected(false);
		}
	}

	@Override
	public String createProfileFromUi() {
		StringBuffer result = new StringBuffer();

		// Each line ends in CRLF, and Encoding, Method and PluginVersion come ahead of the merge
		// settings.
		result.append("Encoding=" + PROFILE_DEFAULT_ENCODING + "\r\n");

		result.append("Method=" + getPluginName() + "\r\n");
		result.append("PluginVersion=" + getPluginVersion() + "\r\n");

		// A comma follows every path, so the list [a.pdf, b.pdf] is written as Files=a.pdf,b.pdf,
		// with a trailing comma, and an empty list as Files= alone.
		result.append("Files=");
		for (int i = 0; i < cFileList.getModel().getSize(); i++) {
			result.append((String) cFileList.getModel().getElementAt(i));
			result.append(",");
		}
		result.append("\r\n");
		
		// Only ByName, ByTime and None are written, and these are the spellings buildUiFromProfile
		// matches case-insensitively.
		if (cSortByName.isSelected()) {
			result.append("SortMode=ByName\r\n");
		} else if (cSortByTime.isSelected()) {
			result.append("SortMode=ByTime\r\n");
		} else {
			result.append("SortMode=None\r\n");
		}

		if (cAscentOrder.isSelected()) {
			result.append("SortOrder=AscentOrder\r\n");
		} else if (cDescentOrder.isSelected()) {
			result.append("SortOrder=DescentOrder\r\n");
		} else {
			// If neither direction is selected, AscentOrder is written, the same fallback that
			// buildUiFromProfile applies when reading.
			result.append("SortOrder=AscentOrder\r\n");
		}

		return result.toString();
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(cAddFileDialog)) {
			// The chooser opens in the working directory and allows several files or folders at
			// once. The .pdf filter narrows what is shown, and each chosen entry, folders
			// included, is appended as an absolute path without any duplicate check.
			JFileChooser dialog = new JFileChooser("./");
			dialog.setMultiSelectionEnabled(true);
			dialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			dialog.setFileFilter(new FileNameFilter(l10n.getString("Merge.dialog.pdffilter"), new String[]{".pdf"}));
			if (dialog.showDialog(this, l10n.getString("Merge.dialog.addpdf"))  == JFileChooser.APPROVE_OPTION) {
				File[] files = dialog.getSelectedFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						((DefaultListModel) cFileList.getModel()).addElement(files[i].getAbsolutePath());
					}
				}
			}
		} else if (event.getSource().equals(cListClear)) {
			((DefaultListModel) cFileList.getModel()).removeAllElements();
		} else if (event.getSource().equals(cListUp)) {
			// targetPos is -1 when nothing is selected, and listCount is the last valid index, not
			// the size.
			int targetPos = cFileList.getSelectedIndex();
			int listCount = ((DefaultListModel) cFileList.getModel()).getSize() -1;
			// Index 0 cannot move up and -1 means no selection, so both are skipped. Example: in
			// [a, b, c] with c selected (index 2), positions 1 and 2 swap to give [a, c, b], and
			// the selection moves to 1.
			if ((targetPos > 0) && (targetPos <= listCount)) {
				String originalStr = (String) ((DefaultListModel) cFileList.getModel()).getElementAt(targetPos);
				String targetStr   = (String) ((DefaultListModel) cFileList.getModel()).getElementAt(targetPos - 1);
				((DefaultListModel) cFileList.getModel()).setElementAt(targetStr, targetPos);
				((DefaultListModel) cFileList.getModel()).setElementAt(originalStr, targetPos - 1);
				// The selection moves with the item, so repeated clicks keep moving the same
				// entry.
				cFileList.setSelectedIndex(targetPos - 1);
			}
		} else if (event.getSource().equals(cListDown)) {
			int targetPos = cFileList.getSelectedIndex();
			int listCount = ((DefaultListModel) cFileList.getModel()).getSize() -1;
			// The last index cannot move down, so targetPos must be strictly below listCount.
			// Example: in [a, b] with a selected (0 < 1), the result is [b, a] with the selection
			// on index 1.
			if ((targetPos >= 0) && (targetPos < listCount)) {
				String originalStr = (String) ((DefaultListModel) cFileList.getModel()).getElementAt(targetPos);
				String targetStr   = (String) ((DefaultListModel) cFileList.getModel()).getElementAt(targetPos + 1);
				((DefaultListModel) cFileList.getModel()).setElementAt(targetStr, targetPos);
				((DefaultListModel) cFileList.getModel()).setElementAt(originalStr, targetPos + 1);
				cFileList.setSelectedIndex(targetPos + 1);
			}
		} else if (event.getSource().equals(cListDelete)) {
			int targetPos = cFileList.getSelectedIndex();
			// With no selection (-1), a delete click does nothing.
			if (targetPos >= 0) {
				((DefaultListModel) cFileList.getModel()).removeElementAt(targetPos);
			}
		}
	}

	/**
	 * Change events are ignored. Radio clicks do reach actionPerformed but match no branch there,
	 * since radio state is read only when the profile is written.
	 */
	public void stateChanged(ChangeEvent event) {
	}
	
	/**
	 * Every enable flag in this panel returns true, whatever the list or radio state.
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
