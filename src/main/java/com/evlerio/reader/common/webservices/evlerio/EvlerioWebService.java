/*
 * Subclasses build a WebRequest with buildRequest and addHeader, send it with execute, which
 * returns the raw body of a 2xx answer, and parse that body with readJson. fetch chains these
 * steps for the common GET whose payload sits under result and data. The session and account are
 * held for subclasses; this class reads neither. execute blocks on the network, so callers run it
 * off the main thread, as WebSession.onSessionTry does.
 */
package com.evlerio.reader.common.webservices.evlerio;

import com.evlerio.core.io.StreamUtils;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.http.WebRequest;
import com.evlerio.reader.domain.account.UserAccount;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Base of the app's web services: builds requests, runs them over HTTP inside their session and
 * reads JSON answers.
 */
public class EvlerioWebService {
    /**
     * The same limit applies to connecting and to reading, so a stalled server fails a call after
     * about 15 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;
    protected final WebSession session;
    protected final UserAccount account;

    public EvlerioWebService(WebSession session, UserAccount account) {
        this.session = session;
        this.account = account;
    }

    protected WebRequest buildRequest(boolean get, String url) {
        // The flag alone picks the method: true gives GET, false gives POST.
        return new WebRequest(url, get ? "GET" : "POST");
    }

    protected void addHeader(WebRequest request, String name, String value) {
        // headers is a map, so adding the same name twice keeps the last value.
        request.headers.put(name, value);
    }

    /**
     * Returns the body of a successful answer; any other status throws.
     */
    protected byte[] execute(WebRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is enabled only when there is a body; without one, a POST is sent with an
            // empty body.
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(request.body);
            }
            // getResponseCode sends the request, so all headers and the body must be set before
            // this line.
            int status = connection.getResponseCode();
            // For example, 204 passes, while 304 and 404 throw with the status and URL in the
            // message.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + request.url);
            }
            InputStream in = connection.getInputStream();
            try {
                return StreamUtils.readBytes(in);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } finally {
            // This runs after the body is read, and also when any step above throws.
            connection.disconnect();
        }
    }

    protected JSONObject readJson(byte[] body, String charset) throws Exception {
        // charset names the body's encoding, and new String throws UnsupportedEncodingException
        // for an unknown name.
        return new JSONObject(new String(body, charset));
    }

    /**
     * GETs an answer of the form {"result": code, "data": {...}}: sets the code on the result and
     * returns the data when the code is 0, else null.
     */
    protected JSONObject fetch(String url, WebResult<?> result) throws Exception {
        JSONObject json = readJson(execute(buildRequest(true, url)), "UTF-8");
        // getInt throws JSONException when "result" is missing, and getJSONObject throws when code
        // 0 arrives without "data".
        result.statusCode = json.getInt("result");
        return result.statusCode == 0 ? json.getJSONObject("data") : null;
    }
}
