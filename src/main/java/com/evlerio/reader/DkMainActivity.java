package com.evlerio.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evlerio.common.permission.PermissionCallback;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.PermissionHost;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.StoreTab;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.ad.AdContainer;
import com.evlerio.reader.domain.ad.AdSdkManager;
import com.evlerio.reader.domain.ad.ShowFinishListener;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.ReaderTheme;
import com.evlerio.reader.ui.ReaderThemeFeature;
import com.evlerio.reader.ui.personal.ChooseGenderView;
import com.evlerio.reader.ui.reading.AdProviderChain;
import com.evlerio.reader.ui.reading.ToutiaoSplashProvider;
import com.evlerio.reader.ui.reading.YimiSplashProvider;
import com.evlerio.reader.ui.search.SearchController;
import com.evlerio.reader.ui.store.ChannelPage;
import com.evlerio.reader.ui.store.StorePageController2;
import com.evlerio.reader.ui.surfing.SurfingController;
import com.evlerio.reader.ui.welcome.WebAccessDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity and the host of the app's screens: it runs the start flow (web-access
 * consent, startup permissions, the splash ad, on a first run the reading preference over the
 * store home) and shows pages and popups over its content.
 * It answers for the features that the screens query: ReaderFeature and ReaderThemeFeature through
 * its ReaderHost, and the features of pages that stand in for those not rebuilt (surfing, search).
 */
public class DkMainActivity extends Activity implements PermissionHost {
    private final SparseArray<PermissionResultListener> permissionListeners = new SparseArray<>();
    private final List<AppDialog> pages = new ArrayList<>();
    private final ReaderHost readerHost = new ReaderHost();
    private final Object[] features = {this, readerHost, new SurfingController(this), new SearchController(this)};
    private int nextPermissionRequest = 1;
    private FrameLayout rootView;
    private AppDialog homePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        setContentView(rootView);

        if (DkApp.get().isWebAccessEnabled()) {
            onWebAccessConfirmed();
        } else {
            WebAccessDialog dialog = new WebAccessDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Declining finishes the activity; only an accepted prompt goes on.
                    if (DkApp.get().isWebAccessEnabled()) {
                        onWebAccessConfirmed();
                    }
                }
            });
            dialog.show();
        }
    }

    private void onWebAccessConfirmed() {
        AdSdkManager.getInstance().setAdsEnabled(true);
        ToutiaoAdManager.getInstance().enableAds(true);
        AppConfigManager.getInstance().loadAll();
        // The start goes on whatever the answer; the features that need a permission ask again.
        StartupPermissions.getInstance().request(this, new PermissionCallback() {
            @Override
            public void onSuccess() {
                showSplash();
            }

            @Override
            public void onFail() {
                showSplash();
            }
        });
    }

    /**
     * Shows a splash ad from the first provider, in the cloud config's order, that has one; the
     * start goes on when it finishes.
     */
    private void showSplash() {
        final FrameLayout splashView = new FrameLayout(this);
        rootView.addView(splashView);
        AdContainer ad = new AdContainer(splashView, new ShowFinishListener() {
            private boolean finished;

            @Override
            public void doFinishShow() {
                // Providers may report the end more than once, such as a click and then a skip.
                if (!finished) {
                    finished = true;
                    rootView.removeView(splashView);
                    showStoreHome();
                    if (DkSharedStorageManager.get().getUserType().isEmpty()) {
                        readerHost.showPopup(new ChooseGenderView(DkMainActivity.this));
                    }
                }
            }
        }, new AdEventReporter(ReaderEnv.get(), UmengManager.get(), StatisticsAgent.getInstance()), "splash_");
        AdProviderChain<Boolean> chain = new AdProviderChain<>();
        chain.registerProviders(new YimiSplashProvider(ad), new ToutiaoSplashProvider(ad));
        chain.loadWithOrder(AppConfigManager.getInstance().getCloudConfig().splashOrder);
    }

    private void showStoreHome() {
        StorePageController2 store = new StorePageController2(this);
        for (StoreTab tab : AppConfigManager.getInstance().getStoreTabsConfig().getTabs()) {
            store.addPage(new ChannelPage(this, tab), tab.getName());
        }
        store.selectPage(0, false);
        homePage = store;
        pages.add(0, store);
        store.attach(rootView);
        // Popups shown before the home stay over it.
        for (AppDialog page : pages.subList(1, pages.size())) {
            rootView.bringChildToFront(page.getContentView());
        }
        openLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Before the home shows, the link waits for it.
        if (homePage != null) {
            openLink(intent);
        }
    }

    /**
     * Answers the app's link dkmiyue://bookshelf/open?book_id=<id>: opens the reader for the
     * book, or for the book being read when the id is empty.
     */
    private void openLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !"dkmiyue".equals(uri.getScheme()) || !"bookshelf".equals(uri.getHost())
                || !"/open".equals(uri.getPath())) {
            return;
        }
        intent.setData(null);
        final String bookId = uri.getQueryParameter("book_id");
        // The book is looked up on the shelf and in the store, over the network.
        new WebSession() {
            private DkReaderController reader;

            @Override
            protected void onSessionTry() {
                reader = DkReaderController.from(DkMainActivity.this, bookId);
            }

            @Override
            protected void onSessionSucceeded() {
                if (reader == null) {
                    readerHost.prompt(getString(R.string.reading__shared__book_not_found));
                } else {
                    readerHost.pushPageSmoothly(reader, null);
                }
            }

            @Override
            protected void onSessionFailed() {
                readerHost.prompt(getString(R.string.reading__shared__book_not_found));
            }
        }.open();
    }

    @Override
    public <T> T queryFeature(Class<T> featureClass) {
        // A page shown, such as the reader, answers for its own features, the top one first.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (featureClass.isInstance(pages.get(i))) {
                return featureClass.cast(pages.get(i));
            }
        }
        for (Object feature : features) {
            if (featureClass.isInstance(feature)) {
                return featureClass.cast(feature);
            }
        }
        return null;
    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, @NonNull PermissionResultListener listener) {
        int requestCode = nextPermissionRequest++;
        permissionListeners.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionResultListener listener = permissionListeners.get(requestCode);
        if (listener != null) {
            permissionListeners.remove(requestCode);
            listener.onPermissionsResult(permissions, grantResults);
        }
    }

    private AppDialog topPage() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).isAttached()) {
                return pages.get(i);
            }
            pages.remove(i);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        AppDialog top = topPage();
        if (top != null && top.dispatchBack()) {
            return;
        }
        if (top == null || top == homePage) {
            super.onBackPressed();
        } else {
            top.requestDetach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens check again what may have changed while the user was away, such as a
        // permission granted in the system settings.
        for (AppDialog page : new ArrayList<>(pages)) {
            page.setActive(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AppDialog page : pages) {
            page.setActive(false);
        }
    }

    /**
     * Shows the app's pages and popups over the activity's content, the store home at the bottom.
     */
    private class ReaderHost implements ReaderFeature, ReaderThemeFeature {

        @Override
        public void prompt(String message) {
            Toast.makeText(DkMainActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showPopup(AppDialog popup) {
            pages.add(popup);
            popup.attach(rootView);
        }

        @Override
        public void navigateSmoothly(String url) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(getPackageName()));
        }

        @Override
        public void pushPageSmoothly(AppDialog page, Runnable onShown) {
            showPopup(page);
            if (onShown != null) {
                rootView.post(onShown);
            }
        }

        @Override
        public boolean pushHalfPage(AppDialog page) {
            // The page takes the lower half; its stub goes away with it.
            FrameLayout stub = new FrameLayout(DkMainActivity.this) {
                @Override
                public void onViewRemoved(View child) {
                    super.onViewRemoved(child);
                    rootView.removeView(this);
                }
            };
            rootView.addView(stub, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    rootView.getHeight() / 2, Gravity.BOTTOM));
            pages.add(page);
            page.attach(stub);
            return true;
        }

        @Override
        public boolean pushHalfPageSmoothly(AppDialog page, Runnable onShown) {
            pushHalfPage(page);
            if (onShown != null) {
                rootView.post(onShown);
            }
            return true;
        }

        @Override
        public ReaderTheme getTheme() {
            // The content starts below the status bar and runs to the bottom edge.
            return new ReaderTheme() {
                @Override
                public int getHeaderPaddingTop() {
                    return 0;
                }

                @Override
                public int getPageHeaderPaddingTop() {
                    return 0;
                }

                @Override
                public int getPageHeaderHeight() {
                    return getResources().getDimensionPixelSize(R.dimen.general__shared__page_header_height);
                }

                @Override
                public int getPagePaddingBottom() {
                    return 0;
                }

                @Override
                public int getPageMargin() {
                    return getResources().getDimensionPixelSize(R.dimen.general__shared__page_margin);
                }
            };
        }
    }
}
