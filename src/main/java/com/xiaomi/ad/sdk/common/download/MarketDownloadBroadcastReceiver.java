package com.xiaomi.ad.sdk.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Hears the market app's result of downloading and installing one package: an "errorCode" of 0
 * finishes the download, any other fails it.
 */
public class MarketDownloadBroadcastReceiver extends BroadcastReceiver {
    private final String mPackageName;
    private DownloadListener mListener;

    public MarketDownloadBroadcastReceiver(String packageName) {
        mPackageName = packageName;
    }

    public void registerListener(DownloadListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null || !TextUtils.equals(mPackageName, intent.getStringExtra("packageName"))) {
            return;
        }
        if (intent.getIntExtra("errorCode", -1) == 0) {
            mListener.onDownloadFinished(null, null);
        } else {
            mListener.onDownloadFailed(null);
        }
    }
}
