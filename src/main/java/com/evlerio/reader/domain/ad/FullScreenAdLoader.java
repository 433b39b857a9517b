/*
 * Reuses SplashAdLoader's loading and changes only the ad slot. It asks for an express view the
 * size of the current screen in dp, and for images accepted at 1080x1920.
 */
package com.evlerio.reader.domain.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ad.AdEventReporter;

public class FullScreenAdLoader extends SplashAdLoader {
    public FullScreenAdLoader(TTAdNative adNative, AdEventReporter statsReporter) {
        super(adNative, statsReporter);
    }

    @Override
    @NonNull
    AdSlot createAdSlot(String adCodeId) {
        // Screen metrics come from whichever activity is on top when the slot is built. For
        // example, a 1080x2340 px screen at density 2.75 gives 392.7 and 850.9 dp, which the int
        // casts truncate to 392x850.
        Activity activity = DkApp.get().getTopActivity();
        int widthDp = (int) DisplayUtils.pixelsToDips(activity, DisplayUtils.getScreenWidth(activity));
        int heightDp = (int) DisplayUtils.pixelsToDips(activity, DisplayUtils.getScreenHeight(activity));
        return new AdSlot.Builder()
                .setCodeId(adCodeId).setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .build();
    }
}
