/*
 * Tests a KeyboardVisibilityTracker that keeps one instance per activity and watches a private
 * overlay view. The overlay's height is changed by hand here. A layout shorter than the screen
 * reports the keyboard as shown, with the covered strip as the rect; a full-height layout reports
 * it hidden.
 */
package com.evlerio.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardVisibilityTrackerTest {

    @Test
    public void tellsWhenTheKeyboardShowsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardVisibilityTracker tracker = KeyboardVisibilityTracker.getInstance(activity);
        // A second lookup for the same activity returns the same tracker.
        assertSame(tracker, KeyboardVisibilityTracker.getInstance(activity));
        final List<String> events = new ArrayList<>();
        tracker.addListener(new KeyboardVisibilityTracker.VisibleRectListener() {
            @Override
            public void onKeyboardShown(Rect rect) {
                events.add("shown " + rect.top + "-" + rect.bottom);
            }

            @Override
            public void onKeyboardHidden() {
                events.add("hidden");
            }

            @Override
            public void onVisibleRectChanged(Rect rect) {
                events.add("changed " + rect.top);
            }
        });
        // Idling lets the tracker attach its overlay to a window before the overlay is read by
        // reflection.
        ShadowLooper.idleMainLooper();
        View overlay = ReflectionHelpers.getField(tracker, "overlay");
        assertTrue(overlay.isAttachedToWindow());

        // The window manager shrinks the overlay above the input method and restores it after.
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        int keyboard = DisplayUtils.dip2px(activity, 250);
        // The overlay ends 250 dp above the screen bottom. The listener gets top = screen −
        // keyboard and bottom = screen, and no "changed" event is expected.
        overlay.layout(0, 0, overlay.getWidth(), screen - keyboard);
        assertTrue(tracker.isKeyboardVisible());
        overlay.layout(0, 0, overlay.getWidth(), screen);
        assertFalse(tracker.isKeyboardVisible());

        assertEquals(List.of("shown " + (screen - keyboard) + "-" + screen, "hidden"), events);
    }
}
