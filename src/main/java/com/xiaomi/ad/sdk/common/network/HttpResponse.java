package com.xiaomi.ad.sdk.common.network;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An HTTP response: its status code, content length (-1 when unknown) and body, which the caller
 * closes.
 */
public class HttpResponse {
    private final int mCode;
    private final InputStream mInputStream;

    public HttpResponse(int code, long contentLength, InputStream inputStream) {
        mCode = code;
        mInputStream = inputStream;
    }

    public boolean isSuccess() {
        return mCode == HttpURLConnection.HTTP_OK;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }
}
