/*
 * Paged result whose DataBean rows each hold a case's ids, categoryId, insured and reporter
 * details, region, address, dispatch codes and status.
 */
package cn.telvenia.zdstob.ui.bean;

import cn.telvenia.zdstob.base.PageResult;

public class TuanCaiListBean extends PageResult<TuanCaiListBean.DataBean> {


  public static class DataBean {
    public String caseId;
    public String registNo;
    public int categoryId;
    public String insuredName;
    public String riskName;
    public String region;
    public String reportDate;
    public String address;
    public String reportorName;
    public String mobilePhone;
    public String dispatchUserCode;
    public String dispatchBuserCode;
    public int status;
  }
}
