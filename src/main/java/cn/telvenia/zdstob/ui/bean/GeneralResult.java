/*
 * Result type that holds only a msg string, set from outside.
 */
package cn.telvenia.zdstob.ui.bean;

public class GeneralResult {
  public String msg;
}
