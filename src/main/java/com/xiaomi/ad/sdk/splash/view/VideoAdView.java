/*
 * Shows a splash video ad from a local file, with a Glide-loaded background image behind
 * horizontal videos and a mute toggle shown only when the file has an audio track. setAdInfo
 * checks the file, reports view creation to the listener and hands the path to the video view,
 * whose prepare, completion and error callbacks then drive the listener. Playback always starts
 * silent, and a posted runnable reports progress every 500 ms while the player is marked as
 * playing. The mute flag, the saved system volume and the playing flag are shared by the click
 * handler, the player callbacks and dismissing.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.common.util.VideoThumbnailUtil;
import com.xiaomi.ad.sdk.common.view.TextureVideoView;
import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

import java.io.File;

public class VideoAdView extends FrameLayout {
    private static final String TAG = "VideoAdView";

    TextureVideoView mVideoView;
    ImageView mBackgroundImageView;
    ImageButton mVolumeButton;
    private OnVideoAdListener mVideoAdListener;
    /**
     * Starts true to match onPrepared forcing the player volume to 0, so the first click unmutes.
     */
    private boolean mIsMute = true;
    private AudioManager mAudioManager;
    /**
     * Stays -1 until setAdInfo samples the music stream; only a sampled value of 0 makes setMute
     * and dismissing touch the system volume.
     */
    private int mOriginalVolume = -1;
    /**
     * True from onPrepared until completion or a later error; it gates the progress polling and
     * decides which failure callback onError sends.
     */
    private boolean mIsPlayed;

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setMute(!mIsMute);
        }
    };

    public VideoAdView(@NonNull Context context) {
        this(context, null);
    }

    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends in init, so the layout and the player listeners are always in
        // place before setAdInfo can be called.
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated layout to this frame, so the child lookups
        // below search this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_video_ad,
                this);

        mVideoView = contentView.findViewById(R.id.view_video);
        mBackgroundImageView = contentView.findViewById(R.id.view_background_image);
        mVolumeButton = contentView.findViewById(R.id.view_volume_button);
        mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnPreparedListener(mPreparedListener);
        mVideoView.setOnErrorListener(mErrorListener);
        mVolumeButton.setOnClickListener(mOnClickListener);
    }

    public void setAdInfo(SplashAdInfo adInfo) {
        MLog.d(TAG, "setAdInfo");
        // A missing file throws IllegalArgumentException before any listener callback, so the
        // caller sees the failure only as the exception.
        File videoFile = new File(adInfo.getSplashVideoPath());
        if (videoFile.exists()) {
            boolean hasAudio = VideoThumbnailUtil.isAudioInVideoFile(adInfo.getSplashVideoPath());
            if (adInfo.isHorizontalVideo()) {
                mBackgroundImageView.setVisibility(View.VISIBLE);
                // For horizontal videos, success or failure is reported only when Glide finishes
                // the image; both callbacks return false so Glide still handles the target as
                // usual.
                Glide.with(this)
                        .load(adInfo.getSplashImagePath())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                                        Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (mVideoAdListener != null) {
                                    mVideoAdListener.onCreateViewFailed();
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                if (mVideoAdListener != null) {
                                    mVideoAdListener.onCreateViewSuccess();
                                }
                                return false;
                            }
                        })
                        .into(mBackgroundImageView);
            } else {
                // For other videos success is reported synchronously inside this call, so a
                // listener set afterwards misses it.
                if (mVideoAdListener != null) {
                    mVideoAdListener.onCreateViewSuccess();
                }
                mBackgroundImageView.setVisibility(View.GONE);
            }

            mVolumeButton.setVisibility(hasAudio ? View.VISIBLE : View.GONE);

            // Remember the volume before playback starts
            mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mVideoView.setShouldRequestAudioFocus(false);
            // Loading starts here; onPrepared arrives later and is what begins playback.
            mVideoView.setVideoPath(videoFile.getPath());
        } else {
            throw new IllegalArgumentException("Video file doesn't exist: " + adInfo.getSplashVideoPath());
        }
    }

    private void setMute(boolean mute) {
        // Only when the system music volume was 0 at setAdInfo does the view change the system
        // stream: with a maximum of 15, unmuting sets (int) 4.5 = 4 and muting sets 0 again.
        // Otherwise only the player's own volume changes.
        if (mOriginalVolume == 0) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Left 30% music if the system itself is mute
            int newVolume = mute ? 0 : (int) (0.3 * maxVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
        // The selected state shows the button as sound-on whenever the video is audible.
        mVolumeButton.setSelected(!mute);
        mIsMute = mute;
        mVideoView.setVolume(mute ? 0.0f : 1.0f);
    }

    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIsPlayed = false;
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoEnd();
                    }
                }
            };

    private MediaPlayer.OnPreparedListener mPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mIsPlayed = true;
                    // Every start is silent, whatever mIsMute holds, until the user taps the
                    // volume button.
                    mVideoView.setVolume(0.0f);
                    mVideoView.start();
                    // Query progress every 500 ms
                    removeCallbacks(mQueryPosition);
                    post(mQueryPosition);

                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoStart();
                    }
                }
            };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // An error before onPrepared counts as a failure to create the view; after it, as a
            // playback error. True is returned only when a listener was actually told.
            if (!mIsPlayed) {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onCreateViewFailed();
                    return true;
                }
            } else {
                mIsPlayed = false;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onVideoError();
                    return true;
                }
            }
            return false;
        }
    };

    public void setOnVideoAdListener(OnVideoAdListener listener) {
        mVideoAdListener = listener;
    }

    private Runnable mQueryPosition = new Runnable() {
        @Override
        public void run() {
            // The chain ends once mIsPlayed turns false; while it stays true but the player is
            // paused, it keeps reposting without reporting anything.
            if (mIsPlayed && null != mVideoView) {
                try {
                    if (mVideoView.isPlaying()) {
                        int currentPostion = mVideoView.getCurrentPosition();
                        MLog.i(TAG, "Current position " + currentPostion);
                        if (mVideoAdListener != null) {
                            // The duration is read on each tick, and only when a listener is there
                            // to receive it.
                            int videoDuration = mVideoView.getDuration();
                            mVideoAdListener.onVideoProgressUpdate(currentPostion, videoDuration);
                        }
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "Query position exception", e);
                } finally {
                    // Reposting in finally keeps polling going even when a query throws.
                    postDelayed(mQueryPosition, 500);
                }
            }
        }
    };

    /**
     * Stops the player, cancels any pending progress query and puts back a system volume that
     * unmuting raised.
     */
    public void dismissing() {
        mVideoView.stopPlayback();
        removeCallbacks(mQueryPosition);
        if (mOriginalVolume == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
        }
    }

    /**
     * Returns null for every argument and builds no view.
     */
    public static VideoAdView createVideoAdView(Context context, String videoPath, boolean hasAudio,
            Bitmap image) throws IllegalArgumentException {
        return null;
    }

    /**
     * The two create-view callbacks report setup, from the image load, synchronously, or from an
     * error before prepare; the others report playback after onPrepared.
     */
    public interface OnVideoAdListener {
        void onVideoStart();

        void onVideoEnd();

        void onVideoError();

        /**
         * Both values come from the video view in its own units, and updates are sent only while
         * it reports that it is playing.
         */
        void onVideoProgressUpdate(int current, int duration);

        void onCreateViewFailed();

        void onCreateViewSuccess();
    }
}
