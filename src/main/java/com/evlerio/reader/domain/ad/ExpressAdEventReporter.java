package com.evlerio.reader.domain.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evlerio.reader.UmengManager;

import java.util.HashMap;

/**
 * Sends each express-ad and dislike callback as one analytics event under EXPRESS_AD. The callback
 * name is the key, and the callback's arguments become the text value.
 */
class ExpressAdEventReporter implements TTAdDislike.DislikeInteractionCallback, TTNativeExpressAd.ExpressAdInteractionListener {
    private final UmengManager umengManager;
    private static final String EVENT_KEY = "EXPRESS_AD";

    ExpressAdEventReporter(UmengManager umengManager) {
        this.umengManager = umengManager;
    }

    /**
     * Builds a new single-entry map for every event.
     */
    private void recordEvent(String eventKey, String eventTag) {
        HashMap<String, String> eventValues = new HashMap<>();
        eventValues.put(eventKey, eventTag);

        umengManager.onEvent(EVENT_KEY, eventValues);
    }

    void recordRequest(String options) {
        recordEvent("request", options);
    }

    @Override
    public void onAdClicked(View view, int i) {
        // The view is embedded through its toString output, so the text differs per view instance.
        recordEvent("click", "view: " + view + " i: " + i);
    }

    @Override
    public void onAdShow(View view, int i) {
        recordEvent("show", "view: " + view + " i: " + i);
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        recordEvent("render_fail", "view: " + view + " s: " + s + " i: " + i);
    }

    @Override
    public void onRenderSuccess(View view, float i, float i2) {
        recordEvent("render_success", "view: " + view + " v: " + i + " v1: " + i2);
    }

    @Override
    public void onSelected(int i, String s) {
        recordEvent("dislike_selected", "i: " + i + " s: " + s);
    }

    @Override
    public void onCancel() {
        recordEvent("dislike_cancel", "cancel");
    }

    @Override
    public void onRefuse() {

    }
}
