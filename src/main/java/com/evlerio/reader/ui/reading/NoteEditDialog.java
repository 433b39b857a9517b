/*
 * Wraps a GeneralDialog for writing a note on a passage: the source text is pinned above an editor
 * prefilled with the existing note, and the soft keyboard is raised once the editor is attached.
 * Cancel and back compare the edit with the original note and ask through a PromptDialog before
 * discarding any change. The listener gets onSave with the edited text from Save, and onCancel
 * when the dialog is cancelled or a discard is confirmed. show() must be called to open the
 * dialog.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evlerio.core.app.AppPage;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.ui.BoxView;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ui.ReaderThemeFeature;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.general.GeneralDialog;
import com.evlerio.reader.ui.general.PinView;
import com.evlerio.reader.ui.general.PromptDialog;
import com.evlerio.reader.ui.general.ReaderUi;

public class NoteEditDialog {

    private static final String DEFAULT_SHARE_PREF_KEY = "pref_default_share_note_to_book_friends";
    private GeneralDialog dialog;
    private EditText editText;
    private Context context;
    /**
     * Either callback is skipped when the listener is null.
     */
    public interface NoteEditListener {
        void onSave(String note);
        void onCancel();
    }
    private NoteEditListener listener;

    public NoteEditDialog(Context context, String srcText, final String note, boolean showSave, NoteEditListener listener) {
        dialog = new GeneralDialog(context) {
            @Override
            public void cancel() {
                // Any difference from the original note, even in whitespace, counts as unsaved;
                // matching text cancels directly.
                if (!editText.getText().toString().equals(note)) {
                    EditText v = getEditText();
                    if (v != null) {
                        // Hides the keyboard before the alert appears over the dialog.
                        ReaderUi.hideSoftInput(getContext(), v);
                    }
                    showUnsavedAlert();
                } else {
                    super.cancel();
                }
            }

            @Override
            public boolean onBack() {
                if (!editText.getText().toString().equals(note)) {
                    // Back with unsaved text is consumed and shows the alert instead of closing.
                    showUnsavedAlert();
                    return true;
                }
                return super.onBack();
            }
        };
        dialog.setContentView(R.layout.reading__add_note_view);
        ((BoxView) dialog.getContentView()).setResizeLayoutForSoftInput(true);

        // HD mode adds no theme padding; otherwise the header's top padding is added. For example,
        // 10 dp at 3x density is 30 px, plus a 24 px header gives 54 px.
        final int pad = ReaderEnv.get().forHd() ? 0 : ManagedContext.from(context).queryFeature(ReaderThemeFeature.class).getTheme().getHeaderPaddingTop();
        dialog.findViewById(R.id.reading__addnotedlg_view__btns).setPadding(
                DisplayUtils.dip2px(context, 15),
                DisplayUtils.dip2px(context, 10) + pad,
                DisplayUtils.dip2px(context, 15),
                DisplayUtils.dip2px(context, 10));

        PinView sampleView = (PinView) dialog.findViewById(R.id.reading__addnotedlg_view__sample);
        sampleView.setText(srcText);
        editText = (EditText) dialog.findViewById(R.id.reading__addnotedlg_view__note);
        editText.setText(note);
        // Puts the caret after the note; note must be non-null or length() throws.
        editText.setSelection(note.length());

        DkLabelView cancel = (DkLabelView) dialog.findViewById(R.id.reading__addnotedlg_view__cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs the unsaved-change check above; when it closes, the dialog's
                // listener from show() tells onCancel.
                dialog.cancel();
            }
        });

        // Assigned before any click or back can run, since the anonymous overrides and
        // showUnsavedAlert read these fields.
        this.context = context;
        this.listener = listener;

        DkLabelView save = (DkLabelView) dialog.findViewById(R.id.reading__addnotedlg_view__save);
        // With showSave false, the note can only be left through cancel or back.
        save.setVisibility(showSave ? View.VISIBLE : View.GONE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    String text = editText.getText().toString();
                    listener.onSave(text);
                }
                // Save dismisses rather than cancels, so the unsaved check in cancel() is skipped.
                dialog.dismiss();
            }
        });
        // post defers the keyboard request until the editor is attached and its queue runs.
        editText.post(new Runnable() {
            @Override
            public void run() {
                ReaderUi.showSoftInput(NoteEditDialog.this.context, editText);
            }
        });
    }

    public void show() {
        dialog.open(new AppPage.Listener() {
            @Override
            public void onCancel(AppPage page) {
                if (listener != null) listener.onCancel();
            }
        });
    }


    public void showUnsavedAlert() {
        PromptDialog pd = new PromptDialog(context) {
            @Override
            protected void onOk() {
                // Confirming discards the edit by dismissing the note dialog, and the listener
                // hears of the cancel then. Choosing no leaves it open.
                super.onOk();
                dialog.dismiss();
                if (listener != null) listener.onCancel();
            }

            @Override
            protected void onNo() {
                super.onNo();
            }

            @Override
            protected void onCancel() {
                super.onCancel();
            }
        };
        pd.setTitle(R.string.reading__add_note_view__alert_unsave_note);
        pd.setOkLabel(R.string.reading__add_note_view__alert_yes);
        pd.setNoLabel(R.string.reading__add_note_view__alert_no);
        pd.show();
    }

}
