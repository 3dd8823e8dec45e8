/*
 * Holds photoList, whose entries each pair an int id with an attachmentPath.
 */
package cn.telvenia.zdstob.ui.bean;

import java.util.List;

public class CasePhotoListBean {

  public List<PhotoListBean> photoList;

  public static class PhotoListBean {
    public int id;
    public String attachmentPath;
  }
}
