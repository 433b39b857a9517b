/*
 * Wires reward video entry points into ad views and plays the reward video. showRewardEntry binds
 * the reading page's entry text and its no-ad description, and showFallbackAd fills a container
 * with a clickable image. Every click path ends in showRewardVideo. That method loads the ad
 * through ToutiaoAdManager and, once the reward is granted, shows a toast with the ad-free minutes
 * read from CloudManager.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.domain.cloud.AdFreeInfo;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.reading.NoAdDescController;
import com.evlerio.res.R;

import java.util.concurrent.TimeUnit;

/**
 * 激励视频辅助工具
 */
public class RewardVideoAdHelper {

    private static final String REWARD_AD_SLOT_ID = "YOUR_REWARD_AD_CODE_ID";
    private static final String REWARD_SCENE = "体验豆";

    /**
     * 展示激励视频入口
     *
     * @param view         入口所在的父视图
     * @param isReadingAd  是否是阅读页的广告页，因为阅读页有两种入口，阅读页广告页和阅读页章节页
     * @param actionListener 广告入口点击事件
     */
    public void showRewardEntry(Context context, View view, boolean isReadingAd, @Nullable RewardActionListener actionListener) {
        TextView textView = view.findViewById(R.id.reading__app_ad_view__show_reward_video);
        if (textView == null) {
            // Without the entry view nothing is bound, including the description view below.
            return;
        }

        if (isReadingAd) {
            // Binds the hint_pos statistics value to the entry view: ad_page on the reading ad
            // page, chapter_end otherwise.
            StatisticsAgent.get().bindData("hint_pos", "ad_page", textView);
        } else {
            StatisticsAgent.get().bindData("hint_pos", "chapter_end", textView);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the video starts loading.
                if (actionListener != null) {
                    actionListener.onAction();
                }

                showRewardVideo(context);
            }
        });

        TextView descView = view.findViewById(R.id.reading__app_ad_view__no_ad_desc);
        if (descView == null) {
            return;
        }

        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext appContext = ManagedContext.from(context);
                // The popup's click handler starts the same reward video as the entry.
                NoAdDescController toolView = new NoAdDescController(appContext, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showRewardVideo(context);
                    }
                });
                ReaderFeature feature = appContext.queryFeature(ReaderFeature.class);
                feature.showPopupSmoothly(toolView, null);
            }
        });
    }

    private static void showRewardVideo(@NonNull final Context context) {
        ToutiaoAdManager.getInstance().loadRewardVideo(REWARD_AD_SLOT_ID, REWARD_SCENE, 0, new ToutiaoAdManager.RewardVideoCallback() {
            @Override
            public void onRewarded() {
                // The second toast value is the whole minutes left until expireTime, rounded down
                // but never less than rewardMinutes. Example: rewardMinutes 30 with 45.5 minutes
                // left gives 30 and 45; with 10 minutes left it gives 30 and 30.
                AdFreeInfo info = CloudManager.getInstance().getAdFreeInfo();
                Toast.makeText(context, DkApp.get().getString(
                        R.string.reading__shared__reward_video_ad_free_time
                        , "" + info.rewardMinutes, "" + Math.max(TimeUnit.MILLISECONDS.toMinutes(info.expireTime - System.currentTimeMillis()), info.rewardMinutes)), Toast.LENGTH_SHORT).show();
            }

            // The unavailable, error and closed outcomes do nothing, so the user gets no message
            // in those cases.
            @Override
            public void onAdUnavailable() {

            }

            @Override
            public void onAdError() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // 展示体验豆兜底广告
    static void showFallbackAd(@NonNull final Context context, @NonNull ViewGroup container) {
        // Existing children are removed, so the fallback image is the container's only child.
        if (container.getChildCount() > 0) {
            // 清空父容器
            container.removeAllViews();
        }
        ImageView adView = new ImageView(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 14 dp, converted to pixels, above and below the full-width image.
        layoutParams.topMargin = DisplayUtils.dip2px(context, 14f);
        layoutParams.bottomMargin = DisplayUtils.dip2px(context, 14f);
        adView.setLayoutParams(layoutParams);
        adView.setImageResource(R.drawable.free__ad_toutiao_manager_fallback);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardVideo(context);
            }
        });

        container.addView(adView);
    }

    public interface RewardActionListener{
        void onAction();
    }
}
