package zq.com.netlibrary;

/**
 * A NextCallback that only needs onNext; handle forwards each item to it.
 */
public interface DataCallback<T> extends NextCallback<T> {

    void onNext(T t);

    @Override
    default void handle(T t) {
        onNext(t);
    }
}
