/*
 * Part of the stand-in for the Umeng share SDK: a shared picture, from a bitmap or an address.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String source;
    private UMImage thumb;
    private String description;

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "no bitmap";
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "image(" + source + (thumb != null ? " thumb=" + thumb : "")
                + (description != null ? " " + description : "") + ")";
    }
}
