package com.evlerio.reader.ui.reading;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.domain.document.DocumentAnchor;

import java.util.Collections;
import java.util.List;

/**
 * The comic frame mode (the slide show): over the reader, the frames of a comic's page, which the
 * document engine gives as the page's blocks, fill the screen one at a time. A tap on the right or
 * left third goes to the next or previous frame, turning the page past the page's last or first
 * one; a tap in the middle is a tap on the page, which opens the reading menu. Back leaves the
 * mode, as exitFrameMode does.
 */
public class ComicFrameController extends AppDialog {
    private final ReadingBrightnessFeature reader;
    private final DocPagesView pagesView;
    private final TextView frameView;
    private int frame;

    public ComicFrameController(AppContext context, DocPagesView pagesView) {
        super(context);
        this.pagesView = pagesView;
        reader = getContext().queryFeature(ReadingBrightnessFeature.class);
        frameView = new TextView(getContext());
        frameView.setBackgroundColor(Color.BLACK);
        frameView.setTextColor(Color.WHITE);
        frameView.setTextSize(28);
        frameView.setGravity(Gravity.CENTER);
        frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (event.getX() > v.getWidth() * 2 / 3f) {
                        showFrame(frame + 1);
                    } else if (event.getX() < v.getWidth() / 3f) {
                        showFrame(frame - 1);
                    } else {
                        ComicFrameController.this.pagesView.performClick();
                    }
                }
                return true;
            }
        });
        setContentView(frameView);
    }

    private List<String> getFrames() {
        DocumentAnchor anchor = pagesView.getCurrentAnchor();
        if (!reader.getBook().isComic() || anchor == null) {
            return Collections.emptyList();
        }
        return reader.getDocument().getPageDrawable(anchor).getChapter().getBlocks();
    }

    /**
     * The frames of the page shown; 0 for a book that is no comic.
     */
    public int getFrameCount() {
        return getFrames().size();
    }

    private void showFrame(int index) {
        if (index >= getFrameCount() && pagesView.turnPage(1)) {
            index = 0;
        } else if (index < 0 && pagesView.turnPage(-1)) {
            index = getFrameCount() - 1;
        }
        List<String> frames = getFrames();
        frame = Math.max(0, Math.min(index, frames.size() - 1));
        frameView.setText(frames.isEmpty() ? "" : frames.get(frame));
    }

    public void enterFrameMode() {
        showFrame(0);
        getContext().queryFeature(ReaderFeature.class).showPopup(this);
    }

    public void exitFrameMode() {
        requestDetach();
    }
}
