/*
 * Sends one fixed body through an OkHttp client whose only interceptor is DataFixInterceptor and
 * compares the text that comes out, per request path.
 */
package net.landevex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class DataFixInterceptorTest {
    /**
     * Each call gets its own MockWebServer, closed by try-with-resources, with a single queued
     * answer, so the path is the only thing that changes between cases.
     */
    private String fetch(String path, String body) throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(body));
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new DataFixInterceptor()).build();
            return client.newCall(new Request.Builder().url(server.url(path)).build()).execute().body().string();
        }
    }

    @Test
    public void emptyDataArrayBecomesAnObjectExceptOnListEndpoints() throws Exception {
        assertEquals("{\"code\":0,\"data\":{}}", fetch("/api/orgInstanceInfo", "{\"code\":0,\"data\":[]}"));
        assertEquals("{\"code\":0,\"data\":[]}", fetch("/uc/messageList", "{\"code\":0,\"data\":[]}"));
        // On a list endpoint the data array stays an array while refer, also an empty array,
        // becomes an object, so the rule reaches keys other than data.
        assertEquals("{\"data\":[],\"refer\":{}}", fetch("/uc/browseList", "{\"data\":[],\"refer\":[]}"));
    }
}
