/*
 * Result of one DSP load: the ads returned, or an error.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import com.xiaomi.ad.mediation.MMAdError;

import java.util.List;

public interface AdLoadListener<T> {
    void onLoaded(List<T> ads);

    void onError(MMAdError error);
}
