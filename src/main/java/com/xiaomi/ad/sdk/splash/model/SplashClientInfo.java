/*
 * Extends the application client info with a list of impression requests, each pairing a template
 * string with an ad tag id, under Gson field names.
 */
package com.xiaomi.ad.sdk.splash.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.common.model.request.ApplicationClientInfo;

import java.util.ArrayList;
import java.util.List;

public class SplashClientInfo extends ApplicationClientInfo {
    @SerializedName("impRequests")
    public List<ImpRequests> impRequests;

    public SplashClientInfo(Context context, String tagId) {
        super(context);
        impRequests = createImpRequests(tagId);
    }

    /**
     * Builds a one-element list whose template is the full comma-joined list from
     * SplashAdInfo.getSupportTypes, paired with the given tagId.
     */
    private List<ImpRequests> createImpRequests(String tagId) {
        List<ImpRequests> requestsList = new ArrayList<ImpRequests>();

        // 开屏当前支持的广告类型，这里传过去，服务端就会只选择以下几种
        requestsList.add(new ImpRequests(SplashAdInfo.getSupportTypes(), tagId));

        return requestsList;
    }

    public static class ImpRequests {
        @SerializedName("template")
        private String mTemplate;
        @SerializedName("tagId")
        private String mTagId;

        /**
         * Leaves mTagId null.
         */
        public ImpRequests(String template) {
            mTemplate = template;
        }

        public ImpRequests(String template, String tagId) {
            mTemplate = template;
            mTagId = tagId;
        }
    }
}
