/*
 * Fetches a URL with OkHttp and delivers the parsed result to an IDataBack on the main thread.
 * load checks the URL and enqueues a GET on the shared static client. On a response it builds the
 * runtime type BaseResponse<X> from the callback's own type argument, so Gson can parse the body.
 * A successful response sends getData() to postResult, and failures go to postError. Both post to
 * a main-looper Handler, so callback methods never run on OkHttp's worker thread.
 */
package cn.com.teldadex.resvalidatelib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.teldadex.resvalidatelib.model.BaseResponse;
import cn.com.teldadex.resvalidatelib.model.IDataBack;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import net.landevex.ServerOverrideInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDataLoader {

    private static HttpDataLoader instance;
    /**
     * One client serves every request, so connections and the interceptor are shared by all loads.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new ServerOverrideInterceptor()).build();
    /**
     * Bound to the main looper, so each posted callback runs on the UI thread in posting order.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    public static HttpDataLoader getInstance() {
        if (instance == null) {
            synchronized (HttpDataLoader.class) {
                if (instance == null) {
                    instance = new HttpDataLoader();
                }
            }
        }
        return instance;
    }

    private HttpDataLoader() {

    }

    /**
     * Returns at once and calls at most one of callback.onBack or callback.error later. The
     * callback's class must declare IDataBack with a concrete type argument as its first
     * interface, e.g. new IDataBack<ValidModel>(){...}. Otherwise the type lookup below throws,
     * and the failure is reported through error.
     */
    public <T> void load(String url, IDataBack<T> callback) {
        // Null, empty, or any string without "http" is rejected before a request is made. "https"
        // also passes this check.
        if (TextUtils.isEmpty(url) || !url.contains("http")) {
            postError(callback, "url is not null");
            return;
        }

        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // With no callback there is no one to notify, so the body is closed unread.
                if (callback == null) {
                    response.close();
                    return;
                }
                try {
                    // BaseResponse<X>, where X is the type argument of the callback's IDataBack interface
                    ParameterizedTypeImpl type = new ParameterizedTypeImpl(BaseResponse.class, new Type[]{((ParameterizedType) (callback.getClass().getGenericInterfaces()[0])).getActualTypeArguments()[0]});
                    // A null body, a null parse result or a body that is not the expected JSON is
                    // reported through error instead of escaping on OkHttp's thread.
                    BaseResponse<T> result = new Gson().fromJson(response.body().string(), type);
                    // body().string() has already read and closed the body. The HTTP status code
                    // is not consulted; only isSuccess() decides the branch.
                    if (result.isSuccess()) {
                        postResult(callback, result.getData());
                    } else {
                        postError(callback, result.getMsg());
                    }
                } catch (IOException | RuntimeException e) {
                    postError(callback, e.getMessage());
                }
            }
        });


    }

    public <T> void postError(IDataBack<T> callback, String message) {
        if (mainHandler == null || callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.error(message);
            }
        });
    }

    public <T> void postResult(IDataBack<T> callback, T data) {
        if (mainHandler == null || callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                callback.onBack(data);
            }
        });
    }


    /**
     * A minimal ParameterizedType that lets Gson see BaseResponse<X> at run time, since X is only
     * known from the callback's class.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {
        private final Class rawType;
        private final Type[] typeArguments;

        public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
            this.rawType = rawType;
            // A null array becomes empty, so getActualTypeArguments never returns null.
            this.typeArguments = typeArguments == null ? new Type[0] : typeArguments;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return typeArguments;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return rawType;
        }
    }
}
