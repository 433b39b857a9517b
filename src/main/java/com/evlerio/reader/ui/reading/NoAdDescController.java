/*
 * Inflates the description layout and wires up its two buttons. Close only detaches the dialog,
 * while watch detaches it and then runs the given listener with the clicked view.
 */
package com.evlerio.reader.ui.reading;

import android.view.View;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.res.R;

/**
 * Tells how to read without ads, with a button that plays a reward video.
 */
public class NoAdDescController extends AppDialog {
    public NoAdDescController(AppContext context, final View.OnClickListener onWatchVideo) {
        super(context);
        setContentView(R.layout.reading__no_ad_desc_view);
        findViewById(R.id.reading__no_ad_desc_view__watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is detached before the listener runs, so it is already gone when the
                // video starts.
                requestDetach();
                onWatchVideo.onClick(v);
            }
        });
        findViewById(R.id.reading__no_ad_desc_view__close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetach();
            }
        });
    }
}
