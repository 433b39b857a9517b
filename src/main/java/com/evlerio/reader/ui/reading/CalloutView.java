/*
 * Builds a text view with white text on a dark, slightly see-through bubble whose corners are
 * rounded by 6 dp converted to pixels.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.evlerio.core.ui.DisplayUtils;

/**
 * A callout of a page: its text in a rounded bubble.
 */
public class CalloutView extends TextView {

    public CalloutView(Context context, String content) {
        super(context);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xf0333333);
        bubble.setCornerRadius(DisplayUtils.dip2px(context, 6));
        setBackground(bubble);
        setTextColor(0xffffffff);
        setText(content);
    }
}
