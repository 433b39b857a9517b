package com.evlerio.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

/**
 * A dialog that stays open on Back and on a touch outside unless onBack or onTouchOutside closes
 * it.
 */
public class BaseDialog extends Dialog {
    private int enterAnimation;
    private int exitAnimation;
    private boolean exiting;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /**
     * The content runs this animation each time the dialog shows.
     */
    public void setEnterAnimation(int animRes) {
        enterAnimation = animRes;
    }

    /**
     * The content runs this animation before the dialog closes; meanwhile it no longer counts as
     * showing.
     */
    public void setExitAnimation(int animRes) {
        exitAnimation = animRes;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (enterAnimation != 0) {
            findViewById(android.R.id.content).startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnimation));
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing() && !exiting;
    }

    @Override
    public void dismiss() {
        if (exitAnimation == 0 || !super.isShowing()) {
            super.dismiss();
            return;
        }
        if (exiting) {
            return;
        }
        exiting = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), exitAnimation);
        View content = findViewById(android.R.id.content);
        content.startAnimation(animation);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                exiting = false;
                BaseDialog.super.dismiss();
            }
        }, animation.getDuration());
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // A closing dialog takes no more taps.
        return exiting || super.dispatchTouchEvent(event);
    }

    /**
     * Called as the dialog is closed by one of its own controls, before it is dismissed. It tells
     * no cancel listener, so a dialog that also closes this way after OK does not report a cancel.
     */
    protected void onCancel() {
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isOutside(event)) {
            return onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        View decor = getWindow().getDecorView();
        int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        return x < -slop || y < -slop || x > decor.getWidth() + slop || y > decor.getHeight() + slop;
    }

    /**
     * True when Back was handled.
     */
    protected boolean onBack() {
        return false;
    }

    /**
     * True when the touch outside was handled.
     */
    protected boolean onTouchOutside() {
        return false;
    }
}
