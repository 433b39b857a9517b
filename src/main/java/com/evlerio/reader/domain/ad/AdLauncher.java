/*
 * Starts an ad's download or opens it, choosing one of three paths. When the app is installed or
 * canDownload is false, the item goes to IntentLauncher. When the registry already reports the
 * package, its actionUrl is parsed as an intent and started from the top activity. Otherwise
 * AdDownloadManager downloads it, and each download event is posted to the main thread and
 * forwarded to AdCallbackRegistry by package name; the registry in turn drives listeners such as
 * the one AdDownloadClickListener registers.
 */
package com.evlerio.reader.domain.ad;

import android.content.Intent;
import android.widget.Toast;

import com.evlerio.core.R;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.domain.ad.action.IntentLauncher;

public class AdLauncher {
    private final AdCallbackRegistry callbackRegistry;
    private final IntentLauncher intentLauncher;

    public AdLauncher(AdCallbackRegistry callbackRegistry) {
        this.callbackRegistry = callbackRegistry;
        // IntentLauncher is bound to the activity that is on top when this AdLauncher is built,
        // not when launch is later called.
        intentLauncher = new IntentLauncher(DkApp.get().getTopActivity(), AdEventTracker.get());
    }

    public boolean canDownload() {
        return AdDownloadManager.getInstance().isMarketInstalled(DkApp.get());
    }

    public void startDownload(AdItem adItem) {
        // For example, an installed app is launched even when canDownload is true. When
        // canDownload is false, an uninstalled app also goes to IntentLauncher instead of
        // downloading.
        if (PackageUtils.isAppInstalled(DkApp.get(), adItem.packageName) || !canDownload()) {
            intentLauncher.launch(adItem);
        } else if (callbackRegistry.hasAd(adItem.packageName)) {
            try {
                // Flag 0 parses actionUrl as a plain intent URI. A parse or start failure is
                // logged and nothing else happens.
                Intent intent = Intent.parseUri(adItem.actionUrl, 0);
                DkApp.get().getTopActivity().startActivity(intent);
            } catch (Throwable e) {
                DiagnosticLogger.getInstance().log(LogLevel.ERROR, "task_wall", "cannot open " + adItem.actionUrl, e);
            }
        } else {
            // downloadNotified is set whether or not Wi-Fi was connected. The start toast
            // therefore shows at most once per item, and only if Wi-Fi is on at that item's first
            // attempt.
            if (!adItem.downloadNotified) {
                if (NetworkMonitor.getInstance().isWifiConnected()) {
                    Toast.makeText(DkApp.get(), R.string.general__shared__start_download, Toast.LENGTH_SHORT).show();
                    DiagnosticLogger.getInstance().log(LogLevel.INFO, "task_wall", "wifi connected");
                }
                adItem.downloadNotified = true;
            }
            try {
                AdDownloadManager.getInstance().startDownload(adItem,
                    new AdDownloadManager.AdDownloadCallback() {
                        // Events map onto registry calls as follows: started becomes startAd, done
                        // becomes completeAd, installed becomes removeAd, cancelled becomes
                        // pauseAd, and pending becomes skipAd.
                        @Override
                        public void onStarted() {
                            // Every callback is posted to the main thread.
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLauncher.this.callbackRegistry.startAd(adItem.packageName);
                                }
                            });
                        }

                        @Override
                        public void onDone() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLauncher.this.callbackRegistry.completeAd(adItem.packageName);
                                }
                            });
                        }

                        @Override
                        public void onInstalled() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLauncher.this.callbackRegistry.removeAd(adItem.packageName);
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLauncher.this.callbackRegistry.pauseAd(adItem.packageName);
                                }
                            });
                        }

                        @Override
                        public void onPending() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLauncher.this.callbackRegistry.skipAd(adItem.packageName);
                                }
                            });
                        }
                    });
                DiagnosticLogger.getInstance().log(LogLevel.INFO, "task_wall", "download start");
            } catch (Throwable e) {
                DiagnosticLogger.getInstance().log(LogLevel.ERROR, "task_wall", "unexpected exception!", e);
            }
        }
    }
}
