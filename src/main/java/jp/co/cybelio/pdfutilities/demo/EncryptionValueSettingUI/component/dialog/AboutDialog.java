package jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import jp.galnovo.documentparser.util.CharacterEncoding;
import jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.BasicFileFilter;
import jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.SystemProperty;

/**
 * クラス{@linkplain AboutDialog バージョン情報ダイアログクラス}
 */
public class AboutDialog extends BasicJDialog {

    private Container rootPane = null;
    private GridBagLayout gridBagLayout = null;
    private JPanel westPane = null;
    private JPanel centerPane = null;
    private JPanel tailPane = null;
    private JButton jBtn_Ok = null;
    private JButton jBtn_Save = null;
    private JLabel jLbl_version_head = null;
    private JLabel jLbl_version = null;
    private JLabel jLbl_product_head = null;
    private JLabel jLbl_product = null;
    private JLabel jLbl_copyright = null;
    private JTextArea jTxtArea_comments = null;
    private JLabel jLbl_image = null;
    private JScrollPane fSysInfoPane = null;
    /**
     * Created in init and read by saveInfomation, addRowTableData and insertTableData, so those
     * methods need init to have reached the table step.
     */
    private DefaultTableModel fSysInfoTableModel = null;
    private JTable fSysInfoTable = null;

    /**
     * Kept as given, including null or empty, because the labels for empty values are never
     * created and saving reads these fields instead.
     */
    private String fProduct = null;
    private String fVersion = null;
    private String fCopyright = null;
    private String fComments = null;

    /**
     * {@linkplain AboutDialog コンストラクタ}
     */
    public AboutDialog(Frame owner, String product, String version, String copyright, String comments) {
        // A null icon makes init skip grid row 0, so the dialog starts with the product row.
        this(owner, product, version, copyright, comments, (Icon) null);
    }

    /**
     * {@linkplain AboutDialog コンストラクタ}
     */
    public AboutDialog(Frame owner,
                       String product, String version, String copyright,
                       String comments, Icon imageIcon) {

        super(owner);
        try {

            // Components must exist before pack, which sizes the dialog from their preferred
            // sizes.
            init(product, version, copyright, comments, imageIcon);

            super.setCenterPosition(owner);
            super.setEscClose();
            this.pack();
            jBtn_Ok.requestFocus();

        }
        catch (Throwable e) {
            // Any failure in init is only printed, so the constructor still returns a dialog that
            // may be partly built.
            e.printStackTrace();
        }

    }

    /**
     * {@linkplain AboutDialog 初期化実行}
     */
    private void init(final String product,
                      final String version,
                      final String copyright,
                      final String comments, Icon imageIcon) throws Throwable {

        // 各表示文字列の保存
        this.fProduct = product;
        this.fVersion = version;
        this.fCopyright = copyright;
        this.fComments = comments;

        // The title is set from product even when it is null or empty.
        super.setTitle(product);

        rootPane = super.getContentPane();
        gridBagLayout = new GridBagLayout();
        centerPane = new JPanel(gridBagLayout);

        // 初期化
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is reused for every cell, so each later step overwrites only the
        // fields it needs.
        initGridBagConstraints(gbc);

        // イメージパネルの追加
        if (imageIcon != null) {
            jLbl_image = new JLabel();
            jLbl_image.setIcon(imageIcon);
            gbc.gridx = 0;
            gbc.gridy = 0;
            centerPane.add(jLbl_image, gbc);
        }

        // ---------- 単位構成：製品情報：「Product:」 ----------
        gbc.gridx = 0;
        gbc.gridy = 1;
        jLbl_product_head = new JLabel("Product:");
        // Pinning the minimum to the preferred size stops GridBagLayout from shrinking the text
        // when the dialog has less room than preferred.
        jLbl_product_head.setMinimumSize(jLbl_product_head.getPreferredSize());
        centerPane.add(jLbl_product_head, gbc);

        // ---------- 単位構成：製品情報：製品名 ----------
        if (product != null && !product.equals("")) {
            gbc.gridx = 1;
            gbc.gridy = 1;
            jLbl_product = new JLabel(product);
            jLbl_product.setMinimumSize(jLbl_product.getPreferredSize());
            centerPane.add(jLbl_product, gbc);
        }

        // ---------- 単位構成：バージョン情報 ----------
        gbc.gridx = 0;
        gbc.gridy = 2;
        jLbl_version_head = new JLabel("Version:");
        jLbl_version_head.setMinimumSize(jLbl_version_head.getPreferredSize());
        centerPane.add(jLbl_version_head, gbc);

        // ---------- 単位構成：版 ----------
        if (version != null && !version.equals("")) {
            gbc.gridx = 1;
            gbc.gridy = 2;
            jLbl_version = new JLabel(version);
            jLbl_version.setMinimumSize(jLbl_version.getPreferredSize());
            centerPane.add(jLbl_version, gbc);
        }

        // ---------- 単位構成：著作権 ----------
        if (copyright != null && !copyright.equals("")) {
            gbc.gridx = 0;
            gbc.gridy = 3;
            // Once set to REMAINDER, gridwidth stays that way for rows 4 and 5 because gbc is
            // shared; rows 1 and 2 still use width 1 from the reset.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            jLbl_copyright = new JLabel(copyright);
            jLbl_copyright.setMinimumSize(jLbl_copyright.getPreferredSize());
            centerPane.add(jLbl_copyright, gbc);
        }

        // ---------- 単位構成：コメント ----------
        if (comments != null && !comments.equals("")) {

            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            jTxtArea_comments = new JTextArea(comments);
            jTxtArea_comments.setMinimumSize(jTxtArea_comments.getPreferredSize());
            jTxtArea_comments.setEditable(false);
            // Giving the read-only text area the label background makes the multi-line comments
            // look like plain label text.
            jTxtArea_comments.setBackground(jLbl_version_head.getBackground());
            centerPane.add(jTxtArea_comments, gbc);

        }

        // ---------- 単位構成：システムプロパティー ----------
        this.fSysInfoPane = new JScrollPane();

        // テーブルモデルの作成
        this.fSysInfoTableModel = new DefaultTableModel(
                new String[]{"description", "value"}, 0
        ) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Returning false makes every cell read-only, including rows added later.
                return false;
            }

        };

        // テーブルの作成
        this.fSysInfoTable = new JTable(this.fSysInfoTableModel) {
            @Override
            public boolean isFocusTraversable() {
                // Keeping the table out of focus traversal lets Tab move between the two buttons
                // only.
                return false;
            }

        };

        // With auto-resize off, the column widths of 180 and 200 (380 in total) exceed the
        // 350-pixel pane, so a horizontal scrollbar appears instead of the columns being squeezed.
        this.fSysInfoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.fSysInfoTable.getColumnModel().getColumn(0).setPreferredWidth(180);
        this.fSysInfoTable.getColumnModel().getColumn(1).setPreferredWidth(200);

        // 列の並べ替え不可
        this.fSysInfoTable.getTableHeader().setReorderingAllowed(false);

        // Each entry is added as one row, so an entry should hold a description and a value in
        // that order to fit the two columns.
        String[][] sysData = SystemProperty.getSystemProperties();

        String[] rowData = new String[]{"", ""};
        for (int i = 0; i < sysData.length; i++) {
            rowData[0] = sysData[i][0];
            rowData[1] = sysData[i][1];
            this.fSysInfoTableModel.addRow(sysData[i]);
        }

        // Adding the table to the viewport makes it the scrolled view of the pane.
        this.fSysInfoPane.getViewport().add(this.fSysInfoTable, null);
        this.fSysInfoPane.setPreferredSize(new Dimension(350, 200));

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        centerPane.add(this.fSysInfoPane, gbc);

        // 単位構成：中心部の追加
        rootPane.add(centerPane, BorderLayout.CENTER);

        // ---------- 単位構成：末尾部 ----------
        tailPane = new JPanel(new FlowLayout());

        // 単位構成：ボタン：「情報の保存」ボタン
        jBtn_Save = new JButton("Save Infomation...");
        // Both buttons report to this dialog, and actionPerformed tells them apart by event
        // source.
        jBtn_Save.addActionListener(this);
        jBtn_Save.setMnemonic(KeyEvent.VK_S);
        tailPane.add(jBtn_Save, null);

        // 単位構成：ボタン：「閉じる」ボタン
        jBtn_Ok = new JButton("Close");
        jBtn_Ok.addActionListener(this);
        jBtn_Ok.setMnemonic(KeyEvent.VK_C);
        tailPane.add(jBtn_Ok, null);

        // 単位構成：末尾部の追加
        rootPane.add(tailPane, BorderLayout.SOUTH);

        // ダイアログの初期化
        super.setResizable(false);
        // Set before the caller shows the dialog, so showing it blocks the caller until the dialog
        // closes.
        super.setModal(true);

    }


    /*
     ***
     ***    イベント処理メソッド
     ***
     */

    /**
     * {@linkplain AboutDialog 各種イベント処理}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Compared by identity against the two button fields.
        if (e.getSource() == jBtn_Ok) {
            super.cancel();
        }
        else if (e.getSource() == jBtn_Save) {

            // 単位構成要素：ファイルチューザーの作成
            BasicFileFilter filter1 = new BasicFileFilter(new String[]{"txt"}, "Text (*.txt)");
            // The chooser title is the Save button text, and it starts in the user's home
            // directory.
            BasicJFileChooser jfc1 = new BasicJFileChooser(jBtn_Save.getText(),
                    0, filter1, new File(System.getProperty("user.home")));

            jfc1.addChoosableFileFilter(new BasicFileFilter(new String[]{"txt"}, "Text (*.txt)"));

            // ファイル保存ダイアログの表示
            int result = jfc1.showSaveDialog(this);

            // Cancel or a chooser error returns without writing anything.
            if (result == JFileChooser.APPROVE_OPTION) {

                try {

                    // 選択したファイル名の取得
                    String filePath = jfc1.getSelectedFile().getAbsolutePath();
                    // Appends the filter's first extension when it is missing, so "info" becomes
                    // "info.txt" and "info.txt" stays as it is.
                    if (!filePath.endsWith("." + filter1.getExtensions()[0])) {
                        filePath += "." + filter1.getExtensions()[0];
                    }

                    // 情報の保存
                    this.saveInfomation(filePath);

                }
                catch (IOException ex) {

                    // 入出力エラーの表示
                    BasicJDialog.showErrorMessageDialog(
                            this,
                            ex.getMessage(),
                            jBtn_Save.getText(),
                            null
                    );

                    // The user sees the message in an error dialog titled with the Save button
                    // text, and the trace also goes to standard error.
                    ex.printStackTrace();

                }

            }

        }

    }

    /**
     * {@linkplain AboutDialog 指定ファイルに情報の保存}
     */
    private void saveInfomation(String exportFile) throws IOException {

        // 保存ファイルオブジェクトの作成
        FileWriter writer = new FileWriter(new File(exportFile));
        // The finally block closes the writer even when a write fails part way.
        try {
        // The separator follows the platform, such as "\r\n" on Windows, so the file matches local
        // text conventions.
        String lineSeparator = System.getProperty("line.separator");

        // ファイルエンコードの出力
        writer.write("File Encoding:"
                + CharacterEncoding.getDefaultEncodingName()
                + lineSeparator // 改行
        );

        // 各表示文字列の出力
        writer.write("Product Name:"
                + this.fProduct
                + lineSeparator // 改行
        );
        // String concatenation writes a null field as the text "null", for example "Product
        // Version:null".
        writer.write("Product Version:"
                + this.fVersion
                + lineSeparator // 改行
        );
        writer.write("Product Copyright:"
                + this.fCopyright
                + lineSeparator // 改行
        );
        writer.write("Product Description:"
                + this.fComments
                + lineSeparator // 改行
        );

        // システム・プロパティーの書き出し
        String line = null;
        // Walks the live model, so system properties and any rows added through the public methods
        // are written in their current display order.
        for (int row = 0; row < this.fSysInfoTableModel.getRowCount(); row++) {

            for (int column = 0; column < this.fSysInfoTableModel.getColumnCount(); column++) {

                // A null cell is written as the literal "null" so that every row keeps its
                // columns.
                line = (String) this.fSysInfoTableModel.getValueAt(row, column);
                if (line == null) {
                    line = "null";
                }

                writer.write(line);

                // コロンの追加
                if (column < (this.fSysInfoTableModel.getColumnCount() - 1)) {
                    writer.write(":");
                }

            }

            writer.write(lineSeparator);

        }

        } finally {
            writer.close();
        }

    }

    /**
     * {@linkplain AboutDialog GridBagConstraints オブジェクトの初期化}
     */
    private void initGridBagConstraints(final GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        // Each cell sits at its bottom-left corner with 2 pixels of spacing on every side.
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        // With no fill, components keep their own size instead of stretching to the cell.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.ipadx = 0;
        gbc.ipady = 0;
    }

    /**
     * Appends after the existing rows, and these rows are both displayed and saved.
     */
    public void addRowTableData(Object[][] tableData) {
        for (int i = 0; i < tableData.length; i++) {
            this.fSysInfoTableModel.addRow(tableData[i]);
        }
    }

    public void insertTableData(int index, Object[] tableData) {
        // The index follows DefaultTableModel rules: 0 to the current row count, where the row
        // count appends at the end.
        this.fSysInfoTableModel.insertRow(index, tableData);
    }
}
