/*
 * Serializable seat record with code, inspectorId, realName and alias strings.
 */
package cn.telvenia.zdstob.ui.bean;

import java.io.Serializable;

public class SeatBean implements Serializable {


  public String code;
  public String inspectorId;
  public String realName;


  public String alias;
}
