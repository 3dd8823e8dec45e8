// Stand-in for EasyRefreshLayout (com.ajguan.library): a FrameLayout wrapped around a list that
// tracks a "refreshing" state and tells its listeners when a refresh starts. There is no pull
// gesture; a refresh is started with autoRefresh(long) and ended with refreshComplete().
package com.ajguan.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyRefreshLayout extends FrameLayout {

    /** Refresh listener: onRefreshing() a refresh started, onLoadMore() the layout asks for more rows. */
    public interface EasyEvent {
        void onRefreshing();

        void onLoadMore();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EasyEvent> listeners = new ArrayList<EasyEvent>();
    private LoadModel loadModel = LoadModel.COMMON_MODEL;
    private boolean refreshing;

    public EasyRefreshLayout(Context context) {
        super(context);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreModel(LoadModel model) {
        loadModel = model == null ? LoadModel.NONE : model;
    }

    /** Adds a refresh listener. */
    public void addEasyEvent(EasyEvent listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Refresh complete: leaves the refreshing state. */
    public void refreshComplete() {
        refreshing = false;
    }

    /** Starts a refresh after delayMillis on the main thread, unless one is already running. */
    public void autoRefresh(long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    return;
                }
                refreshing = true;
                for (EasyEvent listener : new ArrayList<EasyEvent>(listeners)) {
                    listener.onRefreshing();
                }
            }
        }, delayMillis);
    }
}
