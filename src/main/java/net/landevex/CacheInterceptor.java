package net.landevex;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.com.teldadex.voice.manager.AppUtils;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import cn.com.teldadex.voice.util.NetworkUtil;

public class CacheInterceptor implements Interceptor {
    private static final int MAX_STALE_SECONDS = 60 * 60 * 24;

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (NetworkUtil.isConnected(AppUtils.context)) {
            Request request = chain.request();

            String cacheControl = request.cacheControl().toString();

            okhttp3.Response originalResponse = chain.proceed(request);
            return originalResponse.newBuilder().removeHeader("Pragma").header("Cache-Control", cacheControl).build();
        } else {
            Request request = chain.request();
            // onlyIfCached tells OkHttp not to use the network, and MAX_STALE_SECONDS is 60*60*24
            // = 86400 seconds.
            CacheControl cacheControl = new CacheControl.Builder().onlyIfCached().maxStale(MAX_STALE_SECONDS, TimeUnit.SECONDS).build();

            request = request.newBuilder().cacheControl(cacheControl).build();

            okhttp3.Response originalResponse = chain.proceed(request);

            return originalResponse;
        }
    }
}
