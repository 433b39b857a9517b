/*
 * Holds what an ad display needs about where it is shown: the target view group and its context,
 * the placement string, a finish listener and an event reporter. The status bar height is read
 * once at construction. It stays 0 unless ReaderEnv reports an asymmetrical device.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ad.AdEventReporter;

public class AdContainer {
    public final ViewGroup container;
    public final String placement;
    public final ShowFinishListener provider;
    public final AdEventReporter statistics;
    public final Context context;
    public final int statusBarHeight;

    public AdContainer(@NonNull ViewGroup container, @NonNull ShowFinishListener provider, @NonNull AdEventReporter statistics, @NonNull String placement) {
        this.container = container;
        context = container.getContext();
        this.provider = provider;
        this.statistics = statistics;
        this.placement = placement;
        statusBarHeight = ReaderEnv.get().isAsymmetricalDevice() ? ReaderEnv.get().getStatusBarHeight(context) : 0;
    }

}
