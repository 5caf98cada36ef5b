/*
 * Turns each java.util.logging record into one text line of timestamp, level tag, logger name,
 * thread id and message, followed by the stack trace when the record carries an exception.
 */
package jp.co.cybelio.pdfutilities.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <p>
 * JavaSE標準のロギング機構を使用したロガー用フォーマッタ。
 * </p>
 */
public class PDFUtilLogFormatter extends Formatter {

    /** 日付のフォーマット */
    private final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * {@inheritDoc}
     */
    @Override
    public String format(final LogRecord record) {

        StringBuffer buf = new StringBuffer();
        // 日付の出力
        buf.append(sdFormat.format(new Date(record.getMillis())));

        buf.append(" ");

        // ログレベルの出力
        Level lLevel = record.getLevel();
        // The four finer levels all collapse to DEBUG, and INFO and WARN are padded to five
        // characters so the columns line up.
        if (lLevel == Level.FINEST
                || lLevel == Level.FINER
                || lLevel == Level.FINE
                || lLevel == Level.CONFIG) {
            buf.append("DEBUG"); // デバッグレベル
        }
        else if (lLevel == Level.INFO) {
            buf.append("INFO "); // インフォレベル
        }
        else if (lLevel == Level.WARNING) {
            buf.append("WARN ");
        }
        else if (lLevel == Level.SEVERE) {
            buf.append("ERROR"); // エラーレベル
        }
        else {
            // A custom level prints its number plus a space, so a level of 850 appears as "850"
            // followed by two spaces.
            buf.append(Integer.toString(lLevel.intValue()));
            buf.append(" ");
        }
        buf.append(" ");

        // ロガーのインスタンス名
        buf.append(record.getLoggerName());
        buf.append(" - ");

        // ログを出力したスレッドのIDを出力
        buf.append("[" + record.getThreadID() + "]");
        buf.append(" - ");

        // ログメッセージ出力
        buf.append(record.getMessage());
        // The message ends in "\n" regardless of platform, and any stack trace starts on the next
        // line.
        buf.append("\n");

        // Exceptionが発生している場合、そのExceptionを出力
        if (record.getThrown() != null) {
            try {
                StringWriter strW = new StringWriter();
                PrintWriter printW = new PrintWriter(strW);
                // Printing into a StringWriter captures the full trace as text so that it can be
                // added to the buffer.
                record.getThrown().printStackTrace(printW);
                printW.close();
                buf.append(strW.toString());
            }
            catch (Exception e) {
                // 何もせず例外を無視する。
            }
        }

        return buf.toString();
    }
}
