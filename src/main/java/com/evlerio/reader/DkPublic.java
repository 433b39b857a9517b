package com.evlerio.reader;

import android.content.Context;

/**
 * Facts about this build of the app.
 */
public class DkPublic {
    private DkPublic() {
    }

    /**
     * The name of the channel (app store) this build was published through.
     */
    public static String getChannelName(Context context) {
        return context.getString(R.string.general__channel_name);
    }
}
