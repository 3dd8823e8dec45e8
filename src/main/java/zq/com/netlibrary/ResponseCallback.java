package zq.com.netlibrary;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调，RxHelper 在主线程依次调用
 */
public interface ResponseCallback<T> {

    void onSubscribe(Disposable d);

    void onNext(T t);

    /**
     * The throwable has already been mapped by ExceptionHandle.handleException.
     */
    void onError(ExceptionHandle.ResponeThrowable e);

    void complete();
}
