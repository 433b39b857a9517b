/*
 * Picks what a reading page shows when a chapter cannot simply be drawn as text, and manages the
 * overlay views for those cases. getChapterState refines the base class state into values such as
 * not purchased, member only, DRM error, server or content error, or an end-of-chapter ad.
 * refreshContent then sends each state to one show method, which first hides every overlay and
 * builds its own view only once. The not-purchased path may fetch payment info in the background
 * into an Observable. It swaps that Observable out to discard stale replies, then calls
 * showNotPurchasedView again. Server-sent JSON becomes text rows and buttons whose clicks toggle
 * auto-pay or open store pages after login.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.evlerio.common.ViewUtils;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.sys.Observable;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.common.JsonUtils;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.evlerio.EvlerioSessionRequest;
import com.evlerio.reader.common.webservices.evlerio.PaymentInfoService;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.account.Account;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.ad.RewardVideoAdHelper;
import com.evlerio.reader.domain.bookshelf.BookFormat;
import com.evlerio.reader.domain.bookshelf.BookLimitType;
import com.evlerio.reader.domain.bookshelf.BookPackageType;
import com.evlerio.reader.domain.bookshelf.BookType;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;
import com.evlerio.reader.domain.bookshelf.SerialBook;
import com.evlerio.reader.domain.cloud.DkUserPurchasedBooksManager;
import com.evlerio.reader.domain.cloud.PersonalPrefs;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.domain.document.PageMetrics;
import com.evlerio.reader.domain.document.SerialChapter;
import com.evlerio.reader.domain.document.TextStyle;
import com.evlerio.reader.domain.document.epub.EpubChapter;
import com.evlerio.reader.domain.document.epub.EpubDocument;
import com.evlerio.reader.domain.document.epub.EpubResource;
import com.evlerio.reader.domain.document.epub.EpubResourceType;
import com.evlerio.reader.domain.statistics.ReadingStatistics;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.general.DkTextView;
import com.evlerio.reader.ui.general.web.StorePageController;
import com.evlerio.resources.R;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the base page drawer's states with the values below; host is cast to several helper
 * types, so it must implement SerialReadingHelper, EpubReadingHelper and DocumentHost for those
 * paths to work.
 */
public class ChapterStatusView extends PageDrawer {
    /**
     * State values returned by getChapterState and dispatched by refreshContent; the switch there
     * matches the same numbers as literals, so changing a value here also means changing its case
     * there.
     */
    protected static final int STATE_READABLE = 6;
    protected static final int STATE_SERIAL_PREVIEW = 7;
    protected static final int STATE_NOT_PURCHASED = 8;
    protected static final int STATE_MEMBER_ONLY = 9;
    protected static final int STATE_NO_WIFI = 10;
    protected static final int STATE_DRM_ERROR = 11;
    protected static final int STATE_SERVER_ERROR = 12;
    protected static final int STATE_CONTENT_ERROR = 13;
    protected static final int STATE_END_AD = 15;
    /**
     * Added to error codes of 1000 or more by getSerialState and getEpubState, so any state at or
     * above this value is routed to showErrorView; for example code 2003 becomes state 12003.
     */
    protected static final int SERVER_ERROR_OFFSET = 10000;
    /**
     * States at or above this get the server-error text followed by the state minus this base:
     * 12003 shows that text with 3 appended, while 11500 falls below it and shows the
     * network-error text instead.
     */
    protected static final int SERVER_ERROR_BASE = 12000;
    /**
     * Lower bound for the top and bottom spacing used by isEndAdSpaceEnough and by the bottom
     * margin of the end ad when the chapter has no blocks.
     */
    private final int titleHeight = DisplayUtils.dip2px(getContext(), 29);
    private StorePageController storeTopPage;
    private StorePageController storeView;
    private BlankPageView blankView = null;
    private View errorView = null;
    private TextView errorNameView = null;
    private TextView errorTipView = null;
    private View notPurchasedView = null;
    private DkTextView notPurchasedNameView = null;
    private DkTextView notPurchasedTipView = null;
    private View notPurchasedDivider = null;
    private TextView loginOrBuyButton = null;
    private LinearLayout serverInfoLayout = null;
    /**
     * Three cases: no value means not fetched yet, a null value means the fetch failed, and a JSON
     * value is the server reply. getPaymentInfo compares against the instance it captured, so
     * replacing this object makes any in-flight reply be ignored.
     */
    private Observable<JSONObject> paymentInfo = new Observable<>();
    private View adView;

    public ChapterStatusView(Context context) {
        super(context);
    }

    @Override
    protected void refreshContent() {
        // Cases use the numeric values of the STATE_ constants; states not listed, such as
        // STATE_READABLE, fall through to the checks below.
        switch (state) {
            // Replaces the payment info so the next not-purchased display fetches it again, and
            // makes any request still running ignore its result; then it continues to the base
            // drawing below.
            case 0:
                paymentInfo = new Observable<JSONObject>();
                break;
            case 4:
                showStorePage();
                return;
            // STATE_MEMBER_ONLY shows only the blank page.
            case 9:
                showBlankView();
                return;
            // Covers no Wi-Fi, DRM error, STATE_SERVER_ERROR and content error; the exact message
            // is chosen inside showErrorView.
            case 10:
            case 11:
            case 12:
            case 13:
                showErrorView();
                return;
            case 15:
                showEndAdView();
                return;
            case 8:
                showNotPurchasedView();
                return;
            // STATE_SERIAL_PREVIEW shows the loading view rather than text.
            case 7:
                showLoadingView();
                return;
        }

        // Catches states built from SERVER_ERROR_OFFSET, e.g. 11007 or 12003, which match no case
        // above.
        if (state >= SERVER_ERROR_OFFSET) {
            showErrorView();
        } else {
            super.refreshContent();
        }
    }

    @Override
    protected int getChapterState() {
        // Starts from the base class state and narrows it by book type; state 5 is passed through
        // untouched before the book is even read.
        int state = super.getChapterState();

        if (state == 5) {
            return state;
        }

        OnlineBookshelfBook book = (OnlineBookshelfBook) host.getBook();
        // For base state 4, serial, EPUB_OPF and limited free books keep state 4, and paid books
        // are split into the three purchase-related states; any other book drops to the final
        // return with state 4.
        if (state == 4) {
            if (book.getBookType() == BookType.SERIAL) {
                return state;
            } else if (book.getPackageType() == BookPackageType.EPUB_OPF) {
                return state;
            } else if (book.isPaidBook()) {
                if (book.isMemberOnly()) {
                    return STATE_MEMBER_ONLY;
                }
                // A purchase record for a book whose content still can't be read is reported as a
                // DRM error rather than as not purchased.
                if (DkUserPurchasedBooksManager.getInstance().getPurchasedBook(book.getBookId()) != null) {
                    return STATE_DRM_ERROR;
                }
                return STATE_NOT_PURCHASED;
            } else if (book.getLimitType() != BookLimitType.NONE) {
                return state;
            }
        } else if (state == 3) {
            if (book.getBookType() == BookType.SERIAL) {
                state = getSerialState();
            } else if (book.getPackageType() == BookPackageType.EPUB_OPF) {
                state = getEpubState();
            } else if (!book.isPaidBook() && book.getLimitType() != BookLimitType.NONE) {
                // Assumes the chapter is an EpubChapter in this branch; a different chapter type
                // would throw ClassCastException.
                EpubChapter epubChapter = (EpubChapter) chapter;
                if (epubChapter.isPreview() && epubChapter.isPaidPreview() && !book.isMemberOnly()) {
                    state = STATE_NOT_PURCHASED;
                }
            }

            // The end ad replaces a readable chapter only on its last page and only when
            // isEndAdSpaceEnough passes. The chapter-end event is recorded even when the ad does
            // not fit.
            if (state == 3 && isChapterEndReached()) {
                StatisticsAgent.getInstance().recordEvent("reading__store_book_chapter_end");
                if (isEndAdSpaceEnough()) {
                    return STATE_END_AD;
                }
            }

            return state;
        }

        // Base state 1 gets the same chapter-end check as state 3 above.
        if (state == 1 && isChapterEndReached()) {
            StatisticsAgent.getInstance().recordEvent("reading__store_book_chapter_end");
            if (isEndAdSpaceEnough()) {
                return STATE_END_AD;
            }
        }

        return state;
    }

    @Override
    protected void hideAllViews() {
        super.hideAllViews();

        if (storeView != null) {
            storeView.getContentView().setVisibility(View.INVISIBLE);
        }
        if (blankView != null) {
            blankView.setVisibility(View.INVISIBLE);
        }
        if (notPurchasedView != null) {
            notPurchasedView.setVisibility(View.INVISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only adjusts the divider while the not-purchased view is visible, and only after the
        // base measure has sized the tip view.
        if (notPurchasedView != null && notPurchasedView.getVisibility() == View.VISIBLE) {
            PageMetrics pageMetrics = host.getDocument().getPageMetrics();
            if (pageMetrics.width < pageMetrics.height) {
                // In portrait the divider is lifted by half the gap between the tip view's
                // measured height and its text bounds: measured 120 with bounds 100 gives a
                // translation of -10 pixels.
                int heightDiff = notPurchasedTipView.getMeasuredHeight() - notPurchasedTipView.getTextBounds().height();
                notPurchasedDivider.setTranslationY(-heightDiff / 2);
            } else {
                notPurchasedDivider.setTranslationY(0);
            }
        }
    }

    @Override
    public void reloadStore() {
        if (isStoreUnavailable()) {
            return;
        }

        loadStoreUrl();
    }

    protected void showStorePage() {
        // Hides everything before the availability check, so an unavailable store leaves every
        // overlay hidden.
        hideAllViews();

        if (isStoreUnavailable()) {
            return;
        }

        // The store page is built and loaded once; the host is told of creation and showing only
        // on that first call, and later calls just make it visible again.
        if (storeView == null) {
            storeView = new StorePageController(ManagedContext.from(getContext()));
            storeView.setHasTitle(false);

            addView(storeView.getContentView(), -1, -1);
            loadStoreUrl();

            host.onStoreCreated(storeView);
            host.onStoreShown(storeView);
        }

        storeView.getContentView().setVisibility(View.VISIBLE);
    }

    /**
     * The store is unavailable when it is disabled for the book, when the book is paid, or when
     * getChapterPrice gives zero or less.
     */
    private boolean isStoreUnavailable() {
        if (!host.getBook().isStoreEnabled() || host.getBook().isPaidBook()) {
            return true;
        }

        if (getChapterPrice() <= 0L) {
            return true;
        }

        return false;
    }

    private void loadStoreUrl() {
        if (storeView != null) {
            OnlineBookshelfBook book = (OnlineBookshelfBook) host.getBook();
            // Non-fiction always allows preview; for fiction the book's source info decides.
            boolean previewEnabled = !book.isFiction() || book.getSourceInfo().previewEnabled;
            String bookId = book.getBookId();
            String sourceId = book.getSourceInfo().sourceId;
            // Passes page mode to the store URL whenever the animation mode is anything but
            // vertical scroll.
            boolean isPage = host.getPageAnimationMode() != PageAnimationMode.VSCROLL;
            storeView.loadUrl(WebServiceUrls.get().buildStoreUrl(previewEnabled, bookId, sourceId, isPage));
        }
    }

    protected void showErrorView() {
        hideAllViews();

        // Inflated once and kept; later calls only update text, colors and the retry listener.
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.reading__chapter_error_view, this, false);

            errorNameView = (TextView) errorView.findViewById(R.id.reading__chapter_error_view__name);
            errorTipView = (TextView) errorView.findViewById(R.id.reading__chapter_error_view__tip);

            addView(errorView);
        }

        // Copies the field into a local so the retry listener below acts on the state shown now,
        // even if the field changes before the click.
        int state = this.state;
        long price = getChapterPrice();
        // chapterKey is captured for the content-error statistics and for the redownload done by
        // retry.
        final String chapterKey = getPriceHelper().getChapterKey(price);

        // Named STATE_ cases and the codes 11001, 11003, 11006, 11007 and 11008 each get a fixed
        // message; any other state falls to the default below.
        switch (state) {
            case STATE_NO_WIFI:
                errorTipView.setText(getResources().getString(R.string.reading__chapter_error_view__network_nowifi));
                break;
            case STATE_DRM_ERROR:
                errorTipView.setText(R.string.reading__chapter_error_view__drm_error);
                break;
            case 11007:
            case 11008:
                errorTipView.setText(R.string.reading__chapter_error_view__content_error);
                break;
            case STATE_CONTENT_ERROR:
                errorTipView.setText(R.string.reading__chapter_error_view__content_error);
                ReadingStatistics.getInstance().recordContentError(host.getBook(), chapterKey);
                break;
            case 11006:
                errorTipView.setText(R.string.reading__chapter_error_view__flashmem_error);
                break;
            case 11001:
                errorTipView.setText(R.string.reading__chapter_error_view__login_invalid);
                break;
            case 11003:
                errorTipView.setText(R.string.reading__chapter_error_view__nolink);
                break;
            default:
                // For example 12003 shows the server-error text followed by 3. STATE_SERVER_ERROR
                // itself is 12, below this base, so it gets the network-error text.
                if (state >= SERVER_ERROR_BASE) {
                    errorTipView.setText(getResources()
                            .getString(R.string.reading__chapter_error_view__server_error) + (state - SERVER_ERROR_BASE));
                } else {
                    errorTipView.setText(R.string.reading__chapter_error_view__network_error);
                }
                break;
        }

        // Paid books show the book title; other books show the chapter name, which itself falls
        // back to the book title when empty.
        if (host.getBook().isPaidBook()) {
            errorNameView.setText(host.getBook().getTitle());
        } else {
            errorNameView.setText(getChapterName());
        }

        errorNameView.setTextColor(getTextColor());
        errorTipView.setTextColor(getSecondaryTextColor());

        errorView.setVisibility(View.VISIBLE);

        // A new listener replaces the old one on every call, so retry always matches the message
        // on screen.
        errorView.findViewById(R.id.reading__chapter_error_view__retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the retry if the host is already destroyed, since the reload and refresh
                // calls below go through it.
                if (host.isDestroyed()) {
                    return;
                }
                // A DRM error refreshes the book, cast to SerialBook, and returns without
                // reloading the chapter.
                if (state == STATE_DRM_ERROR) {
                    ((SerialBook) host.getBook()).refresh(null);
                    return;
                } else if (state == 11001) {
                    AccountManager.getInstance().requestAccount(PersonalAccount.class,
                            new AccountManager.Callback() {
                                @Override
                                public void onSuccess(Account account) {
                                    host.reloadChapter(false);
                                }

                                @Override
                                public void onFailure(Account account, String cause) {
                                }
                            });
                    return;
                } else if (state == STATE_CONTENT_ERROR) {
                    // Redownloads this chapter, then falls through to the reload below.
                    ((OnlineBookshelfBook) host.getBook()).redownloadChapters(Arrays.asList(chapterKey));
                }

                // Reached for the content error and for all states without a branch above.
                host.reloadChapter(false);
            }
        });
    }

    protected void showBlankView() {
        hideAllViews();

        // The blank view is created once and re-padded on each call, so changes to page padding
        // take effect.
        PageMetrics pageMetrics = host.getDocument().getPageMetrics();

        if (blankView == null) {
            blankView = new BlankPageView(getContext());
            addView(blankView);
        }

        blankView.setPadding(pageMetrics.getPadding().left,
                pageMetrics.getPadding().top,
                pageMetrics.getPadding().right,
                pageMetrics.getPadding().bottom);
        blankView.setVisibility(View.VISIBLE);
        blankView.setTextColor(getTextColor());
    }

    protected void showNotPurchasedView() {
        hideAllViews();

        // Replacing a value-less Observable invalidates any request already running, so the
        // getPaymentInfo call below is the only one whose reply is used.
        if (!paymentInfo.hasValue()) {
            paymentInfo = new Observable<>();
        }

        PageMetrics pageMetrics = host.getDocument().getPageMetrics();
        TextStyle textStyle = host.getDocument().getTextStyle();

        boolean isFiction = host.getBook().isFiction();
        boolean isCmBook = host.getBook().isCmBook();
        boolean isLogin = false;
        // Despite its name, isLogin is true when the user must log in: there is no personal
        // account, or the book is a cmBook and the user is not VIP.
        if (!AccountManager.getInstance().hasAccount(PersonalAccount.class) || (isCmBook && !AccountManager.getInstance().isVip())) {
            isLogin = true;
        }
        int layoutId;
        // Five layouts: cmBook, comic (SBK fiction), portrait fiction, landscape fiction, and any
        // other book.
        if (isCmBook) {
            layoutId = R.layout.reading__chapter_not_purchased_view_cmbook;
        } else if (isFiction) {
            if (host.getBook().getFormat() == BookFormat.SBK) {
                layoutId = R.layout.reading__chapter_not_purchased_view_comic;
            } else if (pageMetrics.width < pageMetrics.height) {
                layoutId = R.layout.reading__chapter_not_purchased_view_fiction;
            } else {
                layoutId = R.layout.reading__chapter_not_purchased_view_fiction_landscape;
            }
        } else {
            layoutId = R.layout.reading__chapter_not_purchased_view_book;
        }

        // The view's id holds the layout id it was inflated from, so a change of layout, e.g.
        // turning to landscape, removes the old view and builds the right one.
        if (notPurchasedView != null && notPurchasedView.getId() != layoutId) {
            this.removeView(notPurchasedView);
            notPurchasedView = null;
        }

        if (notPurchasedView == null) {
            notPurchasedView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            notPurchasedView.setId(layoutId);
            // Starts invisible; each branch below decides whether to show it or switch to the
            // loading or error view.
            notPurchasedView.setVisibility(View.INVISIBLE);

            notPurchasedNameView = (DkTextView) notPurchasedView
                    .findViewById(R.id.reading__chapter_not_purchased_view__name);
            notPurchasedTipView = (DkTextView) notPurchasedView
                    .findViewById(R.id.reading__chapter_not_purchased_view__tip);
            notPurchasedDivider = notPurchasedView
                    .findViewById(R.id.reading__chapter_not_purchased_view__divider);
            loginOrBuyButton = (TextView) notPurchasedView
                    .findViewById(R.id.reading__chapter_not_purchased_view__login_or_buy);
            serverInfoLayout = (LinearLayout) notPurchasedView
                    .findViewById(R.id.reading__chapter_not_purchased_view__server_info);

            addView(notPurchasedView);
        }
        notPurchasedView.setPadding(0,
                pageMetrics.getPadding().top + DisplayUtils.dip2px(getContext(), 10),
                0,
                pageMetrics.getPadding().bottom + DisplayUtils.dip2px(getContext(), 10));
        notPurchasedNameView.setPadding(pageMetrics.getPadding().left,
                0,
                pageMetrics.getPadding().right,
                0);
        notPurchasedNameView.setChsToChtChars(textStyle.chsToCht);
        notPurchasedNameView.setText(getChapterName());
        notPurchasedNameView.setTextColor(getTextColor());

        notPurchasedTipView.setPadding(pageMetrics.getPadding().left,
                0,
                pageMetrics.getPadding().right,
                0);
        notPurchasedTipView.setChsToChtChars(textStyle.chsToCht);
        notPurchasedTipView.setFirstLineIndent(2.0);
        notPurchasedTipView.setLineGap(pageMetrics.lineGap);
        notPurchasedTipView.setTextColor(getSecondaryTextColor());

        notPurchasedDivider.setBackgroundColor(getDividerColor());
        // Login prompt for cmBooks or non-fiction books that need login. Fiction that needs login
        // skips this and uses the server-driven path in the last branch.
        if (isLogin && (isCmBook || !isFiction)) {
            notPurchasedView.setVisibility(View.VISIBLE);
            notPurchasedTipView.setText(R.string.reading__chapter_not_purchased_view__login_to_read);
            serverInfoLayout.removeAllViews();
            loginOrBuyButton.setText(R.string.general__shared__login);
            loginOrBuyButton.setVisibility(View.VISIBLE);
            loginOrBuyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.getInstance().requestAccount(new AccountManager.Callback() {
                        @Override
                        public void onSuccess(Account account) {
                            host.reloadChapter(false);
                        }

                        @Override
                        public void onFailure(Account account, String cause) {
                        }
                    });
                }
            });
        } else if (!isLogin && isCmBook) {
            // A logged-in VIP cmBook user gets a buy button; the price is captured now, so a click
            // purchases the chapter shown at this moment.
            notPurchasedView.setVisibility(View.VISIBLE);
            notPurchasedTipView.setText(R.string.reading__chapter_not_purchased_view__pay_to_read_cmbook);
            loginOrBuyButton.setText(R.string.general__shared__buy);
            loginOrBuyButton.setVisibility(View.VISIBLE);
            final long price = getChapterPrice();
            loginOrBuyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEpubHelper().purchase(price);
                }
            });
        } else {
            loginOrBuyButton.setVisibility(View.GONE);
            // Server-driven path: first call shows loading and starts a fetch, whose reply calls
            // this method again. A failed fetch gives the error view; a reply fills the tip and
            // server UI.
            if (!paymentInfo.hasValue()) {
                showLoadingView();
                getPaymentInfo();
            } else if (paymentInfo.getValue() == null) {
                showErrorView();
            } else {
                serverInfoLayout.removeAllViews();
                notPurchasedView.setVisibility(View.VISIBLE);

                JSONObject info = paymentInfo.getValue();
                // A missing or empty preview string falls back to the default pay-to-read text; a
                // missing ui array adds no rows.
                String preview = JsonUtils.getStringOrEmpty(info, "preview");
                JSONArray ui = JsonUtils.getJsonArrayOrDefault(info, "ui", new JSONArray());
                notPurchasedTipView.setText(TextUtils.isEmpty(preview) ? getContext().getString(R.string.reading__chapter_not_purchased_view__pay_to_read) : preview);
                addServerUi(ui, serverInfoLayout);
            }
        }
    }

    private boolean isChapterEndReached() {
        // True only on the last page of an end-capable EPUB chapter in a store-enabled book whose
        // document is an EpubDocument: with 12 pages, page index 11 qualifies.
        if (chapter instanceof EpubChapter && chapter.isChapterEndCapable()) {
            EpubChapter epubChapter = (EpubChapter) chapter;
            if (!((OnlineBookshelfBook) host.getBook()).isStoreEnabled()) {
                return false;
            }
            Document document = host.getDocument();
            if (document instanceof EpubDocument) {
                EpubDocument epubDoc = (EpubDocument) document;
                long chapterId = epubChapter.getChapterId();
                if (epubChapter.getPageIndex() == epubDoc.getChapterPageCount(chapterId) - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isEndAdSpaceEnough() {
        EpubChapter epubChapter = (EpubChapter) chapter;
        // Spacing is the larger of titleHeight and the page spacing scale times factor, cut to an
        // int: scale 20 and factor 2 give 40, so a titleHeight of 58 wins.
        int minSpacing = Math.max(
                titleHeight,
                (int) ((double) epubChapter.getPageSpacing().scale * (double) epubChapter
                        .getPageSpacing().factor)
        );
        // Subtracts spacing at top and bottom: a content rect of 400 with spacing 58 leaves 284,
        // which passes if dip2px gives 200 for 100.
        int contentHeight = epubChapter.getContentRect().height() - minSpacing * 2;
        return contentHeight >= DisplayUtils.dip2px(getContext(), 100);
    }

    protected void setErrorTextColor(int color) {
        // Does nothing before the end ad view exists; the no-ad text is drawn at 70 percent alpha
        // over the given color.
        if (adView != null) {
            TextView showText = adView.findViewById(R.id.reading__app_ad_view__show_reward_video);
            if (showText != null) {
                showText.setTextColor(color);
            }
            TextView noAdText = adView.findViewById(R.id.reading__app_ad_view__no_ad_desc);
            if (noAdText != null) {
                noAdText.setTextColor(color);
                noAdText.setAlpha(0.7f);
            }
        }
    }

    protected void showEndAdView() {
        hideAllViews();
        // Built once; the reward listener, set only then, records the day count and hides the dot
        // when the reward action fires.
        if (adView == null) {
            adView = LayoutInflater.from(getContext()).inflate(R.layout.reading__chapter_end_video_ad_hint, this, false);
            new RewardVideoAdHelper().showRewardEntry(getContext(), adView, false, new RewardVideoAdHelper.RewardActionListener() {
                @Override
                public void onAction() {
                    ReaderEnv.get().setChapterEndAdVideoHintDayCount();
                    View view = adView.findViewById(R.id.reading__chapter_end_video_ad_hint__dot);
                    ViewUtils.setDotVisible(view, false);
                }
            });
            addView(adView);
        }
        // Tracked on every display, not just on creation.
        StatisticsAgent.getInstance().trackView(adView);

        //设置打点
        View view = adView.findViewById(R.id.reading__chapter_end_video_ad_hint__dot);
        // Raises the dot above its siblings so the ad content does not cover it.
        ViewCompat.setTranslationZ(view, 5);
        // The dot shows until the stored day count matches the count from personal prefs; onAction
        // above sets the stored count.
        if (ReaderEnv.get().getChapterEndAdVideoHintDayCount() != PersonalPrefs.getPersonalAdHintDayCount()) {
            ViewUtils.setDotVisible(view, true);
        } else {
            ViewUtils.setDotVisible(view, false);
        }

        adView.setVisibility(View.VISIBLE);

        // A chapter with blocks centers the ad. An empty chapter pins it to the bottom, above the
        // same spacing isEndAdSpaceEnough uses.
        if (!chapter.getBlocks().isEmpty()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            lp.gravity = Gravity.CENTER;
            adView.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            );

            EpubChapter epubChapter = (EpubChapter) chapter;
            int minSpacing = (int) ((double) epubChapter.getPageSpacing().scale * (double) epubChapter
                    .getPageSpacing().factor);
            minSpacing = Math.max(minSpacing, titleHeight);

            // The layout params are new on every call, so the margin starts at zero and does not
            // grow over repeated displays.
            lp.bottomMargin += minSpacing;
            adView.setLayoutParams(lp);
        }
    }

    protected void refreshAutoPay() {
        // Syncs every page view's auto-pay checkbox with the host setting, so toggling it on one
        // page updates the others.
        for (View pageView : pageViews) {
            final TextView autoPayView = (TextView) pageView.findViewWithTag("autopay");
            if (autoPayView != null) {
                autoPayView.setSelected(host.isAutoPayEnabled());
            }
        }
    }

    private void addServerUi(JSONArray ui, LinearLayout parentLayout) {
        LinkedList<View> uiList = new LinkedList<>();
        // Each entry becomes one TextView; entries whose divider is tab are merged into a
        // horizontal row with the item before them.
        for (int i = 0; i < ui.length(); i++) {
            try {
                JSONObject info = ui.getJSONObject(i);
                // Defaults: type text, empty msg and click, divider br, empty style.
                final String type = info.optString("type", "text");
                String msg = info.optString("msg", "");
                final String click = info.optString("click", "");
                String divider = info.optString("divider", "br");
                final String style = info.optString("style", "");

                TextView tv = new TextView(getContext());
                tv.setPadding(
                        DisplayUtils.dip2px(getContext(), 5),
                        0,
                        DisplayUtils.dip2px(getContext(), 5),
                        DisplayUtils.dip2px(getContext(), 5)
                );
                // msg is treated as HTML, so tags in the server text are rendered as styled text.
                tv.setText(Html.fromHtml(msg));
                tv.setTextColor(getSecondaryTextColor());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.general_font__shared__c));
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(layoutParams);
                tv.setTag(type);

                // Buttons get a fixed size and margins; style hollow gives an outlined orange
                // button, and any other style gives a filled one with white text.
                if (TextUtils.equals(type, "button")) {
                    tv.setPadding(0, 0, 0, 0);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.general_font__shared__b));
                    int outMargin = DisplayUtils.dip2px(getContext(), 10);
                    layoutParams.bottomMargin = outMargin;
                    layoutParams.rightMargin = outMargin;
                    layoutParams.leftMargin = outMargin;
                    layoutParams.width = DisplayUtils.dip2px(getContext(), 207);
                    layoutParams.height = DisplayUtils.dip2px(getContext(), 36);

                    if (TextUtils.equals(style, "hollow")) {
                        tv.setBackgroundResource(R.drawable.general__shared__rounded_hollow_button_orange);
                        tv.setTextColor(getResources().getColor(R.color.general__shared__orange));
                    } else {
                        tv.setBackgroundResource(R.drawable.general__shared__rounded_button_orange);
                        tv.setTextColor(Color.WHITE);
                    }

                    // Adds a 25 dp gap above the first button after non-button items;
                    // findViewWithTag also searches a previous row, so a row containing a button
                    // gets no gap.
                    if (uiList.size() > 0) {
                        if (uiList.getLast().findViewWithTag("button") == null) {
                            layoutParams.topMargin = DisplayUtils.dip2px(getContext(), 25);
                        }
                    }
                } else if (TextUtils.equals(type, "autopay")) {
                    // The checkbox state comes from the host, and refreshAutoPay finds these views
                    // by the autopay tag set above.
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.general__shared__small_checkbox, 0, 0, 0);
                    tv.setCompoundDrawablePadding(DisplayUtils.dip2px(getContext(), 5));
                    tv.setSelected(host.isAutoPayEnabled());
                }
                final OnlineBookshelfBook book = (OnlineBookshelfBook) host.getBook();
                final String bookTitle = book.getTitle();
                final String bookId = book.getBookId();
                final String chapterName = getChapterName();
                final long price = getChapterPrice();
                final String chapterKey = getPriceHelper().getChapterKey(price);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Auto-pay toggles the host setting and syncs all pages; an entry with a
                        // click value logs the click and opens that link. An autopay entry can do
                        // both.
                        if (TextUtils.equals(type, "autopay")) {
                            final boolean enabled = host.isAutoPayEnabled();
                            v.setSelected(!enabled);
                            host.setAutoPayEnabled(!enabled);
                            refreshAutoPay();
                        }
                        if (!TextUtils.isEmpty(click)) {
                            DiagnosticLogger.getInstance().log(LogLevel.EVENT,
                                    "reading", String.format(
                                    "click server ui(book: %s(%s), chapter: %s(%d|%s), type: %s, click: %s)",
                                    bookTitle,
                                    bookId,
                                    chapterName,
                                    price,
                                    chapterKey,
                                    type,
                                    click));
                            openLink(click);
                        }
                    }
                };
                tv.setOnClickListener(onClickListener);
                // Only auto-pay items and items with a link react to touches; plain text stays
                // unclickable.
                tv.setClickable(TextUtils.equals(type, "autopay") || !TextUtils.isEmpty(click));

                View itemView = tv;
                // tab on the first entry is ignored because there is nothing to join.
                if (TextUtils.equals(divider, "tab") && uiList.size() > 0) {
                    LinearLayout layout;
                    // The previous item is either already a row, which gets this item appended, or
                    // a single view, which is moved into a new horizontal row. For entries A(br),
                    // B(tab), C(tab), all three end up in one row.
                    if (uiList.getLast() instanceof LinearLayout) {
                        layout = (LinearLayout) uiList.getLast();
                    } else {
                        layout = new LinearLayout(getContext());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
                        layout.addView(uiList.getLast());
                    }
                    // The previous item is taken off the list so the row replaces it instead of
                    // appearing twice.
                    uiList.removeLast();
                    layout.addView(itemView);
                    itemView = layout;
                }
                uiList.add(itemView);
            } catch (Throwable th) {
                // malformed entries are skipped
            }
        }

        // Views are added only after the whole array is parsed, because tab entries can still
        // change the last item.
        for (View view : uiList) {
            parentLayout.addView(view);
        }
    }

    private void getPaymentInfo() {
        final OnlineBookshelfBook book = (OnlineBookshelfBook) host.getBook();

        // Returns without a request when payment is already checked or the chapter is not
        // end-capable; paymentInfo then keeps no value.
        if (chapter.isPaymentChecked() || !chapter.isChapterEndCapable()) {
            return;
        }
        final String bookId = book.getBookId();
        final long price = getChapterPrice();
        final String chapterKey = getPriceHelper().getChapterKey(price);
        final PersonalAccount userAccount = AccountManager.getInstance().getAccount(PersonalAccount.class);
        final AccountSession session = new AccountSession(userAccount);
        // Captures the current Observable; each callback checks it against the field so a reply
        // for a replaced request is dropped.
        final Observable<JSONObject> pending = paymentInfo;
        new EvlerioSessionRequest() {
            WebResult<JSONObject> result = null;

            @Override
            protected void onSessionTry() throws Exception {
                // Skips the network call if the Observable was replaced before the session attempt
                // ran.
                if (paymentInfo != pending) {
                    return;
                }

                PaymentInfoService paymentInfoService = new PaymentInfoService(this, session);
                // Serial books query by chapter key, the price value cast to int, and the latest
                // serial version; other books query by book id and book index.
                if (book.getBookType() == BookType.SERIAL) {
                    final short latestSerialVersion = getSerialBook().getSerialVersion(price);
                    result = paymentInfoService.fetchSerialPaymentInfo(
                            bookId,
                            chapterKey,
                            (int) price,
                            latestSerialVersion);
                } else {
                    final int bookIndex = book.getBookIndex();
                    result = paymentInfoService.fetchPaymentInfo(bookId, bookIndex);
                }
            }

            @Override
            protected void onSessionSucceeded() {
                // Once the host is destroyed the reply is discarded without touching the views.
                if (host.isDestroyed()) {
                    return;
                }

                // A non-zero status is stored as null, which makes the next showNotPurchasedView
                // show the error view. A zero status stores the JSON, which fills the server UI.
                if (paymentInfo == pending) {
                    if (result.statusCode == 0) {
                        pending.setValue(result.value);
                    } else {
                        pending.setValue(null);
                    }
                    showNotPurchasedView();
                }
            }

            @Override
            protected void onSessionFailed() {
                if (host.isDestroyed()) {
                    return;
                }

                // Failure is stored the same way as a non-zero status, so the redisplay shows the
                // error view.
                if (paymentInfo == pending) {
                    paymentInfo.setValue(null);
                    showNotPurchasedView();
                }
            }
        }.open();
    }

    private void openLink(final String url) {
        // Links open only after a personal account is obtained; on failure nothing happens.
        AccountManager.getInstance().requestAccount(PersonalAccount.class, new AccountManager.Callback() {
            @Override
            public void onSuccess(Account account) {
                final AppContext appContext = ManagedContext.from(getContext());
                // Returns quietly if the context has no AppContext or no ReaderFeature, leaving
                // the page unshown.
                if (appContext == null) {
                    return;
                }

                final StorePageController view = new StorePageController(appContext);
                view.loadUrl(url);

                final ReaderFeature feature = appContext.queryFeature(ReaderFeature.class);
                if (feature == null) {
                    return;
                }
                // A transparent page is shown as a popup; any other page slides in as a half page.
                if (view.transparent()) {
                    feature.showPopup(view);
                } else {
                    feature.pushHalfPageSmoothly(view, null);
                }
            }

            @Override
            public void onFailure(Account account, String cause) {
            }
        });
    }

    private int getEpubState() {
        // Casts the book to SerialBook even on this EPUB path.
        SerialBook book = (SerialBook) host.getBook();
        EpubChapter epubChapter = (EpubChapter) chapter;
        // A paid preview for a non-member splits the same way as in getChapterState: DRM error
        // when a purchase record exists, otherwise not purchased.
        if (epubChapter.isPreview() && epubChapter.isPaidPreview() && !book.isMemberOnly()) {
            if (DkUserPurchasedBooksManager.getInstance().getPurchasedBook(book.getBookId()) != null) {
                return STATE_DRM_ERROR;
            }
            return STATE_NOT_PURCHASED;
        }

        for (EpubResource resource : epubChapter.getResourceList()) {
            EpubResourceType type = resource.getMeta().type;
            // Skips resources that are skipped themselves or whose parent is skipped; the first
            // remaining resource that qualifies decides the state.
            if (resource.isSkipped() || (resource.getParent() != null && resource.getParent().isSkipped())) {
                continue;
            }

            int editionVersion = getEpubHelper().getResourcePriority(resource);
            // In fixed layout any resource decides; otherwise only text, struct and font resources
            // do. A priority of 1000 or more becomes an error state, e.g. 1500 gives 11500;
            // anything lower is readable.
            if (epubChapter.isFixedLayout()) {
                if (editionVersion >= 1000) {
                    return editionVersion + SERVER_ERROR_OFFSET;
                } else {
                    return STATE_READABLE;
                }
            } else if (type == EpubResourceType.TEXT || type == EpubResourceType.STRUCT || type == EpubResourceType.FONT) {
                if (editionVersion >= 1000) {
                    return editionVersion + SERVER_ERROR_OFFSET;
                } else {
                    return STATE_READABLE;
                }
            }
        }
        // No deciding resource keeps state 3, so getChapterState still applies its end-ad check.
        return 3;
    }

    private int getSerialState() {
        boolean isReady = ((SerialChapter) chapter).isSerialChapterAvailable();
        // A content error wins over availability, so it shows even when the chapter is not yet
        // available.
        if (((SerialChapter) chapter).hasContentError()) {
            return STATE_CONTENT_ERROR;
        }
        // An unavailable chapter returns 3, letting getChapterState treat it like the base state.
        if (isReady) {
            long cid = getSerialBook().getChapterId((SerialChapter) chapter);
            if (getSerialBook().isReadable((SerialChapter) chapter)) {
                return STATE_READABLE;
            } else {
                // The error code decides the state: 1002 goes to the preview checks, 1004 to no
                // Wi-Fi, other codes of 1000 or more to an offset error, and codes below 1000
                // count as readable.
                int state = getSerialBook().getChapterErrorCode((SerialChapter) chapter);
                // Preview info that is missing, unset or zero gives STATE_SERIAL_PREVIEW, which
                // refreshContent shows as loading. A negative value gives STATE_SERVER_ERROR; a
                // positive one falls through to not purchased.
                if (state == 1002) {
                    if (getSerialBook().hasPreviewInfo(cid)) {
                        Observable<Integer> info = getSerialBook().getPreviewInfo(cid);
                        if (info == null) {
                            return STATE_SERIAL_PREVIEW;
                        }
                        if (!info.hasValue()) {
                            return STATE_SERIAL_PREVIEW;
                        }
                        if (info.getValue() == 0) {
                            return STATE_SERIAL_PREVIEW;
                        } else if (info.getValue() < 0) {
                            return STATE_SERVER_ERROR;
                        }
                    }
                    // Also reached when the book has no preview info for this chapter id.
                    return STATE_NOT_PURCHASED;
                } else if (state == 1004) {
                    return STATE_NO_WIFI;
                } else if (state >= 1000) {
                    return SERVER_ERROR_OFFSET + state;
                } else {
                    return STATE_READABLE;
                }
            }
        } else {
            return 3;
        }
    }

    private String getChapterName() {
        // Falls back to the book title when the helper gives a null or empty name.
        String chapterName = getPriceHelper().getChapterName(getChapterPrice());
        if (TextUtils.isEmpty(chapterName)) {
            return host.getBook().getTitle();
        } else {
            return chapterName;
        }
    }

    private long getChapterPrice() {
        // Casts the chapter to SerialChapter for every book type; the returned value is also used
        // as the key for chapter names and keys.
        return getPriceHelper().getPrice((SerialChapter) chapter);
    }

    private SerialReadingHelper getSerialBook() {
        // These three helpers cast the same host object; a host lacking the type throws
        // ClassCastException when the matching path runs.
        return (SerialReadingHelper) host;
    }

    private EpubReadingHelper getEpubHelper() {
        return (EpubReadingHelper) host;
    }

    private DocumentHost getPriceHelper() {
        return (DocumentHost) host;
    }
}
