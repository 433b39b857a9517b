/*
 * Told when a load-and-show ad has loaded, or why it failed.
 */
package com.xiaomi.ad.mediation.internal.loader.loadandshow;

import com.xiaomi.ad.mediation.MMAdError;

public interface AdLoadAndShowListener {
    void onLoaded();

    void onError(MMAdError error);
}
