/*
 * Launches ad app downloads through the market app and relays download events to callbacks and a
 * LiveData. startDownload sends the item's download url to the market package and, if the activity
 * starts, registers the callback under the ad id. The notify methods, called with that same id,
 * then pass events to those callbacks; notifyInstalled and notifyCancelled also drop them.
 * notifyStarted and notifyInstalled also post an AdDownloadStatus. init creates the shared
 * instance that getInstance returns, and a string-keyed JSON cache sits alongside.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.evlerio.core.app.Singleton;
import com.evlerio.core.app.SingletonHolder;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.IntentUtils;
import com.evlerio.res.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdDownloadManager implements Singleton {
    private static final SingletonHolder<AdDownloadManager> HOLDER = new SingletonHolder<>();

    private final Map<String, JSONObject> jsonCache = new HashMap<>();
    private final HashMap<String, List<AdDownloadCallback>> listenersByKey = new HashMap<>();

    /**
     * Created lazily by getStatusLiveData. clearStatus drops it, so observers of the old instance
     * get no further posts and the next call hands out a new one.
     */
    private MutableLiveData<AdDownloadStatus> statusLiveData;

    private AdDownloadManager() {

    }

    public static void init() {
        HOLDER.set(new AdDownloadManager());
    }

    public static AdDownloadManager getInstance() {
        return HOLDER.get();
    }

    public void startDownload(@NonNull AdItem item, AdDownloadCallback callback) {
        openMarketDownload(item.adId, item.downloadUrl, callback);
    }

    public MutableLiveData<AdDownloadStatus> getStatusLiveData() {
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData<>();
        }
        return statusLiveData;
    }

    public void clearStatus() {
        statusLiveData = null;
    }

    public void cacheJson(String key, JSONObject json) {
        jsonCache.put(key, json);
    }

    public JSONObject getCachedJson(String key) {
        return jsonCache.get(key);
    }

    /**
     * postValue may be called from any thread. If several posts arrive before the main thread
     * runs, observers see only the last one.
     */
    public void postStatus(String packageName, int status, int progress) {
        getStatusLiveData().postValue(new AdDownloadStatus(packageName, status, progress));
    }

    /**
     * Callbacks are removed after onInstalled, so a second call for the key reaches none of them.
     * It still posts status 4, with the key as the package name.
     */
    public void notifyInstalled(String key) {
        try {
            List<AdDownloadCallback> listeners = listenersByKey.get(key);
            for (AdDownloadCallback listener : listeners) {
                listener.onInstalled();
            }

            listenersByKey.remove(key);
        } catch (Throwable ignore) {
        }

        getStatusLiveData().postValue(new AdDownloadStatus(key, 4, 0));
    }

    public void notifyCancelled(String key) {
        try {
            List<AdDownloadCallback> listeners = listenersByKey.get(key);
            for (AdDownloadCallback listener : listeners) {
                listener.onCancelled();
            }

            listenersByKey.remove(key);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Listeners stay registered after onStarted, so later events still reach them. Status 1 is
     * posted even when the key has no listeners, because the post sits outside the try.
     */
    public void notifyStarted(String key) {
        try {
            List<AdDownloadCallback> listeners = listenersByKey.get(key);
            for (AdDownloadCallback listener : listeners) {
                listener.onStarted();
            }
        } catch (Throwable ignore) {
        }
        getStatusLiveData().postValue(new AdDownloadStatus(key, 1, 0));
    }

    public void notifyDone(String key) {
        try {
            List<AdDownloadCallback> listeners = listenersByKey.get(key);
            for (AdDownloadCallback listener : listeners) {
                listener.onDone();
            }
        } catch (Throwable ignore) {
        }
    }

    public void notifyPending(String key) {
        try {
            List<AdDownloadCallback> listeners = listenersByKey.get(key);
            for (AdDownloadCallback listener : listeners) {
                listener.onPending();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * LinkedList keeps callbacks in the order they were added. A callback added twice is called
     * twice.
     */
    public void addListener(String key, AdDownloadCallback listener) {
        List<AdDownloadCallback> listeners = listenersByKey.get(key);
        if (listeners == null) {
            listeners = new LinkedList<>();
            listenersByKey.put(key, listeners);
        }
        listeners.add(listener);
    }

    private void openMarketDownload(String adId, String downloadUrl, AdDownloadCallback callback) {
        try {
            if (isMarketInstalled(DkApp.get())) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(downloadUrl));
                intent.setPackage("com.xiaomi.market");
                // The callback is registered only when the activity actually started, so a failed
                // launch leaves nothing to notify.
                if (IntentUtils.startActivity(DkApp.get().getTopActivity(), intent) && callback != null) {
                    addListener(adId, callback);
                }
            } else {
                Toast.makeText(DkApp.get(), DkApp.get().getString(R.string
                        .general__mimarket_download_not_supported), Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * A missing package, or one below the version code threshold, counts as not installed.
     * openMarketDownload then shows a toast instead of launching.
     */
    public boolean isMarketInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.xiaomi.market", 0);
            return packageInfo != null && packageInfo.versionCode >= 1914108;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface AdDownloadCallback {
        void onStarted();

        void onPending();

        void onDone();

        void onInstalled();

        void onCancelled();
    }
}
