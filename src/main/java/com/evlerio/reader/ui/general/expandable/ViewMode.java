package com.evlerio.reader.ui.general.expandable;

/**
 * How a list shows its items: normally, or in edit mode, where items can be selected.
 */
public enum ViewMode {
    Normal, Edit
}
