/*
 * Builds a form-encoded POST request for an ad tag. Set the url and tag id, then execute builds an
 * HttpRequest whose parameters are the tag id, the account device id and the device model. It
 * returns the request without sending it.
 */
package com.evlerio.reader.domain.ad;

import android.text.TextUtils;

import com.evlerio.reader.common.webservices.evlerio.request.HttpRequest;
import com.evlerio.reader.domain.account.AccountManager;
import com.xiaomi.ad.sdk.common.network.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import miuipub.os.SystemProperties;

public class AdRequestBuilder {

    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    private static final String CHARSET = "UTF-8";

    private String url;
    private String tagId;

    AdRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    AdRequestBuilder setTagId(String tagId) {
        this.tagId = tagId;
        return this;
    }

    public HttpRequest execute() {
        // Both fields are required. Either one empty gives null, and so does any exception while
        // building, so callers must check for null.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(tagId)) {
            return null;
        }

        try {
            HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
            requestBuilder.setUrl(url);
            requestBuilder.setMethod("POST");

            List<KeyValuePair> providers = new ArrayList<>();
            providers.add(new KeyValuePair("tagId", tagId));
            providers.add(new KeyValuePair("imei", AccountManager.getInstance().getDeviceId()));
            providers.add(new KeyValuePair("phoneModel", SystemProperties.get("ro.product.model")));
            requestBuilder.setParams(providers);

            HttpRequest request = requestBuilder.build();
            // The header value comes out as "application/x-www-form-urlencoded; UTF-8".
            request.addHeader("Content-Type", CONTENT_TYPE_FORM + "; " + CHARSET);

            return request;
        } catch (Throwable ignore) {
            return null;
        }
    }
}
