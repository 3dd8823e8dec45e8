package cn.telvenia.zdstob.event.message;

/**
 * Takes a key string but keeps nothing; instances carry no state.
 */
public class EventKey {
  public EventKey(String key) {
  }
}
