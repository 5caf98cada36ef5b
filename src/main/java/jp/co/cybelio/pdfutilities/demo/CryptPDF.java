/*
 * Builds a Swing window for encrypting and decrypting PDF files, and also runs as a command-line
 * tool. The encrypt and decrypt tabs read paths, passwords and permission choices from their
 * widgets and pass them to the static encryptPDF and decryptPDF methods. Those methods parse the
 * input into a PDF object, apply a PDFEncrypter or PDFDecrypter, then rebuild the document into
 * the output file. actionPerformed is the single listener for every button, checkbox and combo
 * box, and after each event it recomputes the permission number shown on the encrypt tab. main
 * chooses between the window and the command-line paths by argument count and the first flag.
 */
package jp.co.cybelio.pdfutilities.demo;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFDecrypter;
import jp.galnovo.documentparser.pdf.parser.crypter.PDFEncrypter;
import jp.galnovo.documentparser.util.CharacterEncoding;

/**
 * One instance acts as both the frame and the listener; widgets are public fields that the
 * constructor creates and actionPerformed reads.
 */
public class CryptPDF extends JFrame implements ActionListener{
  public CryptPDF() {
    super();

    // Every panel uses a null layout, so each widget is placed by absolute pixel bounds, and the
    // frame is fixed-size to keep them aligned.
    this.setBounds(100, 100, 520, 400);
    this.setResizable(false);
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    this.setTitle("CryptPDF");

    JTabbedPane pane = new JTabbedPane(JTabbedPane.TOP);

    {
      JPanel panel = new JPanel();
      panel.setLayout(null);
      // The tab title is set by index right after the add, so the order of the two pane.add calls
      // decides which tab is 0 and which is 1.
      pane.add(panel);
      pane.setTitleAt(0,"EncryptPDF");

      {
        JLabel label = new JLabel("入力ファイル");
        label.setBounds(10, 20, 100, 25);
        panel.add(label);
      }
      {
        JLabel label = new JLabel("出力ファイル");
        label.setBounds(10, 50, 100, 25);
        panel.add(label);
      }
      {
        JLabel label = new JLabel("パスワード");
        label.setBounds(10, 80, 100, 25);
        panel.add(label);
      }
      {
        cEncryptInputFileName = new JTextField("");
        cEncryptInputFileName.setBounds(110, 20, 350, 25);
        panel.add(cEncryptInputFileName);
      }
      {
        cEncryptOutputFileName = new JTextField("");
        cEncryptOutputFileName.setBounds(110, 50, 350, 25);
        panel.add(cEncryptOutputFileName);
      }
      {
        // Owner password sits on the left and user password on the right, both under the one
        // password label.
        cEncryptOwnerPassword = new JPasswordField("");
        cEncryptOwnerPassword.setBounds(110, 80, 170, 25);
        panel.add(cEncryptOwnerPassword);
      }
      {
        cEncryptUserPassword = new JPasswordField("");
        cEncryptUserPassword.setBounds(290, 80, 170, 25);
        panel.add(cEncryptUserPassword);
      }
      {
        cEncryptInputOpenDialog = new JButton("...");
        cEncryptInputOpenDialog.setBounds(470, 20, 25, 25);
        cEncryptInputOpenDialog.addActionListener(this);
        panel.add(cEncryptInputOpenDialog);
      }
      {
        cEncryptOutputOpenDialog = new JButton("...");
        cEncryptOutputOpenDialog.setBounds(470, 50, 25, 25);
        cEncryptOutputOpenDialog.addActionListener(this);
        panel.add(cEncryptOutputOpenDialog);
      }
      {
        JLabel label = new JLabel("暗号化レベル");
        label.setBounds(10, 130, 100, 25);
        panel.add(label);
      }
      {
        // Index 0 later selects ACROBAT_VER3_ENCRYPT and the 40-bit panel; index 1 selects
        // ACROBAT_VER5_ENCRYPT and the 128-bit panel.
        String items[] = {"40bit RC4(Acrobat 3.x,4.x)", "128bit RC4(Acrobat 5)"};
        cEncryptRevision = new JComboBox(items);
        cEncryptRevision.setBounds(100, 130, 200, 25);
        cEncryptRevision.addActionListener(this);
        panel.add(cEncryptRevision);
      }
      {
        {
          // The 40-bit and 128-bit panels share identical bounds and overlap exactly; only
          // visibility decides which one the user sees.
          cEncrypt40bitPanel = new JPanel();
          cEncrypt40bitPanel.setLayout(null);
          cEncrypt40bitPanel.setBounds(30, 170, 450, 130);
          cEncrypt40bitPanel.setBorder(
              new BevelBorder(BevelBorder.LOWERED));

          {
            // These four checkboxes are worded as prohibitions, so a ticked box means "deny", and
            // callers negate isSelected before passing it to permission.
            cEncrypt40bitPrint = new JCheckBox("印刷を許可しない");
            cEncrypt40bitPrint.setBounds(10, 10, 400, 25);
            cEncrypt40bitPrint.addActionListener(this);
            cEncrypt40bitPanel.add(cEncrypt40bitPrint);
          }
          {
            cEncrypt40bitModify = new JCheckBox("文書の変更を許可しない");
            cEncrypt40bitModify.setBounds(10, 30, 400, 25);
            cEncrypt40bitModify.addActionListener(this);
            cEncrypt40bitPanel.add(cEncrypt40bitModify);
          }
          {
            cEncrypt40bitCopy = new JCheckBox("内容のコピーを許可しない、アクセシビリティを無効にする");
            cEncrypt40bitCopy.setBounds(10, 50, 400, 25);
            cEncrypt40bitCopy.addActionListener(this);
            cEncrypt40bitPanel.add(cEncrypt40bitCopy);
          }
          {
            cEncrypt40bitForm = new JCheckBox("注釈とフォームフィールドの追加や変更を許可しない");
            cEncrypt40bitForm.setBounds(10, 70, 400, 25);
            cEncrypt40bitForm.addActionListener(this);
            cEncrypt40bitPanel.add(cEncrypt40bitForm);
          }
          panel.add(cEncrypt40bitPanel);
        }

        {
          cEncrypt128bitPanel = new JPanel();
          cEncrypt128bitPanel.setLayout(null);
          cEncrypt128bitPanel.setBounds(30, 170, 450, 130);
          cEncrypt128bitPanel.setBorder(
              new BevelBorder(BevelBorder.LOWERED));

          {
            cEncrypt128bitAccess = new JCheckBox("アクセシビリティを有効にする");
            cEncrypt128bitAccess.setBounds(10, 10, 400, 25);
            cEncrypt128bitAccess.addActionListener(this);
            cEncrypt128bitPanel.add(cEncrypt128bitAccess);
          }
          {
            cEncrypt128bitCopy = new JCheckBox("内容のコピーと抽出を許可");
            cEncrypt128bitCopy.setBounds(10, 30, 400, 25);
            cEncrypt128bitCopy.addActionListener(this);
            cEncrypt128bitPanel.add(cEncrypt128bitCopy);
          }
          {
            JLabel label = new JLabel("変更を許可 :");
            label.setBounds(30, 60, 100, 25);
            cEncrypt128bitPanel.add(label);
          }
          {
            // Item order must stay aligned with PERM_MODIFY_NOT through PERM_MODIFY_ALL (0 to 4),
            // because the selected index is passed directly as the modify level.
            String items[] = {"なし","文書アセンブリのみ",
                "フォームフィールドの入力または署名のみ",
                "注釈作成、フォームフィールドの入力または署名",
                "編集、注釈及びフォームフィールドの作成"};
            cEncrypt128bitModify = new JComboBox(items);
            cEncrypt128bitModify.setBounds(110, 60, 300, 25);
            cEncrypt128bitModify.addActionListener(this);
            cEncrypt128bitPanel.add(cEncrypt128bitModify);
          }
          {
            JLabel label = new JLabel("印刷 :");
            label.setBounds(30, 90, 100, 25);
            cEncrypt128bitPanel.add(label);
          }
          {
            // Item order must stay aligned with PERM_PRINT_NOT, PERM_PRINT_LOW_RESOLUTION and
            // PERM_PRINT_ALL (0 to 2), since the index is used directly as the print level.
            String items[] = {"許可しない","低解像度","すべて許可"};
            cEncrypt128bitPrint = new JComboBox(items);
            cEncrypt128bitPrint.setBounds(110, 90, 100, 25);
            cEncrypt128bitPrint.addActionListener(this);
            cEncrypt128bitPanel.add(cEncrypt128bitPrint);
          }
          panel.add(cEncrypt128bitPanel);
        }

        // Matches the revision combo's initial index 0, so the 40-bit panel is shown first.
        cEncrypt40bitPanel.setVisible(true);
        cEncrypt128bitPanel.setVisible(false);
      }
      {
        // Starts as the fixed literal -4; the text is recomputed from the widgets only at the end
        // of actionPerformed, after the first event.
        cPermissionValue = new JLabel("現在のパーミッション値 :  " + (-4));
        cPermissionValue.setBounds(30, 310, 200, 25);
        panel.add(cPermissionValue);
      }
      {
        cEncryptApply = new JButton("処理開始");
        cEncryptApply.setBounds(380, 310, 120, 25);
        cEncryptApply.addActionListener(this);
        panel.add(cEncryptApply);
      }
    }

    {
      JPanel panel = new JPanel();
      panel.setLayout(null);
      pane.add(panel);
      pane.setTitleAt(1,"DecryptPDF");

      {
        JLabel label = new JLabel("入力ファイル");
        label.setBounds(10, 20, 100, 25);
        panel.add(label);
      }
      {
        JLabel label = new JLabel("出力ファイル");
        label.setBounds(10, 50, 100, 25);
        panel.add(label);
      }
      {
        JLabel label = new JLabel("パスワード");
        label.setBounds(10, 80, 100, 25);
        panel.add(label);
      }
      {
        cDecryptInputFileName = new JTextField("");
        cDecryptInputFileName.setBounds(110, 20, 350, 25);
        panel.add(cDecryptInputFileName);
      }
      {
        cDecryptOutputFileName = new JTextField("");
        cDecryptOutputFileName.setBounds(110, 50, 350, 25);
        panel.add(cDecryptOutputFileName);
      }
      {
        cDecryptPassword = new JPasswordField("");
        cDecryptPassword.setBounds(110, 80, 350, 25);
        panel.add(cDecryptPassword);
      }
      {
        cDecryptInputOpenDialog = new JButton("...");
        cDecryptInputOpenDialog.setBounds(470, 20, 25, 25);
        cDecryptInputOpenDialog.addActionListener(this);
        panel.add(cDecryptInputOpenDialog);
      }
      {
        cDecryptOutputOpenDialog = new JButton("...");
        cDecryptOutputOpenDialog.setBounds(470, 50, 25, 25);
        cDecryptOutputOpenDialog.addActionListener(this);
        panel.add(cDecryptOutputOpenDialog);
      }
      {
        {
          // These labels only document the command-line form; none of them has a listener.
          JLabel label = new JLabel("コマンドラインからの使用");
          label.setBounds(10, 130, 500, 25);
          panel.add(label);
        }
        {
          JLabel label = new JLabel("暗号化 : CryptPDF.exe -e [input file] [outputfile] [owner password]");
          label.setBounds(10, 160, 500, 25);
          panel.add(label);
        }
        {
          JLabel label = new JLabel("[user password] [revision] [permission]");
          label.setBounds(210, 180, 500, 25);
          panel.add(label);
        }
        {
          JLabel label = new JLabel("復号化 : CryptPDF.exe -d [input file] [outputfile] [owner password]");
          label.setBounds(10, 210, 500, 25);
          panel.add(label);
        }
      }
      {
        cDecryptApply = new JButton("処理開始");
        cDecryptApply.setBounds(380, 310, 120, 25);
        cDecryptApply.addActionListener(this);
        panel.add(cDecryptApply);
      }
    }

    this.getContentPane().add(pane);

  }

  /**
   * Dispatches by comparing the event source with each widget field; the branches are exclusive,
   * but the permission refresh at the end runs for every event.
   */
  public void actionPerformed(ActionEvent ev) {
    if(ev.getSource().equals(cDecryptInputOpenDialog)) {
      JFileChooser dialog = new JFileChooser("./");
      if(dialog.showDialog(CryptPDF.this, "入力PDF") == JFileChooser.APPROVE_OPTION &&
          dialog.getSelectedFile() != null) {
        cDecryptInputFileName.setText(dialog.getSelectedFile().getAbsolutePath());
        // The output defaults to the input path with ".pdf" appended, for example "C:\doc\a.pdf"
        // becomes "C:\doc\a.pdf.pdf", so the source is not overwritten unless the user picks the
        // output explicitly.
        cDecryptOutputFileName.setText(cDecryptInputFileName.getText() + ".pdf");
      }

    } else if(ev.getSource().equals(cEncryptInputOpenDialog)) {
      JFileChooser dialog = new JFileChooser("./");
      if(dialog.showDialog(CryptPDF.this, "入力PDF") == JFileChooser.APPROVE_OPTION &&
          dialog.getSelectedFile() != null) {
        cEncryptInputFileName.setText(dialog.getSelectedFile().getAbsolutePath());
        cEncryptOutputFileName.setText(cEncryptInputFileName.getText() + ".pdf");
      }

    } else if(ev.getSource().equals(cDecryptOutputOpenDialog)) {
      JFileChooser dialog = new JFileChooser("./");
      if(dialog.showDialog(CryptPDF.this, "出力PDF") == JFileChooser.APPROVE_OPTION &&
          dialog.getSelectedFile() != null) {
        cDecryptOutputFileName.setText(dialog.getSelectedFile().getAbsolutePath());
      }

    } else if(ev.getSource().equals(cEncryptOutputOpenDialog)) {
      JFileChooser dialog = new JFileChooser("./");
      if(dialog.showDialog(CryptPDF.this, "出力PDF") == JFileChooser.APPROVE_OPTION &&
          dialog.getSelectedFile() != null) {
        cEncryptOutputFileName.setText(dialog.getSelectedFile().getAbsolutePath());
      }

    } else if (ev.getSource().equals(cEncryptRevision)){
      // Only visibility is switched; checkbox and combo states on the hidden panel are kept, and
      // the refresh at the end of this method reads whichever panel is now selected.
      if(cEncryptRevision.getSelectedIndex() == 0) {
        cEncrypt40bitPanel.setVisible(true);
        cEncrypt128bitPanel.setVisible(false);

      } else {
        cEncrypt40bitPanel.setVisible(false);
        cEncrypt128bitPanel.setVisible(true);
      }

    } else if(ev.getSource().equals(cDecryptApply)) {
      // The work runs synchronously on the event thread, so the wait cursor stays until both the
      // processing and the modal result dialog have finished.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try {
        // The boolean result (owner authorization) is ignored here; success is reported whenever
        // no exception is thrown.
        decryptPDF(cDecryptInputFileName.getText(),
            cDecryptOutputFileName.getText(), cDecryptPassword.getText());
        JOptionPane.showMessageDialog(CryptPDF.this,
            "\"" + cDecryptOutputFileName.getText() + "\"に出力しました。",
            "正常終了",
            JOptionPane.INFORMATION_MESSAGE);
      } catch(Exception e) {
        // Any exception, whether a bad password, I/O or parse failure, lands here; the dialog
        // lists likely causes but does not show the exception itself.
        JOptionPane.showMessageDialog(CryptPDF.this,
            "エラーが発生しました。\r\n" + 
            "・SVFの出力したPDFではない\r\n" +
            "・PDFファイルが破損している\r\n" +
            "・その他", 
            "異常終了", 
            JOptionPane.ERROR_MESSAGE);
      }
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    } else if(ev.getSource().equals(cEncryptApply)) {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try {
        // 40-bit mode negates each "deny" checkbox so permission receives allow flags; for
        // example, ticking only the print box gives canPrinting false and the other three true.
        if(cEncryptRevision.getSelectedIndex() == 0){
          encryptPDF(cEncryptInputFileName.getText(),
              cEncryptOutputFileName.getText(),
              cEncryptOwnerPassword.getText(),
              cEncryptUserPassword.getText(),
              ACROBAT_VER3_ENCRYPT,
              permission(!cEncrypt40bitPrint.isSelected(),
                  !cEncrypt40bitModify.isSelected(),
                  !cEncrypt40bitCopy.isSelected(),
                  !cEncrypt40bitForm.isSelected())
          );
        } else {
          // 128-bit mode passes the checkboxes as-is and the combo indices as the modify and print
          // levels.
          encryptPDF(cEncryptInputFileName.getText(),
              cEncryptOutputFileName.getText(),
              cEncryptOwnerPassword.getText(),
              cEncryptUserPassword.getText(),
              ACROBAT_VER5_ENCRYPT,
              permission(cEncrypt128bitAccess.isSelected(),
                  cEncrypt128bitCopy.isSelected(),
                  cEncrypt128bitModify.getSelectedIndex(),
                  cEncrypt128bitPrint.getSelectedIndex())
          );
        }
        JOptionPane.showMessageDialog(CryptPDF.this,
            "\"" + cEncryptOutputFileName.getText() + "\"に出力しました。",
            "正常終了",
            JOptionPane.INFORMATION_MESSAGE);
      } catch(Exception e) {
        JOptionPane.showMessageDialog(CryptPDF.this,
            "エラーが発生しました。\r\n" + 
            "・SVFの出力したPDFではない\r\n" +
            "・ファイルが既に暗号化されている\r\n" +
            "・その他", 
            "異常終了", 
            JOptionPane.ERROR_MESSAGE);
      }
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    // Runs after every event, including file dialogs and apply, so the label always reflects the
    // currently visible panel's settings.
    if(cEncryptRevision.getSelectedIndex() == 0){

      cPermissionValue.setText("現在のパーミッション値 :  " + 
          permission(!cEncrypt40bitPrint.isSelected(),
              !cEncrypt40bitModify.isSelected(),
              !cEncrypt40bitCopy.isSelected(),
              !cEncrypt40bitForm.isSelected()));
    } else {
      cPermissionValue.setText("現在のパーミッション値 :  " +
          permission(cEncrypt128bitAccess.isSelected(),
              cEncrypt128bitCopy.isSelected(),
              cEncrypt128bitModify.getSelectedIndex(),
              cEncrypt128bitPrint.getSelectedIndex()));
    }
  }

  // 各パーミッションからパーミッション値を算出
  public static int permission(                   // 40bit RC4
      final boolean canPrinting,                  // 印刷を許可しない
      final boolean canModifyContents,            // 文書の変更を許可しない
      final boolean canCopyandAccessibility,      // 内容のコピーを許可しない、アクセシビリティを無効にする
      final boolean canAnnotationandFormFilling   // 注釈とフォームフィールドの追加や変更を許可しない
  ) {
    // Delegates the bit computation entirely to PDFEncrypter; this overload is the one the 40-bit
    // panel uses.
    return PDFEncrypter.getPermission(canPrinting,
        canModifyContents, canCopyandAccessibility, canAnnotationandFormFilling);
  }

  public static int permission(                   // 128bit RC4
      final boolean canAccessibility,             // アクセシビリティを有効にする
      final boolean canCopyandExtraction,         // 内容のコピーと抽出を許可
      final int     canModify,                    // 変更を許可 :
                // PERM_MODIFY_NOT なし
                // PERM_MODIFY_ASSEMBLE 文書アセンブリのみ
                // PERM_MODIFY_INPUT フォームフィールドの入力または署名のみ
                // PERM_MODIFY_ANNOTATION 注釈作成，フォームフィールドの入力または署名
                // PERM_MODIFY_ALL 編集，注釈及びフォームフィールドの作成
      final int     canPrinting                   // 印刷 :
                // PERM_PRINT_NOT 許可しない
                // PERM_PRINT_LOW_RESOLUTION 低解像度
                // PERM_PRINT_ALL すべて許可
  ) {
    // Modify and print levels are expected in the ranges of the PERM_MODIFY_* (0 to 4) and
    // PERM_PRINT_* (0 to 2) constants.
    return PDFEncrypter.getPermission(canAccessibility, canCopyandExtraction, canModify, canPrinting);
  }


  // PDF復号化
  public static boolean decryptPDF(
      final String inputFileName,
      final String outputFileName,
      final String ownerPassword) throws Exception
  {
    // Uses the default encoding name from CharacterEncoding to convert the password.
    return decryptPDF(inputFileName, outputFileName,
        ownerPassword, CharacterEncoding.getDefaultEncodingName());
  }


  // PDF復号化
  public static boolean decryptPDF(
      final String inputFileName,
      final String outputFileName,
      final String ownerPassword,
      final String encoding) throws Exception
  {
    // Only the owner password is supplied; the user password argument is null.
    PDFDecrypter decrypter = new PDFDecrypter(ownerPassword, null, encoding);

    // Parsing and decrypting happen before the output file is opened, so failures at this stage
    // leave any existing output file untouched.
    PDF pdf = new PDF(inputFileName);
    pdf.decryptPDF(decrypter);

    // Opening FileOutputStream creates or truncates the output file, and closing the outer
    // BufferedOutputStream in finally closes the whole chain even if rebuildPDF throws.
    BufferedOutputStream out = new BufferedOutputStream(
        new DataOutputStream(
            new FileOutputStream(outputFileName)));
    try {
      pdf.rebuildPDF(out);
    } finally {
      out.close();
    }

    // Reports whether the decrypter accepted the password as the owner password; main and the GUI
    // both discard this value.
    return decrypter.ownerAuthorization();
  }


  // PDF暗号化
  public static void encryptPDF(
      final String inputFileName,
      final String outputFileName,
      final String ownerPassword,
      final String userPassword,
      final int encrypterRevision,
      final int permission) throws Exception 
  {
    // Same as the full overload, with the default encoding name filled in.
    encryptPDF(inputFileName, outputFileName,
        ownerPassword, userPassword, encrypterRevision,
        permission, CharacterEncoding.getDefaultEncodingName());
  }

  // PDF暗号化
  public static void encryptPDF(
      final String inputFileName,
      final String outputFileName,
      final String ownerPassword,
      final String userPassword,
      final int encrypterRevision,
      final int permission,
      final String encoding) throws Exception 
  {
    // The encrypter carries passwords, revision (ACROBAT_VER3_ENCRYPT or ACROBAT_VER5_ENCRYPT from
    // the GUI) and permission bits; the PDF object applies it during encryptPDF.
    PDFEncrypter encrypter = new PDFEncrypter(
        ownerPassword,
        userPassword,
        encrypterRevision,
        permission,
        encoding);

    // The input is read and encrypted in memory before the output stream exists, so a parse or
    // encryption error never truncates the output file.
    PDF pdf = new PDF(inputFileName);
    pdf.encryptPDF(encrypter);

    // Same stream chain and close-in-finally rule as decryptPDF.
    BufferedOutputStream out = new BufferedOutputStream(
        new DataOutputStream(
            new FileOutputStream(outputFileName)));
    try {
      pdf.rebuildPDF(out);
    } finally {
      out.close();
    }
  }


  // メイン
  public static void main(String[] args) throws Exception {
    // With no arguments the window is opened; otherwise the first argument is matched
    // case-insensitively, so "-E" and "-e" behave alike.
    if(args.length == 0) {
      new CryptPDF().show();
    } else if(args.length >= 7 && args[0].toLowerCase().equals("-e")) {
      // Revision and permission are parsed with Integer.parseInt, so non-numeric text throws
      // NumberFormatException out of main; for example "-e in.pdf out.pdf own usr 3 -4" encrypts
      // at revision 3 with permission -4, and arguments after the seventh are ignored.
      encryptPDF(args[1], args[2], args[3], args[4],
          Integer.parseInt(args[5]), Integer.parseInt(args[6]));
    } else if(args.length >= 4 && args[0].toLowerCase().equals("-d")) {
      // Needs at least four arguments; the return value is discarded, so a password that is not
      // the owner password gives no message here.
      decryptPDF(args[1], args[2], args[3]);
    } else if(args[0].toLowerCase().equals("-version")) {
      // args[0] is safe to read because the empty-array case was handled first; a short -e or -d
      // argument list falls through to here and then to the usage text.
      System.err.println("");
      System.err.println("PDFUtilities Version 1.0.0");
      System.err.println("Copyright 2004 Example Software,Inc.");
      // Passes null as the argument array to the library's own main.
      jp.galnovo.documentparser.pdf.parser.PDF.main(null);
    } else {
      // Printed to standard error for any unrecognized flag or an -e/-d call with too few
      // arguments.
      System.err.println("");
      System.err.println("CryptPDF -e [input file] [outputfile] [owner password] [user password] [revision] [permission]");
      System.err.println("CryptPDF -d [input file] [outputfile] [password]");
      System.err.println("");
    }
  }


  // 復号化
  public JTextField cDecryptInputFileName;
  public JTextField cDecryptOutputFileName;
  
  /**
   * Both decrypt-tab "..." buttons open a file chooser; only the input one also fills in the
   * output path.
   */
  public JButton cDecryptInputOpenDialog;
  public JButton cDecryptOutputOpenDialog;
  
  /**
   * Its text is passed as the owner password to decryptPDF.
   */
  public JPasswordField cDecryptPassword;
  public JButton cDecryptApply;

  // 暗号化
  public JTextField cEncryptInputFileName;
  public JTextField cEncryptOutputFileName;
  
  public JButton cEncryptInputOpenDialog;
  public JButton cEncryptOutputOpenDialog;
  
  /**
   * Declared as JTextField but holds the JPasswordField created in the constructor, so getText
   * returns the typed password.
   */
  public JTextField cEncryptOwnerPassword;
  public JTextField cEncryptUserPassword;
  public JButton cEncryptApply;
  /**
   * Refreshed at the end of every actionPerformed call with the value from the matching permission
   * overload.
   */
  public JLabel cPermissionValue;
  
  public JPanel cEncrypt40bitPanel;       // Acrobat 3.x, 4.x用 40ビットRC4 暗号化GUIパネル
  public JPanel cEncrypt128bitPanel;      // Acrobat 5.x用 128ビットRC4 暗号化GUIパネル
  
  /**
   * Its selected index drives panel visibility, the revision constant and which permission
   * overload is used.
   */
  public JComboBox cEncryptRevision;      // 暗号化レベル(40bit/128bitセレクトボタン)
  
  public JCheckBox cEncrypt40bitPrint;            // 「印刷を許可しない」
  public JCheckBox cEncrypt40bitModify;           // 「文書の変更を許可しない」
  public JCheckBox cEncrypt40bitCopy;             // 「内容のコピーを許可しない、アクセシビリティを無効にする」
  public JCheckBox cEncrypt40bitForm;             // 「注釈とフォームフィールドの追加や変更を許可しない」

  
  public JCheckBox cEncrypt128bitAccess;          // 「アクセシビリティを有効にする」
  public JCheckBox cEncrypt128bitCopy;            // 「内容のコピーと抽出を許可」
  public JComboBox cEncrypt128bitModify;          // 「変更を許可」
  public JComboBox cEncrypt128bitPrint;           // 「印刷」
  

  // PDF暗号化レベル
  public static final int ACROBAT_VER3_ENCRYPT        = 2;
  /**
   * Values passed as encrypterRevision to PDFEncrypter; the GUI maps combo index 0 to the value 2
   * and index 1 to the value 3.
   */
  public static final int ACROBAT_VER5_ENCRYPT        = 3;

  // 変更許可レベル
  public static final int PERM_MODIFY_NOT             = 0; // 変更不可
  /**
   * These levels equal the indices of the 128-bit modify combo items, which is why
   * getSelectedIndex can be passed unchanged.
   */
  public static final int PERM_MODIFY_ASSEMBLE        = 1; // 文書アセンブリのみ
  public static final int PERM_MODIFY_INPUT           = 2; // フォームフィールドの入力または署名のみ
  public static final int PERM_MODIFY_ANNOTATION      = 3; // 注釈作成，フォームフィールドの入力または署名
  public static final int PERM_MODIFY_ALL             = 4; // 編集，注釈及びフォームフィールドの作成

  // 印刷許可レベル
  public static final int PERM_PRINT_NOT              = 0; // 印刷不可
  /**
   * These levels equal the indices of the 128-bit print combo items.
   */
  public static final int PERM_PRINT_LOW_RESOLUTION   = 1; // 低解像度
  public static final int PERM_PRINT_ALL              = 2; // すべて許可
}
