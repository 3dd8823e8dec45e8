package zq.com.netlibrary;

/**
 * 前置处理回调，在切回主线程之前处理数据
 */
public interface NextCallback<T> {

    /**
     * An exception thrown here is delivered to ResponseCallback.onError.
     */
    void handle(T t) throws Exception;
}
