/*
 * Glide loader that turns an ImageSpec.ImageUrlSource into an InputStream. buildLoadData reads the
 * source's URL and picks a fetcher: addresses that UrlSchemes.matchesScheme accepts as http or
 * https go to Glide's HttpUrlFetcher, and everything else, including empty or null URLs, is opened
 * through the content resolver as a local URI. The source object itself is the cache key, so its
 * equals and hashCode decide when Glide reuses a cached result. The factory gives each new loader
 * the Context it was built with.
 */
package com.evlerio.reader.ui.general.glide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.evlerio.core.net.UrlSchemes;
import com.evlerio.reader.ui.general.ImageSpec;

import java.io.InputStream;

/**
 * url加载器
 */
public class ImageModelLoader implements ModelLoader<ImageSpec.ImageUrlSource, InputStream> {
    private final Context context;

    /**
     * The default factory for {@link ImageModelLoader}s.
     */
    public static class ImageModelLoaderFactory implements ModelLoaderFactory<ImageSpec.ImageUrlSource, InputStream> {
        /**
         * Each build call returns a new loader that shares this Context.
         */
        private final Context context;

        public ImageModelLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public ModelLoader<ImageSpec.ImageUrlSource, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new ImageModelLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public ImageModelLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull ImageSpec.ImageUrlSource url, int width, int height,
                                               @NonNull Options options) {
        DataFetcher<InputStream> fetcher;
        String urlStr = url.getUrl();
        // TextUtils.isEmpty treats null and "" alike, so a missing URL takes the local branch and
        // is parsed as an empty Uri.
        if (TextUtils.isEmpty(urlStr) || !UrlSchemes.matchesScheme(urlStr, "http", "https")) {
            fetcher = new StreamLocalUriFetcher(context.getContentResolver(), Uri.parse(TextUtils.isEmpty(urlStr) ? "" : urlStr));
        } else {
            // Network loads take their timeout from Glide's HttpGlideUrlLoader.TIMEOUT option. They
            // set no Accept-Encoding header, so the connection asks for and undoes compression
            // itself.
            fetcher = new HttpUrlFetcher(new GlideUrl(urlStr, new LazyHeaders.Builder()
                    .build()), options.get(HttpGlideUrlLoader.TIMEOUT));
        }
        // Width and height play no part in choosing the fetcher or the key.
        return new LoadData<>(new ObjectKey(url), fetcher);
    }

    @Override
    public boolean handles(@NonNull ImageSpec.ImageUrlSource url) {
        // canHandle always returns true, so this loader accepts every ImageUrlSource model it is
        // offered.
        return canHandle(url);
    }

    public boolean canHandle(@NonNull ImageSpec.ImageUrlSource url) {
        return true;
    }

}
