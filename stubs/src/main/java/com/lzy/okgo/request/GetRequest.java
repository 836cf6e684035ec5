/*
 * Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest), which no registry serves: the
 * URL a download task fetches.
 */
package com.lzy.okgo.request;

public class GetRequest<T> {

    /**
     * Only the URL is kept.
     */
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
