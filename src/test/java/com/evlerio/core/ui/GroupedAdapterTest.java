/*
 * Tests how a GroupedAdapter maps flat positions to section and index pairs and back, using two
 * sections of 3 and 2 items. It also tests how the adapter passes each notify call on to its
 * registered observers. Views are never built here, so the view methods return null.
 */
package com.evlerio.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupedAdapterTest {
    /**
     * Flat positions 0–2 fall in section 0 and 3–4 in section 1. getItemCount returns 5 to match
     * the sum.
     */
    private static final int[] SECTIONS = {3, 2};

    private final GroupedAdapter adapter = new GroupedAdapter() {
        @Override
        public int getSectionCount() {
            return SECTIONS.length;
        }

        @Override
        public int getSectionItemCount(int section) {
            return SECTIONS[section];
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    };

    @Test
    public void mapsFlatPositionsToSectionsAndBack() {
        // Position 2 is the last item of section 0, and position 3 is the first of section 1.
        // Position 5, one past the end, maps to section 2 index 0, which equals the section count.
        assertArrayEquals(new int[]{0, 2}, adapter.toSectionPosition(2));
        assertArrayEquals(new int[]{1, 0}, adapter.toSectionPosition(3));
        assertArrayEquals(new int[]{2, 0}, adapter.toSectionPosition(5));
        // This is the inverse of the mapping: 3 items in section 0, plus index 0 or 1, give 3 or
        // 4.
        assertEquals(3, adapter.getFlatPosition(1, 0));
        assertEquals(4, adapter.getFlatPosition(1, 1));
    }

    @Test
    public void tellsEachObserverOnceUntilRemoved() {
        final List<String> events = new ArrayList<>();
        AdapterObserver observer = new AdapterObserver() {
            @Override
            public void onRangeChanged(int start, int count, int newCount) {
                events.add("changed " + start + " " + count + " " + newCount);
            }

            @Override
            public void onDataChanged(int count) {
                events.add("data " + count);
            }

            @Override
            public void onRangeInserted(int start, int count) {
                events.add("inserted " + start + " " + count);
            }

            @Override
            public void onRangeRemoved(int start, int count) {
                events.add("removed " + start + " " + count);
            }

            @Override
            public void onRangeMoved(int from, int to) {
                events.add("moved " + from + " " + to);
            }
        };
        adapter.addObserver(observer);
        // The observer is added twice, but the expected list holds each event once, so a duplicate
        // registration does not double the calls.
        adapter.addObserver(observer);
        adapter.notifyRangeInserted(3, 1);
        adapter.notifyRangeRemoved(0, 2);
        adapter.notifyRangeChanged(1, 1, 2);
        adapter.notifyRangeMoved(4, 0);
        // notifyDataChanged reports the item count, 5. After removeObserver, the second call adds
        // nothing to events.
        adapter.notifyDataChanged();
        adapter.removeObserver(observer);
        adapter.notifyDataChanged();

        assertEquals(List.of("inserted 3 1", "removed 0 2", "changed 1 1 2", "moved 4 0", "data 5"), events);
    }
}
