// Stand-in for the JPush client SDK (cn.jpush.android.api): result of an alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    private int errorCode;
    private String alias;
    private int sequence;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return "JPushMessage{errorCode=" + errorCode + ", alias=" + alias + ", sequence=" + sequence + "}";
    }
}
