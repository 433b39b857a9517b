/*
 * Gives one click listener to a chosen set of views under a root. bind takes the root, addViewById
 * and addViewIds collect views, and applyClickListener sets the listener on each view, replacing
 * any it had. The set holds each view only once.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.evlerio.res.R;

import java.util.HashSet;
import java.util.Set;

public class ViewClickBinder {
    private final View root;
    private final Set<View> views = new HashSet<>();

    private ViewClickBinder(@NonNull View root) {
        this.root = root;
    }

    @MainThread
    public ViewClickBinder addViewById(@IdRes int idRes) {
        // R.id.none adds nothing, and ids not found under the root are dropped without error.
        if (idRes == R.id.none) {
            return this;
        }

        View view = root.findViewById(idRes);
        if (view != null) {
            views.add(view);
        }

        return this;
    }

    public static ViewClickBinder bind(@NonNull View view) {
        return new ViewClickBinder(view);
    }

    @MainThread
    public ViewClickBinder addViewIds(Set<Integer> viewIds) {
        for (Integer viewId : viewIds) {
            // R.id.self selects the root itself instead of looking up an id.
            if (viewId == R.id.self) {
                views.add(root);
            } else {
                addViewById(viewId);
            }
        }
        return this;
    }

    public void applyClickListener(View.OnClickListener clickListener) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }
}
