/*
 * Tracks per-position selection for a list adapter and pushes each change to both the BaseAdapter
 * observers and the AdapterObserver list. Selections live in a position-to-flag map that
 * setSelectedInternal creates on first use. setSelected refreshes on each call, while selectAll
 * and deselectAll change every position and refresh once at the end. In Radio mode each write
 * clears the map first, so at most one position is recorded, and the bulk operations do nothing.
 * Switching the view mode to Normal drops all selections, and counts and item lists only look at
 * positions below getCount(), so keys past the end are ignored.
 */
package com.evlerio.reader.ui.general.expandable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlerio.core.ui.AdapterObserver;
import com.evlerio.core.ui.DataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class SelectableListAdapter extends BaseAdapter implements DataAdapter, ItemSelector {

    /**
     * Observers receive the item count on every notifyDataSetChanged, in the order they were
     * added.
     */
    private final LinkedList<AdapterObserver> listeners = new LinkedList();
    /**
     * The views' view mode.
     */
    private ViewMode viewMode = ViewMode.Normal;

    /**
     * Selection mode.
     */
    private SelectionMode selectionMode = SelectionMode.Multiple;

    /**
     * The current selection map.
     */
    private Map<Integer, Boolean> selectedMap;

    @Override
    public void setViewMode(ViewMode newMode) {
        this.viewMode = newMode;

        // Only a return to Normal clears selections, but every mode change triggers a refresh.
        if (this.viewMode == ViewMode.Normal && this.selectedMap != null) {
            this.selectedMap.clear();
        }

        this.notifyDataSetChanged();
    }

    @Override
    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    @Override
    public void setSelectionMode(SelectionMode mode) {
        // No refresh and no pruning here: switching to Radio keeps existing multiple selections
        // until the next write clears them.
        this.selectionMode = mode;
    }

    @Override
    public ViewMode getViewMode() {
        return this.viewMode;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        this.setSelectedInternal(position, selected, true);
    }

    @Override
    public void selectAll() {
        if (this.selectionMode == SelectionMode.Radio) {
            return;  // Radio selection mode doesn't support select-all operation.
        }

        int count = this.getCount();
        for (int index = 0; index < count; index++) {
            this.setSelectedInternal(index, true, false);
        }
        // One refresh after the loop instead of one per item, even when the last item is not
        // selectable. With a count of 0 nothing is notified.
        if (count > 0) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void deselectAll() {
        if (this.selectionMode == SelectionMode.Radio) {
            return;  // Radio selection mode doesn't support deselect-all operation.
        }

        int count = this.getCount();
        for (int index = 0; index < count; index++) {
            this.setSelectedInternal(index, false, false);
        }
        if (count > 0) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelected(int position) {
        // The key is checked first so a missing position reads false instead of unboxing a null.
        return this.selectedMap != null && this.selectedMap.containsKey(position) && this.selectedMap.get(position);
    }

    @Override
    public int getSelectedCount() {
        if (this.selectedMap != null) {
            int result = 0;

            int count = this.getCount();
            // Example: with entries {2:true, 4:false, 7:true} and a count of 5, only position 2 is
            // counted, so the result is 1.
            for (int index = 0; index < count; index++) {
                if (this.selectedMap.containsKey(index) && this.selectedMap.get(index)) {
                    result++;
                }
            }

            return result;
        }

        return 0;
    }

    @Override
    public List<Object> getSelectedItems() {
        List<Object> items = new ArrayList<Object>();

        if (this.selectedMap != null) {
            // Items come back in position order, bounded by the current count.
            for (int index = 0; index < this.getCount(); index++) {
                if (this.selectedMap.containsKey(index) && this.selectedMap.get(index)) {
                    items.add(this.getItem(index));
                }
            }
        }

        return items;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isItemSelectable(int position) {
        // Every position is selectable by default; if an override returns false,
        // setSelectedInternal leaves that position untouched.
        return true;
    }

    public void notifyListeners() {
        for (AdapterObserver listener : listeners) {
            listener.onDataChanged(getItemCount());
        }
    }

    @Override
    public void addObserver(AdapterObserver listener) {
        assert (listener != null);
        // A listener already present, by its equals, is not added twice, so it is notified only
        // once per change.
        if (this.listeners.contains(listener)) {
            return;
        }

        this.listeners.add(listener);
    }

    @Override
    public void removeObserver(AdapterObserver listener) {
        assert (listener != null);
        this.listeners.remove(listener);
    }

    @Override
    public void notifyDataSetChanged() {
        // BaseAdapter's own observers, such as attached list views, refresh first, and then the
        // custom observers receive the current count.
        super.notifyDataSetChanged();
        notifyListeners();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        return getView(index, convertView, parent);
    }

    private void setSelectedInternal(int position, boolean selected, boolean shouldNotify) {
        if (!this.isItemSelectable(position)) {
            return;
        }

        if (this.selectedMap == null) {
            this.selectedMap = new HashMap<Integer, Boolean>();
        }

        // Clearing before the put leaves only this position; clearing after it would erase the new
        // entry. Example: selecting 1 and then 3 in Radio mode leaves {3:true}, and then
        // deselecting 3 leaves {3:false}.
        if (this.selectionMode == SelectionMode.Radio) {
            this.selectedMap.clear();
        }

        this.selectedMap.put(position, selected);

        // The bulk operations pass false and notify once after their loop.
        if (shouldNotify) {
            this.notifyDataSetChanged();
        }
    }
}
