package com.evlerio.reader.ui.general;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one page at a time and turns pages: a tap on the right or left third of the view, or a
 * swipe to the left or right, goes to the next or previous page. A tap in the middle is the
 * view's click.
 */
public abstract class PagesView extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;

    /**
     * What a page is made from.
     */
    public interface PageItem {
    }

    /**
     * A page as the view shows it.
     */
    public interface PageData {
    }

    public PagesView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Goes by delta pages; false when there is no page there.
     */
    protected abstract boolean turnPage(int delta);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    turnPage(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    if (event.getX() > getWidth() * 2 / 3f) {
                        turnPage(1);
                    } else if (event.getX() < getWidth() / 3f) {
                        turnPage(-1);
                    } else {
                        performClick();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
