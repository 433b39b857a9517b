/*
 * Pads its bottom by the height of the rect that KeyboardVisibilityTracker reports, and back to
 * zero when the keyboard hides, keeping the other paddings. It registers with the tracker on
 * attach only when resizing was turned on beforehand, and unregisters on every detach.
 */
package com.evlerio.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that can keep its content above the soft keyboard: while the keyboard shows, the
 * keyboard's strip is left free at its bottom.
 */
public class BoxView extends FrameLayout implements KeyboardVisibilityTracker.VisibleRectListener {
    private boolean resizeForSoftInput;

    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next attach to a window; a view already attached keeps its current
     * registration.
     */
    public void setResizeLayoutForSoftInput(boolean resize) {
        resizeForSoftInput = resize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resizeForSoftInput) {
            KeyboardVisibilityTracker.getInstance(getContext()).addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        KeyboardVisibilityTracker.getInstance(getContext()).removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onKeyboardShown(Rect rect) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), rect.height());
    }

    @Override
    public void onKeyboardHidden() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }

    @Override
    public void onVisibleRectChanged(Rect rect) {
        // A changed visible rect is treated like the keyboard showing, so the padding follows the
        // new height.
        onKeyboardShown(rect);
    }
}
