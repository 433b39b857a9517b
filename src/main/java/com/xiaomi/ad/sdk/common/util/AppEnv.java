package com.xiaomi.ad.sdk.common.util;

import android.content.Context;

import java.io.File;

public class AppEnv {
    private AppEnv() {
    }

    /**
     * The app's own folder of that name on external storage, or null while that storage is not
     * mounted.
     */
    public static String getExternalStorageDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        return dir == null ? null : dir.getPath();
    }
}
