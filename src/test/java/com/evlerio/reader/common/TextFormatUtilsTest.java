/*
 * Checks the text helpers: percentages keep at most one decimal, durations are cut down to the
 * largest whole unit, and formatWithSeparator highlights each argument piece set off by the
 * separator. BoundedList drops its oldest items once it is full.
 */
package com.evlerio.reader.common;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextFormatUtilsTest {

    @Test
    public void formatsPercentagesAndDurations() {
        assertEquals("50%", TextFormatUtils.formatPercentage(0.5));
        assertEquals("99.5%", TextFormatUtils.formatPercentage(0.995));
        assertEquals("59秒", TextFormatUtils.formatDuration(59));
        // 119 seconds gives "1分钟", so the minutes are truncated, not rounded up to two.
        assertEquals("1分钟", TextFormatUtils.formatDuration(119));
        assertEquals("1小时", TextFormatUtils.formatDuration(3600));
    }

    @Test
    public void highlightsAdjacentArguments() {
        // A framework string that is just "%s", so the argument carries the whole text.
        int justArgument = Resources.getSystem().getIdentifier("wfcSpnFormat_spn", "string", "android");
        // "共|12||3|本" splits into 共, 12, an empty piece, 3 and 本; the pieces 12 and 3 touch in the
        // joined text yet each gets its own color span.
        SpannableStringBuilder text = TextFormatUtils.formatWithSeparator(justArgument, 12, "|", "共|12||3|本", "");

        assertEquals("共123本", text.toString());
        List<String> highlighted = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            highlighted.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        assertEquals(List.of("12", "3"), highlighted);
    }

    @Test
    public void boundedListKeepsTheLastItems() {
        // With capacity 2, adding "c" pushes out "a", and iteration runs from oldest to newest.
        BoundedList<String> list = new BoundedList<>(2);
        list.add("a");
        list.add("b");
        list.add("c");
        List<String> kept = new ArrayList<>();
        for (String item : list) {
            kept.add(item);
        }
        assertEquals(List.of("b", "c"), kept);
    }
}
