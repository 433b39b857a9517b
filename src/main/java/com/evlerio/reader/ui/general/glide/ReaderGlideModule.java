package com.evlerio.reader.ui.general.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.evlerio.reader.ui.general.ImageSpec;

import java.io.InputStream;

/**
 * The app's Glide set-up: Glide's annotation processor generates GlideRequests, which GlideUtils
 * hands out, from it. Image specs load through ImageModelLoader.
 */
@GlideModule
public final class ReaderGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(ImageSpec.ImageUrlSource.class, InputStream.class,
                new ImageModelLoader.ImageModelLoaderFactory(context.getApplicationContext()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
