/*
 * Stacks one text callout per list entry at the bottom of a FrameLayout and shows at most one of
 * them at a time. setMultiCallout builds the hidden children, and showCallout picks one by its
 * child index or slides the visible one out.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.domain.document.CalloutList;
import com.evlerio.reader.ui.general.animation.ViewAnimations;

public class CalloutContainer extends FrameLayout {
    public CalloutContainer(Context context) {
        super(context);
    }

    /**
     * Adds to any children already present. Child indexes match list positions only when the
     * container started empty.
     */
    public void setMultiCallout(CalloutList calloutList) {
        for (int i = 0; i < calloutList.size(); ++i) {
            CalloutView calloutView = new CalloutView(getContext(), calloutList.get(i).getContent());
            int padding = DisplayUtils.dip2px(getContext(), 10f);
            calloutView.setPadding(padding, padding, padding, padding);
            calloutView.setTextSize(18);
            calloutView.setVisibility(INVISIBLE);
            // Every callout fills the width and sits at the bottom, so they overlap and only
            // visibility decides which one is seen.
            this.addView(calloutView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    // -1 slides the visible callout out; any other index shows that callout
    public void showCallout(int calloutIndex) {
        if (calloutIndex == -1) {
            for (int i = 0; i < getChildCount(); ++i) {
                if (getChildAt(i).getVisibility() == VISIBLE) {
                    final View callout = getChildAt(i);
                    // The callout is translated on y from 0 to its own height over 300 ms. The
                    // Runnable then sets it INVISIBLE, so later calls no longer treat it as
                    // visible.
                    ViewAnimations.translate(callout, 0, 0,0f, callout.getHeight(), 300, false, new Runnable() {
                        @Override
                        public void run() {
                            callout.setVisibility(INVISIBLE);
                        }
                    });
                }
            }
        } else {
            // Any visible callout is hidden at once, without an animation, before the new one
            // appears.
            for (int i = 0; i < getChildCount(); ++i) {
                if (getChildAt(i).getVisibility() == VISIBLE) {
                    getChildAt(i).setVisibility(INVISIBLE);
                }
            }
            // An index outside the child range leaves every callout hidden.
            if (calloutIndex >= 0 && calloutIndex < getChildCount()) {
                View view = getChildAt(calloutIndex);
                view.setVisibility(VISIBLE);
                // The chosen callout is translated on y from its own height back to 0 over 300 ms.
                ViewAnimations.translate(view, 0, 0,view.getHeight(), 0, 300, false, null);
            }
        }
    }

}
