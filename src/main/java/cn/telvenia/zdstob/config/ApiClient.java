/*
 * Base for Retrofit service factories. A subclass supplies getBaseUrl, and the constructor builds
 * one Retrofit against it, which createService uses for every interface. Each Retrofit built here
 * gets a fresh OkHttp client. That client logs full bodies, adds the auth and device headers on
 * each request, and adds a network interceptor. It also verifies through the platform trust store
 * and hostname check and allows 10 seconds each to connect, write and read.
 */
package cn.telvenia.zdstob.config;

import android.text.TextUtils;
import android.util.Log;

import cn.telvenia.zdstob.util.PreferenceStore;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

public abstract class ApiClient {

    private Retrofit retrofit;

    public ApiClient() {
        // getBaseUrl runs here, during the base constructor, before any subclass field
        // initialisers, so an override must not rely on subclass instance fields.
        retrofit = createRetrofit();
    }

    public OkHttpClient createHttpClient() {
        // Added before the header interceptor, so logged requests show headers as they were before
        // Authorization and the device headers are added.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.w("", message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Uses the default X509 trust manager when one was found; a null array makes the
            // context fall back to its own default trust managers.
            sslContext.init(null, trustManager != null ? new TrustManager[]{trustManager} : null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // 添加access_token到headers
        Interceptor headers = chain -> {
            // The token is read on every request, so a token saved after this client was built
            // applies to later calls. header() replaces any existing Authorization value, while
            // addHeader appends alongside existing ones.
            Request.Builder builder = chain.request().newBuilder();
            String token = PreferenceStore.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", "Bearer " + token);
            }
            builder.addHeader("deviceType", "android");
            builder.addHeader("userModel", "");
            builder.addHeader("Connection", "close");
            Request request = builder.build();
            return chain.proceed(request);
        };
        //这里是模块网络拦截器
        Interceptor securityInterceptor = (Interceptor) com.msec.a_2.a();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(headers)
                .addNetworkInterceptor(securityInterceptor)
                .retryOnConnectionFailure(true)
                .hostnameVerifier(new PlatformHostnameVerifier())
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .connectTimeout(10L,
                   TimeUnit.SECONDS)//连接超时时间为10s
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Retrofit rejects a base URL whose path does not end in '/'; host-only addresses pass.
     */
    public Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder()
            .client(createHttpClient())
            .baseUrl(getBaseUrl())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(Retrofit2ConverterFactory.create());
        return builder.build();
    }

    /**
     * Every service from one ApiClient shares the client built in the constructor, so its headers
     * and timeouts are fixed for that ApiClient.
     */
    public <T> T createService(final Class<T> service) {

        if (service == null) {
            throw new RuntimeException("Api service_agent is null!");
        }

        return retrofit.create(service);
    }

    /**
     * Builds a separate Retrofit and a new OkHttp client, with its own connection pool, on every
     * call; nothing is cached.
     */
    public Retrofit createRetrofitWithUrl(String url) {
        Retrofit.Builder builder = new Retrofit.Builder()
            .client(createHttpClient())
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(Retrofit2ConverterFactory.create());
        return builder.build();
    }

    public abstract String getBaseUrl();

    // 系统默认的证书校验
    public static X509TrustManager trustManager = createDefaultTrustManager();

    /**
     * Runs once when the class loads to fill trustManager. It returns the first X509 manager from
     * the platform factory, or null when none exists or the factory fails.
     */
    private static X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default certificate
            // authorities.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class PlatformHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates every check to the platform's default HTTPS hostname verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
