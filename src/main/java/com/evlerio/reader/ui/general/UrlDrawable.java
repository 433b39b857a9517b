/*
 * A drawable that starts a Glide load for a URL and, once the image arrives, draws it stretched to
 * its own bounds; until then, and after Glide clears it, it draws nothing.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A drawable that shows the image at a URL once it is loaded, and nothing before.
 */
public class UrlDrawable extends Drawable {
    private final Context context;
    private Drawable image;

    public UrlDrawable(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        // Each call starts its own load into a new target that is tied to no view; whichever
        // result arrives sets the image.
        Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                image = resource;
                // Bounds may have been set before the image arrived, so they are copied over here.
                image.setBounds(getBounds());
                invalidateSelf();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Glide has taken the resource back, so the drawable stops drawing it.
                image = null;
                invalidateSelf();
            }
        });
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        if (image != null) {
            image.setBounds(bounds);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (image != null) {
            image.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since it may draw nothing or an image with transparent parts.
        return PixelFormat.TRANSLUCENT;
    }
}
