/*
 * Process-wide event bus. One lazily created instance holds a serialized PublishProcessor: post()
 * feeds it, and register() subscribes to it, filtered by event class. Each subscription is stored
 * under a caller-chosen key, so unregister(key) or unregisterAll() can dispose it later. A
 * consumer must register before an event is posted, because a publish processor does not replay
 * earlier events.
 */
package cn.telvenia.zdstob.event;

import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RxBus {
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile RxBus instance;
    private FlowableProcessor bus;
    private Map<Object, Disposable> disposables = new HashMap<>();

    private RxBus() {
        initBus();
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    private void initBus() {
        bus = PublishProcessor.create().toSerialized();
    }

    public <T> void register(Object key, Class<T> type, EventConsumer<T> consumer) {
        // A completed processor can emit nothing more, so a fresh one is built before subscribing.
        if (bus.hasComplete()) {
            initBus();
        }
        // ofType drops every event that is not an instance of type, so an EventPayload consumer
        // never sees an EventSignal.
        Disposable disposable = bus.ofType(type).subscribe(consumer);
        Log.e("msg","--->"+disposable);
        // Reusing a key replaces the earlier subscription, which is disposed.
        Disposable earlier = disposables.put(key, disposable);
        if (earlier != null && !earlier.isDisposed()) {
            earlier.dispose();
        }

    }

    public void post(Object msg) {
        bus.onNext(msg);
    }

    public void unregisterAll() {
        Iterator<Disposable> it = disposables.values().iterator();
        while (it.hasNext()) {
            Disposable disposable = it.next();
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    public void unregister(Object key) {
        Disposable disposable = disposables.get(key);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The entry is removed even if it was already disposed; an unknown key changes nothing.
        if (disposable != null) {
            disposables.remove(key);
        }
    }

}
