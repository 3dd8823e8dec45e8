/*
 * Holds a jwt string and its expiredIn value, which is kept as a string.
 */
package cn.telvenia.zdstob.ui.bean;

public class LoginCredentialResult {

  public String jwt;
  public String expiredIn;
}
