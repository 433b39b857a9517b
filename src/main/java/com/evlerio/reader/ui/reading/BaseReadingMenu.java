package com.evlerio.reader.ui.reading;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.R;

/**
 * The base of the reading menus: the menu's bars over the reading page, which the reader shows on
 * a tap in the middle of a page. Back, or a tap outside the bars, closes it. An entry that opens
 * something else runs with the menu closed; a panel of options, such as the brightness panel of
 * the brightness entry or the reading options of 设置, takes the place of the bottom bar. The menu
 * follows the reading state each time it shows.
 */
public abstract class BaseReadingMenu extends AppDialog {
    protected final ReadingBrightnessFeature readingFeature;
    private final FrameLayout panelFrame;
    private AppDialog shownPanel;

    public BaseReadingMenu(AppContext context) {
        super(context);
        readingFeature = getContext().queryFeature(ReadingBrightnessFeature.class);
        FrameLayout root = new FrameLayout(getContext());
        root.addView(createContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panelFrame = new FrameLayout(getContext());
        // A tap on a panel stays in it.
        panelFrame.setClickable(true);
        root.addView(panelFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetach();
            }
        });
        setContentView(root);
        findViewById(R.id.reading__reading_menu_bottom_view__brightness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPanel(new BrightnessPanel(getContext()));
            }
        });
        findViewById(R.id.reading__reading_menu_bottom_view__options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPanel(new OptionsMenuPanel(getContext()));
            }
        });
    }

    /**
     * The menu's own view: its bars, with the bottom bar reading__reading_menu_bottom_view.
     */
    protected abstract View createContentView();

    protected View inflate(int layoutId, ViewGroup root) {
        return LayoutInflater.from(getContext()).inflate(layoutId, root);
    }

    protected String formatString(int id, Object... args) {
        return getResources().getString(id, args);
    }

    /**
     * Closes the menu, then runs the action, such as opening a page over the reader.
     */
    protected void runWithMenuHidden(Runnable action) {
        requestDetach();
        action.run();
    }

    /**
     * Shows the panel in place of the bottom bar until the menu closes.
     */
    protected void showOptionsPanel(AppDialog panel) {
        findViewById(R.id.reading__reading_menu_bottom_view).setVisibility(View.GONE);
        shownPanel = panel;
        addSubController(panel);
        panelFrame.addView(panel.getContentView());
        activate(panel);
    }

    @Override
    protected void onActive(boolean first) {
        updateMenuState();
    }

    /**
     * Called when the menu stops being active, as when it closes.
     */
    protected void onDeactive() {
    }

    @Override
    public void setActive(boolean active) {
        boolean wasActive = isActive();
        super.setActive(active);
        if (wasActive && !isActive()) {
            onDeactive();
        }
    }

    /**
     * Brings the entries up to the reading state, each time the menu becomes active.
     */
    protected void updateMenuState() {
    }

    @Override
    protected void onDetachFromStub() {
        if (shownPanel != null) {
            removeSubController(shownPanel);
            panelFrame.removeAllViews();
            shownPanel = null;
            findViewById(R.id.reading__reading_menu_bottom_view).setVisibility(View.VISIBLE);
        }
    }
}
