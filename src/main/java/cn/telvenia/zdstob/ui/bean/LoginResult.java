/*
 * Holds a token with expiresIn as a long, where other results use strings.
 */
package cn.telvenia.zdstob.ui.bean;

public class LoginResult {


  public String token;
  public long expiresIn;
}
