package com.evlerio.reader.domain.ad.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evlerio.reader.domain.ad.AdEventTracker;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.PackageUtils;

/**
 * Opens an ad's app when it is installed; else hands its APK's address to the browser, which
 * downloads it. Either way the tap is reported.
 */
public class IntentLauncher {
    private final Activity activity;
    private final AdEventTracker tracker;

    public IntentLauncher(Activity activity, AdEventTracker tracker) {
        this.activity = activity;
        this.tracker = tracker;
    }

    public void launch(AdItem adItem) {
        tracker.trackClick(adItem);
        if (PackageUtils.isAppInstalled(activity, adItem.packageName)) {
            PackageUtils.launchApp(activity, adItem.packageName);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.actionUrl)));
        }
    }
}
