/*
 * Stand-in for the audio engine's loader of a document's media, which is not rebuilt: the
 * document engine's stand-in holds no media, so every load reports that it cannot be played.
 */
package com.evlerio.reader.ui.reading;

import android.app.Activity;

import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.ui.reading.media.MediaControl;

import java.io.File;

public class MediaFileLoader {
    private static final MediaFileLoader instance = new MediaFileLoader();
    private Callback pending;

    /**
     * Hears when the media is loaded, or that it cannot be played.
     */
    public interface Callback extends MediaControl.Listener {
        void startPlayback();
    }

    public static MediaFileLoader get() {
        return instance;
    }

    public void load(String bookId, Document document, Activity activity, final Callback callback) {
        pending = callback;
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pending == callback) {
                    pending = null;
                    callback.onPlaybackError();
                }
            }
        });
    }

    public void cancel() {
        pending = null;
    }

    /**
     * The loaded media file; none is ever loaded.
     */
    public File getFile() {
        return null;
    }
}
