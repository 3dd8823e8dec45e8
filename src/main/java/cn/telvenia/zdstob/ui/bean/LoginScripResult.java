/*
 * Holds scrip and expiredIn strings plus a boxed Boolean isLoggedIn, which may be null.
 */
package cn.telvenia.zdstob.ui.bean;

public class LoginScripResult {


  public String scrip;
  public String expiredIn;
  public Boolean isLoggedIn;
}
