package cn.telvenia.zdstob.event.message;

/**
 * Takes the error message but keeps nothing; instances carry no state.
 */
public class EventKey {
  public EventKey(String message) {
  }
}
