/*
 * Stand-in for the Toutiao ad SDK's feed ad: a native ad (see TTNativeAd).
 */
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(String codeId) {
        super(codeId);
    }
}
