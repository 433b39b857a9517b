/*
 * Keeps the activity and ad item given at construction; perform starts a view intent for the
 * item's action URL from that activity, reading the URL only when the tap happens.
 */
package com.evlerio.reader.domain.ad.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evlerio.reader.domain.ad.AdItem;

/**
 * Opens a link ad's page from the activity.
 */
public class ActivityClickAction implements ClickAction {
    private final Activity activity;
    private final AdItem adItem;

    public ActivityClickAction(Activity activity, AdItem adItem) {
        this.activity = activity;
        this.adItem = adItem;
    }

    @Override
    public void perform() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.actionUrl)));
    }
}
