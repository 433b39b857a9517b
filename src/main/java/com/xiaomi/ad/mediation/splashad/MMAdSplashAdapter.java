/*
 * Relays a splash ad's lifecycle to the app's splash listener. loadAndShow keeps the interaction
 * listener when it is a splash one, and the notify methods that subclasses call forward show,
 * click, skip, dismiss and error events to it. Show and click are also tracked as VIEW and CLICK.
 * That tracking happens even when no listener is set, while the other events then go nowhere.
 */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoadAndShowAdapter;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowInteractionListener;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowListener;

/**
 * Base of the splash adapters: it passes what the DSP's splash does on to the app's
 * SplashAdInteractionListener, and tracks views and clicks.
 */
public abstract class MMAdSplashAdapter extends MMAdLoadAndShowAdapter {
    /**
     * Null before loadAndShow and whenever the listener passed is not a splash listener.
     */
    @Nullable
    private MMAdSplash.SplashAdInteractionListener mInteractionListener;

    public MMAdSplashAdapter(@NonNull Context context, @NonNull String appId) {
        super(context, appId);
    }

    @Override
    public <T extends AdLoadAndShowInteractionListener> void loadAndShow(
            @NonNull AdInternalConfig config, @Nullable AdLoadAndShowListener listener, T interaction) {
        super.loadAndShow(config, listener, interaction);
        // A listener of another type, or null, clears the field, so later events reach no app
        // callback.
        mInteractionListener = interaction instanceof MMAdSplash.SplashAdInteractionListener
                ? (MMAdSplash.SplashAdInteractionListener) interaction : null;
    }

    protected void notifyAdShow() {
        // Tracked first, whether or not an app listener is set.
        trackInteraction("VIEW");
        if (mInteractionListener != null) {
            mInteractionListener.onAdShow();
        }
    }

    protected void notifyAdClicked() {
        trackInteraction("CLICK");
        if (mInteractionListener != null) {
            mInteractionListener.onAdClicked();
        }
    }

    protected void notifyAdSkip() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdSkip();
        }
    }

    protected void notifyAdDismissed() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdDismissed();
        }
    }

    protected void notifyAdError(MMAdError error) {
        if (mInteractionListener != null) {
            mInteractionListener.onError(error);
        }
    }
}
