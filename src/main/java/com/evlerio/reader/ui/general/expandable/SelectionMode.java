package com.evlerio.reader.ui.general.expandable;

/**
 * Multiple keeps any number of items selected; Radio keeps at most one.
 */
public enum SelectionMode {
    Multiple, Radio
}
