/*
 * Shows a small bottom-right banner over the reading view with app-download icons. Each icon is
 * labelled from the statuses that AdDownloadManager publishes through LiveData. The observer is
 * registered only between onAttachToStub and onDetachFromStub. Every incoming status goes to
 * updateItem, which keeps activeItems (package name to icon) in step with the container's children
 * and sets each icon's label. When a package reaches status 4, the user is offered an install
 * dialog, and opening the app removes its icon. The close button slides the banner aside. The hint
 * view, or any new download, slides it back. The banner's content is hidden whenever no icons
 * remain.
 */
package com.evlerio.reader.ui.reading;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.evlerio.common.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.domain.ad.AdDownloadManager;
import com.evlerio.reader.domain.ad.AdDownloadStatus;
import com.evlerio.reader.domain.ad.PackageUtils;

public class AdDownloadBanner extends AppDialog {
    /**
     * Starts true even though the layout is created GONE. It becomes false only when a hide
     * animation ends and true when a show animation starts.
     */
    private boolean visible = true;
    private View closeButton;
    private LinearLayout container;
    /**
     * Maps a package name to its icon. Each icon in the container has exactly one entry here, and
     * the entries are removed together with the views.
     */
    private final Map<String, AdIconView> activeItems;
    private final Observer<AdDownloadStatus> downloadObserver;
    /**
     * Kept so that showBanner can cancel a hide that is still sliding out.
     */
    private Animator hideAnimator;

    private static final int ANIMATION_DURATION = 200;

    public AdDownloadBanner(AppContext context) {
        super(context);
        setContentView(createView());
        activeItems = new HashMap<>();
        downloadObserver = new Observer<AdDownloadStatus>() {

            @Override
            public void onChanged(@Nullable AdDownloadStatus status) {
                updateItem(status);
            }

            // Handles one status. It creates an icon the first time a package is seen, then sets
            // the label for the status code. Finally it shows the content if any icon exists, or
            // hides it if none does.
            public void updateItem(@Nullable AdDownloadStatus status) {
                String pkg = status.getPackageName();
                int downloadStatus = status.getStatus();
                int progress = status.getProgress();
                AdIconView iconView = activeItems.get(pkg);
                // For a new package the banner is brought back first. If the manager has no cached
                // JSON for the package, or the JSON has no icon, the status is dropped without
                // adding an icon or changing visibility. Later statuses for that package try
                // again.
                if (iconView == null) {
                    if (!visible) {
                        showBanner();
                    }
                    JSONObject json = AdDownloadManager.getInstance().getCachedJson(pkg);
                    if (json == null) {
                        return;
                    }
                    String icon = json.optString("icon");
                    if (TextUtils.isEmpty(icon)) {
                        return;
                    }
                    iconView = new AdIconView(getContext());
                    iconView.setIconUrl(icon);
                    // New icons go in at index 0, so the newest icon is always first and the
                    // oldest is last.
                    container.addView(iconView,0);
                    activeItems.put(pkg, iconView);
                    // keep at most three icons, dropping the oldest
                    while (container.getChildCount() > 3) {
                        // Example: the container holds A, B and C, and D arrives. The children
                        // become D, A, B, C; the count 4 is above 3, so C's map entry and the view
                        // at index 3 are removed. values().remove drops the entry whose value is
                        // that view.
                        activeItems.values().remove(container.getChildAt(container.getChildCount() - 1));
                        container.removeViewAt(container.getChildCount() - 1);
                    }
                }

                // Status codes that have no case here leave the icon's current label unchanged.
                switch (downloadStatus) {
                    case -2:
                        // Example: progress 42 shows "42%".
                        iconView.setName(progress + "%");
                        break;
                    case -3:
                        iconView.setName(getString(R.string.general__download_pause));
                        break;
                    // For status 4 the banner is shown again, and both the dialog's OK button and
                    // a tap on the icon launch the app. Either one then runs the Runnable, which
                    // removes the icon and recomputes visibility. Cancel in the dialog leaves the
                    // icon in place.
                    case 4:
                        iconView.setName(getString(R.string.general__download_open_now));
                        if (!visible) {
                            showBanner();
                        }
                        // Without cached JSON the method returns here, before the click listener
                        // and the visibility update are set.
                        JSONObject json = AdDownloadManager.getInstance().getCachedJson(pkg);
                        if (json == null) {
                            return;
                        }
                        String name = json.optString("name");
                        final AdIconView item = iconView;
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                activeItems.remove(pkg);
                                container.removeView(item);
                                if (activeItems.isEmpty()) {
                                    getContentView().setVisibility(View.GONE);
                                } else {
                                    getContentView().setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        // No dialog appears when the JSON has no name, but the click listener
                        // below is still attached.
                        showInstallDialog(pkg, name, runnable);
                        iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PackageUtils.launchApp(getContext(), pkg);
                                runnable.run();
                            }
                        });
                        break;
                    case -5:
                    case -1:
                        iconView.setName(getString(R.string.general__download_waiting));
                        break;
                    case -4:
                        iconView.setName(getString(R.string.general__download_installing));
                        break;
                    case 1:
                        iconView.setName(getString(R.string.general__download_start));
                        break;
                }

                if (activeItems.isEmpty()) {
                    getContentView().setVisibility(View.GONE);
                } else {
                    getContentView().setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        // observeForever does not follow any lifecycle, so onDetachFromStub has to remove the
        // observer. LiveData sends its current value to a new observer straight away if it holds
        // one.
        AdDownloadManager.getInstance().getStatusLiveData().observeForever(downloadObserver);
    }

    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        AdDownloadManager.getInstance().getStatusLiveData().removeObserver(downloadObserver);
    }

    private View createView() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.reading__miui_reading_download_apk_view,null);
        // The banner is 71.67 dp high and anchored bottom-right, 120 dp above the bottom edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(getContext(), 71.67f));
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = DisplayUtils.dip2px(getContext(), 120.0f);
        layout.setLayoutParams(lp);
        container = layout.findViewById(R.id.reading__miui_reading_download_apk_view__container);
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // This divider is fully transparent and 11.67 dp wide. With SHOW_DIVIDER_MIDDLE it only
        // spaces the icons apart, and it is not drawn before the first icon or after the last.
        ShapeDrawable divider = new ShapeDrawable();
        divider.setAlpha(0);
        divider.setIntrinsicWidth(DisplayUtils.dip2px(getContext(), 11.67f));
        container.setDividerDrawable(divider);
        closeButton = layout.findViewById(R.id.reading__miui_reading_download_apk_view__close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideBanner();
            }
        });
        layout.findViewById(R.id.reading__miui_reading_download_apk_view__hint_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBanner();
            }
        });
        // The banner stays GONE until updateItem finds at least one icon.
        layout.setVisibility(View.GONE);
        return layout;
    }

    /**
     * The title is the app name followed by the success string. The message is the question string
     * followed by the name.
     */
    private void showInstallDialog(final String pkg, String name, final Runnable runnable) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(name + getString(R.string.general__install_app_success))
                .setMessage(getString(R.string.general__if_open_app) + name)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The app is launched before the dialog is cancelled and the Runnable
                        // removes the icon.
                        PackageUtils.launchApp(getContext(), pkg);
                        dialog.cancel();
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .create()
                .show();
    }

    private void hideBanner() {
        // The slide distance is the icon container's measured width, and the animation always
        // starts from 0, not from the current offset.
        int width = container.getMeasuredWidth();
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(getContentView());
        animator.setPropertyName("translationX");
        animator.setFloatValues(0, width);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float fraction = animation.getAnimatedFraction();
                    // The close button fades from fully opaque to transparent as the slide
                    // progresses.
                    closeButton.setAlpha(1 - fraction);
                } catch (Throwable t) {
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    closeButton.setVisibility(View.GONE);
                    // Android calls onAnimationEnd when the animation is cancelled too. So this
                    // also runs when showBanner cancels a hide.
                    visible = false;
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stored so that a later showBanner can cancel this animation.
        hideAnimator = animator;
        animator.start();
    }

    /**
     * Starts from the current translationX, so a show during a running hide cancels it and
     * continues from where the banner is. visible turns true at the start of the animation.
     */
    private void showBanner() {
        // Cancelling a hide runs its end listener at once, which hides the close button and sets
        // visible to false. The start listener of the new animation below then restores both.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // Example: a hide of 200 px is cancelled halfway. The offset is then 100, and the banner
        // animates from 100 to 0 instead of jumping back.
        float offset = getContentView().getTranslationX();
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(getContentView());
        animator.setPropertyName("translationX");
        animator.setFloatValues(offset, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float fraction = animation.getAnimatedFraction();
                    // The close button fades in from 0 to 1 while the banner slides back.
                    closeButton.setAlpha(fraction);
                } catch (Throwable t) {
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    closeButton.setVisibility(View.VISIBLE);
                    visible = true;
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
