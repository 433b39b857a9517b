/*
 * Drives personal pages in DkMainActivity against a BackendServer. launch stores the server's
 * address as the web service base URL before the activity is built. The tests cover the nickname
 * dialog's checks and save, the network diagnostics page with its log, and the cmread settings
 * page. Outcomes are read from the server's recorded requests, from toasts and from screen texts.
 * Every test must call launch first, because stop in @After uses the backend it sets.
 */
package com.evlerio.reader.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerio.backend.BackendServer;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.Screen;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.resources.R;
import com.xiaomi.ad.sdk.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PersonalPagesTest {
    private BackendServer backend;
    private DkMainActivity activity;

    /**
     * The main activity over the backend stand-in's data folder; its pages open over it.
     */
    private void launch(String data) throws Exception {
        backend = BackendServer.start(new File(data));
        // Committed before the activity is built, so its pages send their requests to this server.
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private NicknameEditView showNicknameEdit() {
        // The dialog opens with 老读者 as the current nickname.
        NicknameEditView dialog = new NicknameEditView(activity, "老读者");
        dialog.show();
        return dialog;
    }

    /**
     * Types the name into the nickname field and presses 保存.
     */
    private void save(NicknameEditView dialog, String nickname) {
        ((EditText) dialog.findViewById(R.id.free_account__profile_nickname_edit__nickname)).setText(nickname);
        Screen.click("保存");
    }

    @Test
    public void nicknameIsRefusedWhenEmptyOrTooLongAndSavedOnTheServer() throws Exception {
        launch("stubs/backend");
        NicknameEditView dialog = showNicknameEdit();
        EditText input = dialog.findViewById(R.id.free_account__profile_nickname_edit__nickname);
        assertEquals("老读者", input.getText().toString());
        // Advances the main looper by 300 ms before checking that the field has focus and the soft
        // keyboard is up.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(input.hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // An empty name and a 20-character name are refused with toasts; 19 characters are
        // accepted further down, so the limit is fewer than 20.
        save(dialog, "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        save(dialog, "一二三四五六七八九十一二三四五六七八九十");
        assertEquals("昵称需少于20个字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refused name reached the server, and the dialog is still open.
        assertTrue(backend.getRequests().isEmpty());
        save(dialog, "一二三四五六七八九十一二三四五六七八九");
        AdServer.waitFor(() -> !dialog.isShowing());
        // Requests are recorded as method, path and form body, with the nickname URL-encoded as
        // UTF-8.
        assertEquals("POST /account/v0/profile/nickname nickname="
                + URLEncoder.encode("一二三四五六七八九十一二三四五六七八九", "UTF-8"), backend.getRequests().get(0));
    }

    @Test
    public void nicknameRefusedByTheServerOrUnsentKeepsTheDialogWithTheReason() throws Exception {
        // The backend-errors folder answers the nickname save with an error whose message becomes
        // the toast.
        launch("src/test/resources/backend-errors");
        NicknameEditView dialog = showNicknameEdit();
        save(dialog, "新名字");
        AdServer.waitFor(() -> "昵称已被占用".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped the same save cannot connect, the toast changes to the
        // connection text, and the dialog stays open.
        backend.stop();
        save(dialog, "新名字");
        AdServer.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void diagnosticsLogTheNetworkAndTheAnswerAndCloseOnBack() throws Exception {
        launch("stubs/backend");
        DiagnosticsView view = new DiagnosticsView(activity);
        activity.queryFeature(ReaderFeature.class).pushPageSmoothly(view, null);
        TextView log = (TextView) view.findViewById(R.id.personal__diagnostics_view__log);
        // Waits for the answer line 应答 before the whole log is checked.
        AdServer.waitFor(() -> log.getText().toString().contains("应答"));
        String url = backend.getUrl();
        // Three lines: network state, the request URL, and the HTTP status with the time in
        // milliseconds; this server answers 404.
        assertTrue(log.getText().toString(), log.getText().toString().matches(
                "网络：移动数据 已连接\n请求：" + url + "\n应答：HTTP 404，用时 \\d+ 毫秒\n"));
        // The same text is logged once, at INFO, under the DIAGNOSTICS tag.
        AdServer.waitFor(() -> !ShadowLog.getLogsForTag("DIAGNOSTICS").isEmpty());
        ShadowLog.LogItem event = ShadowLog.getLogsForTag("DIAGNOSTICS").get(0);
        assertEquals(log.getText().toString(), event.msg);
        assertEquals(Log.INFO, event.type);
        assertTrue(Screen.texts().contains("网络诊断"));
        // Back removes the diagnostics page.
        activity.onBackPressed();
        assertFalse(view.isAttached());

        // Offline, after 无应答 appears and everything has settled, there is still only one
        // DIAGNOSTICS entry, so the run without an answer adds nothing to that log.
        backend.stop();
        DiagnosticsView offline = new DiagnosticsView(activity);
        activity.queryFeature(ReaderFeature.class).pushPageSmoothly(offline, null);
        TextView offlineLog = (TextView) offline.findViewById(R.id.personal__diagnostics_view__log);
        AdServer.waitFor(() -> offlineLog.getText().toString().contains("无应答"));
        Screen.settle();
        assertEquals(1, ShadowLog.getLogsForTag("DIAGNOSTICS").size());
    }

    @Test
    public void cmreadSettingsShowItsHeaderAndButtons() throws Exception {
        launch("stubs/backend");
        // CmreadSettingsView is built from a ManagedContext rather than from the activity itself.
        activity.queryFeature(ReaderFeature.class).pushPageSmoothly(new CmreadSettingsView(ManagedContext.from(activity)), null);
        assertTrue(Screen.texts().containsAll(Arrays.asList("和阅读账号", "绑定和阅读账号", "解除绑定")));
    }
}
