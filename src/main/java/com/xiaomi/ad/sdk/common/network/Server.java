/*
 * connect checks the network and asks the subclass for a request. It adds the mediation
 * parameters, sends the request through URLClient, reads the whole body as UTF-8 text and hands it
 * to the subclass parser. Every failure along the way becomes a Response with a null result
 * instead of an exception.
 */
package com.xiaomi.ad.sdk.common.network;

import android.content.Context;

import com.xiaomi.ad.sdk.common.io.IOUtils;
import com.xiaomi.ad.sdk.common.util.AdNetType;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.common.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One call of the ad server: the subclass builds the request and parses the answer's body.
 */
public abstract class Server<R> {
    /**
     * In this class it is only read for log messages.
     */
    protected String mUrl;

    public Server(String url) {
        mUrl = url;
    }

    protected abstract HttpRequest buildHttpRequest() throws Exception;

    protected abstract R parseHttpResponse(String raw);

    protected abstract String getTagPrefix();

    /**
     * Sends the request, with the mediation's request id and info when given, and parses the
     * answer. The response is unsuccessful when there is no network, no answer, or no result.
     */
    public Response<R> connect(Context context, String mediationRequestId, String mediationInfo, int timeout) {
        String tag = getTagPrefix();
        if (NetworkUtils.getNetworkState(context) == AdNetType.NETWORK_NONE.value()) {
            MLog.w(tag, "No network");
            return new Response<>(null);
        }
        InputStream in = null;
        try {
            HttpRequest request = buildHttpRequest();
            // A subclass may return null to skip the call, which gives an unsuccessful response.
            if (request == null) {
                return new Response<>(null);
            }
            // Added after building, so every request carries them whatever the subclass put in.
            request.addParam("mediationRequestId", mediationRequestId);
            request.addParam("mediationInfo", mediationInfo);
            HttpResponse response = new URLClient().performRequest(request, timeout);
            // Only a 200 status with a body is parsed; any other code is treated as no answer.
            if (response == null || !response.isSuccess() || response.getInputStream() == null) {
                MLog.w(tag, "No answer from " + mUrl);
                return new Response<>(null);
            }
            in = response.getInputStream();
            // A parser that returns null also makes the response unsuccessful.
            return new Response<>(parseHttpResponse(readText(in)));
        } catch (Exception e) {
            MLog.e(tag, "Request to " + mUrl + " failed", e);
            return new Response<>(null);
        } finally {
            // Runs on every return path, including the early ones where in is still null, which
            // closeSafely ignores.
            IOUtils.closeSafely(in);
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
