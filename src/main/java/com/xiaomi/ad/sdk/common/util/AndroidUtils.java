/*
 * Wraps package manager queries and activity starts so that failures come back as false, -1 or
 * null instead of exceptions. Every activity start goes through one helper that adds NEW_TASK and
 * catches errors, so callers may pass a non-activity context. It also runs work on a handler's
 * thread and toggles the full-screen flag on a view.
 */
package com.xiaomi.ad.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Packages, activities, the main thread and the screen, as the ad SDK uses them.
 */
public class AndroidUtils {
    private static final String TAG = "AndroidUtils";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private AndroidUtils() {
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty or null name is reported as not installed without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The version code of an installed package, or -1 when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        try {
            // Also null when the package declares no version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean startAppWithPackageName(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity, which gives false without
        // trying a start.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startActivity(context, intent);
    }

    public static boolean openUrlWithBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limits the match to activities that declare the browsable category.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return startActivity(context, intent);
    }

    /**
     * Opens the system installer on a downloaded APK, shared through the SDK's file provider.
     */
    public static boolean installApkIntently(Context context, String apkPath) {
        try {
            // The authority is the app's package plus a fixed suffix. It must match a declared
            // provider, and the file must lie in a path that provider shares; otherwise
            // getUriForFile throws IllegalArgumentException and false is returned.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ad_sdk.fileprovider",
                    new File(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_TYPE);
            // Lets the installer read the content URI of a file it does not own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return startActivity(context, intent);
        } catch (IllegalArgumentException e) {
            MLog.e(TAG, "installApkIntently", e);
            return false;
        }
    }

    private static boolean startActivity(Context context, Intent intent) {
        try {
            // Added to the caller's own intent before every start, so a non-activity context can
            // launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "startActivity " + intent, e);
            return false;
        }
    }

    public static void runOnMainThread(Handler handler, Runnable runnable) {
        // Runs inline when already on the handler's looper, so the runnable finishes before this
        // returns; otherwise it is queued to run later.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Hides the status bar while the view is shown.
     */
    @SuppressWarnings("deprecation")
    public static void enterFullScreenMode(ViewGroup view) {
        if (view != null) {
            // The OR keeps the view's other system UI flags; exitFullScreenMode clears just this
            // bit with AND NOT.
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @SuppressWarnings("deprecation")
    public static void exitFullScreenMode(ViewGroup view) {
        if (view != null) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static String getApplicationName(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        // Null when the package is not installed; otherwise the label is turned into a String.
        return info == null ? null : context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static Drawable getAppIconDrawable(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return info == null ? null : context.getPackageManager().getApplicationIcon(info);
    }

    /**
     * Shared by the name and icon lookups, where null stands for a package that is not installed.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
