/*
 * Wraps an RxJava Consumer so each event goes to onEvent, and any Exception it throws is logged
 * rather than rethrown.
 */
package cn.telvenia.zdstob.event;

import android.util.Log;

import io.reactivex.functions.Consumer;

public interface EventConsumer<T> extends Consumer<T> {
  @Override
  default void accept(T event) throws Exception {
    try {
      onEvent(event);
    } catch (Exception e) {
      Log.e("msg", String.valueOf(e.getLocalizedMessage()));
    }
  }

  public abstract void onEvent(T event);
}
