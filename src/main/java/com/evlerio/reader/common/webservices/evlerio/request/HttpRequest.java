/*
 * Turns its parameters into a form body once, at construction. Builder gathers the URL, method and
 * parameters, and build creates the request from them. After that, changes to the builder or to
 * the parameter list no longer reach the request.
 */
package com.evlerio.reader.common.webservices.evlerio.request;

import com.evlerio.reader.common.webservices.evlerio.http.WebRequest;
import com.xiaomi.ad.sdk.common.network.KeyValuePair;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A web request whose parameters are sent form-encoded in its body.
 */
public class HttpRequest extends WebRequest {

    private HttpRequest(String url, String method, List<KeyValuePair> params) {
        super(url, method);
        StringBuilder form = new StringBuilder();
        for (KeyValuePair param : params) {
            // The & goes only between pairs, e.g. pairs a=1 and b="x y" give a=1&b=x+y.
            if (form.length() > 0) {
                form.append('&');
            }
            // String.valueOf turns a null value into the text "null" before it is encoded.
            form.append(URLEncoder.encode(param.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        // An empty list leaves body null, so execute sends no body. A null list throws in the loop
        // above.
        body = params.isEmpty() ? null : form.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static class Builder {
        private String url;
        /**
         * The method is GET unless setMethod is called, and the parameters still go into the body
         * for a GET.
         */
        private String method = "GET";
        private List<KeyValuePair> params = new ArrayList<>();

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setParams(List<KeyValuePair> params) {
            // The list is kept by reference, so changes made to it before build show up in the
            // body.
            this.params = params;
            return this;
        }

        /**
         * Each call makes a new request.
         */
        public HttpRequest build() {
            return new HttpRequest(url, method, params);
        }
    }
}
