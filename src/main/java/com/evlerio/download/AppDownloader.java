/*
 * Keeps one instance on the application context that streams an APK from a URL into the app's
 * external files directory, named after the package. Progress, completion and failure are posted
 * to AdDownloadManager as status codes for that package. On success, a receiver for package-added
 * broadcasts is registered before the installer is opened through a FileProvider URI, so the
 * matching install can be reported as installed.
 */
package com.evlerio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.ad.AdDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app's APK over HTTP and hands it to the system installer. Its progress goes out as
 * the package's download status (AdDownloadManager), the installed app as its status 4.
 */
public class AppDownloader {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static AppDownloader instance;
    private final Context context;

    private AppDownloader(Context context) {
        this.context = context;
    }

    public static synchronized AppDownloader get(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no reference to an activity.
            instance = new AppDownloader(context.getApplicationContext());
        }
        return instance;
    }

    public void download(final String url, String title, final String packageName) {
        DiagnosticLogger.getInstance().log(LogLevel.INFO, "app_download", title + " " + url);
        final AdDownloadManager statuses = AdDownloadManager.getInstance();
        statuses.notifyStarted(packageName);
        // One file per package name, so a second download of the same package writes over the
        // first.
        final File apk = new File(context.getExternalFilesDir("ad_apk_resource"), packageName + ".apk");
        new WebSession() {
            @Override
            protected void onSessionTry() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    // May be -1 when the server sends no length; progress is then not posted at
                    // all.
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    // Stops at the end of the stream, when read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Example: 4096 of 8192 bytes gives 50. The product is computed in
                            // long before the division, so large files do not overflow.
                            statuses.postStatus(packageName, -2, (int) (done * 100 / total));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }

            @Override
            protected void onSessionSucceeded() {
                statuses.postStatus(packageName, -4, 0);
                install(apk, packageName);
            }

            @Override
            protected void onSessionFailed() {
                // Removes the partial file, so a failed download leaves nothing behind to install.
                apk.delete();
                statuses.notifyCancelled(packageName);
                statuses.postStatus(packageName, -3, 0);
            }
        }.open();
    }

    private void install(File apk, final String packageName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every package-added broadcast reaches this receiver; it unregisters only for the
                // matching package, so it stays registered until that app is installed.
                if (packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    context.unregisterReceiver(this);
                    AdDownloadManager.getInstance().notifyInstalled(packageName);
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
        // The installer gets a content URI with read permission instead of a file path. The
        // new-task flag is needed because the context here is not an activity.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ad_sdk.fileprovider", apk);
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
