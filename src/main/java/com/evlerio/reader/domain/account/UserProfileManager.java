package com.evlerio.reader.domain.account;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkUserProfileService;

/**
 * Changes to the user's profile on the server. Each change reports on the main thread: onSuccess,
 * or onFailure with the server's message or, when it could not be reached, the network error.
 */
public class UserProfileManager {
    private static final UserProfileManager instance = new UserProfileManager();

    public interface Callback {
        void onSuccess();

        void onFailure(String message);
    }

    public static UserProfileManager get() {
        return instance;
    }

    public void updateNickname(final String nickname, final Callback callback) {
        new WebSession() {
            private WebResult<String> result;

            @Override
            protected void onSessionTry() throws Exception {
                // The app has no sign-in, so there is no account to send.
                result = new DkUserProfileService(this, null).updateNickname(nickname);
            }

            @Override
            protected void onSessionSucceeded() {
                if (result.statusCode == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result.value);
                }
            }

            @Override
            protected void onSessionFailed() {
                callback.onFailure(DkApp.get().getString(R.string.general__shared__network_error));
            }
        }.open();
    }
}
