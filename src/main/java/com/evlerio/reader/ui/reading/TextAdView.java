/*
 * Inflates a bottom ad layout into a given parent and fills it from an AdItem with its icon, title
 * and summary, plus a close action on the ad label. The container also carries the bound AdItem as
 * its tag. applyTheme recolors the texts and tints the label's close icon to match the reading
 * theme.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.evlerio.common.R;
import com.evlerio.reader.DkPublic;
import com.evlerio.reader.domain.ad.AdEventTracker;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.IntValueCallback;

public class TextAdView implements SimpleAdView {

    private final Context context;
    private final ViewGroup container;
    private final ViewGroup parent;

    private final TextView titleView;
    private final TextView summaryView;
    private final ImageView logoView;
    private final TextView adLabelView;
    private final TextView freeExperienceView;

    public TextAdView(ViewGroup parent) {
        this.parent = parent;
        context = this.parent.getContext();
        // The layout is inflated with attachToRoot false so it gets the parent's layout params,
        // then added to the parent explicitly at the end of the constructor.
        container = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.reading__reading_bottom_ad_view, this.parent, false);
        titleView = container.findViewById(R.id.reading__reading_bottom_ad_view__title);
        summaryView = container.findViewById(R.id.reading__reading_bottom_ad_view__summary);
        logoView = container.findViewById(R.id.reading__reading_bottom_ad_view__logo);
        adLabelView = container.findViewById(R.id.reading__reading_bottom_ad_view__ad_label);
        freeExperienceView = container.findViewById(R.id.reading__reading_bottom_ad_view__free_experience);

        parent.addView(container);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void setAdVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyTheme(int textColor) {
        titleView.setTextColor(textColor);
        summaryView.setTextColor(ColorUtils.setAlphaComponent(textColor, 168));

        int labelColor = ColorUtils.setAlphaComponent(textColor, 153);
        adLabelView.setTextColor(labelColor);
        adLabelView.setBackgroundColor(ColorUtils.setAlphaComponent(textColor, 23));

        // setCompoundDrawables needs explicit bounds. These keep the intrinsic size but move the
        // icon 2 pixels down, and the tint matches the label text color.
        Drawable drawable = context.getResources().getDrawable(R.drawable.reading__reading_bottom_ad_close);

        Drawable tintedIcon = DrawableCompat.wrap(drawable);
        tintedIcon.setBounds(0, 2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 2);
        DrawableCompat.setTint(tintedIcon, labelColor);
        adLabelView.setCompoundDrawables(null, null, tintedIcon, null);
    }

    /**
     * Gives package code access to the free-experience view, which this class looks up but
     * otherwise leaves untouched.
     */
    TextView getFreeExperienceView() {
        return freeExperienceView;
    }

    public void bindAd(AdItem ad, final AdBannerCallback callback) {
        container.setTag(ad);

        String img = ad.iconUrl;

        // The logo source is iconUrl if it is non-empty, else the first image's url, else an empty
        // string; for example, no icon with images [a, b] loads a.
        if (TextUtils.isEmpty(img)) {
            if (ad.images != null && !ad.images.isEmpty()) {
                img = ad.images.get(0).url;
            } else {
                img = "";
            }
        }

        Glide.with(context).load(img).into(logoView);

        // The ad itself decides whether its summary goes in the title line and its title in the
        // summary line.
        if (ad.swapsTitleAndSummary()) {
            titleView.setText(ad.summary);
            summaryView.setText(ad.title);
        } else {
            titleView.setText(ad.title);
            summaryView.setText(ad.summary);
        }

        adLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 小米机型进行关闭广告检测
                if (DkPublic.isMiui()) {
                    // On this path closing waits for AdEventTracker: any value other than -1 calls
                    // onCloseAd, and -1 leaves the ad in place. On the other path the ad closes at
                    // once.
                    AdEventTracker.get().requestClose(ad, new IntValueCallback() {
                        @Override
                        public void onValue(int value) {
                            if (value != -1) {
                                callback.onCloseAd();
                            }
                        }
                    });
                } else {
                    callback.onCloseAd();
                }
            }
        });
    }
}
