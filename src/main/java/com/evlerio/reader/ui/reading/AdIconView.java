/*
 * Builds one entry for the download banner: a 38.67 dp square icon above a short label. The label
 * is 8.67 sp text on a yellow rounded background. All three constructors lead to the
 * three-argument one, which builds both child views in code.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.evlerio.common.R;
import com.evlerio.core.ui.DisplayUtils;

public class AdIconView extends LinearLayout{
    private final ImageView icon;
    private final TextView nameView;

    public AdIconView(Context context) {
        this(context, null);
    }

    public AdIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        // Width and height are equal, so every icon has the same square slot whatever the image
        // size.
        icon.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dip2px(context, 38.67f), DisplayUtils.dip2px(context, 38.67f)));
        addView(icon);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.67f);
        nameView.setTextColor(0xFF333333);
        // At most 5 ems wide, so long labels wrap instead of widening the icon column.
        nameView.setMaxEms(5);
        LayoutParams nameViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameViewParams.topMargin = DisplayUtils.dip2px(context, 6.33f);
        nameView.setLayoutParams(nameViewParams);
        int hPadding = DisplayUtils.dip2px(context, 4f);
        nameView.setPadding(hPadding, DisplayUtils.dip2px(context, 2f), hPadding, DisplayUtils.dip2px(context, 1f));
        // The label's background is a yellow rectangle with 3 dp corners. The padding is 4 dp on
        // each side, 2 dp on top and 1 dp on the bottom.
        GradientDrawable drawable = new GradientDrawable();
        float radius = DisplayUtils.dip2px(context, 3f);
        drawable.setCornerRadius(radius);
        drawable.setColor(0xFFFFD014);
        nameView.setBackground(drawable);
        addView(nameView);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setIconUrl(String icon) {
        // Glide loads the image from the URL string into the icon. The placeholder drawable shows
        // until the image arrives.
        Glide.with(getContext())
                .load(icon)
                .placeholder(R.drawable.store__store_ad_apk_fallback)
                .into(this.icon);
    }
}
