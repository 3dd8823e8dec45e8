/*
 * Result with mobilePhone and msg strings, both null until filled.
 */
package cn.telvenia.zdstob.ui.bean;

public class VerificationCodeResult {
  public String mobilePhone;
  public String msg;
}
