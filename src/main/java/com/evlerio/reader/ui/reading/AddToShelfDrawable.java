/*
 * Drawable for an outlined, round-ended add-to-bookshelf button with a centered label, at a fixed
 * 80 by 25 dp intrinsic size. addToBookshelf adds the reader's current book once. On success the
 * label switches to the done text, and draw runs a 500 ms linear fade to transparent by
 * invalidating itself each frame. After the fade, the reader's onBookAdded is posted to the main
 * thread. The hit rectangle is only stored here, for callers to set and test against.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import com.evlerio.common.R;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookshelfOperations;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;

public class AddToShelfDrawable extends Drawable {
    /**
     * Reused every frame to receive the animation's alpha without allocating.
     */
    private final Transformation transformation = new Transformation();
    private final Rect hitRect = new Rect();

    private final Context context;
    private final ReadingBrightnessFeature reader;
    private final OnlineBookshelfBook book;

    private final Paint borderPaint;
    private final Paint textPaint;
    private final int width, height;

    private Animation animation = null;
    private String text = "";

    private boolean added = false;
    private boolean adding = false;

    public AddToShelfDrawable(Context context, ReadingBrightnessFeature reader) {
        this.context = context;
        this.reader = reader;
        this.width = DisplayUtils.dip2px(context, 80);
        this.height = DisplayUtils.dip2px(context, 25);
        this.text = context.getResources().getString(R.string.reading__shared__add_to_bookshelf_ok_plus);
        // The reader's book must be an OnlineBookshelfBook, or this cast throws.
        this.book = (OnlineBookshelfBook) this.reader.getBook();

        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.parseColor("#cccccc"));
        this.borderPaint.setAntiAlias(true);
        // The text paint copies color and anti-aliasing before the stroke settings below, so text
        // stays filled while only the border is outlined.
        this.textPaint = new Paint(this.borderPaint);
        this.textPaint.setTextSize(DisplayUtils.dip2px(context, 14));
        this.textPaint.setSubpixelText(true);
        this.borderPaint.setStrokeWidth(DisplayUtils.dip2px(context, 1));
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        if (animation != null && !animation.hasEnded()) {
            if (!animation.hasStarted()) {
                // The start time is pinned on the first frame drawn, so the fade begins when the
                // drawable is next drawn rather than when the animation was built.
                animation.setStartTime(currentTime);
            }
            animation.getTransformation(currentTime, transformation);
            // Alpha 0..1 is scaled to 0..255; midway through a fade from 1.0, alpha 0.5 becomes
            // 127.
            borderPaint.setAlpha((int) (transformation.getAlpha() * 255));
            textPaint.setAlpha(borderPaint.getAlpha());
            // Keeps requesting frames until hasEnded stops the loop.
            invalidateSelf();
        }
        // A corner radius of half the height rounds the ends fully; integer division drops a half
        // pixel for odd heights, so 75 becomes 37.
        canvas.drawRoundRect(new RectF(getBounds()), height / 2, height / 2, borderPaint);
        DisplayUtils.drawCenteredText(canvas, text, getBounds(), Gravity.CENTER, textPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public Rect getHitRect() {
        return hitRect;
    }

    public void setHitRect(int left,int top,int right,int bottom){
        hitRect.set(left, top, right, bottom);
    }

    public void setColor(int color) {
        // Paint.setColor also takes the color's alpha, so an opaque color resets any faded alpha
        // until the next animated frame.
        this.borderPaint.setColor(color);
        this.textPaint.setColor(color);
    }

    public void addToBookshelf() {
        // Only one add runs at a time: later calls return here until it fails, and after it
        // succeeds.
        if (this.adding) {
            return;
        }
        this.adding = true;

        UmengManager.get().onEvent("READING_ADD_BOOKB", "YES");
        this.book.addToBookshelf(new BookshelfOperations.AddBookCallback() {
            @Override
            public void onSuccess(Book book) {
                text = context.getResources().getString(R.string.reading__shared__add_to_bookshelf_done);
                // added is true only while the fade runs; onAnimationEnd clears it.
                added = true;

                // Fades from the current paint alpha, so a paint already at 128 starts from about
                // 0.5.
                animation = new AlphaAnimation(borderPaint.getAlpha() / 255f, 0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        added = false;
                        // onAnimationEnd fires inside getTransformation during draw, so
                        // onBookAdded is posted to run after drawing finishes.
                        MainHandler.runLater(new Runnable() {
                            @Override
                            public void run() {
                                reader.onBookAdded();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());

                // Starts the draw loop that drives the fade.
                invalidateSelf();
            }

            @Override
            public void onFailure(String error) {
                // On failure the error is shown, the label keeps its add text and a tap tries again.
                adding = false;
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isAdded() {
        return this.added;
    }
}
