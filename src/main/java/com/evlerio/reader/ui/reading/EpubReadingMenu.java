/*
 * Builds the EPUB reading menu. The constructor finds each control in the inflated layout and
 * wires its click handler. Most handlers run through runWithMenuHidden, which also collapses the
 * top "more" panel. updateMenuState recomputes the visibility and selection of the buy, VIP,
 * slide-show, options, brightness, audio and download controls from the current book and reading
 * feature. While the menu is attached to its stub, it listens for audio player status and
 * bookshelf updates and refreshes the audio and download buttons; the listeners are removed on
 * detach. The buy action fetches a promotion in a web session and opens the first button link it
 * returns, or shows a network-error prompt.
 */
package com.evlerio.reader.ui.reading;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.common.ViewUtils;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.common.JsonUtils;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkBookPromotionService;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.audio.AudioPlayer;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookContent;
import com.evlerio.reader.domain.bookshelf.BookLimitType;
import com.evlerio.reader.domain.bookshelf.BookState;
import com.evlerio.reader.domain.bookshelf.BookUpdateNotifier;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.document.TextAnchor;
import com.evlerio.reader.domain.shortcut.ShortcutController;
import com.evlerio.reader.domain.shortcut.ShortcutListener;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.general.WaitingDialog;
import com.evlerio.reader.ui.general.web.StorePageController;
import com.evlerio.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpubReadingMenu extends BaseReadingMenu implements BookUpdateNotifier.BookUpdateListener {
    private final View slideShowView;
    private final View buyView;
    private final TextView vipView;
    private final View moreView;
    private final View topMoreView;
    private final TextView addBookshelfView;
    private final View reportView;
    private final ImageView downloadView;
    /**
     * Taken from the download ImageView's own drawable. The cast requires the layout to give that
     * view an AnimationDrawable.
     */
    private final AnimationDrawable downloadAnimation;
    private final View optionsSlideShowView;
    private final View optionsView;
    private final View brightnessView;
    private final ImageView playAudioView;
    private final AppDialog optionsPanel;
    /**
     * A single listener instance is kept so the same object can be removed in onDetachFromStub.
     */
    private final AudioPlayer.StatusListener audioStatusListener;
    private final View addLauncherShortcutView;

    public EpubReadingMenu(AppContext appContext) {
        super(appContext);

        this.slideShowView = findViewById(R.id.reading__reading_menu_bottom_view_epub__slide_show);
        this.buyView = findViewById(R.id.reading__reading_menu_view__buy);
        this.vipView = (TextView) findViewById(R.id.reading__reading_menu_view__vip);
        this.moreView = findViewById(R.id.reading__reading_menu_view__more);
        this.topMoreView = findViewById(R.id.reading__reading_menu_bottom_view__top_more);
        // Assigned here although the field is declared near the end of the class; as a final field
        // it must be set exactly once in the constructor.
        this.bookIntroductionView = findViewById(R.id.reading__reading_menu_bottom_view__top_more_book_introduction);
        this.addBookshelfView = (TextView) findViewById(R.id.reading__reading_menu_bottom_view__add_bookshelf);
        this.reportView = findViewById(R.id.reading__reading_menu_bottom_view__top_more_report);

        // The background is built in code by createLeftRoundedBackground rather than taken from
        // the layout.
        this.addBookshelfView.setBackground(createLeftRoundedBackground());

        this.addBookshelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        Book book = readingFeature.getBook();
                        // With no book, nothing happens and no toast is shown.
                        if (book == null) {
                            return;
                        }
                        // Only a temporary book is added. A book already on the shelf still gets
                        // the "done" toast.
                        if (book.isTemporary()) {
                            readingFeature.addToBookshelf(null);
                        }
                        Toast.makeText(getContext(), R.string.reading__shared__add_to_bookshelf_done, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        this.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        ReadingFeedbackPage feedbackPage = new ReadingFeedbackPage(appContext);
                        appContext.queryFeature(ReaderFeature.class).pushPageSmoothly(feedbackPage, null);
                    }
                });
            }
        });

        this.bookIntroductionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        Book book = readingFeature.getBook();
                        String bookId = book.getBookId();

                        // Comic takes precedence over serial. A comic that is also serial passes
                        // 4, a plain serial passes 2, and any other book passes 1.
                        int subType = book.isComic() ? 4 : book.isSerial() ? 2 : 1;
                        readingFeature.showBookDetail(bookId, subType);
                    }
                });
            }
        });

        this.optionsSlideShowView = findViewById(R.id.reading__reading_menu_bottom_view__options__slide_show);
        this.optionsView = findViewById(R.id.reading__reading_menu_bottom_view__options);
        this.brightnessView = findViewById(R.id.reading__reading_menu_bottom_view__brightness);
        this.playAudioView = (ImageView) findViewById(R.id.reading__reading_menu_bottom_view_epub__play_audio);
        this.downloadView = (ImageView) findViewById(R.id.reading__reading_menu_view__download);
        this.downloadAnimation = (AnimationDrawable) downloadView.getDrawable();
        this.audioStatusListener = new AudioPlayer.StatusListener() {
            @Override
            public void onStatusChanged(AudioPlayer.PlayerStatus playerStatus) {
                updateAudioButton();
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onAnchorChanged(TextAnchor anchor) {
            }
        };
        // Created once and reused by every click on optionsSlideShowView.
        this.optionsPanel = new OptionsMenuPanel(getContext());
        this.addLauncherShortcutView = findViewById(R.id.reading__reading_menu_view__add_launcher_shortcut);

        this.vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        CloudManager.getInstance().openVipPage((AppContext) getContext());
                    }
                });
            }
        });

        this.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs directly rather than through runWithMenuHidden, so the menu stays open.
                // Opening the panel hides the add-to-bookshelf button, and closing the panel does
                // not bring it back.
                if (topMoreView.getVisibility() == View.VISIBLE) {
                    topMoreView.setVisibility(View.GONE);
                } else {
                    topMoreView.setVisibility(View.VISIBLE);
                    hideAddBookshelf();
                }
            }
        });

        this.buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        loadAndShowPromo();
                    }
                });
            }
        });

        this.slideShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        // The selected state, set in updateMenuState from whether the feature is
                        // in mode 2, decides whether this click enters or leaves frame mode.
                        if (!v.isSelected()) {
                            UmengManager.get().onEvent("V2_READING_FLOAT_TOOLBUTTON", "Comics-Frame-In");
                            readingFeature.getComicFrameController().enterFrameMode();
                        } else {
                            UmengManager.get().onEvent("V2_READING_FLOAT_TOOLBUTTON", "Comics-Frame-Out");
                            readingFeature.getComicFrameController().exitFrameMode();
                        }
                    }
                });
            }
        });

        this.playAudioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player state is read at click time, so the same button toggles between pause
                // and play. Play resumes from the feature's current audio anchor.
                if (AudioPlayer.get().isPlaying()) {
                    UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Pron-Pause");
                    readingFeature.pauseAudio();
                } else {
                    UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Pron-Start");
                    readingFeature.playAudio(readingFeature.getCurrentAudioAnchor(), false);
                }
                // The menu is detached here directly, because this handler does not go through
                // runWithMenuHidden.
                requestDetach();
            }
        });

        this.optionsSlideShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPanel(optionsPanel);
            }
        });

        this.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        Book book = readingFeature.getBook();
                        // Only store books that are not comics respond to this button.
                        if (!book.isDkStoreBook()) {
                            return;
                        }
                        if (book.isComic()) {
                            return;
                        }
                        // A book that is not downloading starts a download through the reading
                        // feature, whose cast requires it to be an EpubReadingHelper. A book that
                        // is downloading is paused.
                        if (!book.isDownloading()) {
                            ((EpubReadingHelper) readingFeature).downloadBook();
                        } else {
                            book.pauseDownload();
                        }
                    }
                });
            }
        });

        this.addLauncherShortcutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithMenuHidden(new Runnable() {
                    @Override
                    public void run() {
                        if (readingFeature.getBook() == null) {
                            return;
                        }
                        // A failed add is ignored; only a successful one records a statistics
                        // event.
                        new ShortcutController(getContext(), readingFeature.getBook()).addToLauncher(new ShortcutListener() {
                            @Override
                            public void onSuccess() {
                                StatisticsAgent.get().recordEvent("add_shortcut_success__from_reading_menu");
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, true);
                    }
                });
            }
        });
    }

    @Override
    protected void onActive(boolean first) {
        super.onActive(first);
        Book book = readingFeature.getBook();
        // The shortcut entry is shown only for store books, and the view is tracked only when it
        // is visible.
        ViewUtils.setVisible(addLauncherShortcutView, book != null && book.isDkStoreBook());
        if (ViewUtils.isVisible(addLauncherShortcutView)) {
            StatisticsAgent.get().trackView(addLauncherShortcutView);
        }
    }

    @Override
    protected void onDeactive() {
        super.onDeactive();
        // Collapsing the top panel here means the menu always reopens with it closed.
        topMoreView.setVisibility(View.GONE);
    }

    @Override
    protected void runWithMenuHidden(Runnable action) {
        super.runWithMenuHidden(action);
        // The top panel is collapsed after the base class has handled the action.
        topMoreView.setVisibility(View.GONE);
    }

    @Override
    protected void showOptionsPanel(AppDialog appDialog) {
        // The play button is hidden while the options panel shows; updateAudioButton or the next
        // updateMenuState brings it back.
        playAudioView.setVisibility(View.INVISIBLE);
        hideAddBookshelf();
        super.showOptionsPanel(appDialog);
    }

    @Override
    protected View createContentView() {
        return inflate(R.layout.reading__reading_menu_view_epub, null);
    }

    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        // Paired with the removals in onDetachFromStub. The menu itself is the bookshelf listener.
        AudioPlayer.get().addListener(this.audioStatusListener);

        BookshelfManager.get().addUpdateListener(this);
    }

    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        AudioPlayer.get().removeListener(this.audioStatusListener);

        BookshelfManager.get().removeUpdateListener(this);
    }

    @Override
    protected void updateMenuState() {
        super.updateMenuState();

        Book book = readingFeature.getBook();

        // Visible only for a store book that is neither serial nor comic, has a nonzero limit
        // value, and has a limit type other than NONE.
        buyView.setVisibility(book != null && book.isDkStoreBook() && !book.isSerial() && !book.isComic() && book.getLimitValue() != 0 && book.getLimitType() != BookLimitType.NONE ? View.VISIBLE : View.GONE);

        // For ad-free accounts the VIP label shows the subscription end time from the VIP info;
        // otherwise it shows the generic ad-block text.
        if (CloudManager.getInstance().isAdFree()) {
            CloudManager.VipInfo vipInfo = CloudManager.getInstance().getVipInfo();
            vipView.setText(formatString(R.string.reading__reading_menu_view__vip_ad_block_end_time, new Object[]{vipInfo.getEndTime()}));
        } else {
            vipView.setText(R.string.reading__reading_menu_view__vip_ad_block);
        }

        // Mode 2 drives four controls: slide show is selected, the options slide-show button is
        // shown, and the options and brightness buttons are hidden. The slide-show button appears
        // only when the comic has at least one frame, and INVISIBLE keeps its space in the layout.
        slideShowView.setSelected(readingFeature.isInMode(2));
        slideShowView.setVisibility(readingFeature.getComicFrameController().getFrameCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        optionsSlideShowView.setVisibility(readingFeature.isInMode(2) ? View.VISIBLE : View.GONE);
        optionsView.setVisibility(readingFeature.isInMode(2) ? View.GONE : View.VISIBLE);
        brightnessView.setVisibility(!readingFeature.isInMode(2) ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's slot in the layout.
        playAudioView.setVisibility(!isAudioBook() ? View.INVISIBLE : View.VISIBLE);
        if (isAudioBook()) {
            updateAudioButton();
        }
        updateDownloadButton();
    }

    @Override
    public void onBookUpdated(Book book) {
        // Updates after the reader is destroyed are ignored. Any book update refreshes the
        // download button for the current book, not only an update to that same book.
        if (readingFeature.isDestroyed()) {
            return;
        }
        if (readingFeature.getBook() != null) {
            updateDownloadButton();
        }
    }

    private void loadAndShowPromo() {
        // The dialog is shown before the session opens and is dismissed in onSessionClosed.
        final WaitingDialog loadingDialog = new WaitingDialog(getContext());
        loadingDialog.show();

        new WebSession() {
            // Stays empty unless a "button" entry is found; an empty value leads to the
            // network-error prompt.
            private String clickUrl = "";

            @Override
            protected void onSessionTry() throws Exception {
                AccountSession session = new AccountSession(AccountManager.get().getAccount(PersonalAccount.class));
                DkBookPromotionService request = new DkBookPromotionService(this, session);
                Book book = readingFeature.getBook();
                int limitValue = book.getLimitValue();
                // A response without a "ui" array yields an empty array and therefore no URL.
                // Entries with no "type" default to "text" and are skipped.
                JSONArray array = JsonUtils.getJsonArrayOrDefault(request.fetchPromotion(book.getBookId(), limitValue).value, "ui", new JSONArray());
                // The first "button" entry carries the page to open.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String type = jsonObject.optString("type", "text");
                    String click = jsonObject.optString("click", "");
                    if (TextUtils.equals(type, "button")) {
                        clickUrl = click;
                        break;
                    }
                }
            }

            // The success and failure callbacks only check for destruction; the outcome is handled
            // in onSessionClosed.
            @Override
            protected void onSessionSucceeded() {
                if (readingFeature.isDestroyed()) {
                    return;
                }
            }

            @Override
            protected void onSessionFailed() {
                if (readingFeature.isDestroyed()) {
                    return;
                }
            }

            @Override
            protected void onSessionClosed() {
                super.onSessionClosed();

                // Dismissed before the destroyed check, so the waiting dialog is closed even when
                // the reader is gone.
                loadingDialog.dismiss();
                // A closed reader shows neither the prompt nor the page.
                if (readingFeature.isDestroyed()) {
                    return;
                }
                // A failed session and a response without a button both leave the URL empty and
                // get the same network-error prompt.
                if (TextUtils.isEmpty(clickUrl)) {
                    EpubReadingMenu.this.getContext().queryFeature(ReaderFeature.class).prompt(EpubReadingMenu.this.getResources().getString(R.string.general__shared__network_error));
                } else {
                    StorePageController controller = new StorePageController(EpubReadingMenu.this.getContext());
                    controller.loadUrl(clickUrl);
                    EpubReadingMenu.this.getContext().queryFeature(ReaderFeature.class).showPopup(controller);
                }
            }
        }.open();
    }

    private void updateAudioButton() {
        // The selected state mirrors whether the player is currently playing.
        playAudioView.setSelected(AudioPlayer.get().isPlaying());
        playAudioView.setVisibility(isAudioBook() ? View.VISIBLE : View.INVISIBLE);
    }

    protected View getAudioAnchorView() {
        // For a non-audio book this returns a fresh, unattached View, so callers always get a
        // non-null anchor.
        return isAudioBook() ? playAudioView : new View(getContext());
    }

    protected boolean isAudioBook() {
        // Requires AUDIO_TEXT content, plus either an audio track outside TTS mode or active
        // audio. Example: TTS mode with active audio counts; TTS mode with inactive audio does
        // not.
        return readingFeature.getBook().getBookContent() == BookContent.AUDIO_TEXT && (!readingFeature.isTtsMode() && readingFeature.getAudioTrack() != null || readingFeature.isAudioActive());
    }

    private void updateDownloadButton() {
        Book book = readingFeature.getBook();

        // The reading feature is cast to DocumentHost; when it cannot download, the button is
        // hidden and nothing else changes.
        if (!((DocumentHost) readingFeature).canDownload()) {
            downloadView.setVisibility(View.GONE);
            return;
        }

        // With a download task, the button shows and animates unless the download is paused or has
        // failed.
        if (book.hasDownloadTask()) {
            downloadView.setVisibility(View.VISIBLE);
            if (!book.isDownloadPaused() && !book.isDownloadFailed()) {
                downloadAnimation.start();
            } else {
                downloadAnimation.stop();
            }
        } else {
            // With no task, the button shows only for serial books or books in the PULLING or
            // CLOUD_ONLY state, and any running animation is stopped and unscheduled.
            if (book.isSerial()) {
                downloadView.setVisibility(View.VISIBLE);
            } else if (book.getBookState() == BookState.PULLING || book.getBookState() == BookState.CLOUD_ONLY) {
                downloadView.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.GONE);
            }
            if (downloadAnimation.isRunning()) {
                downloadAnimation.stop();
                downloadAnimation.unscheduleSelf(null);
            }
        }
    }

    private final View bookIntroductionView;

    // Semi-transparent black background with rounded left corners.
    private Drawable createLeftRoundedBackground() {
        // A radius of 33.3 dp, converted to pixels for this display.
        int radius = DisplayUtils.dip2px(getContext(), 33.3f);
        PaintDrawable drawable = new PaintDrawable(-1308622848);
        // The radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two left corners get the radius.
        drawable.setCornerRadii(new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius});
        return drawable;
    }

    public void showAddBookshelf() {
        // The fade-in is started first, and visibility is then forced to VISIBLE if it is not
        // already.
        DisplayUtils.fadeInView(addBookshelfView, null);
        if (addBookshelfView.getVisibility() != View.VISIBLE) {
            addBookshelfView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAddBookshelf() {
        // Hidden without animation; INVISIBLE keeps the button's space in the layout.
        addBookshelfView.setVisibility(View.INVISIBLE);
    }

    public void hideAddBookshelfAnimated() {
        // Fades out only when the button is currently visible.
        if (addBookshelfView.getVisibility() == View.VISIBLE) {
            DisplayUtils.fadeOutView(addBookshelfView, null);
        }
    }
}
