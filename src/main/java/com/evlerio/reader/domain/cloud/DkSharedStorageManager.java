package com.evlerio.reader.domain.cloud;

import com.evlerio.reader.ReaderEnv;

/**
 * What the user told the app about themselves, such as the kind of books they read.
 */
public class DkSharedStorageManager {
    private static final String PREF_USER_TYPE = "user_type";
    private static final DkSharedStorageManager instance = new DkSharedStorageManager();

    public static DkSharedStorageManager get() {
        return instance;
    }

    /**
     * The user type code chosen on the first run; empty until then.
     */
    public String getUserType() {
        return ReaderEnv.get().getPrefString(ReaderEnv.PrivatePref.GLOBAL, PREF_USER_TYPE, "");
    }

    public void setUserType(String userType) {
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, PREF_USER_TYPE, userType);
        ReaderEnv.get().commitPrefs();
    }
}
