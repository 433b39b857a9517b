package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evlerio.reader.R;

/**
 * A page without content, which only says that the chapter is for members.
 */
public class BlankPageView extends TextView {

    public BlankPageView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.reading__blank_page_view__member_only);
    }
}
