/*
 * Fetches the mediation configuration by POSTing device and app details as form parameters, and
 * turns the response text into a MediationConfig. request hands off to the inherited connect with
 * a 20-second timeout. The overrides build the request and parse the reply. The request includes
 * the MD5 of the config currently held by the MediationConfigModel singleton.
 */
package com.xiaomi.ad.mediation.internal.config;

import android.content.Context;
import android.os.Build;

import com.xiaomi.ad.common.device.DeviceAdapterFactory;
import com.xiaomi.ad.common.network.HttpRequest;
import com.xiaomi.ad.common.network.Server;
import com.xiaomi.ad.common.network.Servers;
import com.xiaomi.ad.common.util.AndroidUtils;
import com.xiaomi.ad.common.util.TimeUtils;

public class MediationConfigServer extends Server<MediationConfig> {
    private static final String MEDIATION_CONFIG_URL = "config/v1/getmedconfig";
    private static final String BRAND = "b";
    private static final String MODEL = "m";
    private static final String ANDROID_VERSION = "av";
    private static final String AD_SDK_VERSION = "asv";
    private static final String PACKAGE_NAME = "pn";
    private static final String APP_VERSION = "apv";
    private static final String OAID = "oaid";
    private static final String IMEI_MD5 = "imd5";
    private static final String CONFIG_MD5 = "comd5";

    /**
     * 20 × one second in milliseconds, so a 20-second limit.
     */
    private static final int TIME_OUT = 20 * TimeUtils.ONE_SECOND_IN_MS;

    public MediationConfigServer() {
        super(Servers.getServerUrl(MEDIATION_CONFIG_URL));
    }

    /**
     * Callers cannot choose a timeout; every call uses TIME_OUT.
     */
    public void request(Context context) {
        connect(context, TIME_OUT);
    }

    @Override
    protected String getTagPrefix() {
        return "MediationConfigServer";
    }

    @Override
    protected HttpRequest buildHttpRequest() throws Exception {
        HttpRequest httpRequest = HttpRequest.build(mUrl);
        // When the builder cannot produce a request, null is returned before any headers or
        // parameters are added.
        if (null == httpRequest) {
            return null;
        }

        httpRequest.setMethod(HttpRequest.Method.POST);
        // Form encoding fits the flat key/value parameters added below.
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; UTF-8");

        // 设备基本信息
        addHttpParam(httpRequest, BRAND, Build.BRAND);
        addHttpParam(httpRequest, MODEL, Build.MODEL);
        addHttpParam(httpRequest, ANDROID_VERSION, AndroidUtils.getRomVersion(mContext));
        // The SDK version is sent as a fixed literal, not read at runtime.
        addHttpParam(httpRequest, AD_SDK_VERSION, "1.4.0");
        addHttpParam(httpRequest, PACKAGE_NAME, mContext.getPackageName());
        addHttpParam(httpRequest, APP_VERSION, AndroidUtils.getVersionName(mContext));
        addHttpParam(httpRequest, OAID, DeviceAdapterFactory.getDeviceAdapter().getOAId(mContext));

        // A missing hashed IMEI is sent as an empty string, so the imd5 key is always present.
        String imeiMd5 = AndroidUtils.getHashedIMEI(mContext);
        if (null != imeiMd5) {
            addHttpParam(httpRequest, IMEI_MD5, imeiMd5);
        } else {
            addHttpParam(httpRequest, IMEI_MD5, "");
        }

        // Sends the stored config's configMd5, or an empty string if the model holds no config
        // yet; added via addParam directly, unlike the fields above.
        MediationConfig config = MediationConfigModel.getInstance().getConfig();
        if (null != config) {
            httpRequest.addParam(CONFIG_MD5, config.configMd5);
        } else {
            httpRequest.addParam(CONFIG_MD5, "");
        }

        return httpRequest;
    }

    @Override
    protected MediationConfig parseHttpResponse(String response) {
        // Parsing, including any malformed input, is left entirely to
        // MediationConfig.fromResponse.
        return MediationConfig.fromResponse(response);
    }
}
