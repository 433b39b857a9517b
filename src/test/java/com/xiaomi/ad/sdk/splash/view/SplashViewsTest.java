/*
 * Checks two splash views directly, without loading an ad. One check dismisses a container that
 * has no ad view; the other checks that a video ad's unmute button restores the music volume when
 * the view is dismissed.
 */
package com.xiaomi.ad.sdk.splash.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void containerWhoseAdViewWasNotBuiltIsDismissed() {
        // As when building the ad view throws: the controller then dismisses the container.
        new SplashContainerView(context).onDismissed();
    }

    @Test
    public void volumeRaisedByUnmutingIsPutBack() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 0, so unmuting must raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        File video = File.createTempFile("splash", ".mp4");
        VideoAdView view = new VideoAdView(context);
        // A video ad with template 5.7 whose video path is an empty temporary file.
        view.setAdInfo(SplashAdInfo.deserialize("{\"template\": \"5.7\", \"videoPath\": \"" + video + "\"}"));

        view.mVolumeButton.performClick();
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        // dismissing must restore the 0 the volume had before unmuting.
        view.dismissing();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
