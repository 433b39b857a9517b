/*
 * A DSP that loads ads of type T for one load config.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;

public interface AdLoadable<T> {
    void load(AdInternalConfig config, AdLoadListener<T> listener);

    String getDspName();
}
