/*
 * Stand-in for OkGo's entry point (com.lzy.okgo.OkGo, OkGo 3.x), which no registry serves: holds
 * the application context and the okhttp client, and builds GET requests. Requests go through the
 * app's ServerOverrideInterceptor, so the hosts the code names follow the
 * "voice.server" setting.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import net.landevex.ServerOverrideInterceptor;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    /**
     * The client is fixed and always carries the app's ServerOverrideInterceptor; this stub has no
     * setter to swap it, where OkGo lets setOkHttpClient replace its default client.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new ServerOverrideInterceptor())
            .build();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called once from Application.onCreate before any download is made or restored.
     */
    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("please call OkGo.getInstance().init() first in application!");
        }
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
