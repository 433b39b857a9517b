package com.xiaomi.ad.mediation.internal;

import com.xiaomi.ad.mediation.internal.track.DspLoadAction;

/**
 * An ad loaded from a DSP, which tells the load tracking about itself.
 */
public abstract class BaseAd {
    public abstract DspLoadAction.DspAd generateTrackAd();
}
