/*
 * Wraps a SuccessBean holding resultCode, resultMsg and surveyStatus as strings.
 */
package cn.telvenia.zdstob.ui.bean;

public class CaseTaskCheckBean {

  public SuccessBean success;

  public static class SuccessBean {
    public String resultCode;
    public String resultMsg;
    public String surveyStatus;
  }
}
