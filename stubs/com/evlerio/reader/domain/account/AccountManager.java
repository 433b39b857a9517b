/*
 * Stand-in for the account service; sign-in is not rebuilt, so it only knows the device: its id is
 * the platform's Android id.
 */
package com.evlerio.reader.domain.account;

import android.provider.Settings;

import com.evlerio.reader.DkApp;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(DkApp.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
