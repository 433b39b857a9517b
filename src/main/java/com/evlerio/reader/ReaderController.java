package com.evlerio.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.BrightnessMode;
import com.evlerio.core.app.PermissionHost;
import com.evlerio.core.sys.Observable;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.account.Account;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.ad.AdItemStyleResolver;
import com.evlerio.reader.domain.audio.AudioPlayer;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.bookshelf.BookshelfOperations;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.cloud.DkCloudRedeemBenefit;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.domain.document.DocumentAnchor;
import com.evlerio.reader.domain.document.PageMetrics;
import com.evlerio.reader.domain.document.SerialChapter;
import com.evlerio.reader.domain.document.TextAnchor;
import com.evlerio.reader.domain.document.epub.EpubChapter;
import com.evlerio.reader.domain.document.epub.EpubDocument;
import com.evlerio.reader.domain.document.epub.EpubResource;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.general.web.StorePageController;
import com.evlerio.reader.ui.reading.AdDownloadBanner;
import com.evlerio.reader.ui.reading.AdPagesView;
import com.evlerio.reader.ui.reading.BottomAdBanner;
import com.evlerio.reader.ui.reading.ComicFrameController;
import com.evlerio.reader.ui.reading.DocumentHost;
import com.evlerio.reader.ui.reading.EpubReadingHelper;
import com.evlerio.reader.ui.reading.EpubReadingMenu;
import com.evlerio.reader.ui.reading.PageAnimationMode;
import com.evlerio.reader.ui.reading.ReadingAdHost;
import com.evlerio.reader.ui.reading.ReadingAdManager;
import com.evlerio.reader.ui.reading.ReadingBrightnessFeature;
import com.evlerio.reader.ui.reading.ReadingPrefs;
import com.evlerio.reader.ui.reading.ReadingTheme;
import com.evlerio.reader.ui.reading.SerialReadingHelper;
import com.evlerio.reader.ui.welcome.DkTipManager;
import com.evlerio.reader.ui.welcome.TipFeature;

import java.util.Collections;

/**
 * The reading page of a book, shown on the main activity: the book's pages, downloaded from the
 * store chapter by chapter. It answers for the reading feature that the page views query.
 */
public class ReaderController extends AppDialog implements ReadingBrightnessFeature, SerialReadingHelper,
        EpubReadingHelper, DocumentHost, TipFeature {
    private final Book book;
    private EpubDocument document;
    private AdPagesView pagesView;
    private boolean destroyed;
    /**
     * The reading ads: the ad pages, the banner under the page by page count or on the timer, and
     * the banner of the apps their taps download. Ad pages need ad settings that order providers
     * for them; banners, settings that order providers for the bottom.
     */
    private final ReadingAdManager adManager = new ReadingAdManager(new ReadingAdHost() {
        @Override
        public boolean canShowAd() {
            return isAdEnabled();
        }

        @Override
        public boolean isAdEnabled() {
            return AppConfigManager.getInstance().getCloudConfig().bottomOrder.length > 0;
        }

        @Override
        public int getCurrentPage() {
            return ReaderController.this.getCurrentPage();
        }

        @Override
        public void onPageChanged(int page) {
        }

        @Override
        public void onAdRefresh() {
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onBookChanged() {
        }
    }, new AdItemStyleResolver());
    private BottomAdBanner adBanner;
    private AdDownloadBanner downloadBanner;
    private View preparedAd;
    private View insertAd;
    private EpubReadingMenu menu;
    private ComicFrameController frames;

    /**
     * Opens the book being read.
     */
    public ReaderController(AppContext context) {
        this(context, BookshelfManager.get().getBook(ReaderEnv.get().getReadingBookUuid()));
    }

    /**
     * Opens the book of a link, named by its book_id.
     */
    public ReaderController(AppContext context, Uri uri) {
        this(context, BookshelfManager.get().getBook(uri.getQueryParameter("book_id")));
    }

    public ReaderController(PermissionHost host, Book book) {
        this((AppContext) host, book);
    }

    private ReaderController(AppContext context, Book book) {
        super(context);
        this.book = book;
    }

    /**
     * The reading view is made when the reader first shows, on the main thread.
     */
    @Override
    public void attach(ViewGroup stub) {
        if (getContentView() == null) {
            ReaderEnv.get().setReadingBookUuid(book.getBookId());
            DisplayMetrics display = getResources().getDisplayMetrics();
            Rect margins = new Rect(DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 32),
                    DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 32));
            PageMetrics metrics = new PageMetrics(display.widthPixels, display.heightPixels, 0.5, margins);
            document = new EpubDocument((OnlineBookshelfBook) book, metrics, DisplayUtils.dip2px(getContext(), 16),
                    new Runnable() {
                        @Override
                        public void run() {
                            onDocumentChanged();
                        }
                    });
            pagesView = new AdPagesView(getContext()) {
                @Override
                protected boolean turnPage(int delta) {
                    if (!super.turnPage(delta)) {
                        return false;
                    }
                    adManager.showPageAd(getContext(), adBanner);
                    return true;
                }
            };
            FrameLayout content = new FrameLayout(getContext());
            content.addView(pagesView);
            FrameLayout bottom = new FrameLayout(getContext());
            content.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            adBanner = new BottomAdBanner(bottom);
            applyReadingPrefs();
            setContentView(content);
            downloadBanner = new AdDownloadBanner(getContext());
            downloadBanner.attach(content);
            adManager.onBookLoaded(book);
            adManager.showTimeAd(getContext(), adBanner);
            document.open();
            // A tap in the middle of a page opens the menu, with the side add-to-shelf button while
            // the book is not on the shelf; once it is, the button fades.
            pagesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu = menu == null ? new EpubReadingMenu(getContext()) : menu;
                    getContext().queryFeature(ReaderFeature.class).showPopup(menu);
                    if (book.isTemporary()) {
                        menu.showAddBookshelf();
                    } else {
                        menu.hideAddBookshelfAnimated();
                    }
                }
            });
        }
        super.attach(stub);
    }

    /**
     * The ads' timer runs while the reader is in front.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (isActive()) {
            adManager.onStart();
        } else {
            adManager.onStop();
        }
    }

    /**
     * Coming back to the front, as from buying in the store, the page's store page loads again.
     */
    @Override
    protected void onActive(boolean first) {
        if (!first) {
            pagesView.reloadStore();
        }
    }

    private void onDocumentChanged() {
        if (destroyed) {
            return;
        }
        if (pagesView.getCurrentAnchor() == null && document.getPageCount() > 0) {
            pagesView.setDocument(new DocumentAnchor(0, 0));
        } else {
            pagesView.refreshPages();
        }
    }

    @Override
    protected void onDetachFromStub() {
        destroyed = true;
        applyBrightness(-1);
        downloadBanner.requestDetach();
        adManager.releaseAds();
    }

    /**
     * The ad pages a book may take from the app's own pool: the reader sets no bound.
     */
    @Override
    public int getMaxAdCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * The pages' background, for the ads that take a page's place.
     */
    @Override
    public Drawable getAdBackground() {
        return new ColorDrawable(inNightMode() ? NIGHT_BACKGROUND : getThemeStyle().backgroundColor);
    }

    /**
     * The brightness of the reader's window in percent; -1 while it follows the system's.
     */
    @Override
    public int getValidBrightness() {
        float brightness = getActivity().getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? -1 : Math.round(brightness * 100);
    }

    @Override
    public void applyBrightness(int brightness) {
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : brightness / 100f;
        getActivity().getWindow().setAttributes(attributes);
    }

    /**
     * While locked, as under an ad, the brightness is not the reader's to change; the reader
     * changes it only through applyBrightness, so there is nothing to hold back.
     */
    @Override
    public void setBrightnessLocked(boolean locked) {
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public int getCurrentPage() {
        return pagesView.getCurrentPageIndex();
    }

    @Override
    public void refreshPage(int page) {
        if (page == getCurrentPage()) {
            pagesView.refreshPages();
        }
    }

    /**
     * Shows or hides the ad of the last ad page, as when its ad is closed.
     */
    @Override
    public void setInsertAdVisible(boolean visible) {
        if (insertAd != null) {
            insertAd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getTextColor() {
        return inNightMode() ? NIGHT_TEXT : getThemeStyle().textColor;
    }

    /**
     * On when the cloud ad config orders providers for ads in pages.
     */
    @Override
    public boolean isAdEnabled() {
        return AppConfigManager.getInstance().getCloudConfig().insertOrder.length > 0;
    }

    /**
     * Keeps an ad view ready; the providers fetch their ads when first asked, so the first ask
     * only starts them.
     */
    @Override
    public void prepareAd(Context context) {
        if (preparedAd == null) {
            preparedAd = adManager.getAppAdView(context);
        }
    }

    @Override
    public View fetchAdView(Context context) {
        prepareAd(context);
        insertAd = preparedAd;
        preparedAd = null;
        return insertAd;
    }

    @Override
    public boolean isAdDismissed(DocumentAnchor anchor) {
        return false;
    }

    /**
     * Binds an ad view by tracking its showing and reporting it to the ads.
     */
    @Override
    public AdController getAdController() {
        return new AdController() {
            @Override
            public void bindAdView(View adView) {
                StatisticsAgent.getInstance().trackView(adView);
                adManager.onAdExposed(adView);
            }
        };
    }

    @Override
    public DkCloudRedeemBenefit getRedeemBenefit() {
        return CloudManager.getInstance().getRedeemBenefit();
    }

    @Override
    public int getStatusColor() {
        return getResources().getColor(R.color.reading__shared__status);
    }

    @Override
    public Rect getPageBounds() {
        return new Rect(0, 0, document.getPageMetrics().width, document.getPageMetrics().height);
    }

    @Override
    public PageAnimationMode getPageAnimationMode() {
        return PageAnimationMode.PAGE;
    }

    /**
     * The book is on the shelf now: its pages no longer offer to add it.
     */
    @Override
    public void onBookAdded() {
        pagesView.refreshPages();
    }

    @Override
    public void reloadChapter(boolean redownload) {
        DocumentAnchor anchor = pagesView.getCurrentAnchor();
        if (redownload) {
            ((OnlineBookshelfBook) book).redownloadChapters(Collections.singletonList(
                    document.getChapterKey(anchor.getChapterIndex() + 1)));
        }
        document.reloadChapter(anchor.getChapterIndex());
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isAutoPayEnabled() {
        return ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, "auto_pay_" + book.getBookId(), false);
    }

    @Override
    public void setAutoPayEnabled(boolean enabled) {
        ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, "auto_pay_" + book.getBookId(), enabled);
        ReaderEnv.get().commitPrefs();
    }

    /**
     * A store page in a reading page is a sub-page of the reader, active while it shows.
     */
    @Override
    public void onStoreCreated(StorePageController store) {
        addSubController(store);
    }

    @Override
    public void onStoreShown(StorePageController store) {
        activate(store);
    }

    @Override
    public short getSerialVersion(long chapterId) {
        return document.getSerialVersion(chapterId);
    }

    @Override
    public long getChapterId(SerialChapter chapter) {
        return ((EpubChapter) chapter).getChapterId();
    }

    @Override
    public boolean isReadable(SerialChapter chapter) {
        return ((EpubChapter) chapter).isReadable();
    }

    @Override
    public int getChapterErrorCode(SerialChapter chapter) {
        return ((EpubChapter) chapter).getErrorCode();
    }

    /**
     * The store gives no previews of sold chapters.
     */
    @Override
    public boolean hasPreviewInfo(long chapterId) {
        return false;
    }

    @Override
    public Observable<Integer> getPreviewInfo(long chapterId) {
        return null;
    }

    /**
     * A chapter is bought in the store after signing in; the chapter is loaded again then.
     */
    @Override
    public void purchase(long chapterId) {
        AccountManager.getInstance().requestAccount(PersonalAccount.class, new AccountManager.Callback() {
            @Override
            public void onSuccess(Account account) {
                reloadChapter(false);
            }

            @Override
            public void onFailure(Account account, String cause) {
            }
        });
    }

    @Override
    public int getResourcePriority(EpubResource resource) {
        return resource.getPriority();
    }

    @Override
    public String getChapterKey(long chapterId) {
        return document.getChapterKey(chapterId);
    }

    @Override
    public String getChapterName(long chapterId) {
        return document.getChapterName(chapterId);
    }

    @Override
    public long getPrice(SerialChapter chapter) {
        return ((EpubChapter) chapter).getChapterId();
    }

    // Brightness and themes
    private static final int NIGHT_BACKGROUND = 0xff1a1a1a;
    private static final int NIGHT_TEXT = 0xff707070;
    private static final int EYES_SAVING_FILTER = 0x30ff9800;

    /**
     * Paints the pages in the theme's colours, or the night's, under a warm filter in eye-saving
     * mode, and gives the window the reading brightness.
     */
    private void applyReadingPrefs() {
        ReadingPrefs prefs = getReadingPrefs();
        pagesView.setBackgroundColor(prefs.inNightMode() ? NIGHT_BACKGROUND : getThemeStyle().backgroundColor);
        pagesView.setForeground(prefs.inEyesSavingMode() ? new ColorDrawable(EYES_SAVING_FILTER) : null);
        adBanner.applyTheme(getTextColor());
        adManager.applyAdTheme(getAdBackground(), getTextColor());
        applyBrightness(prefs.getBrightnessMode() == BrightnessMode.SYSTEM ? -1 : Math.round(prefs.getBrightness() * 100));
        pagesView.refreshPages();
    }

    private ReadingPrefs.Style getThemeStyle() {
        ReadingPrefs prefs = getReadingPrefs();
        ReadingTheme theme = prefs.getReadingTheme();
        return prefs.hasCustomStyle(theme) ? prefs.getCustomStyle(theme) : prefs.getStyle(theme);
    }

    @Override
    public float[] getBrightnessRange() {
        return new float[]{0.05f, 1f};
    }

    @Override
    public float getBrightness() {
        return getReadingPrefs().getBrightness();
    }

    @Override
    public void setBrightness(float brightness) {
        getReadingPrefs().setBrightness(brightness);
        applyReadingPrefs();
    }

    @Override
    public BrightnessMode getBrightnessMode() {
        return getReadingPrefs().getBrightnessMode();
    }

    @Override
    public void setBrightnessMode(BrightnessMode mode) {
        getReadingPrefs().setBrightnessMode(mode);
        applyReadingPrefs();
    }

    @Override
    public boolean inNightMode() {
        return getReadingPrefs().inNightMode();
    }

    @Override
    public void setNightMode(boolean nightMode) {
        getReadingPrefs().setNightMode(nightMode);
        applyReadingPrefs();
    }

    @Override
    public boolean inEyesSavingMode() {
        return getReadingPrefs().inEyesSavingMode();
    }

    @Override
    public void setEyesSavingMode(boolean eyesSaving) {
        getReadingPrefs().setEyesSavingMode(eyesSaving);
        applyReadingPrefs();
    }

    @Override
    public ReadingPrefs getReadingPrefs() {
        return new ReadingPrefs(getContext());
    }

    /**
     * The pages are painted again at once: the reader has no effect for a change of theme.
     */
    @Override
    public void prepareThemeChange(int effect, int duration) {
    }

    @Override
    public void setReadingTheme(ReadingTheme theme) {
        getReadingPrefs().setReadingTheme(theme);
        applyReadingPrefs();
    }

    @Override
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The reader keeps no state for what else goes on in it, such as a document's media playing.
     */
    @Override
    public void setReadingState(int state, int detail) {
    }

    /**
     * The reader shows no tips, so what the user did retires none.
     */
    @Override
    public void onUserInput(Context context, DkTipManager.UserInput input) {
    }

    // Reading menu
    @Override
    public void addToBookshelf(final Runnable onAdded) {
        ((OnlineBookshelfBook) book).addToBookshelf(new BookshelfOperations.AddBookCallback() {
            @Override
            public void onSuccess(Book added) {
                onBookAdded();
                if (onAdded != null) {
                    onAdded.run();
                }
            }

            @Override
            public void onFailure(String error) {
                getContext().queryFeature(ReaderFeature.class).prompt(error);
            }
        });
    }

    /**
     * The store's page of the book, over the reader.
     */
    @Override
    public void showBookDetail(String bookId, int subType) {
        StorePageController page = new StorePageController(getContext());
        page.loadUrl(Uri.parse(WebServiceUrls.get().buildUrl("/hs/market/book")).buildUpon()
                .appendQueryParameter("book_id", bookId)
                .appendQueryParameter("sub_type", String.valueOf(subType)).build().toString());
        getContext().queryFeature(ReaderFeature.class).pushPageSmoothly(page, null);
    }

    @Override
    public ComicFrameController getComicFrameController() {
        frames = frames == null ? new ComicFrameController(getContext(), pagesView) : frames;
        return frames;
    }

    @Override
    public boolean isInMode(int mode) {
        return mode == 2 && getComicFrameController().isAttached();
    }

    @Override
    public void playAudio(TextAnchor anchor, boolean tts) {
        AudioPlayer.get().play(anchor);
    }

    @Override
    public void pauseAudio() {
        AudioPlayer.get().pause();
    }

    @Override
    public TextAnchor getCurrentAudioAnchor() {
        DocumentAnchor anchor = pagesView.getCurrentAnchor();
        return new TextAnchor(anchor.getChapterIndex(), anchor.getPageIndex());
    }

    /**
     * The reader has no text-to-speech: audio is the book's own track.
     */
    @Override
    public boolean isTtsMode() {
        return false;
    }

    @Override
    public String getAudioTrack() {
        return document.getAudioTrack();
    }

    @Override
    public boolean isAudioActive() {
        return AudioPlayer.get().getStatus() != AudioPlayer.PlayerStatus.IDLE;
    }

    @Override
    public void downloadBook() {
        ((OnlineBookshelfBook) book).download();
    }

    /**
     * The reader's books come from the store, which it downloads them from.
     */
    @Override
    public boolean canDownload() {
        return true;
    }
}
