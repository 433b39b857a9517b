package com.evlerio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What is on the screen: the texts of every window, a tap on a text, and a picture of it all.
 */
final class Screen {

    private Screen() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The windows from the bottom up: the activity's, then those over it such as dialogs.
     */
    static List<View> windows() {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.sort((a, b) -> Integer.compare(((WindowManager.LayoutParams) a.getLayoutParams()).type,
                ((WindowManager.LayoutParams) b.getLayoutParams()).type));
        return windows;
    }

    static List<TextView> textViews() {
        List<TextView> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, found);
        }
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews()) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Taps the last shown view with this text, the one on top.
     */
    static void click(String text) {
        TextView target = null;
        for (TextView view : textViews()) {
            if (view.getText().toString().equals(text)) {
                target = view;
            }
        }
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
        }
        target.performClick();
        idle();
    }

    /**
     * Draws every window, the later ones centred over the first, into a PNG file.
     */
    static void capture(String path) throws IOException {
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
