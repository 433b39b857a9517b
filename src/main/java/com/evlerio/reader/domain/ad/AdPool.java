package com.evlerio.reader.domain.ad;

import com.evlerio.reader.common.webservices.WebSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ads fetched from the ad server, kept per slot. A slot is fetched again when its last ad is
 * taken or when it is asked for and has none.
 */
public class AdPool {
    /**
     * The quota of the ad pages inside a book.
     */
    public static final Quota secondaryQuota = new Quota();
    private final Map<String, LinkedList<AdItem>> ads = new HashMap<>();
    private final Set<String> loading = new HashSet<>();

    /**
     * How many ads were handed out against a limit.
     */
    public static class Quota {
        int used;
    }

    AdItem take(String slotId, int maxCount, Quota quota) {
        if (quota.used >= maxCount) {
            return null;
        }
        LinkedList<AdItem> queue = ads.get(slotId);
        AdItem ad = queue == null ? null : queue.poll();
        if (queue == null || queue.isEmpty()) {
            load(slotId);
        }
        if (ad != null) {
            quota.used++;
        }
        return ad;
    }

    private void load(final String slotId) {
        if (!loading.add(slotId)) {
            return;
        }
        new WebSession() {
            private List<AdItem> fetched;

            @Override
            protected void onSessionTry() throws Exception {
                fetched = new AdService(this).fetchAds(slotId);
            }

            @Override
            protected void onSessionSucceeded() {
                loading.remove(slotId);
                if (!ads.containsKey(slotId)) {
                    ads.put(slotId, new LinkedList<AdItem>());
                }
                ads.get(slotId).addAll(fetched);
            }

            @Override
            protected void onSessionFailed() {
                loading.remove(slotId);
            }
        }.open();
    }

    void clear() {
        ads.clear();
        loading.clear();
    }
}
