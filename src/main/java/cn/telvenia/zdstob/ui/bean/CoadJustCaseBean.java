/*
 * Case record: an int id plus caseId, registNo, name, carNumber, address, reportTime and an int
 * status.
 */
package cn.telvenia.zdstob.ui.bean;

public class CoadJustCaseBean {

    public int id;
    public String caseId;
    public String registNo;
    public String name;
    public String carNumber;
    public String address;
    public String reportTime;
    public int status;
}
