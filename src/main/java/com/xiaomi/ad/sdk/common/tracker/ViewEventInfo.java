package com.xiaomi.ad.sdk.common.tracker;

/**
 * Where on the screen the last tap on an ad went down and came up.
 */
public class ViewEventInfo {
    public int clickDownX;
    public int clickDownY;
    public int clickUpX;
    public int clickUpY;
}
