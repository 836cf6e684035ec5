/*
 * Builds the app's single BusinessApiService once, on first use, on an OkHttp client with three
 * application interceptors. Retrofit's base url is apiBaseUrl, so requests without a Domain-Name
 * header keep that host. Tagged requests have their host rewritten before the override interceptor
 * runs.
 */
package cn.com.teldadex.voice.api.retrofiturlmanager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BusinessApiService;
import net.landevex.DataFixInterceptor;
import net.landevex.ServerOverrideInterceptor;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service of the app. Each BusinessApiService method names its host with a
 * "Domain-Name" header; {@link DomainInterceptor} removes that header and sends the request to the
 * matching base of ApiUrls (SERVER_API apiBaseUrl, SERVER_UC ucApiBaseUrl, SERVER_OP_API
 * opApiBaseUrl); the voice.server setting ({@link ServerOverrideInterceptor}) may then move it to
 * another server.
 */
public class RetrofitManager {

    public static final String DOMAIN_NAME_HEADER = "Domain-Name";

    /**
     * volatile so that the double-checked lock in getService hands other threads a fully built
     * service.
     */
    private static volatile BusinessApiService service;

    private RetrofitManager() {
    }

    public static BusinessApiService getService() {
        // The outer check skips locking once the service exists. The inner check, inside the lock,
        // stops two threads that both saw null from each building a client.
        if (service == null) {
            synchronized (RetrofitManager.class) {
                if (service == null) {
                    // Application interceptors run in the order they are added. DomainInterceptor
                    // picks the host first, and ServerOverrideInterceptor, added last, sees that
                    // rewritten url and may replace it.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new DomainInterceptor())
                            .addInterceptor(new DataFixInterceptor())
                            .addInterceptor(new ServerOverrideInterceptor())
                            .build();
                    service = new Retrofit.Builder()
                            .baseUrl(ApiUrls.apiBaseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .build()
                            .create(BusinessApiService.class);
                }
            }
        }
        return service;
    }

    /**
     * The base url for a Domain-Name value, or null for a name with no base (the request then
     * keeps its url).
     */
    static String baseUrlFor(String domainName) {
        // Names are compared exactly and the caller trims them, so " SERVER_UC " matches but
        // "server_uc" returns null.
        if ("SERVER_API".equals(domainName)) return ApiUrls.apiBaseUrl;
        if ("SERVER_UC".equals(domainName)) return ApiUrls.ucApiBaseUrl;
        if ("SERVER_OP_API".equals(domainName)) return ApiUrls.opApiBaseUrl;
        return null;
    }

    /**
     * Reads and removes the Domain-Name header and swaps scheme, host and port for those of the
     * matching base url; the path and query stay as Retrofit built them.
     */
    public static class DomainInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String domainName = request.header(DOMAIN_NAME_HEADER);
            if (domainName == null) {
                return chain.proceed(request);
            }
            // The header is removed even when its name has no base url, so it is never sent to a
            // server.
            Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME_HEADER);
            String base = baseUrlFor(domainName.trim());
            // HttpUrl.parse returns null for a malformed base, which also leaves the url as
            // Retrofit built it.
            HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
            if (baseUrl != null) {
                // Example: Domain-Name SERVER_UC on a request to /user/info keeps /user/info and
                // its query but takes the scheme, host and port of ucApiBaseUrl. A base with no
                // explicit port gives 80 or 443 from its scheme.
                HttpUrl url = request.url().newBuilder()
                        .scheme(baseUrl.scheme())
                        .host(baseUrl.host())
                        .port(baseUrl.port())
                        .build();
                builder.url(url);
            }
            return chain.proceed(builder.build());
        }
    }
}
