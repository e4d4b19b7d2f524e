/*
 * Holds the shared networking setup: URL path templates, a static OkHttp client, the engine's
 * executor and a list of observers. notifySuccess and notifyError post delivery to those observers
 * onto the base model's main handler. createService builds a Retrofit service by formatting a
 * module prefix into a protocol template. ApiCallback turns Retrofit callbacks into ApiListener
 * calls and skips them once the listener reports it is cancelled. Static initialisation reads
 * BaseApp and AppEngine, so AppEngine.init must have run before this class is first used, or
 * getInstance throws.
 */
package com.jy.base.api;

import android.support.annotation.NonNull;

import com.jy.base.BaseApp;
import com.jy.base.engine.AppEngine;
import com.jy.base.exception.ApiException;
import com.jy.base.exception.ExceptionConverter;
import com.jy.base.util.HttpClientProvider;
import com.jy.base.util.RetrofitBuilderProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Api {
    public static final String ERR_UNKNOWN = "网络请求异常";
    public static final int ERROR_CODE = 500;
    protected static final String API_BASE_HTTPS_URL = "https://%s/";
    protected static final String API_BASE_HTTP_URL = "http://%s/";
    protected static final String API_USER_USER_PREFIX = "nimobox-user/user/api/v1/";
    protected static final String API_USER_MSG_PREFIX = "nimobox-user/msg/api/v1/";
    protected static final String API_USER_SUBSCRIBE_PREFIX = "nimobox-user/subscribe/api/v1/";
    protected static final String API_USER_RELA_PREFIX = "nimobox-user/rela/api/v1/";
    protected static final String API_USER_GAME_PREFIX = "nimobox-user/game/api/v1/";
    protected static final String API_GAME_GAMES_PREFIX = "nimobox-game/games/api/v1/";
    protected static final String API_GAME_COMMENT_PREFIX = "nimobox-game/comments/api/v1/";
    protected static final String API_GAME_EVAL_PREFIX = "nimobox-game/evals/api/v1/";
    protected static final String API_COMMON_CHANNEL_PREFIX = "nimobox-common/channel/api/v1/";
    protected static final String API_COMMON_ARTICLE_PREFIX = "nimobox-common/article/api/v1/";
    protected static final String API_COMMON_MODULE_PREFIX = "nimobox-common/module/api/v1/";
    protected static final String API_SEARCH_PREFIX = "nimobox-common/search/api/v1/";
    protected static final String API_WALLPAPER_PREFIX = "/smile/wallpaper/api/v1/";
    public static String ApiVer = "v1";
    public static final String KEY_LOGIN_URL = String.format(BaseApp.resolveUrl(API_BASE_HTTPS_URL), BaseApp.getInstance().getApiHost()) + API_USER_USER_PREFIX + "login";
    protected static OkHttpClient sClient = new OkHttpClient.Builder().build();
    /**
     * Captured at class load, so AppEngine.init must already have run; otherwise getInstance
     * throws and Api fails to initialise.
     */
    private static ExecutorService sExec = AppEngine.getInstance().getExecutor();
    /**
     * A copy-on-write list lets the posted loops in notifySuccess and notifyError iterate without
     * locking while attach and detach change it.
     */
    private static List<ApiObserver> sObservers = new CopyOnWriteArrayList<>();
    /**
     * These values are passed as which to observers to name the event kind; the notify methods
     * forward them unchanged.
     */
    public static final int API_NOTIFY_LOGOUT = 0;
    public static final int API_NOTIFY_LOGIN = 1;
    public static final int API_NOTIFY_CHECK_FOLLOWED = 2;
    public static final int API_NOTIFY_FOLLOW_CHANGED = 3;
    public static final int API_NOTIFY_EVAL_CHANGED = 4;
    public static final int API_NOTIFY_COMMENT_CHANGED = 5;
    public static final int API_NOTIFY_DOWNLOADWALLPAPER_CHANGED = 6;
    public static final int API_NOTIFY_FAVORITEWALLPAPER_CHANGED = 7;
    public static final int API_NOTIFY_CLIPWALLPAPER_CHANGED = 8;

    public Api() {
    }

    public static OkHttpClient httpClient() {
        return sClient;
    }

    public static ExecutorService executor() {
        return sExec;
    }

    /**
     * Null and already-registered observers are ignored, so an observer is held once and called
     * once per event.
     */
    public static synchronized void attach(Api.ApiObserver observer) {
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }

    }

    public static synchronized void detach(Api.ApiObserver observer) {
        if (observer != null) {
            sObservers.remove(observer);
        }

    }

    /**
     * The lock covers only the posting. The loop runs later on the handler's thread against
     * whatever observers are registered at that time, so an observer detached before then is not
     * called.
     */
    public static synchronized void notifySuccess(final int which, final Api.ApiResult result) {
        BaseApp.getInstance().getBaseModel().getMainHandler().post(new Runnable() {
            public void run() {

                for (Api.ApiObserver observer : Api.sObservers) {
                    observer.onApiSuccess(which, result);
                }

            }
        });
    }

    public static synchronized void notifyError(final int which, final int code, final String message) {
        BaseApp.getInstance().getBaseModel().getMainHandler().post(new Runnable() {
            public void run() {

                for (Api.ApiObserver observer :Api.sObservers) {
                    observer.onApiError(which, code, message);
                }

            }
        });
    }

    public static <S> S createService(@NonNull Class<S> service, String modulePrefix) {
        return createService(service, modulePrefix, API_BASE_HTTP_URL);
    }

    public static <S> S createService(@NonNull Class<S> service, String modulePrefix, String protocolFormatUrl) {
        return createService(service, modulePrefix, protocolFormatUrl, RetrofitBuilderProvider.newBuilder(), HttpClientProvider.getClient());
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash; both templates here end in
     * one, and any custom template must keep that.
     */
    public static <S> S createService(@NonNull Class<S> service, String modulePrefix, String protocolFormatUrl, Retrofit.Builder retrofitBuilder, OkHttpClient client) {
        Retrofit retrofit = retrofitBuilder
                .baseUrl(String.format(protocolFormatUrl, modulePrefix))
                .client(client)
                .build();
        return retrofit.create(service);
    }

    public interface ApiObserver {
        void onApiError(int which, int code, String message);

        void onApiSuccess(int which, Api.ApiResult result);
    }

    public static class ApiListResult<E> implements Api.ApiResult {
        public List<E> mList;

        public ApiListResult() {
        }
    }

    protected static class ApiCallback<T> implements Callback<T> {
        private Api.ApiListener<T> mCallback;

        public ApiCallback(Api.ApiListener<T> callback) {
            this.mCallback = callback;
        }

        /**
         * No callback is made when the listener is absent or cancelled, or the response is null. A
         * non-2xx response goes to onError with the HTTP status and reason phrase.
         */
        public void onResponse(Call<T> call, Response<T> response) {
            if (this.mCallback != null && !this.mCallback.isCanceled()) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        this.mCallback.onSuccess(response.body());
                    } else {
                        this.mCallback.onError(response.code(), response.message());
                    }
                }

            }
        }

        /**
         * Transport and parsing failures are mapped by ExceptionConverter, so listeners see one
         * code space; for example, a socket timeout arrives as code 408.
         */
        public void onFailure(Call<T> call, Throwable t) {
            if (this.mCallback != null && !this.mCallback.isCanceled()) {
                ApiException exception = ExceptionConverter.toApiException(t);
                this.mCallback.onError(exception.getCode(), exception.getMessage());
            }

        }
    }

    public interface ApiListener<T> {
        boolean isCanceled();

        void onSuccess(T result, Object... extras);

        void onError(int code, String message, Object... extras);
    }

    public class EmptyApiResult {
        public EmptyApiResult() {
        }
    }

    public interface ApiResult {
    }

    public static class ApiResponse<T extends Api.ApiResult> {
        static final int OK = 200;
        public int code;
        public String message;
        public T result;
        public String data;

        public ApiResponse() {
        }

        /**
         * Only 200 and 201 count as success; any other code, including other 2xx codes, is treated
         * as failure.
         */
        public boolean isOk() {
            return this.code == OK || this.code == 201;
        }
    }
}
