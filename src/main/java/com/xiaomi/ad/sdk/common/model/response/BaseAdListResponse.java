/*
 * Gson fills a response from the server's JSON, and any absent field keeps its default.
 */
package com.xiaomi.ad.sdk.common.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The ad server's answer: code 0 for success, and the ads.
 */
public class BaseAdListResponse<T extends BaseAdInfo> {
    /**
     * Defaults to -1, so a body without a code is not successful.
     */
    @Expose
    @SerializedName("code")
    private int mCode = -1;

    @Expose
    @SerializedName("adInfos")
    private List<T> mAdInfos;

    protected BaseAdListResponse() {
    }

    public boolean isSuccessful() {
        return mCode == 0;
    }

    /**
     * A missing list reads as empty, so callers can iterate without a null check.
     */
    public Collection<T> getAdInfos() {
        return mAdInfos == null ? Collections.<T>emptyList() : mAdInfos;
    }
}
