/*
 * Stand-in for the immersive surfing page, which is not rebuilt: open() shows a plain page with
 * the tab state that the store last applied.
 */
package com.evlerio.reader.ui.surfing;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.standins.PlainPage;

public class SurfingController implements SurfingFeature {
    private final AppContext context;
    private String tab = "";

    public SurfingController(AppContext context) {
        this.context = context;
    }

    @Override
    public void open() {
        context.queryFeature(ReaderFeature.class).pushPageSmoothly(
                new PlainPage(context, R.string.standins__surfing, tab), null);
    }

    @Override
    public void applyTabState(boolean first, String tab) {
        this.tab = tab;
    }

    @Override
    public void updateTabState() {
    }
}
