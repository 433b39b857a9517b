/*
 * Gives SplashAdLoader a slot for the code id that supports deep links and accepts 1080 by 1920
 * images. All the loading happens in the base class.
 */
package com.evlerio.reader.domain.ad;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evlerio.reader.ad.AdEventReporter;

public class ToutiaoSplashAdLoader extends SplashAdLoader {
    public ToutiaoSplashAdLoader(TTAdNative adNative, AdEventReporter statsReporter) {
        super(adNative, statsReporter);
    }

    @Override
    @NonNull
    AdSlot createAdSlot(String codeId) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
    }
}
