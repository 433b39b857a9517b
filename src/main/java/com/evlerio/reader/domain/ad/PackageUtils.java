/*
 * Static helpers that check for and open apps by package name. isAppInstalled reports a package
 * only if it has an activity answering the MAIN action with the LAUNCHER category, so an installed
 * app without a launcher entry reads as absent. launchApp starts the package's launch intent, or
 * shows a toast when there is none. Both return early on a null context or an empty package name.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlerio.core.R;

import java.util.List;

public class PackageUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packages = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : packages) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.general__open_third_party_app_tip,
                Toast.LENGTH_SHORT).show();
        }
    }
}
