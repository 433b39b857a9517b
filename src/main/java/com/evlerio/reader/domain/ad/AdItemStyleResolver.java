/*
 * Maps an ad item to the resources its ad page is built from. getLayoutRes is the only method
 * whose answer depends on the item, through its template type. Every other method returns the same
 * fixed id or string whatever item it is given.
 */
package com.evlerio.reader.domain.ad;

import androidx.annotation.NonNull;

import com.evlerio.reader.ui.reading.ItemResources;
import com.evlerio.res.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The layouts, ids and button labels of the ad pages of the app's own pool: one layout per
 * template (6 single image, 20 and 4 large image, 7 three images, 60 video).
 */
public class AdItemStyleResolver implements ItemResources<AdItem> {
    /**
     * One set shared by every item, mixing ids named for the different layouts; getOptionalIds
     * returns it whatever the template.
     */
    private static final Set<Integer> CLICK_IDS = new HashSet<>(Arrays.asList(R.id.reading__app_ad_view__title,
            R.id.reading__single_image_view__image, R.id.reading__large_image_view__image,
            R.id.reading__large_image_view__image_multi, R.id.reading__video_view__video));

    @Override
    public int getLayoutRes(AdItem item) {
        // Any template type other than 6, 7 and 60 takes the large image layout, so 20, 4 and any
        // unknown value all land on the default branch.
        switch (item.templateType) {
            case 6:
                return R.layout.reading__single_image_ad_view_download;
            case 7:
                return R.layout.reading__multi_image_ad_view;
            case 60:
                return R.layout.reading__video_ad_view;
            default:
                return R.layout.reading__large_image_ad_view;
        }
    }

    @Override
    public Set<Integer> getOptionalIds(AdItem item) {
        return CLICK_IDS;
    }

    @Override
    public int getRootId() {
        // Root and container are one and the same view id.
        return R.id.reading__app_ad_view__download;
    }

    @Override
    public int getContainerId() {
        return R.id.reading__app_ad_view__download;
    }

    @Override
    public int getButtonId() {
        return R.id.reading__app_ad_view__close;
    }

    @Override
    public int getTitleRes(@NonNull AdItem item) {
        // The item is not read, so every ad gets the same title label.
        return R.string.general__shared__download;
    }

    @Override
    public int getHintRes() {
        return R.string.general__shared__see_h5_detail;
    }

    @Override
    public int getOkTextRes() {
        return R.string.general__shared__downloading;
    }

    @Override
    public int getCancelTextRes() {
        return R.string.general__shared__click_download;
    }

    @Override
    public int getSaveTextRes() {
        return R.string.general__shared__open;
    }

    @Override
    public int getDeleteTextRes() {
        return R.string.general__shared__redownload;
    }
}
