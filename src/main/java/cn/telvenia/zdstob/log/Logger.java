/*
 * Writes messages to Android's log under one tag. Each message is prefixed with the thread id and
 * the file and line of the first stack frame outside Logger and Thread. A message passes only when
 * the static enabled flag is true and the static level is at or below its priority. Both statics
 * are shared by every Logger instance, and the default level lets all four priorities print.
 */
package cn.telvenia.zdstob.log;

import android.util.Log;

public class Logger {
    /**
     * Compared with Android's priority constants. For example, level WARN (5) passes warn (5) and
     * error (6) but drops debug (3) and info (4).
     */
    public static int level = Log.VERBOSE;
    /**
     * False silences every method regardless of level.
     */
    public static boolean enabled = true;
    private String tag = "CommonLog";

    private void printDebug(Object message) {
        if (level <= Log.DEBUG) {
            String msg = getCallerLocation();
            // With no caller location, a null message throws here; with one, concatenation prints
            // the word null instead.
            if (msg == null) msg = message.toString();
            else msg = msg + " - " + message;
            Log.d(tag, msg);
        }
    }

    private void printError(Object message) {
        if (level <= Log.ERROR) {
            String msg = getCallerLocation();
            if (msg == null) msg = message.toString();
            else msg = msg + " - " + message;
            Log.e(tag, msg);
        }
    }

    private void printInfo(Object message) {
        if (level <= Log.INFO) {
            String msg = getCallerLocation();
            if (msg == null) msg = message.toString();
            else msg = msg + " - " + message;
            Log.i(tag, msg);
        }
    }

    private void printWarn(Object message) {
        if (level <= Log.WARN) {
            String msg = getCallerLocation();
            if (msg == null) msg = message.toString();
            else msg = msg + " - " + message;
            Log.w(tag, msg);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void error(Object message) {
        if (enabled) {
            printError(message);
        }
    }

    public void info(Object message) {
        if (enabled) {
            printInfo(message);
        }
    }

    public void warn(Object message) {
        if (enabled) {
            printWarn(message);
        }
    }

    /**
     * Walks the current stack from its innermost frame and formats the first frame that is not
     * native and not in Thread or Logger. The result looks like "[Thread：1-->
     * MyApplication.java:77 Line]". Returns null when no frame qualifies.
     */
    private String getCallerLocation() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null) return null;

        for (StackTraceElement element : stacks) {
            // Skipping native frames and Thread's getStackTrace frame keeps the stack-capture
            // machinery from being reported as the caller.
            if (element.isNativeMethod()) continue;
            if (element.getClassName().equals(Thread.class.getName())) continue;
            if (element.getClassName().equals(Logger.class.getName())) continue;

            StringBuilder result = new StringBuilder();
            result.append("[");
            result.append("Thread：");
            result.append(Thread.currentThread().getId());
            result.append("--> ");
            result.append(element.getFileName());
            result.append(":");
            result.append(element.getLineNumber());
            result.append(" Line]");

            return result.toString();
        }
        return null;
    }

    public void debug(Object message) {
        if (enabled) {
            printDebug(message);
        }
    }

}
