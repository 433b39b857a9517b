/*
 * Forwards express ad interaction and dislike callbacks to the UmengManager as events. Each one
 * records an event under the fixed EXPRESS_AD id, whose single map entry pairs an action name with
 * text built from the callback's arguments. recordRequest logs the request options the same way.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evlerio.reader.UmengManager;

import java.util.HashMap;

class ExpressAdEventReporter implements TTAdDislike.DislikeInteractionCallback, TTNativeExpressAd.ExpressAdInteractionListener {
    private final UmengManager umengManager;
    private static final String EVENT_KEY = "EXPRESS_AD";

    ExpressAdEventReporter(UmengManager umengManager) {
        this.umengManager = umengManager;
    }

    private void recordEvent(String eventKey, String eventTag) {
        HashMap<String, String> eventValues = new HashMap<>();
        eventValues.put(eventKey, eventTag);

        umengManager.onEvent(EVENT_KEY, eventValues);
    }

    void recordRequest(String options) {
        recordEvent("request", options);
    }

    @Override
    public void onAdClicked(View view, int type) {
        // Example: onAdClicked(v, 2) records {"click": "view: " + v + " i: 2"}, where v appears as
        // its toString.
        recordEvent("click", "view: " + view + " i: " + type);
    }

    @Override
    public void onAdShow(View view, int type) {
        recordEvent("show", "view: " + view + " i: " + type);
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        recordEvent("render_fail", "view: " + view + " s: " + message + " i: " + code);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        recordEvent("render_success", "view: " + view + " v: " + width + " v1: " + height);
    }

    @Override
    public void onSelected(int position, String value) {
        recordEvent("dislike_selected", "i: " + position + " s: " + value);
    }

    @Override
    public void onCancel() {
        recordEvent("dislike_cancel", "cancel");
    }

    /**
     * A refused dislike records no event.
     */
    @Override
    public void onRefuse() {

    }
}
