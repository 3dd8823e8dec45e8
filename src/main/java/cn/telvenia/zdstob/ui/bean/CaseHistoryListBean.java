/*
 * Paged result whose DataBean rows each describe a case, with its loss entries and replenishList
 * strings.
 */
package cn.telvenia.zdstob.ui.bean;

import cn.telvenia.zdstob.base.PageResult;

import java.util.ArrayList;
import java.util.List;

public class CaseHistoryListBean extends PageResult<CaseHistoryListBean.DataBean> {


  public static class DataBean {
    public String caseId;
    public String registNo;
    public String name;
    public String carNumber;
    public String address;
    public String reportTime;
    public int status;
    public List<LossListBean> lossList;
    public ArrayList<String> replenishList;
    /**
     * Starts false unless the parsed data or a caller sets it.
     */
    public boolean isExpand=false;

    /**
     * One loss entry; sumLoss is kept as a string, not a number.
     */
    public static class LossListBean {
      public String sumLoss;
      public String lossId;
      public String lossName;
    }
  }
}
