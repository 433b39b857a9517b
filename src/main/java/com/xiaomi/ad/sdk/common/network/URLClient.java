/*
 * Sends an HttpRequest over HttpURLConnection and wraps the status and body in an HttpResponse.
 * performRequest opens the connection for the URL from buildFullUrl, copies the headers, sets the
 * timeouts and method, and writes a form-encoded body for POST. It then reads the status code. A
 * 200 reply hands back a stream, unwrapped from gzip when the server says so. Any other status
 * gives an empty response, and any exception gives null.
 */
package com.xiaomi.ad.sdk.common.network;

import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.io.IOUtils;
import com.xiaomi.ad.sdk.common.util.MLog;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class URLClient implements HttpClient {
    private static final String TAG = "URLClient";


    @Override
    public HttpResponse performRequest(HttpRequest request, int timeout) {
        InputStream inputStream = null;
        try {
            // For POST, buildFullUrl returns the URL unchanged and the parameters go into the body
            // written by post; for GET they are already in the URL.
            HttpURLConnection conn = createConnection(request.buildFullUrl());
            if (conn == null) {
                MLog.w(TAG, "HttpUrlConnection is null");
                return null;
            }

            List<KeyValuePair> headers = request.getHeaders();
            if (headers != null) {
                for (KeyValuePair header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }

            int response;

            // The one timeout value is applied separately to connecting and to reading, so it does
            // not cap the whole request.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(request.getMethod() == HttpRequest.Method.GET ? "GET" : "POST");
            if (request.getMethod() == HttpRequest.Method.POST) {
                // A body that could not be written fails the request.
                if (!post(conn, request)) {
                    return null;
                }
            }

            // For POST, getOutputStream in post has already opened the connection, so this call
            // changes nothing in that case.
            conn.connect();

            response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                // Only gzip is unwrapped; any other Content-Encoding is passed through raw. The
                // stream is not closed here, so the returned HttpResponse carries it open.
                if (!TextUtils.isEmpty(conn.getContentEncoding())) {
                    String contentEncoding = conn.getContentEncoding().toLowerCase(Locale.ROOT);
                    if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")) {
                        inputStream = new GZIPInputStream(conn.getInputStream());
                    }
                }
                return new HttpResponse(response, conn.getContentLength(), inputStream);
            } else {
                // A status other than 200 returns the code with length 0 and no stream, which
                // callers can tell apart from null, meaning the request failed outright.
                return new HttpResponse(response, 0L, null);
            }
        } catch (SSLException e) {
            MLog.e(TAG, "performRequest", e);
        } catch (Exception e) {
            MLog.e(TAG, "performRequest", e);
        }

        // Reached after any exception, including SSL handshake failures and socket timeouts, each
        // of which is logged first.
        return null;
    }

    /**
     * Creates a url connection for the specified {@code url}.
     *
     * @param url  target url
     * @return HttpURLConnection
     */
    private HttpURLConnection createConnection(String url) {
        try {
            // The prefix test is case sensitive, so only URLs starting with lowercase https get
            // the custom TLS factory. When TLSSocketFactory.create returns null, the platform
            // default is kept.
            if (url.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
                TLSSocketFactory factory = TLSSocketFactory.create();
                if (factory != null) {
                    conn.setSSLSocketFactory(factory);
                }
                return conn;
            } else {
                return (HttpURLConnection) new URL(url).openConnection();
            }
        } catch (Exception e) {
            // Failures here are printed rather than logged through MLog, and performRequest then
            // sees null and returns null.
            e.printStackTrace();
        }
        return null;
    }

    private boolean post(HttpURLConnection httpConn, HttpRequest request) {

        OutputStreamWriter out = null;
        try {
            httpConn.setDoOutput(true);
            List<KeyValuePair> postQueryList = request.getPostQuery();
            // A null or empty parameter list writes no body but still reports success.
            if (postQueryList != null && postQueryList.size() > 0) {
                StringBuilder postParams = new StringBuilder();
                for (int i = 0; i < postQueryList.size(); i++) {
                    KeyValuePair keyValue = postQueryList.get(i);
                    if (keyValue == null || TextUtils.isEmpty(keyValue.getName())
                            || TextUtils.isEmpty(keyValue.getValue())) {
                        continue;
                    }

                    // Example: pairs clientInfo={"a":1} and v=3.1 give
                    // clientInfo=%7B%22a%22%3A1%7D&v=3.1. Each pair ends with & and the last one
                    // is removed below.
                    postParams.append(URLEncoder.encode(keyValue.getName(), "UTF8"))
                            .append("=")
                            .append(URLEncoder.encode(keyValue.getValue(), "UTF8"))
                            .append("&");
                }
                // The length is zero when every pair was skipped; the guard keeps deleteCharAt off
                // an empty builder, and an empty body is then written.
                if (postParams.length() > 0) {
                    postParams.deleteCharAt(postParams.length() - 1);
                }
                out = new OutputStreamWriter(httpConn.getOutputStream());
                out.write(postParams.toString());
                out.flush();
            }
            return true;
        } catch (Exception e) {
            // A write failure is logged and reported to performRequest, which then returns null.
            MLog.e(TAG, "post", e);
            return false;
        } finally {
            // Runs on success and failure alike and closes only the writer, not the connection.
            IOUtils.closeSafely(out);
        }
    }
}
