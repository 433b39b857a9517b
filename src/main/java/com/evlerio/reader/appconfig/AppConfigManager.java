/*
 * Keeps process-wide configuration fetched from the server: the bookshelf ad with its ad ids, the
 * store tab layout and the cloud ad settings. init must run before getInstance. loadAll then opens
 * three independent web sessions. Each success callback replaces the stored value only when the
 * status code is 0 and a value came back, so after any failure the defaults built from locally
 * saved config stay in place. Each outcome is reported to analytics, and the launch-jump callbacks
 * mark that the user has acted, which ends isFreshInstallAdPending.
 */
package com.evlerio.reader.appconfig;

import android.text.TextUtils;

import com.evlerio.core.app.AppFeature;
import com.evlerio.core.app.SingletonHolder;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkConfigService;
import com.evlerio.reader.common.webservices.evlerio.DkWebSessionConfig;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;

public class AppConfigManager implements AppFeature {
    private final static SingletonHolder<AppConfigManager> INSTANCE_HOLDER = new SingletonHolder<>();

    private final LaunchConfigReporter launchReporter;
    private final StoreTabsReporter storeTabsReporter;
    private final CloudConfigReporter cloudConfigReporter;

    /**
     * Starts at BookshelfAd.EMPTY_AD and, through NonNullLiveData, never reads as null; the ad
     * manager given to the constructor observes each change.
     */
    private final NonNullLiveData<BookshelfAd> bookshelfAd;

    private WebSession adSession;
    /**
     * Set by any of the three jump callbacks and never cleared, so isFreshInstallAdPending stays
     * false from then on.
     */
    private boolean userActed;

    private StoreTabsConfig storeTabsConfig;
    /**
     * True only after a successful cloud config fetch; until then getCloudConfig returns the
     * default parsed from saved config.
     */
    private boolean cloudConfigLoaded;

    private CloudConfig cloudConfig;

    private AppConfigManager(UmengManager umengManager, ToutiaoAdManager toutiaoAdManager) {
        bookshelfAd = new NonNullLiveData<>(BookshelfAd.EMPTY_AD);
        userActed = false;
        storeTabsConfig = StoreTabsConfig.DEFAULT;
        cloudConfig = CloudConfig.DEFAULT;
        cloudConfigLoaded = false;
        launchReporter = new LaunchConfigReporter(umengManager);
        storeTabsReporter = new StoreTabsReporter(umengManager);
        // observeForever has no lifecycle owner, so the ad manager stays subscribed for as long as
        // this object lives.
        bookshelfAd.observeForever(toutiaoAdManager);
        cloudConfigReporter = new CloudConfigReporter(umengManager);
    }

    public static void init(UmengManager umengManager, ToutiaoAdManager toutiaoAdManager) {
        INSTANCE_HOLDER.set(new AppConfigManager(umengManager, toutiaoAdManager));
    }

    public static AppConfigManager getInstance() {
        return INSTANCE_HOLDER.get();
    }

    public void loadAll() {
        loadBookshelfAd();
        loadStoreTabs();
        loadCloudConfig();
    }

    /**
     * Kept in adSession so reloadBookshelfAd can close it; the store tab and cloud config sessions
     * are not kept.
     */
    private void loadBookshelfAd() {
        adSession = new WebSession(DkWebSessionConfig.DEFAULT) {
            WebResult<BookshelfAd> result = new WebResult<>();

            @Override
            protected void onSessionTry() throws Exception {
                result = new DkConfigService(this, null).fetchBookshelfAd();
            }

            @Override
            protected void onSessionSucceeded() {
                if (result.statusCode == 0 && result.value != null) {
                    bookshelfAd.setValue(result.value);
                }
                // On a fresh install this records why no bookshelf jump will happen: status 0
                // without a fiction id means no jump for this channel, and any other status means
                // a server error. A success with a fiction id reports nothing here; the jump
                // callbacks report it later.
                if (ReaderEnv.get().isFreshInstall()) {
                    if (result.statusCode == 0) {
                        if (result.value == null || TextUtils.isEmpty(result.value.getBookshelfUrl())) {
                            launchReporter.reportNoJumpForChannel();
                        }
                    } else {
                        launchReporter.reportJumpServerError();
                    }
                }
            }

            @Override
            protected void onSessionFailed() {
                if (ReaderEnv.get().isFreshInstall()) {
                    launchReporter.reportJumpNetworkError();
                }
            }
        };
        adSession.open();
    }

    public void reloadBookshelfAd() {
        // An earlier session that is still open is closed first, so adSession refers only to the
        // newest fetch.
        if (adSession != null && !adSession.getIsClosed()) {
            adSession.close();
        }
        loadBookshelfAd();
    }

    public boolean isCloudConfigLoaded() {
        return cloudConfigLoaded;
    }

    private void loadStoreTabs() {
        new WebSession(DkWebSessionConfig.DEFAULT) {
            WebResult<StoreTabsConfig> result = new WebResult<>();

            @Override
            protected void onSessionTry() throws Exception {
                result = new DkConfigService(this, null).fetchStoreTabsConfig();
            }

            @Override
            protected void onSessionSucceeded() {
                if (result.statusCode == 0 && result.value != null) {
                    storeTabsConfig = result.value;
                    storeTabsReporter.reportLoadSucceeded();
                } else {
                    storeTabsReporter.reportLoadServerError();
                }
            }

            @Override
            protected void onSessionFailed() {
                storeTabsReporter.reportLoadNetworkError();
            }
        }.open();
    }

    public void loadCloudConfig() {
        new WebSession(DkWebSessionConfig.DEFAULT) {
            WebResult<CloudConfig> result = new WebResult<>();

            @Override
            protected void onSessionTry() throws Exception {
                result = new DkConfigService(this, null).fetchCloudConfig();
            }

            @Override
            protected void onSessionSucceeded() {
                if (result.statusCode == 0 && result.value != null) {
                    cloudConfig = result.value;
                    cloudConfigLoaded = true;
                    cloudConfigReporter.reportLoadSucceeded();
                } else {
                    cloudConfigReporter.reportLoadServerError();
                }
            }

            @Override
            protected void onSessionFailed() {
                cloudConfigReporter.reportLoadNetworkError();
            }
        }.open();
    }

    public NonNullLiveData<BookshelfAd> getBookshelfAd() {
        return bookshelfAd;
    }

    public void onJumpBeforeUserType() {
        userActed = true;
        launchReporter.reportJumpBeforeUserType();
    }

    public void onJumpAfterUserType() {
        userActed = true;
        launchReporter.reportJumpAfterUserType();
    }

    public void onJumpTimeout() {
        userActed = true;
        launchReporter.reportJumpTimeout();
    }


    public boolean isFreshInstallAdPending() {
        // Example: on a fresh install with no jump callback yet and a fiction_id from the server,
        // this is true; after onJumpTimeout, or when the ad has no fiction id, it is false.
        return ReaderEnv.get().isFreshInstall() && !userActed && !TextUtils.isEmpty(bookshelfAd.getValue().getBookshelfUrl());
    }

    public StoreTabsConfig getStoreTabsConfig() {
        return storeTabsConfig;
    }

    public CloudConfig getCloudConfig() {
        return cloudConfig;
    }
}
