package com.evlerio.reader;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.domain.ad.AdDownloadManager;
import com.evlerio.reader.domain.ad.AdSdkManager;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;

import java.util.ArrayList;
import java.util.List;

public class DkApp extends ManagedApp {
    private static final String PREF_WEB_ACCESS_CONFIRMED = "web_access_confirmed";
    private final List<Runnable> readyRunnables = new ArrayList<>();

    public static DkApp get() {
        return (DkApp) ManagedApp.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ads and remote config go online only once web access is confirmed.
        AdSdkManager.init(this, isWebAccessEnabled());
        ToutiaoAdManager.init(this, isWebAccessEnabled());
        AdDownloadManager.init();
        AppConfigManager.init(UmengManager.get(), ToutiaoAdManager.getInstance());
    }

    /**
     * The app goes online only after the user has accepted the web-access prompt.
     */
    public boolean isWebAccessEnabled() {
        return ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, PREF_WEB_ACCESS_CONFIRMED, false);
    }

    public void setWebAccessConfirmed(boolean confirmed) {
        ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, PREF_WEB_ACCESS_CONFIRMED, confirmed);
        ReaderEnv.get().commitPrefs();
        if (confirmed) {
            for (Runnable runnable : readyRunnables) {
                runnable.run();
            }
            readyRunnables.clear();
        }
    }

    /**
     * Runs the runnable now if the app is ready, that is web access is confirmed, else once it is.
     */
    public void runWhenAppReady(Runnable runnable) {
        if (isWebAccessEnabled()) {
            runnable.run();
        } else {
            readyRunnables.add(runnable);
        }
    }

    /**
     * The app's name as the launcher shows it.
     */
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * The activity that opens the app's links, such as a book's from a home-screen shortcut.
     */
    public Class<?> getReaderActivityClass() {
        return DkMainActivity.class;
    }
}
