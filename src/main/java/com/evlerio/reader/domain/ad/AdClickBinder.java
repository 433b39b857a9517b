/*
 * Collects views under one root view and gives them all the same click listener. A caller chains
 * addView or addViews after of() and then calls bindClick. bindClick sets the listener on every
 * collected view and then empties the set, so a later bindClick reaches only views added after it.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.evlerio.core.R;

import java.util.HashSet;
import java.util.Set;

public class AdClickBinder {
    private final View rootView;
    /**
     * Being a set, an id given twice still produces one binding.
     */
    private final Set<View> targetViews = new HashSet<>();

    private AdClickBinder(@NonNull View view) {
        rootView = view;
    }

    @MainThread
    public AdClickBinder addView(@IdRes int viewId) {
        // R.id.none marks an empty slot and is skipped. An id that isn't found under the root is
        // also skipped without error.
        if (viewId == R.id.none) {
            return this;
        }
        View view = rootView.findViewById(viewId);
        if (view != null) {
            targetViews.add(view);
        }
        return this;
    }

    public static AdClickBinder of(@NonNull View view) {
        return new AdClickBinder(view);
    }

    @MainThread
    public AdClickBinder addViews(Set<Integer> idSet) {
        for (Integer viewId : idSet) {
            // R.id.self stands for the root view itself, which findViewById-based addView would
            // otherwise have to look up.
            if (viewId == R.id.self) {
                targetViews.add(rootView);
            } else {
                addView(viewId);
            }
        }
        return this;
    }

    public void bindClick(View.OnClickListener clickListener) {
        for (View view : targetViews) {
            view.setOnClickListener(clickListener);
        }
        targetViews.clear();
    }
}
