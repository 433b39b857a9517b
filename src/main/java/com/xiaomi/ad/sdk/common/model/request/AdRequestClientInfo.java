package com.xiaomi.ad.sdk.common.model.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * An ad request's client info: the app and device, and the tag id asked for.
 */
public class AdRequestClientInfo extends ApplicationClientInfo {
    @SerializedName("impRequests")
    private List<ImpRequest> mImpRequests;

    public AdRequestClientInfo(Context context, String tagId) {
        super(context);
        mImpRequests = Collections.singletonList(new ImpRequest(tagId));
    }

    private static class ImpRequest {
        @SerializedName("tagId")
        private final String mTagId;

        ImpRequest(String tagId) {
            mTagId = tagId;
        }
    }
}
