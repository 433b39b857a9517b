/*
 * Resolves the web addresses the SDK opens for the current host app, using two inputs: the app key
 * from SdkConfig.getAppKey() and the staging flag from GlobalHolder.isStagingOn(). Each getter
 * compares the key against one or both known keys and then picks the staging or production
 * constant. When no key matches, it returns an empty string. Some addresses exist for only one
 * app: gold coin and coin record are XK_VIDEO only, while center info and receive reward are XGAME
 * only. The class holds no state, so every call reads both inputs fresh.
 */
package com.miui.zeus.mario.sdk;

import com.miui.zeus.utils.GlobalHolder;

public final class UrlConfig {

    /**
     * These two keys are the only values any getter matches. Each comparison is made as
     * constant.equals(key), so a null app key matches nothing and gets the empty string.
     */
    public static final String XK_VIDEO_APP_KEY = "XK_VIDEO";
    public static final String XGAME_APP_KEY = "XGAME";
    private static final String XKVIDEO_INPUTCODE = "https://video-growth.example/inputcode.html";
    private static final String XKVIDEO_INPUTCODE_STAGING = "http://tasks-staging.example/inputcode.html";
    private static final String XGAME_INPUTCODE = "https://tasks-online.example/inputcode.html";
    /**
     * This holds the same address as XKVIDEO_INPUTCODE_STAGING, so with staging on getInputCodeUrl
     * returns one address for both app keys.
     */
    private static final String XGAME_INPUTCODE_STAGING = "http://tasks-staging.example/inputcode.html";
    private static final String XKVIDEO_TASKCENTER = "http://video-activities.example/growthsystem/#/task";
    private static final String XKVIDEO_TASKCENTER_STAGING = "http://video-activities-staging.example/growthsystem/#/task";
    private static final String XGAME_TASKCENTER = "https://api-online.example/act/xgame-task/";
    private static final String XGAME_TASKCENTER_STAGING = "http://api-test.example/";
    private static final String XKVIDEO_INVITEFOLLOWER = "http://video-activities.example/growthsystem";
    private static final String XKVIDEO_INVITEFOLLOWER_STAGING = "http://video-activities-staging.example/growthsystem/#/";
    private static final String XGAME_INVITEFOLLOWER = "https://tasks-online.example/";
    private static final String XGAME_INVITEFOLLOWER_STAGING = "http://tasks-staging.example/";
    private static final String XKVIDEO_GOLDCOIN = "http://video-growth.example/service/account/coin";
    private static final String XKVIDEO_GOLDCOIN_STAGING = "http://tasks-staging.example/service/account/coin";
    private static final String XKVIDEO_GOLDCOINRECORD = "http://video-growth.example/service/account/coinRecord";
    private static final String XKVIDEO_GOLDCOINRECORD_STAGING = "http://tasks-staging.example/service/account/coinRecord";
    private static final String XGAME_CENTER_INFO = "https://tasks-online.example/service/task/index";
    private static final String XGAME_CENTER_INFO_STAGING = "http://tasks-staging.example/service/task/index";
    private static final String XGAME_RECEIVE_REWARD = "https://tasks-online.example/service/task/receiveReward";
    private static final String XGAME_RECEIVE_REWARD_STAGING = "http://tasks-staging.example/service/task/receiveReward";

    /**
     * XGAME is tested before XK_VIDEO. For example, key "XGAME" with staging on returns
     * XGAME_TASKCENTER_STAGING, and with staging off returns XGAME_TASKCENTER.
     */
    public static String getTaskCenterUrl() {
        if (XGAME_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XGAME_TASKCENTER_STAGING : XGAME_TASKCENTER;
        }

        if (XK_VIDEO_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XKVIDEO_TASKCENTER_STAGING : XKVIDEO_TASKCENTER;
        }

        // An empty string, not null, means the app key matched neither product. Callers must check
        // for it before loading the address.
        return "";
    }

    /**
     * This follows the same key-then-staging choice as getTaskCenterUrl, using the invite-follower
     * constants.
     */
    public static String getInviteFollowerrUrl() {
        if (XGAME_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XGAME_INVITEFOLLOWER_STAGING : XGAME_INVITEFOLLOWER;
        }

        if (XK_VIDEO_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XKVIDEO_INVITEFOLLOWER_STAGING : XKVIDEO_INVITEFOLLOWER;
        }

        return "";
    }

    public static String getInputCodeUrl() {
        if (XGAME_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XGAME_INPUTCODE_STAGING : XGAME_INPUTCODE;
        }

        if (XK_VIDEO_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XKVIDEO_INPUTCODE_STAGING : XKVIDEO_INPUTCODE;
        }

        return "";
    }

    /**
     * Only XK_VIDEO gets an address here. Key "XGAME" falls through to the empty string even
     * though it is a known key.
     */
    public static String getXkVideoGoldCoinUrl() {
        if (XK_VIDEO_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XKVIDEO_GOLDCOIN_STAGING : XKVIDEO_GOLDCOIN;
        }
        return "";
    }

    public static String getXkVideoGoldCoinRecordUrl() {
        if (XK_VIDEO_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XKVIDEO_GOLDCOINRECORD_STAGING : XKVIDEO_GOLDCOINRECORD;
        }
        return "";
    }

    /**
     * Only XGAME gets an address here, so under XK_VIDEO this returns an empty string whether
     * staging is on or off.
     */
    public static String getCenterInfoUrl() {
        if (XGAME_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XGAME_CENTER_INFO_STAGING : XGAME_CENTER_INFO;
        }
        return "";
    }

    /**
     * This is also XGAME only. Staging on returns XGAME_RECEIVE_REWARD_STAGING, staging off
     * returns XGAME_RECEIVE_REWARD, and any other key returns an empty string.
     */
    public static String getReceiveReward() {
        if (XGAME_APP_KEY.equals(SdkConfig.getAppKey())) {
            return GlobalHolder.isStagingOn() ? XGAME_RECEIVE_REWARD_STAGING : XGAME_RECEIVE_REWARD;
        }
        return "";
    }
}
