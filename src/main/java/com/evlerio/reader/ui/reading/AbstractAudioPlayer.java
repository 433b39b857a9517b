/*
 * Plays the audio for a document and ties playback to the screen state, audio focus and the host
 * reading view. begin() resets the owner's callback, asks MediaFileLoader to fetch the file for
 * the host book id and this document with this player as the loader's callback, marks the player
 * as playing and requests music-stream audio focus. startPlayback opens the loaded file and
 * prepares the shared MediaPlayer asynchronously. Subclasses supply the view, onTick and the
 * MediaPlayer prepared and completion handlers. stop() is the single teardown path used by the
 * back key, screen-off, permanent focus loss and load errors.
 */
package com.evlerio.reader.ui.reading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evlerio.reader.R;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.ui.reading.media.MediaControl;

import java.io.FileInputStream;

public abstract class AbstractAudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaControl.Listener, MediaFileLoader.Callback {
    protected static final int MSG_TICK = 1;

    public interface PlaybackCallback {
        void onStart();
        void onPlayingChanged(boolean playing);
        void onStop();
        void onReset();
    }

    protected Activity activity;
    protected final ReadingBrightnessFeature host;
    private Document document;
    private Rect bounds;
    private boolean playing = false;// 是否正在播放音频
    private MediaPlayer mediaPlayer;
    protected PlaybackCallback callback;

    private AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;

    public Document getDocument(){
        return document;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the player. Once a MSG_TICK is posted, each message calls onTick and posts the
     * next one 1000 ms later, so ticks repeat once a second until stop removes the pending
     * message.
     */
    protected Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_TICK){
                onTick();
                AbstractAudioPlayer.this.progressHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            }
        }
    };

    public AbstractAudioPlayer(Activity activity, ReadingBrightnessFeature host, Document document, Rect bounds, PlaybackCallback callback){
        this.activity = activity;
        this.host = host;
        this.document = document;
        this.bounds = bounds;
        this.mediaPlayer = new MediaPlayer();
        this.callback = callback;
        // Screen-off and permanent focus loss both end playback through stop(), the same path as
        // the back key.
        this.screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AbstractAudioPlayer.this.stop();
            }
        };
        // The receiver stays registered until stop unregisters it, so stop has to run before the
        // activity is destroyed.
        this.activity.registerReceiver(this.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent loss stops playback. Transient losses, with or without ducking,
                // leave it running.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    AbstractAudioPlayer.this.stop();
                }
            }
        };
    }

    public void onConfigurationChanged(final Configuration newConfig) {
    }

    public abstract View getView();

    public void onHide(){
    }

    public boolean isFloating() {
        return false;
    }

    public boolean hasSeekBar() {
        return false;
    }

    public boolean hasProgress(){
        return false;
    }

    public boolean hasNextPage(){
        return false;
    }

    /**
     * Always consumes the back press, after stopping playback.
     */
    public boolean onBackPressed(){
        stop();
        return true;
    }

    /**
     * This can run more than once, for example after a load error and then a back press. That is
     * why the receiver unregister is wrapped: Android throws when the receiver is no longer
     * registered. After release the MediaPlayer cannot be reused, and document is left null.
     */
    public void stop(){
        this.document = null;
        this.playing = false;
        this.progressHandler.removeMessages(MSG_TICK);
        this.mediaPlayer.release();
        MediaFileLoader.get().cancel();
        this.callback.onStop();
        try {
            this.activity.unregisterReceiver(this.screenOffReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(audioManager != null && focusListener != null){
            this.audioManager.abandonAudioFocus(focusListener);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onPlaybackError() {
        Toast.makeText(activity, R.string.reading__media_loading_failed, Toast.LENGTH_LONG).show();
        this.stop();
    }

    @Override
    public void startPlayback(){
        // A failure is shown as a playback error, which stops the player. The player takes its
        // own copy of the file descriptor, so the stream is closed once the source is set.
        try (FileInputStream in = new FileInputStream(MediaFileLoader.get().getFile())) {
            this.mediaPlayer.setDataSource(in.getFD());
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once. The listeners set on the next lines are called back on
            // the player's looper thread, and that cannot happen before this method returns.
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
        }catch (Exception e){
            e.printStackTrace();
            onPlaybackError();
        }
    }
    
    protected abstract void onTick();

    private BroadcastReceiver screenOffReceiver;

    /**
     * The order is: reset the owner, start the file load with this player as the callback, mark
     * the player as playing, update the host reading state, and then request focus. The focus
     * request is what lets the listener built in the constructor receive loss events.
     */
    protected void begin(){
        this.callback.onReset();
        MediaFileLoader.get().load(this.host.getBook().getBookId(), document, activity, this);
        this.playing = true;
        this.host.setReadingState(4, 0);

        if(audioManager != null && focusListener != null){
            this.audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Gives subclasses the shared player, for example for seeking or progress inside onTick.
     */
    protected MediaPlayer getPlayer() {
        return mediaPlayer;
    }
}
