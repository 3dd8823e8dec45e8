package zq.com.netlibrary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * 统一异常处理：把请求过程中的异常转换成带错误码和提示语的 ResponeThrowable
 */
public class ExceptionHandle {

    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;
    /**
     * 解析错误
     */
    public static final int PARSE_ERROR = 1001;
    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = 1002;
    /**
     * 连接超时
     */
    public static final int TIMEOUT_ERROR = 1006;

    /**
     * An HTTP error keeps its status code, so 401 comes out as 401. Its message is the "message"
     * (or "msg") of the JSON error body, or the status text when the body has neither.
     */
    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String message = readErrorMessage(httpException);
            if (message == null || message.isEmpty()) {
                message = httpException.message();
            }
            return new ResponeThrowable(e, httpException.code(), message);
        } else if (e instanceof com.alibaba.fastjson.JSONException) {
            return new ResponeThrowable(e, PARSE_ERROR, "数据解析错误");
        } else if (e instanceof SocketTimeoutException) {
            // Checked before IOException, which it extends.
            return new ResponeThrowable(e, TIMEOUT_ERROR, "网络连接超时，请检查网络");
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof IOException) {
            return new ResponeThrowable(e, NETWORK_ERROR, "网络连接失败，请检查网络");
        } else {
            return new ResponeThrowable(e, UNKNOWN, e.getMessage());
        }
    }

    /**
     * Returns null when there is no error body or it is not a JSON object.
     */
    private static String readErrorMessage(HttpException httpException) {
        try {
            ResponseBody body = httpException.response().errorBody();
            if (body == null) {
                return null;
            }
            JSONObject json = JSON.parseObject(body.string());
            if (json == null) {
                return null;
            }
            String message = json.getString("message");
            if (message == null) {
                message = json.getString("msg");
            }
            return message;
        } catch (Exception ex) {
            return null;
        }
    }

    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code, String message) {
            super(message, throwable);
            this.code = code;
            this.message = message;
        }

        public String getMsg() {
            return message;
        }

        public String getErrorMessage() {
            return message;
        }
    }
}
