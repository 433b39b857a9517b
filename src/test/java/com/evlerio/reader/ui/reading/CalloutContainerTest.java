/*
 * Shows a CalloutContainer holding two callouts inside an AppDialog popup on DkMainActivity. It
 * checks that showCallout(1) displays only the second note, at an 18 dp text size, and that
 * showCallout(-1) clears the screen once the slide-out has run.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.Screen;
import com.evlerio.reader.domain.document.CalloutList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CalloutContainerTest {

    @Test
    public void aCalloutSlidesInAndOut() {
        DkApp.get().setWebAccessConfirmed(true);
        DkMainActivity activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
        CalloutContainer container = new CalloutContainer(activity);
        CalloutList callouts = new CalloutList();
        callouts.add(new CalloutList.Callout("注一"));
        callouts.add(new CalloutList.Callout("注二"));
        container.setMultiCallout(callouts);
        AppDialog page = new AppDialog(activity);
        page.setContentView(container);
        activity.queryFeature(ReaderFeature.class).showPopup(page);

        // Indexes count from 0, so 1 picks 注二.
        container.showCallout(1);
        Screen.idle();
        assertEquals(Arrays.asList("注二"), Screen.texts());
        // 18 dp text, 36 px at this density.
        assertEquals(36, ((TextView) container.getChildAt(1)).getTextSize(), 0.5f);

        // -1 hides the callout; 400 ms of main-looper time covers the slide-out before the screen
        // is checked to be empty.
        container.showCallout(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(Screen.texts().isEmpty());
    }
}
