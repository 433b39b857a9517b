/*
 * Holds one splash ad as parsed from JSON by the shared Gson from SplashGsonHolder, and exposes
 * the server fields through getters plus flags derived from them. Online or precache status comes
 * from displayType, the media kind from the template string inherited from BaseAdInfo, and the
 * clickable parts from substring tests on a comma-separated area list. Local image, video and icon
 * paths are filled in through setters, and isHitCacheOfSplashAd later checks them on disk. Skip
 * and custom control areas arrive as x/y/width/height objects, are decoded by the nested AdRect
 * deserializer, and become a new Rect on each get.
 */
package com.xiaomi.ad.sdk.splash.model;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.common.io.FileUtils;
import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.util.CollectionUtils;
import com.xiaomi.ad.sdk.splash.R;

import java.lang.reflect.Type;
import java.util.Set;

public class SplashAdInfo extends BaseAdInfo {

    /**
     * Values of displayType. checkValid accepts only these two, so any other value is rejected,
     * including the default 0 when the JSON has no displayType.
     */
    private static final int AD_TYPE_ONLINE = 1;
    private static final int AD_TYPE_PRECACHE = 2;

    /**
     * Values of renderType. renderType stays at style 1 when the JSON omits it.
     */
    private static final int DISPLAY_STYLE_1 = 1;
    private static final int DISPLAY_STYLE_2 = 2;

    /**
     * Compared with the inherited getTargetType() by isNativeStory, not with the template.
     */
    private static final int TARGET_TYPE_NATIVE_STORY = 8;

    /**
     * Template codes are matched with equals against getTemplate(). getSupportTypes joins all
     * eight, so a new template constant must also be added there to be requested.
     */
    private static final String TEMPLATE_TYPE_PICTURE = "5.1";
    private static final String TEMPLATE_TYPE_GIF = "5.4";
    private static final String TEMPLATE_TYPE_HORIZONTAL_VIDEO = "5.6";
    private static final String TEMPLATE_TYPE_VERTICAL_VIDEO = "5.7";
    private static final String TEMPLATE_TYPE_NATIVESTORY = "5.12";
    private static final String TEMPLATE_TYPE_EFFECT_BIG = "5.13";
    private static final String TEMPLATE_TYPE_EFFECT_SMALL = "5.14";
    private static final String TEMPLATE_TYPE_FEEDS = "2.2";


    private static final String RGB_8888 = "8888";
    /**
     * Used when the JSON has no clickableArea, so every area except SLOGAN is clickable. The
     * is...Clickable checks use contains, so the order and spacing in this list don't matter.
     */
    private static final String DEFAULT_CLICKABLE_AREA = "PICTURE, ICON, BUTTON, OTHER";

    private static final String CLICKABLE_AREA_PICTURE = "PICTURE";
    private static final String CLICKABLE_AREA_ICON = "ICON";
    private static final String CLICKABLE_AREA_BUTTON = "BUTTON";
    private static final String CLICKABLE_AREA_SLOGAN = "SLOGAN";
    private static final String CLICKABLE_AREA_OTHER = "OTHER";
    @Expose
    private String description;

    @Expose
    private String dspShowName;

    @Expose
    private String dspName;

    @Expose
    private boolean preload;

    @Expose
    private long startTimeInMillis;

    @Expose
    private long endTimeInMillis;

    @Expose
    private String imgUrl;

    @Expose
    private String videoUrl;

    @Expose
    @SerializedName("imgColor")
    private String mImgColor;

    @Expose
    @SerializedName("rgb")
    private String imgRgb = RGB_8888;

    @Expose
    @SerializedName("adSloganImg")
    private String mAdSloganImg;

    /**
     * Local file paths, filled in through the setters and checked on disk by isHitCacheOfSplashAd.
     */
    @Expose
    private String imgPath;

    @Expose
    private String videoPath;

    @Expose
    private String iconPath;

    @Expose
    private String appName;

    @Expose
    @SerializedName("anim")
    private int imgAnimDuration = 500;

    @Expose
    private String deeplinkUrl;

    @Expose
    @SerializedName("landingpageUrl")
    private String mLandingPageUrl;

    @Expose
    @SerializedName("cuslandingpageUrl")
    private String customActionUrl;

    /**
     * Decoded by AdRectDeserializer, which SplashGsonHolder registers, so an empty string in the
     * JSON leaves these areas null.
     */
    @Expose
    @SerializedName("cuscontrl")
    private AdRect customArea;

    @Expose
    @SerializedName("skipcontrl")
    private AdRect skipArea;

    @Expose
    private int duration;

    /**
     * Read by checkValid, isPrecache and isOnlineAd.
     */
    @Expose
    private int displayType;

    @Expose
    private int renderType = DISPLAY_STYLE_1;

    @Expose
    private Set<String> targetPackageNames;

    @Expose
    private boolean showAdMark = true;

    @Expose
    @SerializedName("appRatingScore")
    private String appRatingScore = "4.6";

    @Expose
    @SerializedName("sloganacturl")
    private String sloganActionUrl;

    @Expose
    private String clickableArea = DEFAULT_CLICKABLE_AREA;

    @Expose
    private String sharedUrl;

    @Expose
    private String sharedDescription;

    @Expose
    private boolean isSharedAd;

    @Expose
    @SerializedName("dspBrand")
    private String mDspBrand;

    public String getImgColor() {
        return mImgColor;
    }

    public void setImgColor(String imgColor) {
        mImgColor = imgColor;
    }

    public String getAdSloganImg() {
        return mAdSloganImg;
    }

    public void setAdSloganImg(String adSloganImg) {
        mAdSloganImg = adSloganImg;
    }

    /**
     * Parses with the Gson from SplashGsonHolder, which carries the AdRect adapter, so the
     * empty-string form of cuscontrl and skipcontrl becomes null.
     */
    public static SplashAdInfo deserialize(String json) {
        return SplashGsonHolder.getGson().fromJson(json, SplashAdInfo.class);
    }

    public static AdRect.AdRectDeserializer getAdRectDeserializer() {
        return new AdRect.AdRectDeserializer();
    }

    /**
     * An ad counts as valid only when displayType is online or precache.
     */
    boolean checkValid() {
        return displayType == AD_TYPE_ONLINE
                || displayType == AD_TYPE_PRECACHE;
    }

    /**
     * Yields the eight template codes joined by commas with no spaces. SplashClientInfo sends this
     * string as the template of its impression request.
     */
    public static String getSupportTypes() {
        return TEMPLATE_TYPE_PICTURE +
                "," +
                TEMPLATE_TYPE_GIF +
                "," +
                TEMPLATE_TYPE_HORIZONTAL_VIDEO +
                "," +
                TEMPLATE_TYPE_VERTICAL_VIDEO +
                "," +
                TEMPLATE_TYPE_NATIVESTORY +
                "," +
                TEMPLATE_TYPE_EFFECT_BIG +
                "," +
                TEMPLATE_TYPE_EFFECT_SMALL +
                "," +
                TEMPLATE_TYPE_FEEDS;
    }

    public boolean isPrecache() {
        return displayType == AD_TYPE_PRECACHE;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isOnlineAd() {
        return displayType == AD_TYPE_ONLINE;
    }

    /**
     * Each template check calls equals on the constant, so a null template makes all of them false
     * instead of throwing.
     */
    public boolean isPicture() {
        return TEMPLATE_TYPE_PICTURE.equals(getTemplate());
    }

    public boolean isGif() {
        return TEMPLATE_TYPE_GIF.equals(getTemplate());
    }

    /**
     * True for either the horizontal or the vertical video template.
     */
    public boolean isVideo() {
        return TEMPLATE_TYPE_HORIZONTAL_VIDEO.equals(getTemplate()) || TEMPLATE_TYPE_VERTICAL_VIDEO.equals(getTemplate());
    }

    public boolean isHorizontalVideo() {
        return TEMPLATE_TYPE_HORIZONTAL_VIDEO.equals(getTemplate());
    }

    public boolean isVerticalVideo() {
        return TEMPLATE_TYPE_VERTICAL_VIDEO.equals(getTemplate());
    }

    public boolean isDisplayStyleOne() {
        return renderType == DISPLAY_STYLE_1;
    }

    public boolean isDisplayStyleTwo() {
        return renderType == DISPLAY_STYLE_2;
    }

    public boolean isNativeStory() {
        return getTargetType() == TARGET_TYPE_NATIVE_STORY;
    }

    public String getDescription() {
        return description;
    }

    public String getDspShowName() {
        return dspShowName;
    }

    public String getDspName() {return dspName;}

    public long getStartTimeInMillis() {
        return startTimeInMillis;
    }

    public long getEndTimeInMillis() {
        return endTimeInMillis;
    }

    public String getSplashImageUrl() {
        return imgUrl;
    }

    public String getSplashVideoUrl() {
        return videoUrl;
    }

    public String getSplashImageRgb() {
        return imgRgb;
    }

    public String getSplashImagePath() {
        return imgPath;
    }

    public void setSplashImagePath(String splashImagePath) {
        imgPath = splashImagePath;
    }

    public String getSplashVideoPath() {
        return videoPath;
    }

    public void setSplashVideoPath(String splashVideoPath) {
        videoPath = splashVideoPath;
    }

    public int getSplashAnimationDuration() {
        return imgAnimDuration;
    }

    @Override
    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAppRatingScore() {
        return appRatingScore;
    }

    public String getSloganActionUrl() {
        return sloganActionUrl;
    }

    public String getCustomActionUrl() {
        return customActionUrl;
    }

    /**
     * Builds a new Rect on each call, so changing the result doesn't change this ad. Returns null
     * when the area was absent or sent as an empty string.
     */
    public Rect getSkipArea() {
        return skipArea != null ? skipArea.toRect() : null;
    }

    public Rect getCustomArea() {
        return customArea != null? customArea.toRect() : null;
    }

    /**
     * The field is null when the JSON has no targetPackageNames, and the result is passed through
     * CollectionUtils.avoidNull.
     */
    public Set<String> getTargetPackages() {
        return CollectionUtils.avoidNull(targetPackageNames);
    }

    @Override
    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public boolean isShowAdMark() {
        return showAdMark;
    }

    /**
     * True for both the big and the small effect template.
     */
    public boolean isEffectSplash() {
        return TEMPLATE_TYPE_EFFECT_BIG.equals(getTemplate()) || TEMPLATE_TYPE_EFFECT_SMALL.equals(getTemplate());
    }

    public boolean isSharedAd() {
        return isSharedAd;
    }

    public boolean isFeedsSplash() {
        return TEMPLATE_TYPE_FEEDS.equals(getTemplate());
    }

    public String getDspBrand() {
        return mDspBrand;
    }

    /**
     * Substring tests: an area value of "PICTURE,BUTTON" makes the image and the button clickable
     * but not the icon, slogan or background. An empty or null value makes all five checks false.
     */
    public boolean isImageClickable() {
        return !TextUtils.isEmpty(clickableArea) && clickableArea.contains(CLICKABLE_AREA_PICTURE);
    }

    public boolean isIconClickable() {
        return !TextUtils.isEmpty(clickableArea) && clickableArea.contains(CLICKABLE_AREA_ICON);
    }

    public boolean isButtonClickable() {
        return !TextUtils.isEmpty(clickableArea) && clickableArea.contains(CLICKABLE_AREA_BUTTON);
    }

    public boolean isSloganClickable() {
        return !TextUtils.isEmpty(clickableArea) && clickableArea.contains(CLICKABLE_AREA_SLOGAN);
    }

    public boolean isBackgroundClickable() {
        return !TextUtils.isEmpty(clickableArea) && clickableArea.contains(CLICKABLE_AREA_OTHER);
    }

    public String getSharedDescription(Context context) {
        return sharedDescription + " " + sharedUrl + " " +
                context.getString(R.string.ad_sdk__shared_description);
    }

    /**
     * A horizontal video needs both the image and the video file on disk, a vertical video needs
     * only the video, and every other template needs only the image.
     */
    public boolean isHitCacheOfSplashAd() {
        if (isVideo() && isHorizontalVideo()) {
            return FileUtils.exists(getSplashImagePath()) && FileUtils.exists(getSplashVideoPath());
        } else if (isVideo() && isVerticalVideo()) {
            return FileUtils.exists(getSplashVideoPath());
        } else {
            return FileUtils.exists(getSplashImagePath());
        }
    }

    /**
     * Rectangle as the server sends it: the top-left corner plus a size.
     */
    public static class AdRect {
        @Expose
        int x;

        @Expose
        int y;

        @Expose
        int width;

        @Expose
        int height;

        /**
         * Turns the size into edges. For example, x 10, y 20, width 100 and height 50 give left
         * 10, top 20, right 110 and bottom 70.
         */
        Rect toRect() {
            Rect rect = new Rect();

            rect.left = x;
            rect.top = y;
            rect.right = rect.left + width;
            rect.bottom = rect.top + height;

            return rect;
        }

        /**
         * Accepts either an empty string, which maps to null, or an object with integer x, y,
         * width and height keys.
         */
        static class AdRectDeserializer implements JsonDeserializer<AdRect> {
            @Override
            public AdRect deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                // An empty string means the area is not set
                if (json.isJsonPrimitive() && json.getAsString().equals("")) {
                    return null;
                } else {
                    AdRect adRect = new AdRect();
                    // Each key is read directly. If a key is missing, get returns null and the
                    // getAsInt call on it throws.
                    adRect.x = json.getAsJsonObject().get("x").getAsInt();
                    adRect.y = json.getAsJsonObject().get("y").getAsInt();
                    adRect.width = json.getAsJsonObject().get("width").getAsInt();
                    adRect.height = json.getAsJsonObject().get("height").getAsInt();
                    return adRect;
                }
            }
        }
    }
}
