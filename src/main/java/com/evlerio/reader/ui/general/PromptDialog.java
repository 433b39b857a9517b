/*
 * A confirmation dialog on BaseDialog: the constructor inflates its layout and wires the No and OK
 * buttons, the setters fill in the title, prompt and labels, and subclasses react by overriding
 * onOk or onNo. Back and a touch outside cancel the dialog by default; either can be turned off so
 * that the event falls through to BaseDialog.
 */
package com.evlerio.reader.ui.general;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evlerio.core.app.ActivityUtils;
import com.evlerio.core.ui.BaseDialog;
import com.evlerio.reader.R;

/**
 * A title, a prompt whose links can be tapped, and a No and an OK button; either button closes it.
 */
public class PromptDialog extends BaseDialog {
    private final TextView titleView;
    private final TextView promptView;
    private final TextView noView;
    private final TextView okView;
    /**
     * Both start true, so the dialog can be closed without a choice unless a caller turns them
     * off.
     */
    private boolean cancelOnBack = true;
    private boolean cancelOnTouchOutside = true;

    public PromptDialog(Context context) {
        super(context);
        setContentView(R.layout.general__prompt_dialog);
        titleView = findViewById(R.id.general__prompt_dialog__title);
        promptView = findViewById(R.id.general__prompt_dialog__prompt);
        // Lets the user tap link spans in the prompt text.
        promptView.setMovementMethod(LinkMovementMethod.getInstance());
        noView = findViewById(R.id.general__prompt_dialog__no);
        okView = findViewById(R.id.general__prompt_dialog__ok);
        // No closes the dialog before its callback runs, while OK runs onOk first and closes
        // after, so onOk still sees the dialog open.
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onNo();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setPrompt(CharSequence prompt) {
        promptView.setText(prompt);
    }

    public void setNoLabel(int labelId) {
        noView.setText(labelId);
    }

    public void setOkLabel(int labelId) {
        okView.setText(labelId);
    }

    public void setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public Activity getActivity() {
        return ActivityUtils.getActivity(getContext());
    }

    protected void onOk() {
    }

    protected void onNo() {
    }

    @Override
    protected boolean onBack() {
        // Cancelling here calls neither onNo nor onOk in this class; with the flag off,
        // BaseDialog's own handling decides.
        if (cancelOnBack) {
            cancel();
            return true;
        }
        return super.onBack();
    }

    @Override
    protected boolean onTouchOutside() {
        if (cancelOnTouchOutside) {
            cancel();
            return true;
        }
        return super.onTouchOutside();
    }
}
