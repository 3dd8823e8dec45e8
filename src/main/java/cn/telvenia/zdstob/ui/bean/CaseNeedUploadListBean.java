/*
 * Holds a case's caseId and registNo with a list of replenishList strings.
 */
package cn.telvenia.zdstob.ui.bean;

import java.util.ArrayList;

public class CaseNeedUploadListBean {
  public String caseId;
  public String registNo;
  public ArrayList<String> replenishList;
}
