/*
 * Builds analytics actions for ad events and sends them to the Analytics tracker named by the
 * config key. generateCommonAdAction names the action by category and event. It adds device and
 * app fields through addCommonParam, plus click coordinates, the event name and the ex value.
 * Subclasses create actions with these helpers and pass them to trackAdAction or trackAction.
 */
package com.xiaomi.ad.sdk.common.tracker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.model.track.AdEvent;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.NetworkUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.EventAction;
import com.xiaomi.analytics.LogEvent;

public class BaseAdTracker {

    protected Context mContext;
    protected Analytics mAnalytics;
    protected String mConfigKey;//用于获取统计平台的tracker

    //统计时的分类名称,为空时不带分类
    protected String mCategory;

    public BaseAdTracker(Context context, @NonNull String configKey) {
        // Keeps the application context, so the tracker does not hold on to an Activity passed in;
        // addCommonParam reads the package and version from it.
        mContext = context.getApplicationContext();
        mAnalytics = Analytics.getInstance(context);
        mConfigKey = configKey;
    }

    public BaseAdTracker(Context context, @NonNull String configKey, @Nullable String category) {
        this(context, configKey);
        mCategory = category;
    }


    public void setConfigKey(String key) {
        mConfigKey = key;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getConfigKey() {
        return mConfigKey;
    }

    public String getCategory() {
        return mCategory;
    }

    protected AdAction generateCommonAdAction(@Nullable String category, @NonNull AdEvent event, @Nullable ViewEventInfo interactEvent, String addtionalIdentifier) {
        // A null or empty category makes an action named only by the event; otherwise both the
        // category and the event name are used.
        AdAction aa = TextUtils.isEmpty(category) ? Actions.newAdAction(event.name()) : Actions.newAdAction(category, event.name());
        addCommonParam(aa);

        if (interactEvent != null) {
            aa.addParam("downX", interactEvent.clickDownX);
            aa.addParam("downY", interactEvent.clickDownY);
            aa.addParam("upX", interactEvent.clickUpX);
            aa.addParam("upY", interactEvent.clickUpY);
        }

        aa.addParam("e", event.name());

        // With both a pass-back value and an additional identifier, ex is added twice, pass-back
        // first; which value a repeated key keeps is up to AdAction.
        if (event.mAdInfo != null) {
            aa.addParam("ex", event.mAdInfo.getAdPassBack());
        }

        if (!TextUtils.isEmpty(addtionalIdentifier)) {
            aa.addParam("ex", addtionalIdentifier);
        }
        return aa;
    }

    protected EventAction generateCommonEventAction(String address) {
        EventAction ea = Actions.newEventAction(address);
        addCommonParam(ea);
        return ea;
    }

    protected void addCommonParam(Action action) {
        String pkg = mContext.getPackageName();
        // ts is the time the action is built, which for queued events is later than the
        // trackAdEvent call.
        action.addParam("n", NetworkUtils.getNetworkState(mContext))
                .addParam("pkg", pkg)
                .addParam("avc", AndroidUtils.getVersionCode(mContext))
                .addParam("avn", AndroidUtils.getVersionName(mContext))
                .addParam("ts", System.currentTimeMillis());
    }

    public void trackAdAction(AdAction action) {
        // The tracker is looked up by mConfigKey on every call, so setConfigKey changes where
        // later actions go; trackAction differs only by passing the default id type.
        mAnalytics.getTracker(mConfigKey).track("com.miui.systemAdSolution", action);
    }

    public void trackAction(Action action) {
        mAnalytics.getTracker(mConfigKey).track("com.miui.systemAdSolution", action, LogEvent.IdType.TYPE_DEFAULT);
    }
}
