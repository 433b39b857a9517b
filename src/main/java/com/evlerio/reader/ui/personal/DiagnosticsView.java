/*
 * Diagnostics dialog that runs a DiagnosticSession and streams its String progress lines into a
 * log TextView, keeping the scroll view pinned to the bottom. The session is opened on the first
 * activation only and closed when back is pressed. On success the full log text is written to
 * DiagnosticLogger as one EVENT entry.
 */
package com.evlerio.reader.ui.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.ui.LinearScrollView;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.diagnostics.DiagnosticSession;
import com.evlerio.reader.ui.ReaderThemeFeature;
import com.evlerio.reader.ui.general.PageHeaderView;
import com.evlerio.resources.R;

public class DiagnosticsView extends AppDialog {
    DiagnosticSession diagnosticSession = null;

    public DiagnosticsView(AppContext appContext) {
        super(appContext);
        setContentView(R.layout.personal__diagnostics_view);
        ((PageHeaderView) findViewById(R.id.personal__diagnostics_view__header)).setLeftTitle(R.string.personal__personal_settings_view__diagnostics);
        ReaderThemeFeature readerThemeFeature = getContext().queryFeature(ReaderThemeFeature.class);
        // Falls back to zero padding when no ReaderThemeFeature is available from the context.
        int pagePaddingBottom = readerThemeFeature != null ? readerThemeFeature.getTheme().getPagePaddingBottom() : 0;
        View placeholderView = findViewById(R.id.personal__diagnostics_view__placeholder);
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        // Builds MATCH_PARENT by WRAP_CONTENT params when the placeholder has none, so the height
        // can still be set.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.height = pagePaddingBottom;
        final TextView textView = (TextView) findViewById(R.id.personal__diagnostics_view__log);
        final LinearScrollView linearScrollView = (LinearScrollView) findViewById(R.id.personal__diagnostics_view__scrollerview);
        this.diagnosticSession = new DiagnosticSession(getContext()) {
            @Override
            protected void onSessionSucceeded() {
                // Logs the text accumulated in the view, so it holds every String progress line
                // received so far.
                DiagnosticLogger.getInstance().log(LogLevel.EVENT, "DIAGNOSTICS", textView.getText().toString());
            }

            @Override
            protected <T> void onSessionProgressUpdate(T progress) {
                // Progress values that are not Strings are dropped.
                if (progress instanceof String) {
                    textView.append(progress + "\n");
                    // Waits for layout so the content height includes the new line. For example,
                    // content 1200 px in an 800 px view scrolls to 400; when the content fits,
                    // maxScrollY is zero or negative and nothing scrolls.
                    DisplayUtils.runAfterLayout(linearScrollView, new Runnable() {
                        @Override
                        public void run() {
                            int maxScrollY = linearScrollView.getContentHeight() - linearScrollView.getHeight();
                            if (maxScrollY > 0) {
                                linearScrollView.scrollTo(0, maxScrollY);
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onActive(boolean firstTime) {
        super.onActive(firstTime);
        // Opening only on the first activation keeps a later reactivation from starting a second
        // session.
        if (firstTime) {
            this.diagnosticSession.open();
        }
    }

    @Override
    protected boolean onBack() {
        // Closes the session before the default back handling runs.
        this.diagnosticSession.close();
        return super.onBack();
    }
}
