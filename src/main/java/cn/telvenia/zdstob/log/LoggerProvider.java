/*
 * Lazily creates one shared Logger tagged "msg" and returns that same instance afterwards.
 */
package cn.telvenia.zdstob.log;

public class LoggerProvider {
    private static Logger instance;

    public static Logger getLogger() {
        if (instance == null) {
            instance = new Logger();
            instance.setTag("msg");
        }
        return instance;
    }
}
