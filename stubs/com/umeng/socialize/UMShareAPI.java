/*
 * Stand-in for the Umeng share SDK, which no registry serves: it tells whether a share target's
 * app is installed from the package manager, and it records each share (getShares) instead of
 * handing it to that app.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private final List<String> shares = new ArrayList<>();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        if (media.getPackageName() == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(media.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The shares made so far, each as "<target> <what was shared>".
     */
    public synchronized List<String> getShares() {
        return new ArrayList<>(shares);
    }

    synchronized void record(String share) {
        Log.i("UMShareAPI", "share: " + share);
        shares.add(share);
    }

    /**
     * The SDK lets go of the activity here; the stand-in holds none.
     */
    public void release() {
    }

    /**
     * A target app reports back here; the stand-in opens none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
