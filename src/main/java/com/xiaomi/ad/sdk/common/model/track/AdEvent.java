package com.xiaomi.ad.sdk.common.model.track;

import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;

/**
 * A tracked ad event, by its number, and the ad it concerns (null for events of no ad).
 */
public class AdEvent {
    private final int mEvent;
    public final BaseAdInfo mAdInfo;

    public AdEvent(int event) {
        this(event, null);
    }

    public AdEvent(int event, BaseAdInfo adInfo) {
        mEvent = event;
        mAdInfo = adInfo;
    }

    /**
     * The event's name as the analytics service knows it; the number for events it has no name
     * for.
     */
    public String name() {
        switch (mEvent) {
            case 0: return "VIEW";
            case 1: return "CLICK";
            case 2: return "SKIP";
            case 3: return "FINISH";
            case 4: return "VIEW_FAIL";
            case 5: return "CUSTOM_CLICK";
            case 14: return "VIDEO_START";
            case 15: return "VIDEO_FINISH";
            case 16: return "VIDEO_FAIL";
            case 60: return "DEEPLINK";
            case 61: return "DEEPLINK_SUCCESS";
            case 62: return "DEEPLINK_FAIL";
            case 63: return "LANDING_PAGE";
            case 65: return "APP_LAUNCH_START";
            case 66: return "APP_LAUNCH_SUCCESS";
            case 67: return "APP_LAUNCH_FAIL";
            case 70: return "SHARE";
            default: return String.valueOf(mEvent);
        }
    }
}
