/*
 * Shows a gender choice dialog whose three buttons each store a user type value once the app is
 * ready and then start a ProgressPollTask. The task closes the dialog at once if the cloud config
 * is already loaded. Otherwise it shows a GIF progress indicator, reloads the bookshelf ad and
 * both polls on a Timer and observes the ad's LiveData. Whichever of the poll or the observer
 * finishes first runs finish once on the main thread. That call removes the observer, detaches the
 * dialog and either opens the bookshelf ad URL or reports a timeout to AppConfigManager.
 */
package com.evlerio.reader.ui.personal;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.BookshelfAd;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.resources.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseGenderView extends AppDialog {
    /**
     * The three string values are what DkSharedStorageManager.setUserType receives; skipping
     * stores its own value instead of leaving the type unset.
     */
    private static final String GENDER_FEMALE = "4";
    private static final String GENDER_MALE = "3";
    private static final String VALUE_SKIP = "2";

    public ChooseGenderView(AppContext appContext) {
        super(appContext, R.layout.free_personal__choose_gender_view);
        findViewById(R.id.free_personal__choose_gender_view__male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseGenderView.this.saveGender(ChooseGenderView.GENDER_MALE);
            }
        });
        findViewById(R.id.free_personal__choose_gender_view__female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseGenderView.this.saveGender(ChooseGenderView.GENDER_FEMALE);
            }
        });
        findViewById(R.id.free_personal__choose_gender_view__text_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseGenderView.this.saveGender(ChooseGenderView.VALUE_SKIP);
            }
        });
        // Registers the whole content view with the statistics agent as soon as the dialog is
        // built.
        StatisticsAgent.get().trackView(getContentView());
    }

    /**
     * The store is deferred through runWhenAppReady, but the poll starts right away, so closing
     * does not wait for the write. Each click builds and starts a new task with its own Timer.
     */
    private void saveGender(final String gender) {
        DkApp.get().runWhenAppReady(new Runnable() {
            @Override
            public void run() {
                DkSharedStorageManager.get().setUserType(gender);
            }
        });
        ProgressPollTask task = new ProgressPollTask();
        task.start();
    }

    // Waits until the cloud config is loaded or the polls run out, then closes the view.
    private class ProgressPollTask extends TimerTask {
        private int step;
        private Observer<BookshelfAd> sessionObserver;
        private Timer timer;
        private boolean finished;

        ProgressPollTask() {
            // Four ticks at most: with no delay and a 500 ms period, runs at 0, 500, 1000 and 1500
            // ms take step to 3, 2, 1, 0, so the fourth run closes the dialog even if the config
            // never loads.
            this.step = 4;
            this.timer = new Timer();
            this.sessionObserver = new Observer<BookshelfAd>() {
                @Override
                public void onChanged(BookshelfAd bookshelfAd) {
                    ChooseGenderView.ProgressPollTask.this.handle(bookshelfAd);
                }
            };
        }

        public void handle(BookshelfAd bookshelfAd) {
            // A null ad value is ignored so that observing an empty LiveData does not close the
            // dialog early.
            if (bookshelfAd != null) {
                finish();
                cancel();
                this.timer.cancel();
            }
        }

        public void start() {
            // When the config is already loaded the timer is cancelled unscheduled, and the
            // progress layout is never shown.
            if (AppConfigManager.getInstance().isCloudConfigLoaded()) {
                this.timer.cancel();
                finish();
                return;
            }
            ChooseGenderView.this.findViewById(R.id.free_personal__choose_gender_view__progress_layout).setVisibility(View.VISIBLE);
            ImageView progressView = (ImageView) ChooseGenderView.this.findViewById(R.id.free_personal__choose_gender_view__progress);
            Activity topActivity = DkApp.get().getTopActivity();
            // The GIF is loaded only when a top activity exists; without one the progress layout
            // still shows, with no animation.
            if (topActivity != null) {
                Glide.with(topActivity).asGif().load(R.drawable.free_personal_choose_gender_progress).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(progressView);
            }
            AppConfigManager.getInstance().reloadBookshelfAd();
            // No initial delay, then a 500 ms period. Scheduled before the observer is added, as
            // the observer hears a value that the shelf ad already holds at once and then cancels
            // the timer.
            this.timer.schedule(this, 0L, 500L);
            AppConfigManager.getInstance().getBookshelfAd().observeForever(this.sessionObserver);
        }

        @Override
        public void run() {
            this.step--;
            if (AppConfigManager.getInstance().isCloudConfigLoaded() || this.step == 0) {
                finish();
                cancel();
                this.timer.cancel();
            }
        }

        /**
         * Reached from both the timer thread (run) and the observer (handle); only the first call
         * closes the view. View, detach and navigation work is posted to the main thread.
         */
        private synchronized void finish() {
            if (this.finished) {
                return;
            }
            this.finished = true;
            MainHandler.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AppConfigManager.getInstance().getBookshelfAd().removeObserver(ProgressPollTask.this.sessionObserver);
                    ChooseGenderView.this.findViewById(R.id.free_personal__choose_gender_view__progress_layout).setVisibility(View.GONE);
                    ChooseGenderView.this.requestDetach();
                    // When a fresh-install ad is pending, the current ad value's URL is opened and
                    // onJumpAfterUserType is reported; otherwise onJumpTimeout is reported.
                    if (AppConfigManager.getInstance().isFreshInstallAdPending()) {
                        BookshelfAd bookshelfAd = AppConfigManager.getInstance().getBookshelfAd().getValue();
                        ChooseGenderView.this.getContext().queryFeature(ReaderFeature.class).navigateSmoothly(bookshelfAd.getBookshelfUrl());
                        AppConfigManager.getInstance().onJumpAfterUserType();
                        return;
                    }
                    AppConfigManager.getInstance().onJumpTimeout();
                }
            });
        }
    }
}
