package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video of a video ad.
 */
public class AdVideoView extends VideoView {

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoUrl(String url) {
        setVideoURI(Uri.parse(url));
    }

    public void play() {
        start();
    }

    public void startPlayback() {
        start();
    }

    /**
     * Stops the video; release also lets go of the player, else it only pauses.
     */
    public void stopPlayback(boolean release) {
        if (release) {
            stopPlayback();
        } else {
            pause();
        }
    }
}
