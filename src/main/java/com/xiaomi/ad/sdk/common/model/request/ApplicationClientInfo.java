/*
 * Gathers the client facts an ad request sends, and serializes them to JSON with the shared Gson
 * under the SerializedName keys. Fields with initializers are read from the platform when the
 * object is built. The constructor fills the fields that need a Context: package, version name,
 * screen pixels and network state.
 */
package com.xiaomi.ad.sdk.common.model.request;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.AdSdk;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.GsonHolder;
import com.xiaomi.ad.sdk.common.util.NetworkUtils;

import java.util.Locale;

/**
 * What an ad request tells the server about the app, the device's kind and screen, and the
 * network. No device identifier is sent.
 */
public class ApplicationClientInfo {
    @SerializedName("packageName")
    private String mPackageName;
    @SerializedName("version")
    private String mVersion;
    @SerializedName("sdkVersion")
    private String mSdkVersion = AdSdk.VALUE_SDK_VERSION;
    @SerializedName("os")
    private String mOs = "android";
    @SerializedName("osVersion")
    private int mOsVersion = Build.VERSION.SDK_INT;
    @SerializedName("make")
    private String mMake = Build.MANUFACTURER;
    @SerializedName("model")
    private String mModel = Build.MODEL;
    @SerializedName("screenWidth")
    private int mScreenWidth;
    @SerializedName("screenHeight")
    private int mScreenHeight;
    @SerializedName("language")
    private String mLanguage = Locale.getDefault().toString();
    @SerializedName("network")
    private int mNetwork;

    public ApplicationClientInfo(Context context) {
        mPackageName = context.getPackageName();
        // Null when the package manager does not find the app's own package.
        mVersion = AndroidUtils.getVersionName(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes from the display metrics at construction, so they reflect the orientation at
        // that moment.
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // Elsewhere this is compared with AdNetType values, where 0 means no network.
        mNetwork = NetworkUtils.getNetworkState(context);
    }

    public String toJson() {
        return GsonHolder.getGson().toJson(this);
    }
}
