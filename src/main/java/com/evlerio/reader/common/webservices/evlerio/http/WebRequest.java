package com.evlerio.reader.common.webservices.evlerio.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: its URL, method and headers.
 */
public class WebRequest {
    public final String url;
    public final String method;
    public final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Sent as the body when set.
     */
    public byte[] body;

    public WebRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }
}
