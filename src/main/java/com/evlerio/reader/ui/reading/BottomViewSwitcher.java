/*
 * Keeps exactly one bottom ad view visible among several, keyed by each view's runtime class, and
 * pushes theme colors to all of them. The constructor must name a registered class, or showView
 * throws AssertionError before any view is current.
 */
package com.evlerio.reader.ui.reading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BottomViewSwitcher {

    /**
     * A later view of the same runtime class replaces an earlier one, and lookups match the exact
     * class, not a supertype.
     */
    private final Map<Class<? extends BottomAdView>, BottomAdView> viewMap = new HashMap<>();
    private Class currentClass;

    BottomViewSwitcher(List<BottomAdView> views, Class initClass) {
        for (BottomAdView adView : views) {
            viewMap.put(adView.getClass(), adView);
        }
        showView(initClass);
    }

    <T extends BottomAdView> void showView(Class<T> viewClass) {
        if (viewMap.containsKey(viewClass)) {
            currentClass = viewClass;
            for (BottomAdView adView : viewMap.values()) {
                adView.setAdVisible(isCurrent(adView.getClass()));
            }
        } else {
            throw new AssertionError();
        }
    }

    <T extends BottomAdView> T selectView(Class<T> viewClass) {
        showView(viewClass);
        return (T) currentView();
    }

    void applyTheme(int textColor) {
        for (BottomAdView adView : viewMap.values()) {
            adView.applyTheme(textColor);
        }
    }

    BottomAdView currentView() {
        return viewMap.get(currentClass);
    }

    <T extends BottomAdView> boolean isCurrent(Class<T> viewClass) {
        return currentClass.equals(viewClass);
    }

}
