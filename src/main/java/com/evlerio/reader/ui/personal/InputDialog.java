package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.view.WindowManager;

import com.evlerio.core.ui.BaseDialog;

/**
 * A dialog with a text field: its layout is given when it is made; onShow runs each time it shows
 * and Back closes it.
 */
public class InputDialog extends BaseDialog {

    public InputDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
    }

    /**
     * Whether the window shrinks to stay clear of the soft keyboard.
     */
    public void setResizeForSoftInput(boolean resize) {
        getWindow().setSoftInputMode(resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onShow();
    }

    protected void onShow() {
    }

    @Override
    protected boolean onBack() {
        dismiss();
        return true;
    }
}
