/*
 * Checks that an AbstractAudioPlayer stops when its media fails to load and when the screen turns
 * off. It runs on a plain activity. The reader feature is a dynamic proxy that returns an online
 * book 1001 from getBook and null from every other method, so a method of that interface with a
 * primitive return type would throw if the player called it. The callback writes start, stop and
 * reset into heard.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.evlerio.reader.Screen;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractAudioPlayerTest {
    private final List<String> heard = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The reader's book and state, as the player asks for them.
    private final ReadingBrightnessFeature reader = (ReadingBrightnessFeature) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{ReadingBrightnessFeature.class},
            (proxy, method, args) -> method.getName().equals("getBook") ? new OnlineBookshelfBook("1001") {
            } : null);

    /**
     * getView returns null and the MediaPlayer and tick hooks are empty, so only the recorded
     * callbacks show what the player did.
     */
    private AbstractAudioPlayer player() {
        return new AbstractAudioPlayer(activity, reader, null, null, new AbstractAudioPlayer.PlaybackCallback() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onPlayingChanged(boolean playing) {
            }

            @Override
            public void onStop() {
                heard.add("stop");
            }

            @Override
            public void onReset() {
                heard.add("reset");
            }
        }) {
            @Override
            public View getView() {
                return null;
            }

            @Override
            protected void onTick() {
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        };
    }

    @Test
    public void playingStopsOnAMediaErrorAndWhenTheScreenGoesOff() {
        AbstractAudioPlayer player = player();
        // begin reports playing at once; the load error appears only when Screen.idle runs the
        // looper.
        player.begin();
        assertTrue(player.isPlaying());
        Screen.idle();
        assertEquals("音频加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        // On the media error the player calls reset and then stop.
        assertEquals(Arrays.asList("reset", "stop"), heard);

        // The stopped player no longer listens; the new one stops.
        player();
        // The second player was built but never begun; the broadcast adds just one stop, which
        // shows that the first player stopped listening when it stopped.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screen.idle();
        assertEquals(Arrays.asList("reset", "stop", "stop"), heard);
    }
}
