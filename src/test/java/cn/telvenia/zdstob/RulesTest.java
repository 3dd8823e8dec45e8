package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;

import cn.telvenia.zdstob.config.SessionManager;
import cn.telvenia.zdstob.ui.service.api.MainApi;
import com.alibaba.fastjson.JSONException;

import io.reactivex.Observable;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import zq.com.netlibrary.ExceptionHandle;
import zq.com.netlibrary.ExceptionHandle.ResponeThrowable;

public class RulesTest extends AppTest {

    private static ResponeThrowable failure(Observable<?> request) {
        Throwable[] error = new Throwable[1];
        request.blockingSubscribe(x -> { }, e -> error[0] = e);
        return ExceptionHandle.handleException(error[0]);
    }

    /** Rule: an HTTP error keeps its status and the server's message; other failures get the library's codes. */
    @Test
    public void failuresBecomeStatusOrLibraryCodes() throws Exception {
        ResponeThrowable unauthorized = failure(SessionManager.getInstance().create(MainApi.class).getCurrentUser());
        assertEquals(401, unauthorized.code);
        assertEquals("未登录或登录已过期，请重新登录", unauthorized.getMsg());

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MainApi nowhere = SessionManager.getInstance().withBaseUrl("http://localhost:" + closed + "/").create(MainApi.class);
        assertEquals(ExceptionHandle.NETWORK_ERROR, failure(nowhere.getRegions()).code);
        assertEquals(ExceptionHandle.TIMEOUT_ERROR, ExceptionHandle.handleException(new SocketTimeoutException()).code);
        assertEquals(ExceptionHandle.PARSE_ERROR, ExceptionHandle.handleException(new JSONException("bad")).code);
        assertEquals(ExceptionHandle.UNKNOWN, ExceptionHandle.handleException(new IllegalStateException("odd")).code);
    }
}
