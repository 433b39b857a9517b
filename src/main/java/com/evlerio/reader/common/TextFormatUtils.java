/*
 * Static text helpers: a comparison that tolerates null, an ASCII check, builders that format a
 * string resource and style marked arguments, and localized percentage and duration labels. The
 * span builders search the formatted text for the separator. Each argument uses the next two
 * occurrences: both characters are deleted and the text between them is styled. The private
 * constructor keeps the class from being instantiated.
 */
package com.evlerio.reader.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.evlerio.res.R;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class TextFormatUtils {
    private TextFormatUtils() {
    }

    public static boolean equalsNullSafe(String a, String b) {
        if (a == b) {
            return true;
        }

        if (a == null) {
            // b is non-null here, because the case where both are null returned above, so this
            // gives false.
            return b.equals(a);
        }

        return a.equals(b);
    }

    public static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); ++i) {
            // Any char above 127, including each half of a surrogate pair, makes the result false;
            // an empty string counts as ASCII.
            if (s.charAt(i) > 127) {
                return false;
            }
        }

        return true;
    }

    public static SpannableStringBuilder formatColoredSized(int stringResourceId, int textSize, Object... args) {
        List<String> list = new ArrayList<>();
        for (Object arg : args) {
            list.add(arg.toString());
        }
        // With a space as separator, every space in the formatted text counts as a marker.
        // Arguments are styled correctly only when the spaces up to the last argument are exactly
        // those that enclose arguments.
        return applyColorSizeSpans(stringResourceId, textSize, " ", list);
    }

    public static SpannableStringBuilder formatBold(int stringResourceId, Object... args) {
        List<String> list = new ArrayList<>();
        for (Object arg : args) {
            list.add(arg.toString());
        }
        return applyBoldSpans(stringResourceId, " ", list);
    }

    public static SpannableStringBuilder formatWithSeparator(int stringResourceId, int textSize, String separator, Object... args) {
        List<String> list = new ArrayList<>();
        for (Object arg : args) {
            list.add(arg.toString());
        }
        return applyColorSizeSpans(stringResourceId, textSize, separator, list);
    }

    // Each argument is wrapped by a pair of separators; the separators are removed and the text between them is styled.
    private static SpannableStringBuilder applyColorSizeSpans(int stringResourceId, int textSize, String separator, List<String> supplements) {
        Context context = DkApp.get();
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format(context.getString(stringResourceId), supplements.toArray()));
        int index = 0;
        for (int i = 0; i < supplements.size(); ++i) {
            // The search starts at the end of the previous styled range, whose markers were
            // already deleted, so each pass finds the next pair.
            index = builder.toString().indexOf(separator, index);
            int indexEnd = builder.toString().indexOf(separator, index + 1);
            // Deleting the opening marker shifts the closing one left by one, which is why the
            // second delete uses indexEnd - 1 and indexEnd is then decremented. The separator is
            // treated as one character. With separator #, the text "Read #5# days" has markers at
            // 5 and 7; it becomes "Read 5 days" and the span covers [5, 6), the "5".
            builder.delete(index, index + 1);
            builder.delete(indexEnd - 1, indexEnd);
            indexEnd--;
            // Both spans use SPAN_INCLUSIVE_EXCLUSIVE, so text later inserted at the range start
            // is styled and text inserted at its end is not.
            builder.setSpan(new ForegroundColorSpan(DkApp.get().getResources().getColor(R.color.general__shared__ff6c00)), index, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // textSize is given in dip and converted to pixels for the display.
            builder.setSpan(new AbsoluteSizeSpan(DisplayUtils.dip2px(DkApp.get(), textSize)), index, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            index = indexEnd;
        }

        return builder;
    }

    private static SpannableStringBuilder applyBoldSpans(int stringResourceId, String separator, List<String> supplements) {
        Context context = DkApp.get();
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format(context.getString(stringResourceId), supplements.toArray()));
        int index = 0;
        for (int i = 0; i < supplements.size(); ++i) {
            index = builder.toString().indexOf(separator, index);
            int indexEnd = builder.toString().indexOf(separator, index + 1);
            builder.delete(index, index + 1);
            builder.delete(indexEnd - 1, indexEnd);
            indexEnd--;
            // Same marker scan as applyColorSizeSpans, but it applies bold instead of a color and
            // size.
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            index = indexEnd;
        }

        return builder;
    }

    public static String formatPercentage(double percentage) {
        String formatStr = "";
        // Values up to 0.99 use the percentage_formatter pattern and larger values use the
        // _precise pattern; both patterns come from string resources.
        if (percentage <= 0.99) {
            formatStr = DkApp.get().getString(R.string.personal__experience_view__percentage_formatter);
            return new DecimalFormat(formatStr).format(percentage);
        } else {
            formatStr = DkApp.get().getString(R.string.personal__experience_view__percentage_formatter_precise);
            return new DecimalFormat(formatStr).format(percentage);
        }
    }

    /**
     * Picks the largest unit that fits and rounds down. For example, 59 gives seconds, 150 gives 2
     * minutes and 7199 gives 1 hour. Negative values fall into the seconds branch.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 60) {
            return String.format(DkApp.get().getString(R.string.personal__experience_view__second), seconds);
        } else if (seconds < 60 * 60) {
            return String.format(DkApp.get().getString(R.string.personal__experience_view__minute), (int) Math.floor(seconds / 60.0F));
        } else {
            return String.format(DkApp.get().getString(R.string.personal__experience_view__hour), (int) Math.floor(seconds / 3600.0F));
        }
    }
}
