/*
 * A dialog showing the book's cover and title, with an OK button that detaches it. It uses the
 * landscape layout only when the reading brightness feature is present and reports landscape, and
 * the portrait layout otherwise. Each call to onActive, active or not, tracks a view of the
 * content. It also records the shortcut guide version, which the shortcut adders compare with the
 * app's version code before showing the guide.
 */
package com.evlerio.reader.domain.shortcut;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.reading.ReadingBrightnessFeature;

public class ShortcutGuideController extends AppDialog {

    private final ReadingBrightnessFeature readingFeature;

    public ShortcutGuideController(AppContext context, Book book) {
        super(context);
        readingFeature = getContext().queryFeature(ReadingBrightnessFeature.class);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A null feature, when the context has none, falls through to the portrait layout.
        setContentView(inflater.inflate(readingFeature != null && readingFeature.isLandscape() ? R.layout.general__shortcut_guide_controller__landscape : R.layout.general__shortcut_guide_controller__portrait, null, false));
        ImageView cover = (ImageView) findViewById(R.id.general__shortcut_guide_controller__book_cover);

        // The cover loads only when a top activity exists; otherwise the image view keeps whatever
        // the layout gives it.
        Activity activity = DkApp.get().getTopActivity();
        if (activity != null) {
            Glide.with(activity).load(book.getCoverUrl()).into(cover);
        }

        TextView title = (TextView) findViewById(R.id.general__shortcut_guide_controller__book_title);
        title.setText(book.getBookTitle());
        View okTextView = findViewById(R.id.general__shortcut_guide_controller__ok);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetach();
            }
        });
    }

    @Override
    protected void onActive(boolean isActive) {
        super.onActive(isActive);
        StatisticsAgent.get().trackView(this.getContentView());
        ReaderEnv.get().setLastShowShortcutVersion();
    }


}
