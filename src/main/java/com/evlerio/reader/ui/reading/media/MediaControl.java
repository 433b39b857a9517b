package com.evlerio.reader.ui.reading.media;

/**
 * The playing of a document's media.
 */
public interface MediaControl {

    /**
     * Hears when the media cannot be played.
     */
    interface Listener {
        void onPlaybackError();
    }
}
