/*
 * Ad source under key "yimi" that builds requests for one slot and loads the first available ad
 * through ReadingAdManager. The requests are capped by the reader's maximum ad count. A loaded
 * view tagged with an unexpired AdItem whose templateType is not 20 is wrapped in a full-size
 * frame, and a null view yields a failed result.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.reader.ReaderEnv;

import java.util.LinkedList;

class YimiInsertProvider extends AdProvider<View> {
    private final Context context;
    private final ReadingAdManager adManager;
    private final boolean isMiui;

    YimiInsertProvider(Context context, ReadingAdManager adManager) {
        super("yimi");
        this.context = context;
        this.adManager = adManager;
        isMiui = ReaderEnv.get().onMiui();
    }

    @Override
    public AdResult<View> getAdView() {
        DiagnosticLogger.getInstance().log(LogLevel.INFO, "ad_origin", "ReadingInsert  YIMI ");
        ReadingBrightnessFeature readerFeature = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
        // Without the reader feature there is no cap.
        int maxCount = readerFeature == null ? Integer.MAX_VALUE : readerFeature.getMaxAdCount();
        String[] slotIds = getAdSlots();
        final LinkedList<AdRequest> requests = adManager.buildAdRequests(slotIds, maxCount);
        View view = adManager.loadFirstAd(context, requests, com.evlerio.reader.domain.ad.AdPool.secondaryQuota);
        // Views without an AdItem tag are returned unwrapped.
        if (view != null && view.getTag() instanceof com.evlerio.reader.domain.ad.AdItem) {
            com.evlerio.reader.domain.ad.AdItem item = (com.evlerio.reader.domain.ad.AdItem) view.getTag();
            // Expired items and templateType 20 also skip the wrapper.
            if (item.templateType != 20 && !item.isExpired()) {
                // Wrap the ad in a full-size frame so it is shown centered.
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // The wrapper carries the same tag, so callers reading the AdItem from the
                // returned view still find it.
                frameLayout.setTag(view.getTag());
                view = frameLayout;
            }
        }
        // AdResult(V) succeeds only for a non-null view, so a chain can try the next key.
        return new AdResult<>(view);
    }

    /**
     * The slot depends on ReaderEnv's onMiui flag, read once in the constructor, so each call uses
     * the same single slot id.
     */
    private String[] getAdSlots() {
        String[] slotIds;
        if (isMiui) {
            slotIds = new String[]{"1.115.a.1"};
        } else {
            slotIds = new String[]{"1.115.1.1"};
        }
        return slotIds;
    }
}
