package com.evlerio.reader.domain.ad;

/**
 * Told when bookshelf feed ads become available.
 */
public interface AdFeedListener {
    void onFeedAdReady();
}
