/*
 * Stand-in for the Toutiao ad SDK's ad manager: it makes the clients that load ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
