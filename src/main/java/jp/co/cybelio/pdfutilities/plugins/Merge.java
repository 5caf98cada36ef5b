/*
 * Appends the pages of other PDFs to a given PDF. exec(pdf, pf) maps the SortMode and SortOrder
 * property text to PDFUtil constants, falling back to none and ascending with a warning. The next
 * overload validates the inputs, sets fSmall and fLarge, expands directories into their .pdf files
 * and sorts them with the name or time comparator subclasses. exec(pdf, Object[]) then parses each
 * item by its runtime type and merges them in array order. The comparators read fSmall and fLarge
 * from this instance, so those fields must be set before Arrays.sort runs.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtil;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.MergeUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * 指定したPDFファイル名を結合する
 * 入力ファイル名の指定ができる。
 * 指定ファイルが存在しない場合はエラーとする
 */
public class Merge extends PDFUtilPlugin{

    /**
     * compareTo returns these values for "less" and "greater". Swapping them to 1 and -1 reverses
     * the sort. They are shared by every comparator object of this plugin instance.
     */
    public int    fSmall = -1;
    public int    fLarge = 1;
    public int    fSame  = 0;

    public Merge() throws NoSuchMethodException{
    }

    public PDFUtilPluginUI getPanel(){
        //  プラグイン名とバージョンを渡す。
        return new MergeUI(getPluginName(), getPluginVersion());
    }

    /**
     * プラグイン固有バージョン
     * @return プラグインのバージョン<br>
     */
    public String getPluginVersion(){ return "1.1.0"; }

    /**
     * プラグイン実行
     * @param PDFオブジェクト (PDF)<br>
     * @param PropertyFile<br>
     * @return PDFオブジェクト(PDF)<br>
     */
    public PDF exec(PDF pdf, PropertyFile pf) throws Exception {
        // Matching is case-insensitive, so "ByName", "BYNAME" and "byname" all select name
        // sorting.
        int sortMode = PDFUtil.SORT_NONE;
        String sortName = pf.getProperty("SortMode", "None");
        sortName = sortName.toLowerCase();

        if(sortName.equals("byname")) sortMode = PDFUtil.SORT_BY_NAME;
        else if(sortName.equals("bytime")) sortMode = PDFUtil.SORT_BY_TIME;
        else if(sortName.equals("none")) sortMode = PDFUtil.SORT_NONE;
        else {
            sortMode = PDFUtil.SORT_NONE;
            PDFUtilLogger.warn("pdfutility.errors.invaliddefault",
                new String[]{"SortMode", sortName, "None"}, Merge.class);
        }

        String ord = pf.getProperty("SortOrder", "AscentOrder");
        int sortOrder = PDFUtil.SORT_ORDER_ASCENT;
        ord = ord.toLowerCase();
        if(ord.equals("ascentorder")) sortOrder = PDFUtil.SORT_ORDER_ASCENT;
        else if(ord.equals("descentorder")) sortOrder = PDFUtil.SORT_ORDER_DESCENT;
        else {
            sortOrder = PDFUtil.SORT_ORDER_ASCENT;
            PDFUtilLogger.warn("pdfutility.errors.invaliddefault",
                new String[]{"SortOrder", ord, "AscentOrder"}, Merge.class);
        }

        // The default {""} is rejected by validate as a missing required Files value.
        return exec(pdf, pf.getProperty("Files", new String[]{""}), sortMode, sortOrder);
    }

    /**
     * プラグイン実行
     * @param PDFオブジェクト (PDF)<br>
     * @param String [] ファイル名<br>
     * @return PDFオブジェクト(PDF)<br>
     */
    public PDF exec(PDF pdf, String[] files, int sortMode, int sortOrder) throws Exception {

      validate(pdf, files, sortMode, sortOrder);

      // An order value other than the two constants sorts ascending, the same fallback exec(pdf,
      // pf) applies.
      if(sortOrder == PDFUtil.SORT_ORDER_ASCENT) { //昇順
        fSmall = -1;
        fLarge =  1;
      }else if(sortOrder == PDFUtil.SORT_ORDER_DESCENT) { //降順
        fSmall =  1;
        fLarge = -1;
      }else {
        fSmall = -1;
        fLarge =  1;
      }

      // 種類が混じりあっている可能性があるためObject型で保管する。
      Vector filev   = new Vector();
      //  ディレクトリを分解してファイルのみのベクタを生成する。
      for(int ii = 0; ii < files.length; ii++){
          // Empty and null entries are skipped here as they are in validate, so only the first
          // entry must be non-empty.
          if(files[ii] == null || files[ii].length() == 0) continue;

          //  ディレクトリを分解してファイルのみのベクタを生成する。
          File f = new File(files[ii]);
          // A directory is expanded one level only. Subdirectories are ignored, and the .pdf test
          // is case-insensitive, so "A.PDF" is included. A null listFiles result is reported as a
          // file check error.
          if (f.isDirectory() == true) {
              //  ディレクトリ
              File[] fileList = f.listFiles();
              if (fileList == null) {
                  throw new InputValidationException("pdfutility.errors.checkfile", new String[]{files[ii]});
              }
              // ディレクトリ内のPDFファイルだけ抽出
              for(int jj = 0; jj < fileList.length; jj++) {
                  if(fileList[jj].isDirectory()==false &&
                          fileList[jj].getName().toLowerCase().endsWith(".pdf") == true){
                      filev.addElement(fileList[jj]);
                  }
              }
          } else {
              // ファイルの場合は全て追加
              filev.addElement(f);
          }
      }

      // ベクタを配列にして、ソートする。
      Object[] fileAry = filev.toArray();
      // Each entry is rebuilt from its absolute path as a comparator subclass. In none mode it
      // stays a plain File and is not sorted, so order follows the Files list and then the
      // directory listing order, which File.listFiles does not guarantee.
      for(int ii = 0; ii < fileAry.length; ii++) {
          if(sortMode == PDFUtil.SORT_BY_NAME) {
              fileAry[ii] = new FileSortByName(
                      ((File)fileAry[ii]).getAbsolutePath());
          }else if(sortMode == PDFUtil.SORT_BY_TIME) {
              fileAry[ii] = new FileSortByTime(
                      ((File)fileAry[ii]).getAbsolutePath());
          }else {
              fileAry[ii] = new File(((File)fileAry[ii]).getAbsolutePath());
          }
      }
      // Arrays.sort on objects is stable, so entries that compare equal keep their input order.
      if(sortMode != PDFUtil.SORT_NONE) Arrays.sort(fileAry);

      //  ファイル集合を結合
      return exec(pdf, fileAry);
    }

    /**
     * Wraps a single input so it goes through the same per-type parsing as an array.
     */
    public PDF exec(PDF pdf, Object arg) throws Exception {
        return exec(pdf, new Object[] { arg });
    }

    public PDF exec(PDF pdf, Object[] args) throws Exception {

      for(int ii = 0; ii < args.length; ii++){
          PDF p = null;
          String filename = "";
          // Only String and File inputs set filename. Other types are logged and reported in
          // errors with an empty name.
          if(args[ii] instanceof String) {
              filename = (String)args[ii];
              PDFUtilLogger.info("pdfutility.014", new String[]{filename}, Merge.class);
              p = new PDF((String)args[ii]);
          } else if(args[ii] instanceof File) {
              filename = ((File)args[ii]).getName();
              PDFUtilLogger.info("pdfutility.014", new String[]{filename}, Merge.class);
              p = new PDF((File)args[ii]);
          } else if(args[ii] instanceof URL) {
              p = new PDF((URL)args[ii]);
          } else if(args[ii] instanceof InputStream) {
              p = new PDF((InputStream)args[ii]);
          } else if(args[ii] instanceof byte[]) {
              p = new PDF((byte[])args[ii]);
          } else if(args[ii] instanceof PDFUtil) {
              p = super.getParserInstance((PDFUtil)args[ii]);
          } else {
              // サポート外の型ならException
              throw new IOException("Input object type is ignore.");
          }
          // A null parser, a missing header or version "0.0" is treated as an unreadable PDF.
          if (p == null
                  || (p.getHeader() == null || p.getHeader().getVersion().equals("0.0"))) {
              throw new InputValidationException("pdfutility.016",
                      new String[]{filename});
          }
          // Pages are appended in array order, so the sorted order decides the page order of the
          // result.
          pdf.mergePDF(p);
          PDFUtilLogger.info("pdfutility.015", new String[]{filename}, Merge.class);
      }
        return pdf;
    }

    /**
     * File checks cover non-empty entries only. An empty first entry fails as missing even if
     * later entries are set. Unknown sort values only log a warning, because exec falls back to
     * defaults.
     */
    public void validate(PDF pdf, String[] files, int sortMode, int sortOrder) throws Exception {

        // PDFファイルが指定されていない場合のチェック
        validateInputPDF(pdf);

      if (files == null || files.length == 0 || files[0].length() == 0) {
          // 入力ファイル指定なし
          throw new InputValidationException("pdfutility.errors.required", new String[]{"Files"});
      }

      // 入力ファイルチェック
      for (int ii = 0; ii < files.length; ii++) {
          // 未入力チェック
          if(files[ii] == null || files[ii].length() == 0) continue;
          if(InputValidator.isInvalidFileName(files[ii])) {
              throw new InputValidationException("pdfutility.errors.invalidFileName",
                      new String[]{"Files"});
          }
          if(InputValidator.isFile(files[ii]) == false){
              throw new InputValidationException("pdfutility.errors.checkfile", new String[]{files[ii]});
          }
      }

      // ソート項目についてのチェックは、
      // NONEを選択されても対応できるようにする。
      // 設定値と異なる場合は警告する。
      if(sortMode != PDFUtil.SORT_NONE && sortMode != PDFUtil.SORT_BY_TIME && sortMode != PDFUtil.SORT_BY_NAME) {
          PDFUtilLogger.warn("pdfutility.errors.invalid", new String[]{"SortMode", "0|1|2"}, Merge.class);
      }
      if(sortOrder != PDFUtil.SORT_ORDER_ASCENT && sortOrder != PDFUtil.SORT_ORDER_DESCENT) {
          PDFUtilLogger.warn("pdfutility.errors.invalid", new String[]{"SortOrder", "1|2"}, Merge.class);
      }
    }

    public class FileSortByName extends File{

        public FileSortByName(String parent) {
            super(parent);
        }

        /** 名前でのファイル比較。
         */
        public int compareTo(File pathname) {

            // Compares only the final name, not the path, using case-sensitive String.compareTo.
            // For example, "B.pdf" sorts before "a.pdf" ascending because 'B' is 66 and 'a' is 97.
            if(getName().compareTo(pathname.getName()) < 0){
                return fSmall;
            }
            if(getName().compareTo(pathname.getName()) > 0){
                return fLarge;
            }
            return 0;
        }
    }

    public class FileSortByTime extends File{

        public FileSortByTime(String parent) {
            super(parent);
        }

        /** 時間でのファイル比較。
         */
        public int compareTo(File pathname) {

            // Compares modification times in milliseconds. A file whose time cannot be read gets 0
            // from File.lastModified and sorts as oldest.
            if(lastModified() < pathname.lastModified()){
                return fSmall;
            }
            if(lastModified() > pathname.lastModified()){
                return fLarge;
            }
            return 0;
        }

    }

}
