/*
 * Rewrites each outgoing request's url before it is sent. The property is read again for every
 * request, so tests can set or clear it between calls.
 */
package net.landevex;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app at another server: when the system property
 * "voice.server" holds a base url (such as http://127.0.0.1:8080/), every request to the hosts the
 * code names (the placeholder api, log, image and file hosts) goes to that server's scheme, host
 * and port instead. Without the property the hosts stay as the code names them.
 */
public class ServerOverrideInterceptor implements Interceptor {
    public static final String PROPERTY = "voice.server";

    /** The url moved to the override server, or the url itself when there is none. */
    public static HttpUrl rewrite(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        // HttpUrl.parse returns null for text it cannot parse, so a bad value leaves urls
        // untouched.
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        // && binds tighter than ||. A url is left alone when there is no target, or when it
        // already has the target's host and port.
        if (target == null || url.host().equals(target.host()) && url.port() == target.port()) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(rewrite(request.url())).build());
    }
}
