/*
 * Region entry with name, id and fullPinYin strings.
 */
package cn.telvenia.zdstob.ui.bean;

public class RegionResult {
  public String name;
  public String id;
  public String fullPinYin;
}
