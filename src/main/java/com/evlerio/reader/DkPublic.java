package com.evlerio.reader;

import android.content.Context;

/**
 * Facts about this build of the app.
 */
public class DkPublic {
    /**
     * The channel this build is given out through; statistics are counted per channel.
     */
    private static final String CHANNEL_NAME = "official";

    public static String getChannelName(Context context) {
        return CHANNEL_NAME;
    }

    /**
     * True on a Xiaomi device, which runs MIUI.
     */
    public static boolean isMiui() {
        return ReaderEnv.get().onMiui();
    }
}
