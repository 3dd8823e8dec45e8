/*
 * Runs one-shot and repeating RxJava timers whose ticks call a TickListener on a given scheduler.
 * Each live Disposable is kept in a static map by string key. delay and interval store the
 * subscription under the key as it starts. cancel(key) and cancelAll dispose entries and drop
 * them, and a finished one-shot timer removes its own entry.
 */
package cn.telvenia.zdstob.event;

import cn.telvenia.zdstob.log.LoggerProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TimerHelper {
  public interface TickListener {
    void onTick();
  }

  /**
   * Holds the latest subscription from either method; onSubscribe sets it during subscribe, and
   * the method then returns it.
   */
  private static Disposable lastTimer;

  /**
   * A concurrent map, because completions and errors touch it from scheduler threads while callers
   * add and cancel from others.
   */
  private static Map<String, Disposable> timers = new ConcurrentHashMap<>();

  /**
   * Calls listener once, after wait milliseconds, on scheduler. A second call with the same key
   * replaces the map entry, but the first timer keeps running and still fires.
   */
  public static Disposable delay(String key, long wait, TickListener listener, Scheduler scheduler) {
    Observable.timer(wait, TimeUnit.MILLISECONDS)
        .observeOn(scheduler)
        .subscribe(new Observer<Long>() {
          private Disposable self;

          @Override
          public void onSubscribe(@NonNull Disposable d) {
            lastTimer = d;
            self = d;
            // Stored before any tick, so cancel(key) can stop the timer while it is still waiting.
            timers.put(key, d);
          }

          @Override
          public void onNext(@NonNull Long l) {
            if (listener != null) {
              listener.onTick();
            }
          }

          @Override
          public void onError(@NonNull Throwable e) {
            cancel(key);
          }

          @Override
          public void onComplete() {
            // A newer timer stored under the same key is left running.
            timers.remove(key, self);
          }
        });

    return lastTimer;
  }

  /**
   * The first tick comes after periodMillis milliseconds, then one every periodMillis milliseconds
   * until cancelled.
   */
  public static Disposable interval(String key, long periodMillis, TickListener listener, Scheduler scheduler) {
    // An interval still running under key is kept, and no second one starts.
    Disposable running = timers.get(key);
    if (running != null && !running.isDisposed()) {
      return running;
    }
    Observable.interval(periodMillis, TimeUnit.MILLISECONDS)
        .observeOn(scheduler)
        .subscribe(new Observer<Long>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {
            lastTimer = d;
            // Stored under key, so a later interval call with this key returns this subscription
            // instead of starting another until cancel disposes it.
            timers.put(key, d);
          }

          @Override
          public void onNext(@NonNull Long l) {
            if (listener != null) {
              listener.onTick();
            }
          }

          @Override
          public void onError(@NonNull Throwable e) {

          }

          @Override
          public void onComplete() {

          }
        });

    return lastTimer;
  }

  /**
   * Same as the four-argument form on the io scheduler, with the Disposable discarded; ticks
   * therefore run off the main thread.
   */
  public static void interval(String key, long periodMillis, TickListener listener) {
    interval(key, periodMillis, listener, Schedulers.io());
  }

  /**
   * Disposes the timer under key if it is still live, and removes the entry either way; an unknown
   * key does nothing.
   */
  public static void cancel(String key) {
    if (timers.containsKey(key)) {
      Disposable value = timers.get(key);
      if (value != null && !value.isDisposed()) {
        value.dispose();
        LoggerProvider.getLogger().info("====取消订阅======" + key);
      }
      timers.remove(key);
    }
  }

  /**
   * Disposes every stored timer that is still live, then empties the map, so later interval calls
   * with any key start fresh.
   */
  public static void cancelAll() {
    Iterator<Disposable> it = timers.values().iterator();
    while (it.hasNext()) {
      Disposable disposable = it.next();
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    timers.clear();
    LoggerProvider.getLogger().info("====全部取消订阅======");
  }
}
