/*
 * Immutable ad event holding an ad id and a type string, which toMap turns into a two-entry map
 * under the keys ad_id and type. The type is meant to be one of the string constants below.
 * EventType has source retention, so it leaves no trace in compiled classes.
 */
package com.evlerio.reader.ad;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class AdEvent2 {
    public AdEvent2(String adId, String type) {
        this.adId = adId;
        this.type = type;
    }

    /**
     * Builds a new map on every call, so callers may change it freely.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id", adId);
        map.put("type", type);
        return map;
    }

    private final String adId;
    private final String type;

    public static final String requestType = "request";
    public static final String fetchedType = "fetched";
    public static final String exposedType = "exposed";
    public static final String clickedType = "clicked";
    public static final String rewardedType = "rewarded";
    public static final String downloadStartType = "download_start";
    public static final String downloadSuccessType = "download_success";

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }
}
