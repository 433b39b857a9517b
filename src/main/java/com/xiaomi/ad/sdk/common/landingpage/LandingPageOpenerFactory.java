/*
 * Builds the default landing page opener, which views a URL through an ACTION_VIEW intent that is
 * limited to a package when one is given. The availability check and the open both build the same
 * intent, so a positive check describes what open will start.
 */
package com.xiaomi.ad.sdk.common.landingpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.util.MLog;

public class LandingPageOpenerFactory {
    private static final String TAG = "LandingPageOpener";

    private LandingPageOpenerFactory() {
    }

    /**
     * An opener that views the URL with whichever activity takes it.
     */
    public static ILandingPageOpener createDefaultLandingPageOpener() {
        return new ILandingPageOpener() {
            @Override
            public boolean checkOpenAvailable(Context context, String url, String packageName) {
                // MATCH_DEFAULT_ONLY keeps to activities that accept the implicit intent
                // startActivity would send.
                return !context.getPackageManager().queryIntentActivities(createIntent(url, packageName),
                        PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
            }

            @Override
            public boolean open(Context context, String url, String packageName) {
                // Any failure, such as no matching activity, is logged and reported as false
                // instead of thrown.
                try {
                    context.startActivity(createIntent(url, packageName));
                    return true;
                } catch (Exception e) {
                    MLog.e(TAG, "Failed to open " + url, e);
                    return false;
                }
            }
        };
    }

    private static Intent createIntent(String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
