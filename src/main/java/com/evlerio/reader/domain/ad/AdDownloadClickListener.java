/*
 * Handles a tap on an ad button that offers an app. If the app is already installed, only the
 * label changes. Otherwise, on the first click for that package, a state listener is registered
 * with AdCallbackRegistry, and later download events then rewrite the label and show toasts. The
 * download is started through AppDownloader, or through AdLauncher when ReaderEnv.onMiui() is
 * true. The label is a TextView found under the button by the ItemResources root id. Everything
 * after the idle check runs inside a try that swallows any throwable, so a failure just ends the
 * click.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.core.R;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.download.AppDownloader;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ui.reading.ItemResources;

public class AdDownloadClickListener implements View.OnClickListener {
    private final View buttonView;
    private final AdItem adItem;
    private final Context context;
    private final AdLauncher downloadHandler;
    private final AdEventCounter counter;
    private final AdCallbackRegistry callbackRegistry;
    private final ItemResources adTextProvider;

    public AdDownloadClickListener(Context context, AdItem adItem, View buttonView,
        AdLauncher downloadHandler,
        AdEventCounter counter,
        AdCallbackRegistry callbackRegistry,
        ItemResources adTextProvider) {
        this.buttonView = buttonView;
        this.adItem = adItem;
        this.context = context;
        this.downloadHandler = downloadHandler;
        this.counter = counter;
        this.callbackRegistry = callbackRegistry;
        this.adTextProvider = adTextProvider;
    }

    @Override
    public void onClick(View v) {
        // The label is looked up before the idle check and may be null. Every place below that
        // writes to it, including those inside the listener callbacks, checks for null first.
        TextView textView = (TextView) buttonView.findViewById(adTextProvider.getRootId());
        // When the idle check on the tapped view fails, the click is dropped before anything is
        // tracked or counted.
        if (!ScrollIdleChecker.isViewScrollIdle(v)) {
            return;
        }
        try {
            // Click tracking and the click counter run on every accepted click, before the
            // installed check, so clicks on installed apps are counted too.
            AdEventTracker.get().trackClick(adItem);
            counter.incrementClick();
            // For an installed app no listener is registered here. However, when onMiui() is true,
            // the block further down still hands the item to AdLauncher, which launches it because
            // it is installed.
            if (PackageUtils.isAppInstalled(context, adItem.packageName)) {
                if (textView != null) {
                    textView.setText(adTextProvider.getSaveTextRes());
                }
            } else {
                // hasAd is asked by package name. A listener and a download are set up only when
                // it answers false, so repeated clicks on a known package don't stack listeners or
                // start a second AppDownloader download.
                if (!callbackRegistry.hasAd(adItem.packageName)) {
                    callbackRegistry.addAdListener(adItem, new AdCallbackRegistry.AdStateListener() {
                        @Override
                        public void onStart() {
                            // Only the toast is posted to the main thread. The label itself is set
                            // on whatever thread calls onStart, unlike onComplete and the later
                            // callbacks, which do their label work inside the posted runnable.
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DkApp.get(), R.string.general__shared__start_download,
                                        Toast.LENGTH_SHORT).show();
                                }
                            });
                            if (textView == null) {
                                return;
                            }
                            textView.setText(adTextProvider.getOkTextRes());
                        }

                        @Override
                        public void onRemove() {
                            if (textView == null) {
                                return;
                            }
                            textView.setText(adTextProvider.getSaveTextRes());
                        }

                        @Override
                        public void onComplete() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (textView == null) { return; }
                                    // An item with actionType 6 and non-empty extras gets the
                                    // cancel text, and any other item gets its title text. The
                                    // same test is repeated in onPause and onDismiss, and in
                                    // onSkip with different strings.
                                    if (adItem.actionType == 6
                                        && adItem.extras != null && !adItem.extras.isEmpty()) {
                                        textView.setText(adTextProvider.getCancelTextRes());
                                    } else {
                                        textView.setText(adTextProvider.getTitleRes(adItem));
                                    }
                                    Toast.makeText(DkApp.get(), R.string.general__download_installing,
                                        Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            // The null check comes before the post here, so with no label nothing
                            // is posted at all.
                            if (textView == null) {
                                return;
                            }
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText(adTextProvider.getDeleteTextRes());
                                }
                            });
                        }

                        @Override
                        public void onSkip() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DkApp.get(),
                                        R.string.general__shared__download_denied,
                                        Toast.LENGTH_SHORT).show();
                                    if (textView == null) { return; }
                                    if (adItem.actionType == 6
                                        && adItem.extras != null && !adItem.extras.isEmpty()) {
                                        textView.setText(
                                            R.string.general__shared__click_download);
                                    } else {
                                        textView.setText(
                                            R.string.general__shared__download);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPause() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (textView == null) { return; }
                                    if (adItem.actionType == 6
                                        && adItem.extras != null && !adItem.extras.isEmpty()) {
                                        textView.setText(adTextProvider.getCancelTextRes());
                                    } else {
                                        textView.setText(adTextProvider.getTitleRes(adItem));
                                    }
                                    Toast.makeText(DkApp.get(), R.string.general__ad__download_cancel,
                                        Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // onResume and onProgress leave the label and toasts unchanged.
                        @Override
                        public void onResume() {
                        }

                        @Override
                        public void onRefresh() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (textView == null) { return; }
                                    textView.setText(R.string.general__shared__resume);
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onDestroy() {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (textView == null) { return; }
                                    textView.setText(adTextProvider.getOkTextRes());
                                }
                            });
                        }

                        @Override
                        public void onDismiss() {
                            if (textView == null) {
                                return;
                            }
                            if (adItem.actionType == 6 && adItem.extras != null &&
                                !adItem.extras.isEmpty()) {
                                textView.setText(adTextProvider.getCancelTextRes());
                            } else {
                                textView.setText(adTextProvider.getTitleRes(adItem));
                            }
                        }
                    });
                    // The download counter rises only when the listener is freshly registered, unlike
                    // incrementClick above.
                    counter.incrementDownload();
                    // A PACKAGE_MIHOME item that isn't installed switches to the ok text right
                    // away, without waiting for onStart to do the same.
                    if (textView != null && adItem.packageType == AdItem.PACKAGE_MIHOME && !PackageUtils
                        .isAppInstalled(context, adItem.packageName)) {
                        textView.setText(adTextProvider.getOkTextRes());
                    }
                    // With onMiui() false, AppDownloader gets the action URL, a title made of the
                    // ad-download string followed by the app name, and the package name. With
                    // onMiui() true, the download is left to the AdLauncher call below.
                    if (!ReaderEnv.get().onMiui()) {
                        AppDownloader.get(context).download(adItem.actionUrl,
                            context.getResources().getString(
                                R.string.general__shared__ad_download) +
                                adItem.appName,
                            adItem.packageName);
                    }
                } else if (textView != null && adItem.packageType == AdItem.PACKAGE_MIHOME &&
                    !PackageUtils.isAppInstalled(context, adItem.packageName)) {
                    textView.setText(adTextProvider.getOkTextRes());
                }
            }
            // This runs for installed and uninstalled apps alike. The hasAd check keeps AdLauncher
            // from being called for a package the registry already reports.
            if (ReaderEnv.get().onMiui()) {
                if (!callbackRegistry.hasAd(adItem.packageName)) {
                    downloadHandler.startDownload(adItem);
                }
            }
            // The item is added last, after both download paths have made their hasAd checks for
            // this click. It is added only when the app is absent and the package isn't yet
            // reported by the registry.
            if (!PackageUtils.isAppInstalled(context, adItem.packageName) && !callbackRegistry.hasAd(adItem.packageName)) {
                callbackRegistry.addAd(adItem);
            }
        } catch (Throwable ignored) {
        }
    }
}
