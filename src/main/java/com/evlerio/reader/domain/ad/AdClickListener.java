/*
 * Accepts an ad click only when the ad's scroll container has been still long enough. An accepted
 * click is tracked, counted on the shared AdEventCounter, then handed to the ClickAction.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import androidx.annotation.NonNull;

import com.evlerio.reader.domain.ad.action.ClickAction;

/*
 * 监听由于滚动引起的假点击
 */
public class AdClickListener implements View.OnClickListener {
    private final View view;
    private final AdEventCounter counter;
    private final ClickAction action;
    private final AdItem adItem;

    public AdClickListener(AdItem adItem, View view, @NonNull AdEventCounter counter, @NonNull ClickAction action) {
        this.adItem = adItem;
        this.counter = counter;
        this.view = view;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Checks the view given at construction, not the clicked one. A click during or right
        // after a scroll is dropped with no tracking, count or action.
        if (!ScrollIdleChecker.isViewScrollIdle(this.view)) {
            return;
        }

        AdEventTracker.get().trackClick(adItem);
        counter.incrementClick();
        action.perform();
    }
}
