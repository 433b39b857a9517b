package com.evlerio.core.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Position-based data source. Observers are told about changes, and getItemCount is the item count
 * passed to onDataChanged.
 */
public interface DataAdapter {
    Object getItem(int position);

    int getItemCount();

    View getHeaderView(View convertView, ViewGroup parent);

    View getItemView(int position, View convertView, ViewGroup parent);

    int getPositionDelta(int position, int otherPosition);

    void addObserver(AdapterObserver observer);

    void removeObserver(AdapterObserver observer);
}
