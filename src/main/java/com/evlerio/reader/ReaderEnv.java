package com.evlerio.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.cloud.PersonalPrefs;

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

    /**
     * True while the app has never been updated since it was installed.
     */
    public boolean isFreshInstall() {
        try {
            PackageInfo info = DkApp.get().getPackageManager().getPackageInfo(DkApp.get().getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getToutiaoId(String key, String defValue) {
        return getPrefString(PrivatePref.GLOBAL, "toutiao_id_" + key, defValue);
    }

    public void setToutiaoId(String key, String value) {
        setPrefString(PrivatePref.GLOBAL, "toutiao_id_" + key, value);
        commitPrefs();
    }

    /**
     * The store tabs config kept on the device; empty when there is none.
     */
    public String getStoreTabConfig() {
        return getPrefString(PrivatePref.GLOBAL, "store_tab_config", "");
    }

    /**
     * The ad cloud config kept on the device; empty when there is none.
     */
    public String getCloudConfig() {
        return getPrefString(PrivatePref.GLOBAL, "cloud_config", "");
    }

    /**
     * True on a Xiaomi device, which runs MIUI.
     */
    public boolean onMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The QA switch "ad_exception_monitor_mode": ad errors are also shown and copied.
     */
    public boolean isInAdExceptionMonitorMode() {
        return getPrefBoolean(PrivatePref.GLOBAL, "ad_exception_monitor_mode", false);
    }

    /**
     * True when the screen has a cutout, so content is kept below the status bar.
     */
    public boolean isAsymmetricalDevice() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id != 0 && !TextUtils.isEmpty(res.getString(id));
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The book last opened in the reader, which a link without a book id opens; empty when none.
     */
    public String getReadingBookUuid() {
        return getPrefString(PrivatePref.GLOBAL, "reading_book_uuid", "");
    }

    public void setReadingBookUuid(String bookUuid) {
        setPrefString(PrivatePref.GLOBAL, "reading_book_uuid", bookUuid);
        commitPrefs();
    }

    /**
     * The day count on which the chapter-end reward-video hint was last acted on.
     */
    public int getChapterEndAdVideoHintDayCount() {
        return (int) getPrefLong(PrivatePref.GLOBAL, "chapter_end_ad_video_hint_day_count", -1);
    }

    public void setChapterEndAdVideoHintDayCount() {
        setPrefLong(PrivatePref.GLOBAL, "chapter_end_ad_video_hint_day_count", PersonalPrefs.getPersonalAdHintDayCount());
        commitPrefs();
    }

    // Reading ads
    /**
     * When the user last closed a reading ad, 0 when never.
     */
    public long getReadingXoutTime() {
        return getPrefLong(PrivatePref.GLOBAL, "reading_xout_time", 0);
    }

    public void setReadingXoutTime() {
        setPrefLong(PrivatePref.GLOBAL, "reading_xout_time", System.currentTimeMillis());
        commitPrefs();
    }

    /**
     * Keeps the store tabs config on the device, for getStoreTabConfig at the next start.
     */
    public synchronized void setStoreTabConfig(String config) {
        setPrefString(PrivatePref.GLOBAL, "store_tab_config", config);
        commitPrefs();
    }

    /**
     * Keeps the ad cloud config on the device, for getCloudConfig at the next start.
     */
    public synchronized void setCloudConfig(String config) {
        setPrefString(PrivatePref.GLOBAL, "cloud_config", config);
        commitPrefs();
    }

    // Reading: notes, brightness and themes, home-screen shortcuts

    /**
     * True on a large screen, such as a tablet's, where reading panels keep a fixed width.
     */
    public boolean forHd() {
        return DkApp.get().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The app's version code, which marks what was shown once per version.
     */
    public int getVersionCode() {
        try {
            return DkApp.get().getPackageManager().getPackageInfo(DkApp.get().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The version code at which the home-screen shortcut guide was last shown, -1 when never.
     */
    public int getLastShowShortcutVersion() {
        return (int) getPrefLong(PrivatePref.GLOBAL, "last_show_shortcut_version", -1);
    }

    public void setLastShowShortcutVersion() {
        setPrefLong(PrivatePref.GLOBAL, "last_show_shortcut_version", getVersionCode());
        commitPrefs();
    }

    public void setBookShortcutAdded(Book book) {
        setPrefBoolean(PrivatePref.GLOBAL, "book_shortcut_added_" + book.getBookId(), true);
        commitPrefs();
    }

    /**
     * True once the user asked not to be asked about the book's shortcut for 7 days.
     */
    public boolean getDoNotShowAddShortcutDialogChecked(Book book) {
        return getPrefLong(PrivatePref.GLOBAL, "add_shortcut_dialog_hidden_at_" + book.getBookId(), 0) != 0;
    }

    public void setDoNotShowAddShortcutDialogInSevenDays(Book book) {
        setPrefLong(PrivatePref.GLOBAL, "add_shortcut_dialog_hidden_at_" + book.getBookId(), System.currentTimeMillis());
        commitPrefs();
    }

    public void setDoNotShowAddShortcutDialogAgain(Book book) {
        setPrefBoolean(PrivatePref.GLOBAL, "add_shortcut_dialog_never_" + book.getBookId(), true);
        commitPrefs();
    }
}
