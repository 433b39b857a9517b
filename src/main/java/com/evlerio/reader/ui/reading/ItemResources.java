/*
 * Supplies resource ids for an item-based screen: root, container and button ids, hint and button
 * label strings, and a per-item title, layout and set of optional view ids for an item of type T.
 */
package com.evlerio.reader.ui.reading;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Set;

public interface ItemResources<T> {

    @IdRes
    int getRootId();

    @StringRes
    int getTitleRes(@NonNull T item);

    @StringRes
    int getHintRes();

    @StringRes
    int getOkTextRes();

    @StringRes
    int getCancelTextRes();

    @IdRes
    int getContainerId();

    @StringRes
    int getSaveTextRes();

    @StringRes
    int getDeleteTextRes();

    @LayoutRes
    int getLayoutRes(T item);

    Set<Integer> getOptionalIds(T item);

    @IdRes
    int getButtonId();
}
