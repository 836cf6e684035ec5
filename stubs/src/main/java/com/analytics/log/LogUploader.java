// Stand-in for com.analytics.log.LogUploader, the client of the analytics log SDK, which no
// registry serves. It sends a LogBatch to the log service's web-tracking interface over okhttp:
// one GET https://<project>.<endpoint>/logstores/<logStore>[/track]?APIVersion=0.6.0&__topic__=..
// &__source__=..&<field>=<value>... per entry ("/track" is added when logStore does not end in it).
// Requests go through the app's ServerOverrideInterceptor, so the log host
// follows the "voice.server" setting.
// The access keys are kept but not used: web tracking takes no signature.
package com.analytics.log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import net.landevex.ServerOverrideInterceptor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogUploader {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new ServerOverrideInterceptor()).build();

    private final String endpoint;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String project;

    public LogUploader(String endpoint, String accessKeyId, String accessKeySecret, String project) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.project = project;
    }

    /** Sends every entry of the batch to logStore; the first failed request throws. */
    public void upload(LogBatch batch, String logStore) throws IOException {
        for (JsonObject log : batch.logs) {
            HttpUrl.Builder url = new HttpUrl.Builder()
                    .scheme("https")
                    .host(project + "." + endpoint)
                    .addPathSegment("logstores")
                    .addPathSegments(logStore.endsWith("/track") ? logStore : logStore + "/track")
                    .addQueryParameter("APIVersion", "0.6.0")
                    .addQueryParameter("__topic__", batch.topic)
                    .addQueryParameter("__source__", batch.source);
            for (Map.Entry<String, JsonElement> field : log.entrySet()) {
                JsonElement value = field.getValue();
                url.addQueryParameter(field.getKey(), value == null || value.isJsonNull() ? ""
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            Request request = new Request.Builder().url(url.build()).get().build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("log upload to " + logStore + " failed: HTTP " + response.code());
                }
            }
        }
    }
}
