/*
 * Maps a SIM's numeric MCC+MNC to one of three operators, or to UNKNOWN, and gives each a display
 * name. For example, 46001 (MCC 460, MNC 01) gives CHINA_UNICOM.
 */
package cn.telvenia.zdstob.util;

/**
 * 运营商，按 SIM 卡的 MCC+MNC 区分
 */
public enum NetworkOperator {
    CHINA_MOBILE("中国移动", 46000, 46002, 46004, 46007, 46008),
    CHINA_UNICOM("中国联通", 46001, 46006, 46009),
    CHINA_TELECOM("中国电信", 46003, 46005, 46011),
    UNKNOWN("未知");

    private final String operatorName;
    private final int[] codes;

    /**
     * UNKNOWN is given no codes, so the scan can never match it.
     */
    NetworkOperator(String operatorName, int... codes) {
        this.operatorName = operatorName;
        this.codes = codes;
    }

    /**
     * Any code not listed, including 0 for a missing SIM, gives UNKNOWN.
     */
    public static NetworkOperator fromCode(int mccMnc) {
        // A linear scan; no code appears under two operators, so the order of entries does not
        // matter.
        for (NetworkOperator operator : values()) {
            for (int code : operator.codes) {
                if (code == mccMnc) {
                    return operator;
                }
            }
        }
        return UNKNOWN;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
