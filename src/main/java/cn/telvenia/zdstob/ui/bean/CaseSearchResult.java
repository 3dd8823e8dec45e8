/*
 * Flat record of one case search hit, with contact, location, status and dispatch fields.
 */
package cn.telvenia.zdstob.ui.bean;

public class CaseSearchResult {

  public String id;
  public String registNo;
  public String name;
  public String carNumber;
  public String mobilePhone;
  public String region;
  /**
   * Typed as Object, so any value that arrives is kept untyped; userCode, userName, bUserCode,
   * bUserName and dispatchUserName are the same.
   */
  public Object regionName;
  public String address;
  public String accidentDetail;
  public String carType;
  public int status;
  public int deliverStatus;
  public String reportTime;
  public Object userCode;
  public Object userName;
  public Object bUserCode;
  public Object bUserName;
  public String dispatchUserCode;
  public Object dispatchUserName;
  public boolean dispatchFlag;
  public String caseType;
}
