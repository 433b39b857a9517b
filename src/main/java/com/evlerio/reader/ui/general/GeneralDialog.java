package com.evlerio.reader.ui.general;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.AppPage;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.ReaderFeature;

/**
 * A dialog shown over the current screen in the host's window. Cancel and Back close it and tell
 * the listener it was opened with; dismiss closes it silently.
 */
public class GeneralDialog extends AppDialog implements AppPage {
    private AppPage.Listener listener;

    public GeneralDialog(Context context) {
        super(ManagedContext.from(context));
    }

    public void open(AppPage.Listener listener) {
        this.listener = listener;
        getContext().queryFeature(ReaderFeature.class).showPopup(this);
    }

    public void dismiss() {
        requestDetach();
    }

    public void cancel() {
        dismiss();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public boolean onBack() {
        cancel();
        return true;
    }

    /**
     * The edit box that has the focus, or null.
     */
    public EditText getEditText() {
        View focus = getContentView().findFocus();
        return focus instanceof EditText ? (EditText) focus : null;
    }
}
