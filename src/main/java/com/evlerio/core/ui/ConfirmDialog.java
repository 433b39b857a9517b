/*
 * Builds a confirmation dialog from a fixed layout with a title, an optional description, OK and
 * Cancel buttons, and optional check boxes. By default both buttons only cancel the dialog. Custom
 * button listeners run first and then cancel. Back presses and outside touches also cancel, and
 * each can be switched off. Check boxes are added on demand and read back later by the index that
 * addCheckBox returns.
 */
package com.evlerio.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evlerio.common.R;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog extends BaseDialog {
    private final TextView titleView;
    private final TextView descView;
    private final TextView okView;
    private final TextView cancelView;
    private final LinearLayout checkFrame;
    /**
     * Holds the inflated check boxes in insertion order; a box's position here is the index that
     * addCheckBox returns and isChecked accepts.
     */
    private final List<View> checkBoxes;
    private boolean cancelableOnBack;
    private boolean cancelableOnTouchOutside;

    public ConfirmDialog(Context context) {
        super(context);
        this.checkBoxes = new ArrayList<>();
        this.cancelableOnBack = true;
        this.cancelableOnTouchOutside = true;
        // The content view must be set before the findViewById calls below, or they would find no
        // views.
        this.setContentView(R.layout.general__free_dialog_box);
        this.titleView = (TextView) this.findViewById(R.id.general__free_dialog_box__title);
        this.descView = (TextView) this.findViewById(R.id.general__free_dialog_box__desc);
        this.okView = (TextView) this.findViewById(R.id.general__free_dialog_box__ok);
        this.cancelView = (TextView) this.findViewById(R.id.general__free_dialog_box__cancel);
        this.checkFrame = (LinearLayout) this.findViewById(R.id.general__common_dialog_view__check_frame);
        this.setEnterAnimation(R.anim.general__shared__scale_center_in);
        this.setExitAnimation(R.anim.general__shared__scale_center_out);
        // These default handlers only close the dialog; setOkClickListener and
        // setCancelClickListener replace them.
        this.okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.this.cancelDialog();
            }
        });
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.this.cancelDialog();
            }
        });
    }

    public void setTitle(@StringRes int resId) {
        this.titleView.setText(resId);
    }

    public void setDescription(@StringRes int resId) {
        this.descView.setText(resId);
        // The description view is made visible only once text is set, through either overload.
        this.descView.setVisibility(View.VISIBLE);
    }

    public void setDescription(String text) {
        this.descView.setText(text);
        this.descView.setVisibility(View.VISIBLE);
    }

    public void setOkText(@StringRes int resId) {
        this.okView.setText(resId);
    }

    public void setCancelText(@StringRes int resId) {
        this.cancelView.setText(resId);
    }

    /**
     * Replaces the default handler; the caller's listener runs before cancelDialog, so it still
     * sees the dialog showing.
     */
    public void setOkClickListener(@NonNull final View.OnClickListener onClickListener) {
        this.okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                ConfirmDialog.this.cancelDialog();
            }
        });
    }

    public void setCancelClickListener(@NonNull final View.OnClickListener onClickListener) {
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                ConfirmDialog.this.cancelDialog();
            }
        });
    }

    public void setCancelableOnBack(boolean cancelableOnBack) {
        this.cancelableOnBack = cancelableOnBack;
    }

    public void setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
    }

    /**
     * Consumes the touch only while the dialog is showing and outside-touch cancelling is enabled;
     * otherwise the base class decides.
     */
    @Override
    protected boolean onTouchOutside() {
        if (this.isShowing() && this.cancelableOnTouchOutside) {
            this.cancelDialog();
            return true;
        } else {
            return super.onTouchOutside();
        }
    }

    @Override
    protected boolean onBack() {
        // Same rule as onTouchOutside, but governed by the back flag.
        if (this.isShowing() && this.cancelableOnBack) {
            this.cancelDialog();
            return true;
        } else {
            return super.onBack();
        }
    }

    /**
     * Every cancel path ends here; the isShowing guard keeps onCancel and dismiss from running for
     * a dialog that is no longer displayed, such as on a second click after dismissal.
     */
    public void cancelDialog() {
        if (this.isShowing()) {
            this.onCancel();
            this.dismiss();
        }
    }

    public int addCheckBox(@StringRes int resId) {
        return this.addCheckBox(this.getContext().getString(resId));
    }

    public int addCheckBox(String text) {
        View checkBox = createCheckBox(text);
        // Left, top and bottom padding of 33.33, 6.67 and 10 dp are converted to pixels for the
        // screen density; at density 3.0 that is about 100, 20 and 30 px.
        checkBox.setPadding(DisplayUtils.dip2px(this.getContext(), 33.33F), DisplayUtils.dip2px(this.getContext(), 6.67F),
                0, DisplayUtils.dip2px(this.getContext(), 10.0F));
        // The check frame is revealed when the first box is added.
        this.checkFrame.setVisibility(View.VISIBLE);
        this.checkFrame.addView(checkBox);
        this.checkBoxes.add(checkBox);
        // The returned index is what isChecked expects. Boxes are never removed, so indices stay
        // valid.
        return this.checkBoxes.size() - 1;
    }

    public boolean isChecked(int index) {
        return this.getCheckBox(index).isChecked();
    }

    /**
     * Compares by identity and returns -1 when the view is not one of the added boxes.
     */
    private int indexOfCheckBox(View view) {
        for (int index = 0; index < this.checkBoxes.size(); ++index) {
            if (this.getCheckBox(index) == view) {
                return index;
            }
        }

        return -1;
    }

    private CheckBox getCheckBox(int index) {
        return (CheckBox) this.checkBoxes.get(index);
    }

    private View createCheckBox(String text) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied;
        // addView later supplies default ones.
        CheckBox checkBoxView = (CheckBox) LayoutInflater.from(this.getContext()).inflate(
                R.layout.general__common_check_box_view, null);
        checkBoxView.setText(text);
        return checkBoxView;
    }
}
