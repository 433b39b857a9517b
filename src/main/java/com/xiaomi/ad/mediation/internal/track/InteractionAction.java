package com.xiaomi.ad.mediation.internal.track;

import android.content.Context;

/**
 * The tracking of a user's interaction with a mediated ad (a view or a click).
 */
public class InteractionAction {

    public static class Builder extends ActionBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public Builder isBid(int isBid) {
            return param("isBid", isBid);
        }

        public Builder isTestAccount(boolean isTestAccount) {
            return param("isTestAccount", isTestAccount);
        }
    }
}
