package com.evlerio.reader.domain.ad.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.PackageUtils;

/**
 * A tap on an app ad outside its download button: opens the app when it is installed, else the
 * app's page in the app market.
 */
public class DefaultClickAction implements ClickAction {
    private final Context context;
    private final AdItem adItem;

    public DefaultClickAction(Context context, AdItem adItem) {
        this.context = context;
        this.adItem = adItem;
    }

    @Override
    public void perform() {
        if (PackageUtils.isAppInstalled(context, adItem.packageName)) {
            PackageUtils.launchApp(context, adItem.packageName);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.downloadUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
