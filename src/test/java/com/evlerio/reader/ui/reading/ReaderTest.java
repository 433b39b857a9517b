package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evlerio.backend.BackendServer;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.Screen;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.common.network.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(new File("stubs/backend"));
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
        System.setProperty(Servers.PROPERTY_SERVER_URL, backend.getUrl() + "/ad/empty/");
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
        DkApp.get().setWebAccessConfirmed(true);
        DkSharedStorageManager.get().setUserType("3");
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(Servers.PROPERTY_SERVER_URL);
    }

    static DkMainActivity open(String bookId) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dkmiyue://bookshelf/open?book_id=" + bookId));
        DkMainActivity activity = Robolectric.buildActivity(DkMainActivity.class, intent).setup().get();
        Screen.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AdServer.waitFor(() -> Screen.texts().contains("第一章 出发"));
        return activity;
    }

    @Test
    public void aLinkOpensTheBookAndATapTurnsThePage() throws Exception {
        DkMainActivity activity = open("1001");
        System.out.println("TEXTS " + Screen.texts());
        Screen.tap(activity, 90, 50);
        System.out.println("TEXTS2 " + Screen.texts());
        Screen.tap(activity, 90, 50);
        Screen.tap(activity, 90, 50);
        System.out.println("TEXTS3 " + Screen.texts());
        Screen.tap(activity, 90, 50);
        System.out.println("TEXTS4 " + Screen.texts());
        Screen.tap(activity, 82, 3);
        Screen.settle();
        System.out.println("TEXTS5 " + Screen.texts() + " " + com.evlerio.reader.domain.bookshelf.BookshelfManager.get().getBook("1001").isTemporary());
    }
}
