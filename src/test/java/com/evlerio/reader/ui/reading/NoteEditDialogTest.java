/*
 * Checks the buttons of NoteEditDialog. Save hands the edited text to the listener and closes the
 * dialog. The Save button is missing when showSave is false. Cancel closes an unchanged note at
 * once, and a changed note asks before it is dropped, whether from Cancel or from Back. The
 * listener writes "save" plus the text, or "cancel", into heard.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteEditDialogTest {
    private final List<String> heard = new ArrayList<>();
    private DkMainActivity activity;

    @Before
    public void setUp() {
        DkApp.get().setWebAccessConfirmed(true);
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
    }

    /**
     * Opens the dialog with the passage 原文一段 and the current note 旧笔记, then idles so the dialog is
     * on screen before any checks.
     */
    private void open(boolean showSave) {
        new NoteEditDialog(activity, "原文一段", "旧笔记", showSave, new NoteEditDialog.NoteEditListener() {
            @Override
            public void onSave(String note) {
                heard.add("save " + note);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        }).show();
        Screen.idle();
    }

    @Test
    public void saveHandsTheTextOnAndAnUnchangedNoteClosesOnCancel() {
        open(true);
        assertTrue(Screen.texts().containsAll(Arrays.asList("原文一段", "旧笔记", "取消", "保存")));
        Screen.views(EditText.class).get(0).setText("新笔记");
        Screen.click("保存");
        assertEquals(Arrays.asList("save 新笔记"), heard);
        // The quoted passage is gone, so saving closed the dialog.
        assertFalse(Screen.texts().contains("原文一段"));

        open(false);
        assertFalse(Screen.texts().contains("保存"));
        Screen.click("取消");
        // An unchanged note cancels without asking and closes.
        assertEquals(Arrays.asList("save 新笔记", "cancel"), heard);
        assertFalse(Screen.texts().contains("原文一段"));
    }

    @Test
    public void changedNoteAsksBeforeItIsDiscarded() {
        open(true);
        Screen.views(EditText.class).get(0).setText("改过");
        Screen.click("取消");
        // The dialog stays open behind the question, and the caller hears of no cancel.
        assertTrue(Screen.texts().containsAll(Arrays.asList("放弃对笔记的修改？", "原文一段")));
        assertTrue(heard.isEmpty());
        // 继续编辑 goes back to the dialog with the changed text kept.
        Screen.click("继续编辑");
        assertTrue(Screen.texts().contains("改过"));

        // Back on a changed note asks the same question; 放弃 closes the dialog, and only then is
        // cancel reported.
        activity.onBackPressed();
        Screen.click("放弃");
        assertFalse(Screen.texts().contains("原文一段"));
        assertEquals(Arrays.asList("cancel"), heard);
    }
}
