package com.xiaomi.ad.mediation.internal.loader.loadandshow;

import com.xiaomi.ad.mediation.MMAdError;

/**
 * The app's listener of an ad that is loaded and shown in one step.
 */
public interface AdLoadAndShowInteractionListener {
    void onError(MMAdError error);
}
