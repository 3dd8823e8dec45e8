/*
 * Links caseId, seatId and userId with an int status and the operatedOn and createdOn strings.
 */
package cn.telvenia.zdstob.ui.bean;

public class CoadJustCaseStatusBean {

    public int id;
    public String caseId;
    public String seatId;
    public int status;
    public String userId;
    public String operatedOn;
    public String createdOn;

}
