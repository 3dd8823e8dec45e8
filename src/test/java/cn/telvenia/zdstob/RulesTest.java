/*
 * Checks app-wide rules beneath the screens: how request failures map to codes through
 * ExceptionHandle, how TimerHelper treats a key that is reused, and how every case list formats
 * its report time. failure blocks on an Observable and hands its error to handleException.
 * shownTime binds one item into a real RecyclerView so the adapter's own binding writes the time
 * text that the test reads back.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.config.SessionManager;
import cn.telvenia.zdstob.event.TimerHelper;
import cn.telvenia.zdstob.ui.adapter.CaseHistoryListAdapter;
import cn.telvenia.zdstob.ui.adapter.CaseListAdapter;
import cn.telvenia.zdstob.ui.adapter.CoadJustCaseListAdapter;
import cn.telvenia.zdstob.ui.adapter.TuanCaiCaseListAdapter;
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean;
import cn.telvenia.zdstob.ui.bean.CaseSearchResult;
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean;
import cn.telvenia.zdstob.ui.bean.TuanCaiListBean;
import cn.telvenia.zdstob.ui.service.api.MainApi;
import com.alibaba.fastjson.JSONException;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import zq.com.netlibrary.ExceptionHandle;
import zq.com.netlibrary.ExceptionHandle.ResponeThrowable;

public class RulesTest extends AdjusterTest {

    private static ResponeThrowable failure(Observable<?> request) {
        // A one-element array lets the lambda store the error; if the request succeeded,
        // handleException would receive null.
        Throwable[] error = new Throwable[1];
        // blockingSubscribe runs on the calling thread, so the error is stored before the next
        // line reads it.
        request.blockingSubscribe(x -> { }, e -> error[0] = e);
        return ExceptionHandle.handleException(error[0]);
    }

    /** Rule: an HTTP error keeps its status and the server's message; other failures get the library's codes. */
    @Test
    public void failuresBecomeStatusOrLibraryCodes() throws Exception {
        // With no logged-in session the current-user request gets a 401, and the server's message
        // is kept as the message.
        ResponeThrowable unauthorized = failure(SessionManager.getInstance().create(MainApi.class).getCurrentUser());
        assertEquals(401, unauthorized.code);
        assertEquals("未登录或登录已过期，请重新登录", unauthorized.getMsg());

        int closed;
        // Binding port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so the request below cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MainApi nowhere = SessionManager.getInstance().withBaseUrl("http://localhost:" + closed + "/").create(MainApi.class);
        assertEquals(ExceptionHandle.NETWORK_ERROR, failure(nowhere.getRegions()).code);
        // The remaining codes come from exceptions built by hand, with no request made.
        assertEquals(ExceptionHandle.TIMEOUT_ERROR, ExceptionHandle.handleException(new SocketTimeoutException()).code);
        assertEquals(ExceptionHandle.PARSE_ERROR, ExceptionHandle.handleException(new JSONException("bad")).code);
        assertEquals(ExceptionHandle.UNKNOWN, ExceptionHandle.handleException(new IllegalStateException("odd")).code);
    }

    /** Rule: a timer started again under its key: the newer delay still runs; an interval runs once and stops by key. */
    @Test
    public void timersUnderAReusedKey() throws Exception {
        List<String> ticks = new CopyOnWriteArrayList<>();
        TimerHelper.delay("k", 50, () -> ticks.add("first"), Schedulers.io());
        // The key "k" is reused with a longer 300 ms delay; the test waits only for "second", so
        // it shows the newer delay still fires.
        TimerHelper.delay("k", 300, () -> ticks.add("second"), Schedulers.io());
        TimerHelper.interval("i", 40, () -> ticks.add("a"), Schedulers.io());
        // Registered while "i" already runs; the final check that "b" never appears shows the
        // first interval is kept and the second never ticks.
        TimerHelper.interval("i", 40, () -> ticks.add("b"), Schedulers.io());
        waitFor("the newer delay", () -> ticks.contains("second"));
        TimerHelper.cancel("i");
        // The 100 ms pause lets a tick already under way land before counting; the count must then
        // stay unchanged for a further 200 ms after cancel.
        Thread.sleep(100);
        int stopped = ticks.size();
        Thread.sleep(200);
        assertEquals(stopped, ticks.size());
        assertFalse(ticks.contains("b"));
    }

    private static <T> String shownTime(AppCompatActivity host, BaseQuickAdapter<T, ?> adapter, T item) {
        // A new RecyclerView with a layout manager on a set-up activity, so that row 0 exists and
        // has been bound when it is read.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Wrapped in a new ArrayList so setNewData receives a mutable list.
        adapter.setNewData(new ArrayList<>(Collections.singletonList(item)));
        list.setAdapter(adapter);
        return text(row(list, 0).findViewById(R.id.textview_time));
    }

    /** Rule: each list shows a report time 8 h on, to the minute; text no pattern reads shows as it came, none as nothing. */
    @Test
    public void reportTimesInEveryList() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each function builds one list's item with the given time in that list's own field,
        // reportDate for the group list, and returns the text its row shows.
        List<Function<String, String>> lists = Arrays.asList(
                t -> { CaseSearchResult r = new CaseSearchResult(); r.reportTime = t;
                    return shownTime(host, new CaseListAdapter(R.layout.item_caseindex), r); },
                t -> { CaseHistoryListBean.DataBean b = new CaseHistoryListBean.DataBean(); b.reportTime = t;
                    return shownTime(host, new CaseHistoryListAdapter(R.layout.item_case_history_list), b); },
                t -> { CoadJustCaseBean b = new CoadJustCaseBean(); b.reportTime = t;
                    return shownTime(host, new CoadJustCaseListAdapter(R.layout.item_coadjust_case_list), b); },
                t -> { TuanCaiListBean.DataBean b = new TuanCaiListBean.DataBean(); b.reportDate = t;
                    return shownTime(host, new TuanCaiCaseListAdapter(R.layout.fragment_tuancai_item), b); });
        for (Function<String, String> list : lists) {
            // Worked example: 01:15:00.500000 plus 8 hours is 09:15 on the same day, with seconds
            // and fraction dropped; a bare date has no pattern match and shows unchanged; null
            // shows as empty text.
            assertEquals("2024-03-01 09:15", list.apply("2024-03-01T01:15:00.500000"));
            assertEquals("2024-03-01", list.apply("2024-03-01"));
            assertEquals("", list.apply(null));
        }
    }
}
