package com.miui.zeus.mario.sdk.web;

import android.graphics.Bitmap;

import com.umeng.socialize.UMShareListener;

/**
 * What a page shares and where to: a picture (bitmap, thumb) or, for a link share, a link with
 * its title and thumb address; the text and the SMS text.
 */
public class UMShareInfo {
    public int type;
    public boolean isLinkShare;
    public Bitmap bitmap;
    public Bitmap thumb;
    public String description;
    public String smsDescription;
    public String shareUrl;
    public String title;
    public String linkThumb;
    public UMShareListener umShareListener;

    @Override
    public String toString() {
        return "UMShareInfo{type=" + type + ", isLinkShare=" + isLinkShare + ", shareUrl=" + shareUrl
                + ", title=" + title + ", description=" + description + "}";
    }
}
