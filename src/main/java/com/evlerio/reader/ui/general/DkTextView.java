package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Rect;
import android.icu.text.Transliterator;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for reading text: it can show simplified Chinese in traditional characters, indent
 * the first line by a number of characters and space the lines by a gap in text sizes.
 */
public class DkTextView extends TextView {
    private boolean chsToCht;
    private double firstLineIndent;

    public DkTextView(Context context) {
        super(context);
    }

    public DkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether text set from now on is shown in traditional characters.
     */
    public void setChsToChtChars(boolean chsToCht) {
        this.chsToCht = chsToCht;
    }

    /**
     * Indents the first line of text set from now on by this many characters.
     */
    public void setFirstLineIndent(double chars) {
        firstLineIndent = chars;
    }

    /**
     * Adds this many text sizes of space between lines.
     */
    public void setLineGap(double gap) {
        setLineSpacing((float) (gap * getTextSize()), 1f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && chsToCht) {
            text = Transliterator.getInstance("Hans-Hant").transliterate(text.toString());
        }
        if (text != null && firstLineIndent > 0) {
            SpannableString indented = new SpannableString(text);
            indented.setSpan(new LeadingMarginSpan.Standard((int) (firstLineIndent * getTextSize()), 0),
                    0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text = indented;
        }
        super.setText(text, type);
    }

    /**
     * Where the laid-out text lies in the view; empty before the first layout.
     */
    public Rect getTextBounds() {
        Rect bounds = new Rect();
        Layout layout = getLayout();
        if (layout != null) {
            bounds.set(getTotalPaddingLeft(), getTotalPaddingTop(),
                    getTotalPaddingLeft() + layout.getWidth(), getTotalPaddingTop() + layout.getHeight());
        }
        return bounds;
    }
}
