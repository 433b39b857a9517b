/*
 * Host-app callbacks for the splash view's show, skip, click, dismiss and failure.
 */
package com.xiaomi.ad.sdk.splash.api;

public interface ISplashUIListener {
    void onSplashViewShown();

    void onSplashSkiped();

    void onSplashClicked();

    void onSplashViewDismissed();

    void onSplashViewShowFailed(int errorCode);
}
