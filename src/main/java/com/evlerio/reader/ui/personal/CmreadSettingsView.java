/*
 * Dialog for a settings page: it sets its layout, gives the page header its title string and
 * attaches click listeners to the bind and unbind buttons.
 */
package com.evlerio.reader.ui.personal;

import android.view.View;

import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.ui.general.PageHeaderView;
import com.evlerio.resources.R;

public class CmreadSettingsView extends AppDialog {
    private final PageHeaderView header;

    public CmreadSettingsView(ManagedContext managedContext) {
        super(managedContext);
        // The layout must be set before any findViewById call, or the header and button lookups
        // would find nothing.
        setContentView(R.layout.personal__cmread_settings_view);
        this.header = (PageHeaderView) findViewById(R.id.personal__cmread_settings_view__header);
        this.header.setLeftTitle(R.string.personal__cmread_settings_view__title);
        findViewById(R.id.personal__cmread_settings_view__bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.personal__cmread_settings_view__unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
