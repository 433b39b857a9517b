/*
 * Stand-in for the audio engine's player, which is not rebuilt: it plays nothing, keeps its
 * status and tells its listeners.
 */
package com.evlerio.reader.domain.audio;

import com.evlerio.reader.domain.document.TextAnchor;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private final List<StatusListener> listeners = new ArrayList<>();
    private PlayerStatus status = PlayerStatus.IDLE;

    public enum PlayerStatus {
        IDLE, PLAYING, PAUSED
    }

    /**
     * Hears the player's status, its progress in percent and the place in the text it reads.
     */
    public interface StatusListener {
        void onStatusChanged(PlayerStatus playerStatus);

        void onProgressChanged(int progress);

        void onAnchorChanged(TextAnchor anchor);
    }

    public static AudioPlayer get() {
        return instance;
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public PlayerStatus getStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == PlayerStatus.PLAYING;
    }

    public void play(TextAnchor anchor) {
        for (StatusListener listener : new ArrayList<>(listeners)) {
            listener.onAnchorChanged(anchor);
        }
        setStatus(PlayerStatus.PLAYING);
    }

    public void pause() {
        setStatus(PlayerStatus.PAUSED);
    }

    private void setStatus(PlayerStatus status) {
        this.status = status;
        for (StatusListener listener : new ArrayList<>(listeners)) {
            listener.onStatusChanged(status);
        }
    }
}
