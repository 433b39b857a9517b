package com.xiaomi.ad.sdk.common.landingpage;

import android.content.Context;

/**
 * Opens an ad's deeplink or landing page, in the given package when there is one.
 */
public interface ILandingPageOpener {
    boolean checkOpenAvailable(Context context, String url, String packageName);

    boolean open(Context context, String url, String packageName);
}
