package cn.telvenia.zdstob.config;

import retrofit2.Retrofit;

/**
 * 会话级的网络客户端。共享实例按构建时的 ApiUrls.insuranceBaseUrl 创建，
 * clear 之后下一次 getInstance 会按当时的地址重新创建。
 */
public class SessionManager extends ApiClient {

    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Drops the shared instance, so the next getInstance is built for the base URL then in force.
     */
    public static synchronized void clear() {
        instance = null;
    }

    public static void clearSession() {
        clear();
    }

    private SessionManager() {
        super();
    }

    /**
     * Called by the ApiClient constructor, before any field of this class is set, so it reads the
     * static URL directly.
     */
    @Override
    public String getBaseUrl() {
        return ApiUrls.insuranceBaseUrl;
    }

    public <T> T create(Class<T> service) {
        return createService(service);
    }

    /**
     * Services created from the returned Retrofit use the given URL instead of the shared one.
     */
    public Retrofit withBaseUrl(String url) {
        return createRetrofitWithUrl(url);
    }
}
