/*
 * Variant of the slogan view that inflates a translucent layout in place of the default one and
 * lets callers recolor its text.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.xiaomi.ad.sdk.splash.R;

public class TranslucentSloganView extends SplashSloganView {

    /**
     * Every constructor reaches a superclass constructor that calls inflateView, which dispatches
     * to the override below, so all of them get the translucent layout.
     */
    public TranslucentSloganView(@NonNull Context context) {
        super(context);
    }

    public TranslucentSloganView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentSloganView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TranslucentSloganView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes a color resource id, resolved against the current context; only the app name and skip
     * text change, and the icon is untouched.
     */
    public void setTextColor(@ColorRes int colorId) {
        mAppNameText.setTextColor(ContextCompat.getColor(getContext(), colorId));
        mSkipView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * Runs during superclass construction, so it uses only its parameter.
     */
    @Override
    protected View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_splash_translucent_slogan, this);
    }
}
