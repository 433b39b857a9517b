/*
 * Part of the stand-ins for pages that are not rebuilt (search, reading history, benefits,
 * surfing, reading feedback, VIP, reading options): the plain page that they show, its title over
 * a line of text.
 */
package com.evlerio.standins;

import android.graphics.Color;
import android.widget.TextView;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;

public class PlainPage extends AppDialog {

    public PlainPage(AppContext context, int titleId, String text) {
        super(context);
        TextView view = new TextView(getContext());
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(0xff333333);
        view.setTextSize(18);
        view.setPadding(40, 40, 40, 40);
        view.setText(text.isEmpty() ? getString(titleId) : getString(titleId) + "\n" + text);
        setContentView(view);
    }
}
