package com.evlerio.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowInsets;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's settings, kept in one preferences file per PrivatePref. Writes wait in an editor
 * until commitPrefs.
 */
public class ReaderEnv {

    public enum PrivatePref {
        GLOBAL
    }

    private static final ReaderEnv instance = new ReaderEnv();
    private final Map<PrivatePref, SharedPreferences.Editor> editors = new EnumMap<>(PrivatePref.class);

    public static ReaderEnv get() {
        return instance;
    }

    private SharedPreferences getPrefs(PrivatePref pref) {
        return DkApp.get().getSharedPreferences("env_" + pref.name().toLowerCase(), Context.MODE_PRIVATE);
    }

    private synchronized SharedPreferences.Editor getEditor(PrivatePref pref) {
        SharedPreferences.Editor editor = editors.get(pref);
        if (editor == null) {
            editor = getPrefs(pref).edit();
            editors.put(pref, editor);
        }
        return editor;
    }

    /**
     * True on MIUI, the system of Xiaomi's phones.
     */
    public boolean onMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A QA switch: ad errors are also shown in a toast and copied to the clipboard.
     */
    public boolean isInAdExceptionMonitorMode() {
        return getPrefBoolean(PrivatePref.GLOBAL, "ad_exception_monitor_mode", false);
    }

    /**
     * True on a screen with a cutout (a notch) at the top, under the status bar.
     */
    public boolean isAsymmetricalDevice() {
        Activity activity = DkApp.get().getTopActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public long getPrefLong(PrivatePref pref, String key, long defValue) {
        return getPrefs(pref).getLong(key, defValue);
    }

    public void setPrefLong(PrivatePref pref, String key, long value) {
        getEditor(pref).putLong(key, value);
    }

    public boolean getPrefBoolean(PrivatePref pref, String key, boolean defValue) {
        return getPrefs(pref).getBoolean(key, defValue);
    }

    public void setPrefBoolean(PrivatePref pref, String key, boolean value) {
        getEditor(pref).putBoolean(key, value);
    }

    public String getPrefString(PrivatePref pref, String key, String defValue) {
        return getPrefs(pref).getString(key, defValue);
    }

    public void setPrefString(PrivatePref pref, String key, String value) {
        getEditor(pref).putString(key, value);
    }

    public synchronized void commitPrefs() {
        for (SharedPreferences.Editor editor : editors.values()) {
            editor.commit();
        }
        editors.clear();
    }
}
