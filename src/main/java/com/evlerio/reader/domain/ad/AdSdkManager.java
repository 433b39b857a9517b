/*
 * Sets up two ad SDKs and shows the splash ad. init creates the shared instance, and the
 * constructor's setAdsEnabled call starts both SDKs the first time ads are enabled. The
 * initialized flag makes that setup run only once, so turning ads off later only stops showSplash
 * from loading. showSplash builds the splash config, picks a slot code from ReaderEnv's onMiui
 * check, and reports the outcome through the caller's interaction listener.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.evlerio.core.app.Singleton;
import com.evlerio.core.app.SingletonHolder;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdSdk;
import com.xiaomi.ad.mediation.MMAdSdkConfig;
import com.xiaomi.ad.mediation.mi.MiSdkSplashAdapter;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.ad.sdk.AdSdk;
import com.xiaomi.ad.sdk.AdSdkConfig;

public class AdSdkManager implements Singleton {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SPLASH_PLACEMENT = "YOUR_SPLASH_PLACEMENT_ID";
    private static final String MIUI_SLOT_CODE = "YOUR_MIUI_SPLASH_TAG_ID";
    private static final String NON_MIUI_SLOT_CODE = "YOUR_SPLASH_TAG_ID";
    private static final SingletonHolder<AdSdkManager> HOLDER = new SingletonHolder<>();

    private final Context context;

    private boolean adsEnabled = false;
    private boolean initialized = false;

    private AdSdkManager(Context context, boolean adsEnabled) {
        this.context = context;
        setAdsEnabled(adsEnabled);
    }

    public static void init(Context context, boolean adsEnabled) {
        HOLDER.set(new AdSdkManager(context, adsEnabled));
    }

    public static AdSdkManager getInstance() {
        return HOLDER.get();
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
        // Setup runs only the first time ads are enabled. Enabling again repeats nothing, and
        // disabling does not shut the SDKs down.
        if (this.adsEnabled && !initialized) {
            initMiSdk();
            initAdSdk();
            initialized = true;
        }
    }

    private void initMiSdk() {
        MMAdSdkConfig config = new MMAdSdkConfig();

        MMAdSdk.init(context, config);
        // Maps the splash ad type on the named network to the placement and adapter class, so
        // splash loads go through that adapter.
        MMAdSdk.registerAdapter("xiaomi", "AD_TYPE_SPLASH", SPLASH_PLACEMENT, MiSdkSplashAdapter.class);
    }

    private void initAdSdk() {
        AdSdk.init(context);

        AdSdkConfig adSdkConfig = new AdSdkConfig.Builder()
                .setUseBrowser(true)
                .setWebViewBackground(ContextCompat.getColor(context, android.R.color.white))
                .setWebViewForeground(Color.WHITE)
                .setAppKey(APP_KEY)
                .build();
        AdSdk.setAdSdkConfig(adSdkConfig);
    }

    public void showSplash(ViewGroup container, MMAdSplash.SplashAdInteractionListener interactionListener) {
        // With ads off, the listener is told the ad was skipped, so the caller goes on as if the
        // splash had ended.
        if (!adsEnabled) {
            interactionListener.onAdSkip();
            return;
        }

        MMAdConfig mimoAdConfig = new MMAdConfig();
        mimoAdConfig.imageWidth = 1080;
        mimoAdConfig.imageHeight = 1320;

        mimoAdConfig.supportDeeplink = true;

        mimoAdConfig.splashAdTimeOut = 1000;

        mimoAdConfig.setSplashActivity(DkApp.get().getTopActivity());

        //开发者设置需要展示广告的布局
        mimoAdConfig.setSplashContainer(container);

        //设置口号区域字体颜色值
        mimoAdConfig.sloganColor = Color.BLACK;

        // Devices where onMiui is true use one slot code; all others use the other.
        String slotCode;
        if (ReaderEnv.get().onMiui()) {
            slotCode = MIUI_SLOT_CODE;
        } else {
            slotCode = NON_MIUI_SLOT_CODE;
        }
        MMAdSplash adSplash = new MMAdSplash(DkApp.get(), slotCode);

        adSplash.onCreate();
        //调用开屏界面加载
        adSplash.load(mimoAdConfig, interactionListener);
    }
}
