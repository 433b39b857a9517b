/*
 * Extends the data source with sections, each having its own item count and header view.
 */
package com.evlerio.core.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ItemAdapter extends DataAdapter {
    int getSectionCount();

    int getSectionItemCount(int section);

    View getSectionHeaderView(int section, View convertView, ViewGroup parent);
}
