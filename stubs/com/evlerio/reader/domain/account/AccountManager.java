/*
 * Stand-in for the account manager and its sign-in, which are not rebuilt: it holds no account,
 * so every request for one fails, and the user is no VIP. It knows the device: its id is the
 * platform's Android id.
 */
package com.evlerio.reader.domain.account;

import android.provider.Settings;

import com.evlerio.reader.DkApp;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager get() {
        return instance;
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public void requestAccount(Class<? extends Account> accountClass, Callback callback) {
        callback.onFailure(null, "sign-in is not available");
    }

    public void requestAccount(Callback callback) {
        requestAccount(PersonalAccount.class, callback);
    }

    public boolean hasAccount(Class<? extends Account> accountClass) {
        return false;
    }

    public boolean isVip() {
        return false;
    }

    public <T extends Account> T getAccount(Class<T> accountClass) {
        return null;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(DkApp.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public interface Callback {
        void onSuccess(Account account);

        void onFailure(Account account, String cause);
    }
}
