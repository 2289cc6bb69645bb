/*
 * Builds Retrofit instances of APIUtils and runs their calls with callbacks delivered through
 * BaseApp's handler. call() derives a base URL from the current host and caches one instance per
 * header mode, response format and base URL, so changing the host yields a new instance rather
 * than a stale one. Token clients add the stored user token as an Authorization header on each
 * request. enqueue() turns Retrofit's two callbacks into onSuccess for 2xx and onFailure carrying
 * either the HTTP code or NETWORK_ERROR.
 */
package com.dranodor.base.utils;

import com.dranodor.base.BaseApp;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络请求：HttpUtils.call(head, factory).xxx() 得到 Call，再用 enqueue 回调到主线程。
 * <p>
 * 服务器地址默认是 APIUtils.HOST，可用系统属性 {@value #HOST_PROPERTY} 或 setHost() 改成别的地址
 * （如测试用的本地服务器），接口路径 "api/v1/zh-CN/" 保持不变。
 */
public class HttpUtils {
    public static final String HOST_PROPERTY = "kljiyou.host";
    /**
     * 网络失败（没有收到 HTTP 响应）时传给 onFailure 的 httpCode
     */
    public static final int NETWORK_ERROR = -1;

    /**
     * When non-null, overrides everything; otherwise getHost() reads HOST_PROPERTY, then
     * APIUtils.HOST.
     */
    private static String host;
    /**
     * Keyed by head, factory and base URL; an enum's toString is its name, so a key looks like
     * "token|gson|" followed by the base URL.
     */
    private static final Map<String, APIUtils> APIS = new ConcurrentHashMap<>();
    /**
     * Created lazily in client(); token clients are derived from it with newBuilder, sharing its
     * connection pool and dispatcher.
     */
    private static OkHttpClient client;

    /**
     * 请求头：token 带上登录用户的 token（Authorization），common 不带
     */
    public enum Head {token, common}

    /**
     * 响应解析：gson 解析为对象，string 直接得到字符串
     */
    public enum Factory {gson, string}

    public interface CallBack<T> {
        /**
         * 2xx 响应；没有响应体时 result 为 null
         */
        void onSuccess(T result);

        /**
         * 非 2xx 响应时为 HTTP 状态码和错误响应体文本；网络失败时为 NETWORK_ERROR 和错误说明
         */
        void onFailure(int httpCode, String errorMessage);
    }

    /**
     * 设置服务器地址（如 "http://127.0.0.1:8080/"），null 恢复默认
     */
    public static void setHost(String newHost) {
        host = newHost;
    }

    public static String getHost() {
        String h = host != null ? host : System.getProperty(HOST_PROPERTY, APIUtils.HOST);
        // Retrofit's baseUrl must end in "/", so a host without a trailing slash gets one
        // appended.
        return h.endsWith("/") ? h : h + "/";
    }

    public static APIUtils call(Head head, Factory factory) {
        // Takes the part of APIUtils.BASE_URL that follows the length of APIUtils.HOST, i.e. the
        // API path, and puts the current host in front of it.
        String baseUrl = getHost() + APIUtils.BASE_URL.substring(APIUtils.HOST.length());
        String key = head + "|" + factory + "|" + baseUrl;
        APIUtils api = APIS.get(key);
        if (api == null) {
            // Retrofit asks converter factories in order. For string, Scalars handles String types
            // first. For gson, NullOnEmptyFactory comes first: it returns null for empty bodies
            // and hands the rest to the Gson factory, which must stay last because it accepts any
            // type. The callback executor posts each callback to BaseApp's handler.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client(head))
                    .addConverterFactory(factory == Factory.string ? ScalarsConverterFactory.create() : new NullOnEmptyFactory())
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                    .callbackExecutor(runnable -> BaseApp.get().getHandler().post(runnable))
                    .build()
                    .create(APIUtils.class);
            APIS.put(key, api);
        }
        return api;
    }

    /**
     * synchronized, so concurrent first calls still create only one base client. Common requests
     * share that client, while each token call builds a new derived client. call() invokes this
     * only when building an instance it is about to cache.
     */
    private static synchronized OkHttpClient client(Head head) {
        if (client == null) client = new OkHttpClient();
        if (head != Head.token) return client;
        return client.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // The token is read on every request, so logging in or out takes effect without
            // rebuilding the client.
            String token = SPUtils.getUserToken();
            // An Authorization header the request already sets is kept, and an empty token adds no
            // header.
            if (!StringUtils.isEmpty(token) && request.header("Authorization") == null) {
                request = request.newBuilder().header("Authorization", token).build();
            }
            return chain.proceed(request);
        }).build();
    }

    public static <T> void enqueue(Call<T> call, final CallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    // body() is null when there is no content, for example a 204 reply or an empty
                    // body turned into null by NullOnEmptyFactory.
                    callBack.onSuccess(response.body());
                    return;
                }
                String error = "";
                // try-with-resources closes the error body so the connection can be released. If
                // reading fails, the exception is logged and error stays "".
                try (ResponseBody body = response.errorBody()) {
                    if (body != null) error = body.string();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
                callBack.onFailure(response.code(), error);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                LogUtils.e(t);
                // Connect failures and timeouts get fixed messages; any other throwable appends
                // its toString().
                String error = t instanceof ConnectException ? "网络连接失败"
                        : t instanceof SocketTimeoutException ? "网络连接超时" : "网络请求失败：" + t;
                callBack.onFailure(NETWORK_ERROR, error);
            }
        });
    }

    /**
     * 空响应体（如 200 无内容）解析为 null，其余交给后面的 Gson 解析
     */
    private static class NullOnEmptyFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> next = retrofit.nextResponseBodyConverter(this, type, annotations);
            // Only a known length of zero yields null; an unknown length (-1) still goes to the
            // next converter.
            return body -> body.contentLength() == 0 ? null : next.convert(body);
        }
    }
}
