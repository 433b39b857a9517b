/*
 * Fans data-change notifications out to every registered observer, in the order the observers were
 * added. Subclasses change their data and then call the matching notify method. addObserver skips
 * duplicates, so each observer hears each change once. By default there is no header view, and the
 * position delta is plain subtraction.
 */
package com.evlerio.core.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class AbstractDataAdapter implements DataAdapter {
    /**
     * The order of this list is the order of notification, and the contains check in addObserver
     * keeps its entries unique.
     */
    private final LinkedList<AdapterObserver> observers = new LinkedList<>();

    public AbstractDataAdapter() {
    }

    public void notifyRangeInserted(int start, int count) {
        Iterator<AdapterObserver> iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            AdapterObserver observer = iterator.next();
            observer.onRangeInserted(start, count);
        }

    }

    public void notifyRangeRemoved(int start, int count) {
        Iterator<AdapterObserver> iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            AdapterObserver observer = iterator.next();
            observer.onRangeRemoved(start, count);
        }

    }

    public void notifyRangeChanged(int start, int count, int newCount) {
        Iterator<AdapterObserver> iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            AdapterObserver observer = iterator.next();
            observer.onRangeChanged(start, count, newCount);
        }

    }

    public void notifyRangeMoved(int from, int to) {
        Iterator<AdapterObserver> iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            AdapterObserver observer = iterator.next();
            observer.onRangeMoved(from, to);
        }

    }

    public void notifyDataChanged() {
        Iterator<AdapterObserver> iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            AdapterObserver observer = iterator.next();
            // Each observer gets the item count as read at the moment of its own callback.
            observer.onDataChanged(this.getItemCount());
        }

    }

    @Override
    public void addObserver(AdapterObserver observer) {
        assert observer != null;

        // The duplicate check is a linear scan using equals, so adding the same observer twice is
        // a no-op.
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }

    }

    @Override
    public void removeObserver(AdapterObserver observer) {
        assert observer != null;

        this.observers.remove(observer);
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        // There is no header by default; adapters that have one override this.
        return null;
    }

    @Override
    public int getPositionDelta(int position, int otherPosition) {
        // For example, position 7 against 3 gives 4, and 3 against 7 gives -4.
        return position - otherPosition;
    }
}
