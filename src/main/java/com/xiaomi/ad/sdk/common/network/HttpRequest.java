package com.xiaomi.ad.sdk.common.network;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.common.util.URLEncodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the URL, method (GET by default), headers and parameters. Instances come only from
 * build().
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";

    public enum Method {
        POST, GET
    }

    private String mUrl;
    private Method mMethod = Method.GET;
    private List<KeyValuePair> mQuery = new ArrayList<>();
    private List<KeyValuePair> mHeaders = new ArrayList<>();
    private String mHost;
    private String mPath;

    /**
     * private constructor to enforce use of build method for http request
     *
     * @param url
     */
    private HttpRequest(String url) {
        mUrl = url;

        // Host and path are taken once here, so setUrl() does not update getHost() or getPath().
        Uri uri = Uri.parse(mUrl);
        mHost = uri.getHost();
        mPath = uri.getPath();
    }

    /**
     * builds and returns the {@code HttpRequest} object for the specified {@code url}
     *
     * @param url target url
     * @return http request object; null if error occurs due to url illegal or other. the reason of failure is reported as well
     */
    public static HttpRequest build(String url) {
        try {
            return new HttpRequest(url);
        } catch (Exception e) {
            // Any exception during parsing gives null instead of throwing, and callers must check
            // for it.
            MLog.e(TAG, "Exception when building http request for " + url, e);
            return null;
        }
    }

    public String getHost() {
        return mHost;
    }

    public String getPath() {
        return mPath;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 添加参数,POST方式下需要的请求参数
     *
     * @param name
     * @param value
     */
    public void addParam(String name, String value) {
        // A pair with an empty or null name or value is dropped without notice.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }

        mQuery.add(new KeyValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }

        mHeaders.add(new KeyValuePair(name, value));
    }

    public Method getMethod() {
        return mMethod;
    }

    /**
     * 标识请求时需要哪种请求方式
     *
     * @param method
     */
    public void setMethod(Method method) {
        mMethod = method;
    }

    /**
     * Returns the live list, so changes by the caller alter this request.
     */
    public List<KeyValuePair> getPostQuery() {
        return mQuery;
    }

    public List<KeyValuePair> getHeaders() {
        return mHeaders;
    }

    public String buildFullUrl() {
        // For GET, parameters go into the URL after "?", or after "&" when the URL already has a
        // query. For POST the URL is returned as is and the parameters go in the body.
        if (mMethod == Method.GET) {
            final String query = URLEncodeUtils.fromParamListToString(mQuery);
            return mUrl + (mUrl.contains("?") ? (query.isEmpty() ? "" : "&") : "?") + query;
        } else {
            return mUrl;
        }
    }

    /**
     * Values appear here unencoded, unlike in buildFullUrl() or the POST body.
     */
    @Override
    public String toString() {
        try {
            String params = "";
            boolean isFirst = true;
            for (KeyValuePair pair : mQuery) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    params += "&";
                }
                params += pair.getName() + "=" + pair.getValue();
            }

            return mUrl + (mUrl.contains("?") ? (params.isEmpty() ? "" : "&") : "?") + params;
        } catch (Exception e) {
            return mUrl;
        }
    }
}
