// Stand-in for com.analytics.log.LogBatch, the log group of the analytics log SDK, which no
// registry serves: a topic, a source and the log entries (JSON objects of plain fields) to upload
// together. Only the members the app calls are here.
package com.analytics.log;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LogBatch {

    final String topic;
    final String source;
    final List<JsonObject> logs = new ArrayList<>();

    public LogBatch(String topic, String source) {
        this.topic = topic == null ? "" : topic;
        this.source = source == null ? "" : source;
    }

    public void add(JsonObject log) {
        if (log != null) {
            logs.add(log);
        }
    }

    public int size() {
        return logs.size();
    }
}
