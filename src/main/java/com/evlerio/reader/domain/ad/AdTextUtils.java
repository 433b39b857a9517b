package com.evlerio.reader.domain.ad;

import android.widget.TextView;

/**
 * Fills the text views of an ad layout, which may lack some of them.
 */
public class AdTextUtils {
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
