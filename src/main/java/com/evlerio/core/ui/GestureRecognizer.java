package com.evlerio.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touch events of one gesture at a time. A down starts detecting anew; a subclass
 * stops detecting for the rest of the gesture with keepDetecting(false); an up or cancel ends the
 * gesture and resets the recognizer.
 */
public abstract class GestureRecognizer {

    /**
     * What a recognizer reports to; each recognizer has its own sub-interface.
     */
    public interface GestureListener {
    }

    private boolean detecting = true;

    /**
     * Feeds one event of the view's touch stream; consumed tells whether the view already used it.
     */
    public void onTouch(View view, MotionEvent event, boolean consumed, GestureListener listener) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            reset(view);
        }
        if (detecting) {
            handleTouch(view, event, consumed, listener);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            reset(view);
        }
    }

    public void reset(View view) {
        onReset(view, false);
        detecting = true;
    }

    /**
     * Frees what the recognizer holds, once its view is done with it.
     */
    public void release(View view) {
        onReset(view, true);
        detecting = true;
    }

    public boolean isDetecting() {
        return detecting;
    }

    protected void keepDetecting(boolean keep) {
        detecting = keep;
    }

    protected float distance(PointF from, PointF to) {
        return (float) Math.hypot(to.x - from.x, to.y - from.y);
    }

    protected int getTouchSlop(View view) {
        return DisplayUtils.getScaledTouchSlop(view.getContext());
    }

    protected abstract void onReset(View view, boolean release);

    protected abstract void handleTouch(View view, MotionEvent event, boolean consumed, GestureListener listener);
}
