/*
 * Part of the Toutiao ad SDK stand-in: the blank placeholder that stands for an ad's creative, a
 * grey box labelled 广告. It runs its show action once, just after it first reaches a window.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

class PlainAdView extends FrameLayout {
    private Runnable onShow;

    PlainAdView(Context context, Runnable onShow) {
        super(context);
        this.onShow = onShow;
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.DKGRAY);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Runnable show = onShow;
        onShow = null;
        if (show != null) {
            TTAdSdk.MAIN.post(show);
        }
    }
}
