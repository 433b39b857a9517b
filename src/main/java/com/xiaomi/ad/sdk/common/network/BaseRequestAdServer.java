/*
 * Requests a list of ads from the ad server and turns the JSON reply into a typed response.
 * requestAd stores the context and tag id, then calls the inherited connect. buildHttpRequest
 * reads those two fields to form a POST carrying clientInfo and v form parameters.
 * parseHttpResponse decodes the reply body with Gson, using the Type given at construction.
 */
package com.xiaomi.ad.sdk.common.network;

import android.content.Context;

import com.xiaomi.ad.sdk.common.model.request.AdRequestClientInfo;
import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.model.response.BaseAdListResponse;
import com.xiaomi.ad.sdk.common.util.GsonHolder;
import com.xiaomi.ad.sdk.common.util.TimeUtils;

import java.lang.reflect.Type;

public class BaseRequestAdServer<T extends BaseAdInfo> extends Server<BaseAdListResponse<T>> {
    private static final String TAG = "BaseRequestAdServer";
    private static final String API_VERSION = "3.1";
    /**
     * 15 seconds in milliseconds, handed to connect() with each request.
     */
    private static final int REQUEST_TIME_OUT = 15 * TimeUtils.ONE_SECOND_IN_MS;
    public static final String AD_REQUEST_URL = "post/v3";

    private Context mContext;
    private Type mType;
    private String mTagId;

    /**
     * 类型擦除机制,Type需要在构建器里明确指定真实类型
     *
     * @param type
     */
    public BaseRequestAdServer(Type type) {
        super(Servers.getServerUrl(AD_REQUEST_URL));

        mType = type;
    }

    /**
     * 向服务器发起获取广告数据的请求
     */
    public BaseAdListResponse<T> requestAd(Context context, String tagId, String mediationRequestId, String mediationInfo) {
        // Both fields must be set before connect runs, because buildHttpRequest builds clientInfo
        // from them. They are instance fields, so two requestAd calls on one object share them.
        mContext = context;
        mTagId = tagId;

        Response<BaseAdListResponse<T>> resp = connect(mContext, mediationRequestId, mediationInfo, REQUEST_TIME_OUT);

        // A null or unsuccessful response both yield null, so callers must check for null rather
        // than expect an empty list.
        if (resp != null && resp.isSuccessful()) {
            return resp.getResult();
        }

        return null;
    }

    @Override
    protected HttpRequest buildHttpRequest() throws Exception {
        HttpRequest request = HttpRequest.build(mUrl);
        if (request == null) {
            return null;
        }

        request.setMethod(HttpRequest.Method.POST);

        request.addHeader("Content-Type", "application/x-www-form-urlencoded; UTF-8");
        request.addHeader("Cache-Control", "no-cache");

        AdRequestClientInfo clientInfo = new AdRequestClientInfo(mContext, mTagId);
        request.addParam("clientInfo", clientInfo.toJson());
        request.addParam("v", API_VERSION);

        return request;
    }

    /**
     * 类型擦除机制,Type需要在构建器里明确指定真实类型
     */
    @Override
    protected BaseAdListResponse<T> parseHttpResponse(String raw) {
        // Gson needs the full parameterized Type because T is erased at runtime. mType must
        // describe BaseAdListResponse with the concrete ad class, or the ads are not built as that
        // class.
        return GsonHolder.getGson().fromJson(raw, mType);
    }

    @Override
    protected String getTagPrefix() {
        return TAG;
    }
}
