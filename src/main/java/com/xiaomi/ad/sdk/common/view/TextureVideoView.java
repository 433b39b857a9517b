/*
 * Couples a MediaPlayer to this TextureView's surface. openVideo runs from both setVideoPath and
 * onSurfaceTextureAvailable and proceeds only once the path and the Surface both exist, releasing
 * any earlier player first. mPrepared gates every query on the player, so callers get 0 or false
 * until the asynchronous prepare completes. Destroying the surface releases the player and a new
 * surface reopens the same path, while stopPlayback clears the path so that does not happen.
 */
package com.xiaomi.ad.sdk.common.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.xiaomi.ad.sdk.common.util.MLog;

/**
 * Plays a video file on a TextureView. The player is prepared once both the path and the view's
 * surface are there; start() takes effect after the prepared callback.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoView";

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mPath;
    /**
     * Set only by the prepared callback and cleared by release; while false, mMediaPlayer may be
     * null or still preparing, so no call reaches it.
     */
    private boolean mPrepared;
    private boolean mShouldRequestAudioFocus = true;
    /**
     * Kept so a volume set before the player exists is applied when openVideo creates one.
     */
    private float mVolume = 1.0f;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setShouldRequestAudioFocus(boolean shouldRequestAudioFocus) {
        mShouldRequestAudioFocus = shouldRequestAudioFocus;
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    @SuppressWarnings("deprecation")
    private void openVideo() {
        // Path and surface may arrive in either order: the first call returns here and the second
        // opens the video.
        if (mPath == null || mSurface == null) {
            return;
        }
        // Drops any earlier player and resets mPrepared, so a new path never inherits the old
        // prepared state.
        release();
        if (mShouldRequestAudioFocus) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Takes lasting focus on the music stream before playback;
            // setShouldRequestAudioFocus(false) skips this step.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        // The listeners are read at open time, so ones set afterwards only take effect on the next
        // open.
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setVolume(mVolume, mVolume);
            // Returns at once; the callback above sets mPrepared later, when preparation finishes.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            MLog.e(TAG, "Failed to open " + mPath, e);
            if (mOnErrorListener != null) {
                // Setup failures go to the same listener as playback errors, with extra 0;
                // mMediaPlayer stays non-null but unprepared.
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        // A start before preparation is dropped, not queued, so a caller starts playback from its
        // prepared listener.
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        // Before a player exists only mVolume changes, and openVideo applies it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void stopPlayback() {
        // With the path cleared, a later onSurfaceTextureAvailable does not reopen the video.
        mPath = null;
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface for each texture; if a path is already set, this opens it now.
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        // The Surface wrapper was made here in onSurfaceTextureAvailable, so it is released here
        // too; returning true lets the TextureView release the SurfaceTexture itself.
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
