/*
 * Stand-in for the benefits (rewards and sign-in) service and page, which are not rebuilt: the
 * page is a plain one, and no sign-in bonus is on offer.
 */
package com.evlerio.reader.ui.bookshelf;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.standins.PlainPage;

public class BenefitManager {
    private static final BenefitManager instance = new BenefitManager();

    public static BenefitManager get() {
        return instance;
    }

    public void openBenefitPage(AppContext context) {
        context.queryFeature(ReaderFeature.class).pushPageSmoothly(
                new PlainPage(context, R.string.standins__benefits, ""), null);
    }

    public boolean isSignDoubleViewVisible() {
        return false;
    }
}
