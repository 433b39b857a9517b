package com.evlerio.reader.common;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * List with maximum capacity. When over max, items are removed in the order added.
 */
public class BoundedList<E> implements Iterable<E> {
    private final LinkedList<E> items = new LinkedList<>();
    private final int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Always returns true, even if the item is dropped. With capacity 2, adding a, b, c leaves b,
     * c; with capacity 0 or less nothing is kept.
     */
    public boolean add(E item) {
        items.add(item);
        while (items.size() > capacity) {
            items.remove();
        }
        return true;
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }
}
