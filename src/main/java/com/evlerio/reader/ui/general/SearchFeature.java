/*
 * A feature the app context can be queried for that opens the book search.
 */
package com.evlerio.reader.ui.general;

import com.evlerio.core.app.Feature;

/**
 * Opens the book search.
 */
public interface SearchFeature extends Feature {

    void openSearch(String query, String hint, String source);
}
