/*
 * Fetches and caches a device ID for each distribution channel through the cn.shuzilm library,
 * storing it in shared preferences under "did_" plus the channel name. init must run before any
 * lookup, since it sets up the library, the preference store and the main-process flag; in the
 * main process it also starts a background lookup that fills the cache. Lookups read the cache
 * first and call the library only off the UI thread in the main process.
 */
package com.miui.zeus.mario.sdk.digitalunion;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.mario.sdk.util.ReadMetaDataUtil;
import com.miui.zeus.utils.SharedPreferencesWrapper;
import com.miui.zeus.utils.TaskRunner;
import com.miui.zeus.utils.android.AndroidUtils;
import com.miui.zeus.utils.concurrent.ThrowableCaughtRunnable;

import java.util.List;

public class DigitalUnionUtil {
    private static final String     TAG          = "DigitalUnionUtil";
    private static final String     PREF_DU      = "du_info";
    private static final int        MAX_QUERY_TIMES = 3;
    private static final String     APIKEY          = "YOUR_SHUZILM_API_KEY";

    private static final String     KEY_DID_PREFIX  = "did_";

    private static Object  sLock         = new Object();
    private static boolean sIsMainProcess;

    private static SharedPreferencesWrapper mPrefs;

    /**
     * A process whose name equals the package name counts as main; a failed name lookup yields an
     * empty name, so that process counts as non-main.
     */
    public static void init(final Context context) {
        sIsMainProcess = TextUtils.equals(getCurrentProcessName(context), context.getPackageName());
        Main.init(context, APIKEY);
        mPrefs = new SharedPreferencesWrapper(PREF_DU);
        if (sIsMainProcess) {
            TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "DigitalUnionUtil init") {
                @Override
                protected void execute() {
                    MLog.d(TAG, "init->did=" + getQueryID(context));
                }
            });
        }
    }

    /**
     * 获取当前渠道的设备 ID（DID），缓存中没有时仅在主进程的非主线程中查询
     */
    public static String getQueryID(Context context) {
        String channel = ReadMetaDataUtil.getDUChannel(context);
        MLog.i(TAG, "getQueryID->channel=" + channel);
        String queryID = getDid(channel);
        if (!TextUtils.isEmpty(queryID)) {
            return queryID;
        }
        // Querying blocks, so on the UI thread or in a secondary process a cache miss returns the
        // empty string instead.
        if (!AndroidUtils.isMainThread() && sIsMainProcess) {
            return getQueryID(context, channel);
        }
        return "";
    }

    public static String getQueryID(Context context, String channel) {
        // The lock plus a second cache read make concurrent callers wait for a single query
        // instead of each running their own.
        synchronized (sLock) {
            String queryID = getDid(channel);
            if (!TextUtils.isEmpty(queryID)) {
                return queryID;
            }
            String deviceId = AndroidUtils.getHashedAndroidId(context);
            queryID = "";
            // Tries up to three times, stopping at the first non-empty result.
            for (int i = 0; i < MAX_QUERY_TIMES; i++) {
                queryID = Main.getQueryID(context, channel, deviceId);
                if (!TextUtils.isEmpty(queryID)) {
                    break;
                }
            }
            MLog.i(TAG, "getQueryID DID = " + queryID);
            // An empty result is stored too; because getDid then returns an empty string, the next
            // call still treats it as a miss and queries again.
            saveDid(channel, queryID);
            return queryID;
        }
    }

    private static void saveDid(String channel, String did) {
            mPrefs.putString(getPrefKey(KEY_DID_PREFIX, channel), did);
    }

    private static String getDid(String channel) {
        return mPrefs.getString(getPrefKey(KEY_DID_PREFIX, channel), null);
    }

    /**
     * For example, channel "abc" gives the key "did_abc".
     */
    private static String getPrefKey(String prefix, String suffix) {
        return prefix + suffix;
    }

    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }
}
