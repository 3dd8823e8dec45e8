/*
 * Subscribes RxJava observables on the io scheduler and forwards their events to a
 * ResponseCallback on the Android main thread. Each error is first converted by
 * ExceptionHandle.handleException. When the converted code is 401, an EventKey with its message is
 * posted on RxBus before the callback receives the error. The methods differ in whether the chain
 * is bound to a LifecycleProvider and whether a NextCallback sees each item off the main thread
 * first. subscribeSilently delivers nothing at all. No method returns the Disposable; callers get
 * it only through callback.onSubscribe.
 */
package cn.telvenia.zdstob.config;

import cn.telvenia.zdstob.event.RxBus;
import cn.telvenia.zdstob.event.message.EventKey;
import cn.telvenia.zdstob.log.LoggerProvider;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import zq.com.netlibrary.ExceptionHandle;
import zq.com.netlibrary.NextCallback;
import zq.com.netlibrary.ResponseCallback;

public class RxHelper {

    private static RxHelper instance;

    /**
     * The instance holds no fields, and all state lives in each subscription, so any instance
     * behaves the same.
     */
    public static RxHelper getInstance() {
        if (instance == null) {
            synchronized (RxHelper.class) {
                instance = new RxHelper();
            }
        }
        return instance;
    }

    /**
     * 默认订阅,包含生命周期
     *
     * @param observable 被观察者
     * @param provider   生命周期 Activity
     * @param callback   回调
     */
    public <T> void subscribeWithLifecycle(Observable<T> observable, LifecycleProvider provider, final ResponseCallback callback) {
        // Without a provider the request is not bound to any screen.
        (provider == null ? observable : observable.compose(provider.bindToLifecycle()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    // When bound, the lifecycle transformer ends the stream with completion once
                    // the provider reaches its end event. So complete() can arrive for a request
                    // that never produced a result.
                    @Override
                    public void onComplete() {
                        callback.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Converts any Throwable into the library's code-and-message form before
                        // anything else sees it.
                        ExceptionHandle.ResponeThrowable responeThrowable = ExceptionHandle.handleException(e);
                        if (responeThrowable.code == 401) {
                            // Posted before callback.onError, so bus listeners for the 401 key are
                            // notified first.
                            RxBus.getInstance().post(new EventKey(responeThrowable.message));
                        }
                        callback.onError(responeThrowable);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onNext(t);
                    }

                    // Delivered synchronously on the thread that called this method, not moved to
                    // the main thread.
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }
                });
    }

    /**
     * 默认订阅 不包含生命周期
     *
     * @param observable 被观察者
     * @param callback   回调
     */

    public <T> void subscribe(Observable<T> observable, final ResponseCallback callback) {
        // Takes the same path as subscribeWithLifecycle with a null provider.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onComplete() {
                        callback.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandle.ResponeThrowable responeThrowable = ExceptionHandle.handleException(e);
                        if (responeThrowable.code == 401) {
                            RxBus.getInstance().post(new EventKey(responeThrowable.message));
                        }
                        callback.onError(responeThrowable);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onNext(t);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }
                });
    }

    /**
     * Runs the observable on io for its side effects only. Items, errors and completion are
     * dropped, no 401 event is posted, and the Disposable is discarded, so the work cannot be
     * cancelled from here.
     */
    public <T> void subscribeSilently(Observable<T> observable) {
        observable.subscribeOn(Schedulers.io())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 默认订阅,包含生命周期,(前置处理回调)
     *
     * @param observable 被观察者
     * @param provider   生命周期 Activity
     * @param callback   回调
     */
    public <T> void subscribeWithLifecycleAndNext(Observable<T> observable,
                                                  LifecycleProvider provider,
                                                  final ResponseCallback callback,
                                                  final NextCallback<T> nextCallback) {
        // Unlike subscribeWithLifecycle, this binds unconditionally, so provider must not be null.
        observable.compose(provider.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        nextCallback.handle(t);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onComplete() {
                        callback.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandle.ResponeThrowable responeThrowable = ExceptionHandle.handleException(e);
                        if (responeThrowable.code == 401) {
                            RxBus.getInstance().post(new EventKey(responeThrowable.message));
                        }
                        callback.onError(responeThrowable);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onNext(t);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }
                });
    }

    /**
     * 不包含生命周期,在新的线程中处理数据,回调返回主线程
     *
     * @param observable 被观察者
     * @param callback   回调
     */
    public <T> void subscribeOnNewThread(Observable<T> observable, final ResponseCallback callback, final NextCallback<T> nextCallback) {
        // The first observeOn hands items to a newly created thread for nextCallback. The second
        // then delivers everything to the callback on the main thread; each subscription gets its
        // own new-thread worker.
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        LoggerProvider.getLogger().error("observable doOnNext");
                        nextCallback.handle(t);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onComplete() {
                        LoggerProvider.getLogger().error("observable onComplete");
                        callback.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerProvider.getLogger().error("observable onError");
                        ExceptionHandle.ResponeThrowable responeThrowable = ExceptionHandle.handleException(e);
                        if (responeThrowable.code == 401) {
                            RxBus.getInstance().post(new EventKey(responeThrowable.message));
                        }
                        callback.onError(responeThrowable);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onNext(t);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }
                });
    }

}
