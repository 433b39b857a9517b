/*
 * Dialog asking whether to add a launcher shortcut for a book, showing its cover and title in a
 * layout chosen by the reader's orientation. OK detaches the dialog and calls ShortcutController,
 * reporting success to callback.run and failure to callback.cancel; Cancel detaches and calls
 * callback.run. A toggle lets the user suppress the dialog, and its state is stored only when the
 * dialog detaches. The stored choice escalates from a seven-day pause to never once the pause has
 * already been chosen.
 */
package com.evlerio.reader.ui.reading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.freereader.callback.ActionCallback;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.shortcut.ShortcutController;
import com.evlerio.reader.domain.shortcut.ShortcutListener;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;

public class AddBookShortcutController extends AppDialog {
    private final ReadingBrightnessFeature reader;
    private final Book book;
    private final TextView neverAskAgainView;

    public AddBookShortcutController(AppContext context, @NonNull final Book book, @NonNull final ActionCallback callback) {
        super(context);
        this.book = book;
        // queryFeature may yield null; the portrait layout is then used.
        this.reader = getContext().queryFeature(ReadingBrightnessFeature.class);
        this.setContentView(LayoutInflater.from(getContext()).inflate(this.reader != null && this.reader.isLandscape() ?
                R.layout.reading__add_book_to_launcher_controller_landscape :
                R.layout.reading__add_book_to_launcher_controller_portrait, null, false));
        ImageView coverView = (ImageView) this.findViewById(R.id.reading__add_book_to_launcher_controller__book_cover);
        // Glide is bound to the top activity; with none, the cover stays unloaded.
        Activity activity = DkApp.get().getTopActivity();
        if (activity != null) {
            Glide.with(activity).load(this.book.getCoverUrl()).into(coverView);
        }
        ((TextView) this.findViewById(R.id.reading__add_book_to_launcher_controller__book_title)).setText(this.book.getTitle());
        this.neverAskAgainView = (TextView) this.findViewById(R.id.reading__add_book_to_launcher_controller__never_ask_again);
        // The label previews what a selection will store at detach: "never" if the seven-day
        // choice is already recorded for this book, else "seven days".
        if (ReaderEnv.get().getDoNotShowAddShortcutDialogChecked(this.book)) {
            this.neverAskAgainView.setText(R.string.reading__add_book_to_launcher_controller__never_show_again);
        } else {
            this.neverAskAgainView.setText(R.string.reading__add_book_to_launcher_controller__do_not_show_in_7_days);
        }
        this.neverAskAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the selected state matters; it is read in onDetachFromStub.
                v.setSelected(!v.isSelected());
                StatisticsAgent.getInstance().trackClick(v);
            }
        });
        this.findViewById(R.id.reading__add_book_to_launcher_controller__ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Detaching first closes the dialog before the shortcut request, whose result
                // arrives later through the listener.
                AddBookShortcutController.this.requestDetach();
                new ShortcutController(AddBookShortcutController.this.getContext(), AddBookShortcutController.this.book).addToLauncher(new ShortcutListener() {
                    @Override
                    public void onSuccess() {
                        StatisticsAgent.getInstance().recordEvent("add_shortcut_success__from_controller");
                        callback.run();
                    }

                    @Override
                    public void onFailure() {
                        callback.cancel();
                    }
                }, false);
            }
        });
        this.findViewById(R.id.reading__add_book_to_launcher_controller__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AddBookShortcutController.this.requestDetach();
                // Declining still calls run, not cancel, so the caller goes on as it does after a
                // successful add.
                callback.run();
            }
        });
    }

    @Override
    protected void onActive(final boolean first) {
        super.onActive(first);
        StatisticsAgent.getInstance().trackView(this.getContentView());
    }

    @Override
    protected boolean onBack() {
        // Returning true reports back as handled, and nothing here detaches, so back does not
        // close the dialog.
        return true;
    }

    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        // An unselected toggle leaves stored settings untouched. When it is selected, the first
        // time records a seven-day pause and a later time records never, matching the label set in
        // the constructor.
        if (this.neverAskAgainView.isSelected()) {
            if (ReaderEnv.get().getDoNotShowAddShortcutDialogChecked(this.book)) {
                ReaderEnv.get().setDoNotShowAddShortcutDialogAgain(this.book);
            } else {
                ReaderEnv.get().setDoNotShowAddShortcutDialogInSevenDays(this.book);
            }
        }
    }
}
