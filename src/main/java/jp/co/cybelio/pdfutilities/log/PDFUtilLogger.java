package jp.co.cybelio.pdfutilities.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.galnovo.documentparser.util.PropertyFile;

/**
 * <p>
 * PDFUtilities内部で使用するロガー。
 * </p>
 * <p>
 * ロギングの設定は、カレントディレクトリまたはpdfparser.jarと同じディレクトリにある
 * 「pdfutilities.properties」ファイルを読み込んで行う。
 * </p>
 */
public final class PDFUtilLogger {
    
    /** 静的メッセージマップ */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("jp.co.cybelio.pdfutilities.resource.LogMessages");

    /** ロガー本体 */
    private static Logger logger = Logger.getLogger("PDFUtilLogger");

    /** PDFParser用のログ設定ファイル名 */
    protected static final String LOGGING_PROPERTIES_FOR_APP = "pdfutilities.properties";

    /** PDFParser用のログ設定ファイルを探す際のjarファイル名 */
    protected static final String JAR_NAME = "pdfparser.jar";

    // staticイニシャライザ
    static {

        // classpathから、ライブラリの配置場所を推測する。
        String tmpPath = null;
        String librariesPath = null;

        StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);

        // The first class path entry ending in pdfparser.jar wins. tmpPath is reset on each miss,
        // so null after the loop means no entry was found.
        while (tokenizer.hasMoreTokens()) {
            tmpPath = tokenizer.nextToken();
            // pdfparser.jarのclasspathが設定されていて、そのpathがnullでなければ探索終了
            if (tmpPath != null && tmpPath.endsWith(JAR_NAME)) { 
                break;
            }
            tmpPath = null;
        }

        // The directory is everything before the last separator, so "lib/pdfparser.jar" gives
        // "lib". A bare "pdfparser.jar" has no separator and falls back to ".".
        if (tmpPath != null && tmpPath.lastIndexOf(File.separator) >= 0) {
            // ファイルのフルパス名からファイル名のみを削除する
            librariesPath = tmpPath.substring(0, tmpPath.lastIndexOf(File.separator));
        } else {
            // jarのディレクトリが得られない場合はカレントディレクトリとする
            librariesPath = ".";
        }
        ArrayList<String> defaultList = new ArrayList<>();
        // The current directory is checked first and the jar directory second, and the first
        // regular file found is used.
        defaultList.add("." + File.separator + LOGGING_PROPERTIES_FOR_APP);
        
        if (!librariesPath.equals(".")) {
            defaultList.add(librariesPath + File.separator + LOGGING_PROPERTIES_FOR_APP);
        }
        
        String prpFilePath = "";
        Iterator<String> iter = defaultList.iterator();
        while (iter.hasNext()) {
            tmpPath = iter.next();
            if (new File(tmpPath).isFile()) {
                prpFilePath = tmpPath;
                break;
            }
        }

        try {
            // プロパティファイルの読み込みエンコーディング指定
            PropertyFile propertiesForApp = new PropertyFile(prpFilePath, "MS932");

            String encoding = propertiesForApp.getProperty("Encoding");
            if (encoding != null && encoding.length() > 0) {
                propertiesForApp = new PropertyFile(prpFilePath, encoding);
            }
            
            // 親Loggerのハンドラを使わないようにする
            if (logger.getUseParentHandlers()) {
                // Without this, records would also reach the parent logger's handlers, such as the
                // console.
                logger.setUseParentHandlers(false);
            }

            // ログの実行モード
            boolean logMode = propertiesForApp.getProperty("LogMode", false);
            // ログのレベル。0:ERROR, 1:WARN, 2:INFO, 3:DEBUG
            int level = propertiesForApp.getProperty("LogLevel", 0);
            // ログ出力先ディレクトリ
            String logDir = propertiesForApp.getProperty("LogDir","").replace('\\', '/');
            // ログファイル上限サイズ。単位はMB。
            int logFileLimit = propertiesForApp.getProperty("LogFileLimit", 0) * 1024 * 1024;
            // ログファイルの上限個数
            int logFileCount = propertiesForApp.getProperty("LogFileCount", 1);
            // ログ出力ファイルのエンコード方式
            String logFileEncoding = propertiesForApp.getProperty("LogFileEncoding", "UTF-8");
            // ログ追記の可否
            boolean logFileAppend = propertiesForApp.getProperty("LogFileAppend", true);

            Level logLevel = Level.SEVERE;
            // When LogMode is off the level is OFF whatever LogLevel says.
            if (logMode) {

                switch (level) {

                    case 0: {
                        logLevel = Level.SEVERE;
                        break;
                    }

                    case 1: {
                        logLevel = Level.WARNING;
                        break;
                    }

                    case 2: {
                        logLevel = Level.INFO;
                        break;
                    }

                    case 3: {
                        // Only level 3 enables FINE, so debug output and isDebugEnabled depend on
                        // it.
                        logLevel = Level.FINEST;
                        break;
                    }

                    default: {
                        // Values outside 0 to 3 map to INFO, not to the ERROR default.
                        logLevel = Level.INFO;
                        break;
                    }

                }

            } else {
                logLevel = Level.OFF;
            }

            logger.setLevel(logLevel);

            // logDir is the FileHandler pattern, so it names the file itself, and '/' maps to the
            // local separator. The limit is LogFileLimit in MB times 1024 × 1024, so 10 gives
            // 10485760 bytes and 0 means no limit. A value of 2048 or more overflows int to a
            // negative number, and FileHandler rejects that.
            if (logMode && logDir.length() > 0) {
            
                // FileHandlerの設定
                Handler handler = new FileHandler(logDir, logFileLimit, logFileCount, logFileAppend);
                
                try {
                    // フォーマットをカスタマイズ
                    handler.setFormatter(new PDFUtilLogFormatter());
                    // An unknown LogFileEncoding throws here, so the handler is closed, never
                    // added, and the catch below takes over.
                    handler.setEncoding(logFileEncoding); // ロガーのエンコードをセット
                } catch (Exception e) {
                    handler.close();
                    throw e;
                }
                
                logger.addHandler(handler);
            }

        } catch (Exception IGNORE) {
            // Setup failures are only printed, so class initialisation still succeeds, possibly
            // with the level set but no handler.
            IGNORE.printStackTrace();
        }

    }

    /** instance化を許可しない */
    private PDFUtilLogger() {
    }

    /**
     * 現時点でのログ実行モード設定をもとに、DEBUGログが出力可能なモードか否かを判定する。
     * @return ログを実行するモードの場合は{@literal true}を返す。
     */
    public static boolean isDebugEnabled() {
        // This is true only with LogMode on and LogLevel 3, since every other mapping is INFO or
        // above.
        return logger.isLoggable(Level.FINE);
    }

    /**
     * {@literal ERROR}ログを記録する。自身のクラス名の表示なし。
     *
     * @param code エラーメッセージのキー値
     */
    public static void error(final String code) {
        error(code, (Object[]) null, (Class<?>) null);
    }

    /**
     * {@literal ERROR}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void error(final String code, final Class<?> messageHolder) {
        error(code, (Object[]) null, messageHolder);
    }
    
    /**
     * {@literal ERROR}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void error(final String code, final Object[] param, final Class<?> messageHolder) {
        error(code, param, null, messageHolder);
    }

    /**
     * {@literal ERROR}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param thr 例外オブジェクト
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void error(final String code, final Throwable thr, final Class<?> messageHolder) {
        error(code, null, thr, messageHolder);
    }

    /**
     * {@literal ERROR}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param thr 例外オブジェクト
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void error(final String code,
            final Object[] param, final Throwable thr, final Class<?> messageHolder) {

        // error and warn log the whole message as one record with the throwable attached. Only
        // info and the three-argument debug split lines through log().
        logger.log(Level.SEVERE, makeMessage(code, param, messageHolder), thr);
    }

    /**
     * {@literal WARNING}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void warn(final String code, final Class<?> messageHolder) {
        warn(code, (Object[]) null, messageHolder);
    }
    /**
     * {@literal WARNING}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void warn(final String code, final Object[] param, final Class<?> messageHolder) {
        warn(code, param, null, messageHolder);
    }

    /**
     * {@literal WARNING}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param thr 例外オブジェクト
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void warn(final String code, final Throwable thr, final Class<?> messageHolder) {
        warn(code, null, thr, messageHolder);
    }

    /**
     * {@literal WARNING}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param thr 例外オブジェクト
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void warn(final String code,
            final Object[] param, final Throwable thr, final Class<?> messageHolder) {

        logger.log(Level.WARNING, makeMessage(code, param, messageHolder), thr);
    }

    /**
     * {@literal DEBUG}ログを記録する。自身のクラス名の表示なし。
     *
     * @param code エラーメッセージのキー値
     */
    public static void debug(final String code) {
        debug(code, null, null);
    }

    /**
     * {@literal DEBUG}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param thr 例外オブジェクト
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void debug(final String code,
            final Object[] param, final Throwable thr, final Class<?> messageHolder) {

        logger.log(Level.FINE, makeMessage(code, param, messageHolder), thr);
    }

    /**
     * Debugメッセージを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void debug(final String code, final Object[] param, final Class<?> messageHolder) {
        log(makeMessage(code, param, messageHolder), Level.FINE);
    }
    
    /**
     * {@literal INFO}ログを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void info(final String code, final Class<?> messageHolder) {
        info(code, null, messageHolder);
    }

    /**
     * {@literal INFO}ログを記録する。自身のクラス名の表示なし。
     *
     * @param code エラーメッセージのキー値
     */
    public static void info(final String code) {
        info(code, null, null);
    }

    /**
     * Infoメッセージを記録する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param messageHolder メッセージ生成元のクラス
     */
    public static void info(final String code, final Object[] param, final Class<?> messageHolder) {
        log(makeMessage(code, param, messageHolder), Level.INFO);
    }

    
    /**
     * ログを記録する。改行を含むメッセージは行ごとに記録する。
     *
     * @param msg ログのメッセージ
     * @param level ログレベル
     */
    private static void log(final String msg, final Level level) {

        // Empty messages are dropped silently.
        if (msg.length() <= 0) {
            return;
        }

        if (msg.indexOf('\n') >= 0 || msg.indexOf('\r') >= 0) {

            // readLine splits on "\n", "\r" or "\r\n", and each line becomes its own record, so
            // "a\r\nb" logs "a" and "b".
            BufferedReader reader = new BufferedReader(new StringReader(msg), msg.length());
            String line;

            try {

                while ((line = reader.readLine()) != null) {
                    logger.log(level, line);
                }

            } catch (IOException e) {
                // ここには来ない想定
            }

        } else {
            logger.log(level, msg);
        }

    }

    /**
     * メッセージを作成する。
     *
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param messageHolder メッセージ生成元のクラス
     * @return 作成されたメッセージ
     */
    private static String makeMessage(final String code, final Object[] param, final Class<?> messageHolder) {
        return makeMessage(new StringBuilder(), code, param, messageHolder);
    }

    /**
     * メッセージを作成する。
     *
     * @param message 作成するメッセージ
     * @param code エラーメッセージのキー値
     * @param param エラーメッセージのパラメータ
     * @param messageHolder メッセージ生成元のクラス
     * @return 作成されたメッセージ
     */
    private static String makeMessage(final StringBuilder message, final String code, final Object[] param, final Class<?> messageHolder) {

        String resMsg = "";
        String mcCode = "";

        // メッセージの作成
        try {
            resMsg = RESOURCE_BUNDLE.getString(code);
        } catch (MissingResourceException e) {
            // A missing key makes the code itself the message text, and with parameters also the
            // MessageFormat pattern.
            resMsg = code;
        }

        if (param == null) {
            message.append(resMsg);
        }
        else {
            // MessageFormat treats single quotes as escapes, so "it's {0}" loses its quote. With
            // null parameters the braces stay literal.
            message.append(MessageFormat.format(resMsg, param));
        }

        // メッセージ生成元クラスが指定されている場合、クラス名を括弧でくくり、メッセージに連結する。
        if (messageHolder != null) {
            mcCode = messageHolder.getName();
            // Only the simple name is kept: "a.b.Foo" gives "[Foo]" and "a.Outer$Inner" gives
            // "[Outer$Inner]". A name with no package keeps its full text.
            int offset = mcCode.lastIndexOf(".");

            if (0 < offset) {
                mcCode = mcCode.substring(offset + 1);
            }
            message.append(" [").append(mcCode).append("]");
        }
        return message.toString();
    }

}
