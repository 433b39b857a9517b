package com.evlerio.reader.ui.general.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

    /**
     * Moves the view between the two offsets, in pixels, over the duration; fillAfter keeps it at
     * the end offset. onEnd, when given, runs once the move ends.
     */
    public static void translate(View view, float fromX, float toX, float fromY, float toY, int durationMs,
                                 boolean fillAfter, final Runnable onEnd) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMs);
        animation.setFillAfter(fillAfter);
        if (onEnd != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        view.startAnimation(animation);
    }
}
