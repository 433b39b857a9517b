package com.xiaomi.ad.sdk.common.network;

public interface HttpClient {
    /**
     * Sends the request and returns its response, or null when none came.
     */
    HttpResponse performRequest(HttpRequest request, int timeout);
}
