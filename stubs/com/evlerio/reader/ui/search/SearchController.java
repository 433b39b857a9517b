/*
 * Stand-in for the book search page, which is not rebuilt: a plain page with the query or hint
 * it was opened with.
 */
package com.evlerio.reader.ui.search;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.ui.general.SearchFeature;
import com.evlerio.standins.PlainPage;

public class SearchController implements SearchFeature {
    private final AppContext context;

    public SearchController(AppContext context) {
        this.context = context;
    }

    @Override
    public void openSearch(String query, String hint, String source) {
        context.queryFeature(ReaderFeature.class).pushPageSmoothly(
                new PlainPage(context, R.string.standins__search, query.isEmpty() ? hint : query), null);
    }
}
