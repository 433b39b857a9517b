/*
 * Detects the soft keyboard for an activity by adding a full-size overlay window that takes no
 * touches and is resized with the input method, then comparing the overlay's height with the
 * display height on every layout. getInstance keeps one tracker per activity, found through a
 * static list of weak references. The constructor queues the overlay to be added once the decor
 * view has laid out. Each layout of the overlay rewrites the shared visibleRect, the screen strip
 * below the overlay, and tells listeners whether the keyboard appeared, changed size or went away.
 */
package com.evlerio.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.evlerio.core.app.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyboardVisibilityTracker {
    /**
     * Converted to pixels by DisplayUtils.dip2px on every layout, so the threshold follows the
     * current display density.
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;
    /**
     * Weak references let a tracker be collected once nothing else holds it; getInstance drops
     * cleared entries while it walks the list.
     */
    private static final LinkedList<WeakReference<KeyboardVisibilityTracker>> instances = new LinkedList<WeakReference<KeyboardVisibilityTracker>>();
    private final Activity activity;
    private final OverlayView overlay;
    private final Rect visibleRect = new Rect();
    /**
     * Iteration runs over a snapshot, so a listener may add or remove listeners inside a callback
     * without breaking the loop. A listener added twice is called twice.
     */
    private final CopyOnWriteArrayList<VisibleRectListener> listeners = new CopyOnWriteArrayList<VisibleRectListener>();

    /**
     * Only getInstance creates trackers, which keeps at most one per activity in instances.
     */
    private KeyboardVisibilityTracker(Activity activity) {
        this.activity = ActivityUtils.getActivity(activity);

        overlay = new OverlayView(this.activity);
        addOverlay();
    }

    /**
     * True from a shown notification until the matching hidden one, because onLayout fills
     * visibleRect on show and empties it on hide.
     */
    public boolean isKeyboardVisible() {
        return !visibleRect.isEmpty();
    }

    /**
     * Returns the live field that onLayout rewrites in place, so copy it to keep a value. Changing
     * it also changes what the next layout compares against.
     */
    public Rect getVisibleRect() {
        return visibleRect;
    }

    public void addListener(VisibleRectListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VisibleRectListener listener) {
        listeners.remove(listener);
    }

    /**
     * Activities are matched by identity. t is reset to null after every entry that is not a
     * match, so it is non-null after the loop only on a match. For example, with [cleared, A] and
     * a request for A, the first entry is removed and the loop breaks on the second.
     */
    public static KeyboardVisibilityTracker getInstance(Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        KeyboardVisibilityTracker t = null;
        ListIterator<WeakReference<KeyboardVisibilityTracker>> lit = instances.listIterator();
        while (lit.hasNext()) {
            t = lit.next().get();
            if (t == null) {
                lit.remove();
            } else if (t.activity == activity) {
                break;
            }
            t = null;
        }
        if (t == null) {
            t = new KeyboardVisibilityTracker(activity);
            instances.add(new WeakReference<KeyboardVisibilityTracker>(t));
        }
        return t;
    }

    private void addOverlay() {
        // The overlay is an attached-dialog window that needs the decor view's window token, and
        // that token is only available once the decor view is attached.
        DisplayUtils.runAfterLayout(activity.getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {
                LayoutParams params = new LayoutParams();
                params.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                params.token = activity.getWindow().getDecorView().getWindowToken();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                params.format = PixelFormat.TRANSLUCENT;
                // ADJUST_RESIZE shrinks the overlay window while the input method is shown, and
                // that shrinking is what onLayout measures.
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                // Clearing full-screen and no-limits layout and setting INSET_DECOR keep the
                // overlay inside the screen decorations, the same area the activity content uses.
                params.flags &= ~(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
                // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and focus pass to the activity.
                // ALT_FOCUSABLE_IM, alongside NOT_FOCUSABLE, keeps the window placed relative to
                // the input method so it is still resized.
                params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                activity.getWindowManager().addView(overlay, params);
                // The overlay leaves with the activity's window, which goes at destroy, so it is not
                // left behind as a leaked window holding this tracker.
                activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        // Removing itself first makes the listener fire once. removeViewImmediate
                        // takes the overlay out synchronously while the activity window goes away.
                        view.removeOnAttachStateChangeListener(this);
                        activity.getWindowManager().removeViewImmediate(overlay);
                    }
                });
            }
        });
        activity.getWindow().getDecorView().requestLayout();
    }

    /**
     * Listeners receive the live visibleRect, not a copy.
     */
    private void notifyShown() {
        for (VisibleRectListener listener : listeners) {
            listener.onKeyboardShown(visibleRect);
        }
    }

    private void notifyHidden() {
        for (VisibleRectListener listener : listeners) {
            listener.onKeyboardHidden();
        }
    }

    private void notifyChanged() {
        for (VisibleRectListener listener : listeners) {
            listener.onVisibleRectChanged(visibleRect);
        }
    }

    /**
     * All three callbacks are called from the overlay's onLayout, and the Rect they receive is the
     * tracker's live visibleRect.
     */
    public interface VisibleRectListener {
        public void onKeyboardShown(Rect rect);

        public void onKeyboardHidden();

        public void onVisibleRectChanged(Rect rect);
    }

    /**
     * Inner class so that onLayout can reach the tracker's visibleRect and listeners.
     */
    private class OverlayView extends View {
        public OverlayView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // The keyboard counts as shown while the resized overlay leaves at least 100dp of the screen uncovered.
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // There are three cases. A gap at or above the threshold while hidden is a show; the
            // same gap while shown is a possible resize; a gap below the threshold while shown is
            // a hide. A gap below the threshold while already hidden does nothing. For example, if
            // the threshold came to 300 px, a 1920 px display with a 1200 px overlay leaves 720 px
            // and counts as shown.
            if (visibleRect.isEmpty() && metrics.heightPixels - getHeight() >= DisplayUtils.dip2px(getContext(), MIN_KEYBOARD_HEIGHT_DP)) {
                computeVisibleRect(visibleRect);
                notifyShown();
            } else if (!visibleRect.isEmpty() && metrics.heightPixels - getHeight() >= DisplayUtils.dip2px(getContext(), MIN_KEYBOARD_HEIGHT_DP)) {
                // A pooled scratch rect avoids an allocation on every layout. Listeners hear of a
                // change only when the new strip differs, and the scratch rect is released after
                // set has copied its values.
                Rect rect = DisplayUtils.RECT_POOL.acquire();
                computeVisibleRect(rect);
                if (!visibleRect.equals(rect)) {
                    visibleRect.set(rect);
                    notifyChanged();
                }
                DisplayUtils.RECT_POOL.release(rect);
            } else if (!visibleRect.isEmpty()) {
                visibleRect.setEmpty();
                notifyHidden();
            }
        }

        /**
         * The overlay's bounds are mapped to the screen, then the rect becomes the strip from the
         * overlay's bottom edge down to the display's bottom, across the overlay's width. For
         * example, an overlay ending at 1200 on a 1920 px display gives top 1200 and bottom 1920.
         */
        private void computeVisibleRect(Rect rect) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            rect.set(0, 0, getWidth(), getHeight());
            DisplayUtils.mapRectToScreen(rect, this);
            rect.top = rect.bottom;
            rect.bottom = metrics.heightPixels;
        }
    }
}
