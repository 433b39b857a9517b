/*
 * Maps a feed ad's image mode to the layout, image view ids and clickable view ids that
 * FeedAdLoader binds, and supplies button text resources. The ItemResources overrides forward to
 * the typed methods by casting the item to TTFeedAd. Every text method returns the same string
 * resource, so the action button reads the same in every download state. Modes other than 2
 * through 5 get layout 0 and empty id lists.
 */
package com.evlerio.reader.domain.ad;

import androidx.annotation.IdRes;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.evlerio.reader.ui.reading.ItemResources;
import com.evlerio.res.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedAdStyleResolver implements ItemResources {
    /**
     * The item must be a TTFeedAd; any other type makes the cast throw ClassCastException, and the
     * same holds for the other Object overrides.
     */
    @Override
    public int getTitleRes(Object item) {
        return getIdleTextFor((TTFeedAd) item);
    }

    @Override
    public Set getOptionalIds(Object item) {
        return getClickViewIds((TTFeedAd) item);
    }

    @Override
    public int getLayoutRes(Object item) {
        return getLayoutId((TTFeedAd) item);
    }

    /**
     * Returns 0 for a null ad or an unknown mode, and 0 is not a valid layout id.
     */
    public int getLayoutId(TTFeedAd ad) {
        if (ad == null) {
            return 0;
        }
        // layout chosen by the ad's image mode
        switch (ad.getImageMode()) {
            case 2:
                return R.layout.reading__single_image_ad_view_download;
            case 3:
                return R.layout.reading__large_image_ad_view;
            case 4:
                return R.layout.reading__multi_image_ad_view;
            case 5:
                return R.layout.reading__toutiao_video_ad_view;
            default:
                return 0;
        }
    }

    /**
     * Ids come back in display order, and FeedAdLoader pairs them with the ad's images by index.
     * The ad must not be null, since its image mode is read at once.
     */
    public List<Integer> getImageViewIds(TTFeedAd ad) {
        List<Integer> ids = new ArrayList<>();
        switch (ad.getImageMode()) {
            case 2: {
                ids.add(R.id.reading__single_image_view__image);
                break;
            }
            case 3: {
                ids.add(R.id.reading__large_image_view__image);
                break;
            }
            case 4: {
                ids.add(R.id.reading__multi_image_view__img1);
                ids.add(R.id.reading__multi_image_view__img2);
                ids.add(R.id.reading__multi_image_view__img3);
                break;
            }
            case 5: {
                ids.add(R.id.reading__video_view__video_container);
                break;
            }
            default:
                break;
        }
        return ids;
    }

    /**
     * Mode 2 returns only R.id.self, which makes the whole root view clickable. Modes 3 and 4
     * share one set of ids; an id missing from the inflated layout is skipped by the caller.
     */
    public Set<Integer> getClickViewIds(TTFeedAd ad) {
        Set<Integer> ids = new HashSet<>();
        switch (ad.getImageMode()) {
            case 2: {
                ids.add(R.id.self);
                break;
            }
            case 3:
            case 4: {
                ids.add(R.id.reading__large_image_view__image);
                ids.add(R.id.reading__large_image_view__image_multi);
                ids.add(R.id.reading__app_ad_view__info);
                break;
            }
            case 5: {
                ids.add(R.id.reading__app_ad_view__info);
                ids.add(R.id.reading__video_view__video_container);
                break;
            }
            default:
                break;
        }
        return ids;
    }

    @Override
    public int getContainerId() {
        return R.id.reading__app_ad_view__download;
    }

    @Override
    @IdRes
    public int getButtonId() {
        return R.id.reading__app_ad_view__close;
    }

    @Override
    @IdRes
    public int getRootId() {
        return R.id.reading__app_ad_view__download;
    }

    @Override
    public int getOkTextRes() {
        return R.string.general__shared__see_h5_detail;
    }

    @Override
    public int getCancelTextRes() {
        return R.string.general__shared__see_h5_detail;
    }

    /**
     * The ad argument is ignored, so the text is the same for every ad.
     */
    public int getIdleTextFor(TTFeedAd ad) {
        return R.string.general__shared__see_h5_detail;
    }

    @Override
    public int getSaveTextRes() {
        return R.string.general__shared__see_h5_detail;
    }

    @Override
    public int getDeleteTextRes() {
        return R.string.general__shared__see_h5_detail;
    }

    public int getFinishedText() {
        return R.string.general__shared__see_h5_detail;
    }

    @Override
    public int getHintRes() {
        return R.string.general__shared__see_h5_detail;
    }
}
