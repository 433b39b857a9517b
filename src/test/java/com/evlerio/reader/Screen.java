package com.evlerio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What is on the screen: the texts of every window, a tap on a text, and a picture of it all.
 */
public final class Screen {

    private Screen() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets work on other threads, such as web sessions, finish and report to the main thread.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /**
     * The windows from the bottom up: the activity's, then those over it such as dialogs.
     */
    public static List<View> windows() {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.sort((a, b) -> Integer.compare(((WindowManager.LayoutParams) a.getLayoutParams()).type,
                ((WindowManager.LayoutParams) b.getLayoutParams()).type));
        return windows;
    }

    public static List<TextView> textViews() {
        List<TextView> found = new ArrayList<>();
        for (TextView view : views(TextView.class)) {
            if (view.getText().length() > 0) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * The shown views of a class in every window, in drawing order.
     */
    public static <T extends View> List<T> views(Class<T> viewClass) {
        List<T> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, viewClass, found);
        }
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> viewClass, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (viewClass.isInstance(view)) {
            found.add(viewClass.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), viewClass, found);
            }
        }
    }

    /**
     * The texts on the screen, those that views draw themselves (their content description), and
     * the address of each web page, as "[web <url>]".
     */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews()) {
            texts.add(view.getText().toString());
        }
        for (View view : views(View.class)) {
            if (!(view instanceof TextView) && view.getContentDescription() != null) {
                texts.add(view.getContentDescription().toString());
            }
        }
        for (WebView view : views(WebView.class)) {
            if (view.getUrl() != null) {
                texts.add("[web " + view.getUrl() + "]");
            }
        }
        return texts;
    }

    /**
     * Taps the last shown view with this text, or this description of a view without text, the
     * one on top.
     */
    public static void click(String text) {
        View target = null;
        for (View view : views(View.class)) {
            CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (label != null && label.toString().equals(text)) {
                target = view;
            }
        }
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
        }
        target.performClick();
        settle();
    }

    /**
     * Taps the activity's window at a place given in percent of its width and height; the work
     * that the tap starts is left to settle.
     */
    public static void tap(Activity activity, float xPercent, float yPercent) {
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() * xPercent / 100;
        float y = window.getHeight() * yPercent / 100;
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws every window, the later ones centred over the first, into a PNG file.
     */
    public static void capture(String path) throws IOException {
        List<View> windows = windows();
        View main = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, main.getWidth()), Math.max(1, main.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int save = canvas.save();
            canvas.translate((main.getWidth() - window.getWidth()) / 2f, (main.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
