/*
 * Routes ad lifecycle events to registered listeners: callers add AdStateListener objects under a
 * string key, then call an event method with that key to call the matching callback on each
 * listener in the order added. Ads sit in a separate map keyed by package name. Only removeAd
 * touches both maps, so an ad whose package name is also its listener key is fully torn down
 * there. The other event methods leave listeners registered, so events can repeat. Every event
 * method swallows any Throwable, including one thrown by a listener, and then skips the listeners
 * after it.
 */
package com.evlerio.reader.domain.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps ads by package name and lists of state listeners by key. addAdListener uses the package
 * name as the key.
 * Not synchronized.
 */
public class AdCallbackRegistry {
    private final HashMap<String, AdItem> adsByPackageName = new HashMap<>();
    /**
     * Each key present here maps to a list holding at least one listener, because addListener and
     * setListener both add right after creating the list. For a key absent here, the event methods
     * do nothing, because the null list's exception is swallowed.
     */
    private final HashMap<String, List<AdStateListener>> listenersByKey = new HashMap<>();

    public boolean hasAd(String packageName) {
        return adsByPackageName.containsKey(packageName);
    }

    public void addAd(AdItem adItem) {
        // A later ad with the same package replaces the earlier one.
        this.adsByPackageName.put(adItem.packageName, adItem);
    }

    /**
     * Calls onRemove on every listener for the package name, then drops them. If no listener was
     * ever added, the loop throws on the null list and the exception is swallowed, so only the ad
     * is removed.
     */
    public void removeAd(String packageName) {
        try {
            AdItem adItem = adsByPackageName.get(packageName);
            if (adItem != null) {
                adsByPackageName.remove(packageName);
            }

            List<AdStateListener> adStateListeners = listenersByKey.get(packageName);
            for (AdStateListener listener : adStateListeners) {
                listener.onRemove();
            }

            // This line is reached only if every onRemove returned normally. If one throws, the
            // listener list stays registered even though the ad is gone.
            listenersByKey.remove(packageName);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Unlike removeAd, this keeps the listeners, so later events for the same key still reach
     * them.
     */
    public void dismissAd(String key) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onDismiss();
            }
        } catch (Throwable ignore) {
        }
    }

    public void pauseAd(String key) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onPause();
            }
        } catch (Throwable ignore) {
        }
    }

    public void errorAd(String key) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onError();
            }
        } catch (Throwable ignore) {
        }
    }

    public void addAdListener(AdItem adItem, AdStateListener listener) {
        // A null item or an empty package name adds nothing.
        if (adItem == null || TextUtils.isEmpty(adItem.packageName)) {
            return;
        }
        addListener(adItem.packageName, listener);
    }

    public void addListener(String key, AdStateListener listener) {
        List<AdStateListener> listeners = listenersByKey.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByKey.put(key, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Replaces whatever list the key had with a fresh one holding just this listener, so earlier
     * listeners for the key stop getting events. The remove before the put gives the same result
     * as the put alone.
     */
    public void setListener(String key, AdStateListener listener) {
        List<AdStateListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            listenersByKey.remove(key);
        }

        listeners = new ArrayList<>();
        listenersByKey.put(key, listeners);
        listeners.add(listener);
    }

    public void startAd(String key) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onStart();
            }
        } catch (Throwable ignore) {
        }
    }

    public void clearListeners(String key) {
        try {
            if (listenersByKey.containsKey(key)) {
                listenersByKey.remove(key);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Passes percent through unchanged, with no range check here.
     */
    public void progressAd(String key, int percent) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onProgress(percent);
            }
        } catch (Throwable ignore) {
        }
    }

    public void skipAd(String key) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onSkip();
            }
        } catch (Throwable ignore) {
        }
    }

    public void completeAd(String key) {
        try {
            List<AdStateListener> adStateListeners = listenersByKey.get(key);
            for (AdStateListener listener : adStateListeners) {
                listener.onComplete();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * The registry calls onStart, onProgress, onPause, onComplete, onRemove, onDismiss, onError
     * and onSkip. No method here calls onResume, onRefresh or onDestroy.
     */
    public interface AdStateListener {
        void onStart();

        void onProgress(int percent);

        void onPause();

        void onResume();

        void onComplete();

        void onRemove();

        void onDismiss();

        void onError();

        void onSkip();

        void onRefresh();

        void onDestroy();
    }
}
