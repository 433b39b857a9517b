/*
 * Tests a ConfirmDialog with a title, a description, two check boxes and OK and cancel listeners
 * that log into results. show() builds a new activity and dialog for every call and idles the main
 * looper, so the views are laid out before the tests look them up. close() runs the looper on so
 * that dismissal finishes before isShowing is checked.
 */
package com.evlerio.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * Shared by every dialog a test shows, so a later dialog's events add to an earlier one's.
     */
    private final List<String> results = new ArrayList<>();

    private ConfirmDialog show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(R.string.general__shared__ok);
        dialog.setDescription("删除这本书？");
        dialog.addCheckBox("同时删除文件");
        dialog.addCheckBox("不再提示");
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records both box states at the moment OK is clicked. Clicking only the second
                // box gives "ok false true".
                results.add("ok " + dialog.isChecked(0) + " " + dialog.isChecked(1));
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                results.add("cancel");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * One second of looper time lets posted dismissal work run before isShowing is read.
     */
    private static void close() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void okReportsOkWithTheCheckedBoxes() {
        ConfirmDialog dialog = show();
        // The boxes stack instead of lying on top of each other.
        ViewGroup frame = (ViewGroup) dialog.findViewById(R.id.general__common_dialog_view__check_frame);
        View second = frame.getChildAt(1);
        // The second box must start at or below the first box's bottom edge inside the check
        // frame.
        assertTrue(second.getTop() >= frame.getChildAt(0).getBottom());
        second.performClick();
        dialog.findViewById(R.id.general__free_dialog_box__ok).performClick();
        close();

        assertEquals(List.of("ok false true"), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelReportsCancelAndBackClosesOnlyWhenAllowed() {
        ConfirmDialog dialog = show();
        dialog.findViewById(R.id.general__free_dialog_box__cancel).performClick();
        close();
        assertEquals(List.of("cancel"), results);

        dialog = show();
        // With back-cancel off, the back press leaves the dialog up. Once it is allowed, back
        // closes the dialog, yet results still holds only the earlier "cancel", so back does not
        // call the cancel listener.
        dialog.setCancelableOnBack(false);
        dialog.onBackPressed();
        close();
        assertTrue(dialog.isShowing());
        dialog.setCancelableOnBack(true);
        dialog.onBackPressed();
        close();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), results);
    }
}
