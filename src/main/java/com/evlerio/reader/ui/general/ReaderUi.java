package com.evlerio.reader.ui.general;

import android.view.ViewConfiguration;

public class ReaderUi {

    public static int getLongPressTimeout() {
        return ViewConfiguration.getLongPressTimeout();
    }
}
