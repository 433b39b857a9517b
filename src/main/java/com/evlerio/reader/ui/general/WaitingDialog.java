package com.evlerio.reader.ui.general;

import android.content.Context;
import android.widget.ProgressBar;

import com.evlerio.core.ui.BaseDialog;

/**
 * A spinner over the screen while work goes on, such as a request, until it is dismissed.
 */
public class WaitingDialog extends BaseDialog {

    public WaitingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
