/*
 * A contract for selecting a list's items by position: the view mode switches between normal and
 * edit display, and the selection mode allows any number of items or at most one.
 */
package com.evlerio.reader.ui.general.expandable;

import java.util.List;

/**
 * Selection of a list's items by position.
 */
public interface ItemSelector {
    void setViewMode(ViewMode newMode);

    ViewMode getViewMode();

    SelectionMode getSelectionMode();

    void setSelectionMode(SelectionMode mode);

    void setSelected(int position, boolean selected);

    void selectAll();

    void deselectAll();

    boolean isSelected(int position);

    int getSelectedCount();

    List<Object> getSelectedItems();

    boolean isItemSelectable(int position);
}
