/*
 * Builds a fixed-size round swatch for one theme, with the text "Aa" in the style's text colour
 * over an oval of its background colour.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.evlerio.core.ui.DisplayUtils;

/**
 * A theme to pick: a round sample of its page with its text colour, ringed while selected.
 */
public class ThemeOptionView extends TextView {

    public ThemeOptionView(Context context, ReadingPrefs.Style style) {
        super(context);
        // 40 dp in pixels for this display, so the circle keeps its size across densities.
        int size = DisplayUtils.dip2px(context, 40);
        setWidth(size);
        setHeight(size);
        setGravity(Gravity.CENTER);
        setText("Aa");
        setTextColor(style.textColor);
        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.OVAL);
        selected.setColor(style.backgroundColor);
        selected.setStroke(DisplayUtils.dip2px(context, 2), 0xffffac00);
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setColor(style.backgroundColor);
        // States are matched in order, and the empty set matches anything, so the selected entry
        // must come first for the ring to show.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, selected);
        background.addState(new int[0], normal);
        setBackground(background);
    }
}
