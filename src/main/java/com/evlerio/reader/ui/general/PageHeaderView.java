package com.evlerio.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The header of a page: its title at the left.
 */
public class PageHeaderView extends TextView {

    public PageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftTitle(int titleId) {
        setText(titleId);
    }
}
