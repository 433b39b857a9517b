package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evlerio.core.app.BrightnessMode;
import com.evlerio.core.app.Feature;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.cloud.DkCloudRedeemBenefit;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.domain.document.DocumentAnchor;
import com.evlerio.reader.ui.general.web.StorePageController;

/**
 * What the reading screen offers the views and ads shown in it.
 */
public interface ReadingBrightnessFeature extends Feature {
    int getCurrentPage();

    void refreshPage(int page);

    void setInsertAdVisible(boolean visible);

    int getTextColor();

    // Reading ads
    int getMaxAdCount();

    Drawable getAdBackground();

    PageAnimationMode getPageAnimationMode();

    int getValidBrightness();

    void applyBrightness(int brightness);

    void setBrightnessLocked(boolean locked);

    // Reading screen
    Book getBook();

    Document getDocument();

    /**
     * True when ad pages may be shown in the book, as the ad settings say.
     */
    boolean isAdEnabled();

    /**
     * Gets an ad page ready, for fetchAdView to give.
     */
    void prepareAd(Context context);

    /**
     * The view of an ad page; null when there is none.
     */
    View fetchAdView(Context context);

    boolean isAdDismissed(DocumentAnchor anchor);

    AdController getAdController();

    /**
     * The redeem benefit held, shown on the book's first page; null when none is held.
     */
    DkCloudRedeemBenefit getRedeemBenefit();

    /**
     * The colour of the page's status texts, such as its header and page number.
     */
    int getStatusColor();

    /**
     * Where the pages are, in the reader's view.
     */
    Rect getPageBounds();

    /**
     * Called once the book was added to the shelf from its page.
     */
    void onBookAdded();

    /**
     * Loads the current chapter again; redownload first drops its kept content.
     */
    void reloadChapter(boolean redownload);

    boolean isDestroyed();

    /**
     * Whether the book's next chapters are bought as they are reached.
     */
    boolean isAutoPayEnabled();

    void setAutoPayEnabled(boolean enabled);

    /**
     * A store page was made inside a reading page; onStoreShown follows when it shows.
     */
    void onStoreCreated(StorePageController store);

    void onStoreShown(StorePageController store);

    /**
     * What binds the ads shown in pages.
     */
    interface AdController {
        void bindAdView(View adView);
    }

    // Brightness and themes
    /**
     * The lowest and the highest brightness the reader sets, from 0 to 1.
     */
    float[] getBrightnessRange();

    float getBrightness();

    void setBrightness(float brightness);

    BrightnessMode getBrightnessMode();

    void setBrightnessMode(BrightnessMode mode);

    boolean inNightMode();

    void setNightMode(boolean nightMode);

    boolean inEyesSavingMode();

    void setEyesSavingMode(boolean eyesSaving);

    ReadingPrefs getReadingPrefs();

    /**
     * Called before the theme changes, for the page to change with the given effect.
     */
    void prepareThemeChange(int effect, int duration);

    void setReadingTheme(ReadingTheme theme);

    boolean isLandscape();

    /**
     * What the reader is doing, such as 4 while a document's media plays.
     */
    void setReadingState(int state, int detail);
}
