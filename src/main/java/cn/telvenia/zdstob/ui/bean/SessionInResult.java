/*
 * Holds the currentSeat details plus registNo, caseId, a message, the isFull and isReconnect
 * flags, and an int waitingCount.
 */
package cn.telvenia.zdstob.ui.bean;

public class SessionInResult {
  public CurrentSeatBean currentSeat;
  public String registNo;
  public boolean isFull;
  public String message;

  public String caseId;
  public boolean isReconnect;
  public int waitingCount;

  public static class CurrentSeatBean {
    public String code;

    public String inspectorId;
    public String realName;
    public String alias;
  }
}
