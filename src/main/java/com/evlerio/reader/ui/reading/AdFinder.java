/*
 * Declares a lookup that returns an ad item for an ad request.
 */
package com.evlerio.reader.ui.reading;

import com.evlerio.reader.domain.ad.AdItem;

public interface AdFinder {
    AdItem findAd(AdRequest request);
}
