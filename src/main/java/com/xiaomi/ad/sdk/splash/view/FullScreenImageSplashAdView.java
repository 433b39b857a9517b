/*
 * Inflates the full-screen image layout into this view, gives its image view to the
 * ImageSplashAdView parent, and binds the shared parts.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.xiaomi.ad.sdk.splash.R;

/**
 * The picture splash: one image over the whole screen.
 */
public class FullScreenImageSplashAdView extends ImageSplashAdView {

    public FullScreenImageSplashAdView(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_full_screen_image_splash_ad, this);
        mSplashImage = (ImageView) view.findViewById(R.id.view_splash_image);
        // Runs in the constructor so the fields are set before setAdInfo reads them.
        bindParts(view);
    }
}
