/*
 * Shows the host app's icon and name with a skip button, forwarding taps on itself and on skip to
 * a SplashSloganViewListener. The constructor records the host package from the context, inflates
 * through the overridable inflateView hook and binds the views. setSplashConfig then fills name
 * and icon and sets skip visibility. The name shown can be swapped by a static per-package table
 * of label replacements.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏页 品牌广告的 view
 */
public class SplashSloganView extends FrameLayout {

    private static final String TAG = "SplashSloganView";

    /**
     * Keyed by host package name and shared by all instances; filled once in the static block,
     * each package listing the replacements tried in order.
     */
    private static final Map<String, NameMapper[]> SPLASH_APP_NAME_MAP = new HashMap<>();

    static {
        SPLASH_APP_NAME_MAP.put("com.miui.player", new NameMapper[]{
                new NameMapper("音乐", "小米音乐")
        });
        SPLASH_APP_NAME_MAP.put("com.android.thememanager", new NameMapper[]{
                new NameMapper("个性主题", "小米主题")
        });
        SPLASH_APP_NAME_MAP.put("com.miui.video", new NameMapper[]{
                new NameMapper("视频", "小米视频")
        });
        SPLASH_APP_NAME_MAP.put("com.android.calendar", new NameMapper[]{
                new NameMapper("日历", "小米日历")
        });
        SPLASH_APP_NAME_MAP.put("com.miui.weather2", new NameMapper[]{
                new NameMapper("天气", "小米天气")
        });
        SPLASH_APP_NAME_MAP.put("com.android.browser", new NameMapper[]{
                new NameMapper("浏览器", "小米浏览器")
        });
    }

    /**
     * Taken from the context, not from SplashConfig, so the name and icon always describe the app
     * hosting the view.
     */
    private String mSplashPackage;
    private SplashSloganViewListener mListener;

    ImageView mSloganImage;
    TextView mAppNameText;
    TextView mSkipView;

    public SplashSloganView(@NonNull Context context) {
        this(context, null);
    }

    public SplashSloganView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashSloganView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSplashPackage = context.getPackageName();
        // inflateView is called during construction, so an override runs before the subclass's own
        // constructor body and fields are ready.
        View view = inflateView(context);
        init(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SplashSloganView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSplashPackage = context.getPackageName();
        View view = inflateView(context);
        init(view);
    }

    protected View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_splash_slogan, this);
    }

    private void init(View view) {
        mSloganImage = (ImageView) view.findViewById(R.id.view_slogan_image);
        mAppNameText = (TextView) view.findViewById(R.id.view_app_name);
        mSkipView = (TextView) view.findViewById(R.id.view_skip);
        // Skip and slogan taps are dropped while no listener has been set.
        mSkipView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSkipClicked();
            }
        });
        // mSloganViewClickListener is a field initializer, which runs before this constructor
        // body, so it is non-null here despite being declared further down.
        this.setOnClickListener(mSloganViewClickListener);
    }

    public void setSplashConfig(SplashConfig config) {
        String appName = AndroidUtils.getApplicationName(this.getContext(), mSplashPackage);
        // Example: a package in the table whose label equals a mapper's original name shows that
        // mapper's replacement instead; a package absent from the table, or a label matching no
        // mapper, shows its label unchanged.
        NameMapper[] mappers = SPLASH_APP_NAME_MAP.get(mSplashPackage);
        if (mappers != null) {
            for (int i = 0; i < mappers.length; i++) {
                // TextUtils.equals also treats two nulls as equal; the first match wins.
                if (TextUtils.equals(mappers[i].mAppOriginalName, appName)) {
                    appName = mappers[i].mAppShowedName;
                    break;
                }
            }
        }
        mAppNameText.setText(appName);
        // The icon is read from the same host package as the name.
        Drawable drawable = AndroidUtils.getAppIconDrawable(this.getContext(), mSplashPackage);
        mSloganImage.setImageDrawable(drawable);

        // the top-right skip position hides the skip button in the slogan area
        boolean hideSkip = (config.getSkipPosition() == SplashConfig.SKIP_POSITION_TOP_RIGHT);
        mSkipView.setVisibility(hideSkip ? View.GONE : View.VISIBLE);
    }

    public void setViewListener(SplashSloganViewListener listener) {
        this.mListener = listener;
    }

    protected View.OnClickListener mSloganViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSloganViewClicked();
            }
        }
    };

    public interface SplashSloganViewListener {
        void onSloganViewClicked();

        void onSkipClicked();
    }

    /**
     * Pairs an app label as installed with the label to display in its place.
     */
    private static class NameMapper {
        final String mAppOriginalName;
        final String mAppShowedName;

        NameMapper(String original, String showed) {
            mAppOriginalName = original;
            mAppShowedName = showed;
        }
    }
}
