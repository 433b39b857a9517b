/*
 * Holds the store tab layout as two lists, fixed and selected, parsed from server JSON or, for
 * DEFAULT, from the copy saved in ReaderEnv. getTabs joins the lists in that order. When both are
 * empty it returns a single built-in selection tab, so callers always get at least one tab.
 */
package com.evlerio.reader.appconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlerio.reader.ReaderEnv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreTabsConfig {
    static StoreTabsConfig DEFAULT = parse(ReaderEnv.get().getStoreTabConfig());

    private final List<StoreTab> fixedTabs;

    private final List<StoreTab> selectedTabs;

    private StoreTabsConfig(List<StoreTab> fixedTabs, List<StoreTab> selectedTabs) {
        this.fixedTabs = fixedTabs;
        this.selectedTabs = selectedTabs;
    }

    public static StoreTabsConfig parse(@NonNull String json) {
        try {
            return parse(new JSONObject(json));
        } catch (Exception e) {
            // Malformed text yields null lists, which getTabs handles the same as empty ones.
            return new StoreTabsConfig(null, null);
        }
    }

    public static StoreTabsConfig parse(@NonNull JSONObject json) {
        List<StoreTab> fixedTabs = StoreTab.parseList(json.optJSONArray("fixed"));
        List<StoreTab> selectedTabs = StoreTab.parseList(json.optJSONArray("selected"));
        return new StoreTabsConfig(fixedTabs, selectedTabs);
    }

    @NonNull
    public List<StoreTab> getTabs() {
        // A new list is built on each call, so changes a caller makes to it do not reach this
        // config.
        List<StoreTab> tabs = new ArrayList<>();
        if (fixedTabs != null && !fixedTabs.isEmpty()) {
            tabs.addAll(fixedTabs);
        }

        if (selectedTabs != null && !selectedTabs.isEmpty()) {
            tabs.addAll(selectedTabs);
        }

        if (tabs.isEmpty()) {
            tabs.add(StoreTab.fallbackSelection());
        }
        return tabs;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StoreTabsConfig)) return false;

        StoreTabsConfig config = (StoreTabsConfig) obj;
        // Compares the effective tabs, so a config from malformed text and one from an empty
        // object are equal, since both yield only the fallback tab.
        return getTabs().equals(config.getTabs());
    }
}
