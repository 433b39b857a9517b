/*
 * A DSP that loads and shows an ad in one call, with separate load and interaction listeners.
 */
package com.xiaomi.ad.mediation.internal.loader.loadandshow;

import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;

public interface AdLoadAndShowable {
    <T extends AdLoadAndShowInteractionListener> void loadAndShow(AdInternalConfig config,
            AdLoadAndShowListener listener, T interactionListener);

    String getDspName();
}
