/*
 * Tests the selection rules of SelectableListAdapter through a four-row anonymous subclass whose
 * last row cannot be selected, and counts change notifications with a registered DataSetObserver.
 * Edit mode allows many rows to be selected and clears them when the mode changes back to Normal.
 * Radio mode keeps a single row and ignores selectAll.
 */
package com.evlerio.reader.ui.general.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectableListAdapterTest {
    private final List<String> items = List.of("a", "b", "c", "header");
    /**
     * Number of onChanged calls; reset to zero before the bulk calls so that each one can be
     * counted on its own.
     */
    private int refreshes;

    // The last row is not selectable, as a footer or header row would be.
    private final SelectableListAdapter adapter = new SelectableListAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getPositionDelta(int position, int otherPosition) {
            // Plain index difference, so positions 3 and 1 give 2.
            return position - otherPosition;
        }

        @Override
        public boolean isItemSelectable(int position) {
            // With four items only positions 0 to 2 pass; position 3, "header", is refused.
            return position < items.size() - 1;
        }
    };

    @Before
    public void countRefreshes() {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes++;
            }
        });
    }

    @Test
    public void editModeSelectsManyAndLeavingItClears() {
        adapter.setViewMode(ViewMode.Edit);
        adapter.setSelected(1, true);
        // Selecting row 3 has no effect, so only "b" is selected.
        adapter.setSelected(3, true);
        assertEquals(List.of("b"), adapter.getSelectedItems());

        refreshes = 0;
        adapter.selectAll();
        // selectAll sends a single notification for all rows and skips the header; deselectAll
        // sends one more.
        assertEquals(1, refreshes);
        assertEquals(List.of("a", "b", "c"), adapter.getSelectedItems());
        adapter.deselectAll();
        assertEquals(2, refreshes);
        assertEquals(0, adapter.getSelectedCount());

        adapter.setSelected(0, true);
        adapter.setViewMode(ViewMode.Normal);
        // Leaving Edit mode drops the selection made in it.
        assertFalse(adapter.isSelected(0));
    }

    @Test
    public void radioModeKeepsOneAndIgnoresSelectAll() {
        adapter.setSelectionMode(SelectionMode.Radio);
        adapter.setSelected(0, true);
        // Selecting row 2 replaces row 0, and the selectAll after it changes nothing.
        adapter.setSelected(2, true);
        adapter.selectAll();
        assertTrue(adapter.isSelected(2));
        assertEquals(List.of("c"), adapter.getSelectedItems());
    }
}
