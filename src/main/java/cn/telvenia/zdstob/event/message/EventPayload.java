/*
 * Plain event holding an int code and a boolean flag.
 */
package cn.telvenia.zdstob.event.message;

public class EventPayload {
  public int code;

  public boolean flag;

  public EventPayload(int code, boolean flag) {
    this.code = code;
    this.flag = flag;
  }
}
