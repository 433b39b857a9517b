/*
 * Renders an invitation share card to a bitmap, plus an optional scaled thumbnail. Builder
 * collects drawables, text, colors and pixel sizes. build() runs buildShareView, which fills every
 * unset value from resources and feeds the pieces to a ShareViewGenerator in a fixed order over a
 * fresh ShareViewBuilder. create() then yields the root ViewGroup. build() measures that root at
 * an exact size, lays it out and draws it onto a bitmap. The outer class only holds the finished
 * bitmaps.
 */
package com.miui.zeus.mario.sdk.shareConverter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.mario.sdk.R;
import com.miui.zeus.mario.sdk.shareConverter.builder.ShareViewBuilder;

public class ShareViewHelper {
    private static final String TAG = "ShareViewHelper";
    private Bitmap mShareBitmap;
    private Bitmap mShareThumbnail;

    /**
     * The constructor copies the two bitmap references that build() has just filled on the
     * Builder. The getters hand back those same instances without copying.
     */
    private ShareViewHelper(Builder builder) {
        this.mShareBitmap = builder.mShareBitmap;
        this.mShareThumbnail = builder.mShareThumbnail;
    }

    public Bitmap getViewBitmap() {
        return mShareBitmap;
    }

    public Bitmap getShareThumbnail() {
        return mShareThumbnail;
    }

    /**
     * Every field starts at 0, null or empty, and buildShareView treats those values as unset. It
     * writes the resource default back into the field. So explicitly passing 0 also yields the
     * default, negative sizes pass through unchanged, and a second build() reuses the values
     * already filled in.
     */
    public static class Builder {

        private final Activity mActivity;

        private Drawable mBackgoundDrawable;
        private String mTitle;
        private String mContent;
        private Drawable mHeadView;
        private Drawable mQrCode;
        private String mNickName;
        private int mShareBitmapHeight;
        private int mShareBitmapWidth;
        private int mShareThumbnailHeight;
        private int mShareThumbnailWidth;
        private Bitmap mShareBitmap;
        private Bitmap mShareThumbnail;
        private String mInvitationCode;
        private int mShareViewHeight;
        private int mShareViewWidth;
        private int mHeaderViewSize;
        private int mHeaderViewMarginTop;
        private int mQrCodeWidth;
        private int mQrCodeHeight;
        private int mQrCodeMarginTop;
        private int mNickNameWidth;
        private int mNickNameMarginLeft;
        private int mNickNameMarginTop;
        private int mNickNameSize;
        private String mNickNameColor;
        private int mInvitationCodeMarginTop;
        private int mInvitationCodeSize;
        private String mInvitationCodeColor;
        private ViewGroup mParent;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public Builder setInvitationCodeSize(int dimension) {
            this.mInvitationCodeSize = dimension;
            return this;
        }

        public Builder setInvitationCodeColor(String color) {
            this.mInvitationCodeColor = color;
            return this;
        }

        public Builder setInvitationCodeMarginTop(int dimension) {
            this.mInvitationCodeMarginTop = dimension;
            return this;
        }

        public Builder setNickNameWidth(int dimension) {
            this.mNickNameWidth = dimension;
            return this;
        }

        public Builder setNickNameMarginLeft(int dimension) {
            this.mNickNameMarginLeft = dimension;
            return this;
        }

        public Builder setNickNameMarginTop(int nickNameMarginTop) {
            this.mNickNameMarginTop = nickNameMarginTop;
            return this;
        }

        public Builder setNickNameSize(int nickNameSize) {
            this.mNickNameSize = nickNameSize;
            return this;
        }

        public Builder setNickNameColor(String color) {
            this.mNickNameColor = color;
            return this;
        }

        /**
         * Width and height fall back independently to the same qrCode_size resource, so setting
         * only one of them can give a non-square code.
         */
        public Builder setQrCodeWidth(int dimension) {
            this.mQrCodeWidth = dimension;
            return this;
        }

        public Builder setQrCodeHeight(int dimension) {
            this.mQrCodeHeight = dimension;
            return this;
        }

        public Builder setQrCodeMarginTop(int dimension) {
            this.mQrCodeMarginTop = dimension;
            return this;
        }

        public Builder setHeaderViewSize(int dimension) {
            this.mHeaderViewSize = dimension;
            return this;
        }

        public Builder setHeaderViewMarginTop(int dimension) {
            this.mHeaderViewMarginTop = dimension;
            return this;
        }

        public Builder setShareViewWidth(int dimension) {
            this.mShareViewWidth = dimension;
            return this;
        }

        public Builder setShareViewHeight(int dimension) {
            this.mShareViewHeight = dimension;
            return this;
        }

        public Builder setParent(ViewGroup parent) {
            this.mParent = parent;
            return this;
        }

        public Builder setShareBitmapHeight(int dimension) {
            this.mShareBitmapHeight = dimension;
            return this;
        }

        public Builder setShareBitmapWidth(int dimension) {
            this.mShareBitmapWidth = dimension;
            return this;
        }

        /**
         * A null drawable is only logged here. buildShareView later replaces it with the bg_circle
         * drawable.
         */
        public Builder setBackgroudView(Drawable drawable) {
            if (drawable == null) {
                MLog.e(TAG, "backgroundView is null");
            }
            this.mBackgoundDrawable = drawable;
            return this;
        }

        public Builder setShareThumbnailHeight(int dimension) {
            this.mShareThumbnailHeight = dimension;
            return this;
        }

        public Builder setShareThumbnailWidth(int dimension) {
            this.mShareThumbnailWidth = dimension;
            return this;
        }

        public Builder addTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder addContent(String content) {
            this.mContent = content;
            return this;
        }

        /**
         * Like the background, a null head drawable is only logged here, and buildShareView
         * substitutes the header drawable.
         */
        public Builder addHeadView(Drawable headView) {
            if (headView == null) {
                MLog.e(TAG, "headerView is null");
            }
            this.mHeadView = headView;
            return this;
        }

        /**
         * Null and "" are both rejected at once with IllegalStateException. If this is never
         * called, buildShareView throws IllegalArgumentException instead.
         */
        public Builder addNickName(String nickName) {
            if (TextUtils.isEmpty(nickName)) {
                throw new IllegalStateException("NickName is null");
            }
            this.mNickName = nickName;
            return this;
        }

        /**
         * This uses the same eager check as addNickName. A missing invitation code is caught again
         * in buildShareView.
         */
        public Builder addInvitationNumber(String invitationNumber) {
            if (TextUtils.isEmpty(invitationNumber)) {
                throw new IllegalStateException("InvitationNumber is null");
            }
            this.mInvitationCode = invitationNumber;
            return this;
        }

        /**
         * Only null is checked here. The later check in buildShareView covers the case where this
         * method is never called.
         */
        public Builder addQrCode(Drawable qrCode) {
            if (qrCode == null) {
                throw new IllegalStateException("qrCode is null");
            }
            this.mQrCode = qrCode;
            return this;
        }

        /**
         * Pieces go to the generator in order: layout, header, QR code, nickname, invitation code.
         * A missing QR code, nickname or invitation code throws partway through, after earlier
         * pieces were already passed on. The generator and builder are local, so they are
         * discarded.
         */
        private ViewGroup buildShareView() {
            ShareViewBuilder shareViewBuilder = new ShareViewBuilder(mActivity);
            ShareViewGenerator generator = new ShareViewGenerator(shareViewBuilder);

            if (mBackgoundDrawable == null) {
                mBackgoundDrawable = mActivity.getResources().getDrawable(R.drawable.bg_circle);
            }

            if (mShareViewHeight == 0) {
                mShareViewHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.share_view_height);
            }

            if (mShareViewWidth == 0) {
                mShareViewWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.share_view_width);
            }
            // The width and height resolved just above are the same fields build() later passes to
            // the exact measure specs, so the layout and the bitmap agree on size.
            generator.constructLayout(mBackgoundDrawable, mShareViewWidth, mShareViewHeight);

            if (mHeadView == null) {
                MLog.d(TAG, "headerView is null");
                mHeadView = mActivity.getResources().getDrawable(R.drawable.header);
            }

            if (mHeaderViewSize == 0) {
                mHeaderViewSize = mActivity.getResources().getDimensionPixelSize(R.dimen.header_size);
            }

            if (mHeaderViewMarginTop == 0) {
                mHeaderViewMarginTop = mActivity.getResources().getDimensionPixelSize(R.dimen.header_margin_top);
            }
            generator.constructHeader(mHeadView, mHeaderViewSize,
                    mHeaderViewMarginTop);

            // This guard exists because addQrCode may never have been called; that method only
            // rejects an explicit null.
            if (mQrCode == null) {
                throw new IllegalArgumentException("qrCode must not be null");
            }

            if (mQrCodeWidth == 0) {
                mQrCodeWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.qrCode_size);
            }

            if (mQrCodeHeight == 0) {
                mQrCodeHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.qrCode_size);
            }

            if (mQrCodeMarginTop == 0) {
                mQrCodeMarginTop = mActivity.getResources().getDimensionPixelSize(R.dimen.qrCode_margin_top);
            }
            generator.constructQrCode(mQrCode, mQrCodeWidth,
                    mQrCodeHeight, mQrCodeMarginTop);

            // TextUtils.isEmpty makes null and "" both fail, matching the check in addNickName.
            if (TextUtils.isEmpty(mNickName)) {
                throw new IllegalArgumentException("nickName must not be null");
            }

            if (mNickNameWidth == 0) {
                mNickNameWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.nickName_width);
            }
            if (mNickNameMarginLeft == 0) {
                mNickNameMarginLeft = mActivity.getResources().getDimensionPixelSize(R.dimen.nickName_margin_left);
            }
            if (mNickNameMarginTop == 0) {
                mNickNameMarginTop = mActivity.getResources().getDimensionPixelSize(R.dimen.nickName_margin_top);
            }
            if (mNickNameSize == 0) {
                mNickNameSize = mActivity.getResources().getDimensionPixelSize(R.dimen.nickName_size);
            }
            // The color stays a string and is passed to the generator unparsed. Only an empty or
            // null value is replaced, with the nickName_color string resource.
            if (TextUtils.isEmpty(mNickNameColor)) {
                mNickNameColor = mActivity.getResources().getString(R.string.nickName_color);
            }

            generator.constructNickNameTextView(mNickName, mNickNameWidth, mNickNameMarginLeft, mNickNameMarginTop, mNickNameSize, mNickNameColor);

            if (TextUtils.isEmpty(mInvitationCode)) {
                throw new IllegalArgumentException("invitationCode must not be null");
            }

            if (mInvitationCodeMarginTop == 0) {
                mInvitationCodeMarginTop = mActivity.getResources().getDimensionPixelSize(R.dimen.invitationCode_margin_top);
            }
            if (mInvitationCodeSize == 0) {
                mInvitationCodeSize = mActivity.getResources().getDimensionPixelSize(R.dimen.invitationCode_size);
            }

            // As with the nickname color, only an empty or null value falls back, here to the
            // invitationCode_color resource.
            if (TextUtils.isEmpty(mInvitationCodeColor)) {
                mInvitationCodeColor = mActivity.getResources().getString(R.string.invitationCode_color);
            }
            generator.constructInvitationCodeTextView(mInvitationCode, mInvitationCodeMarginTop, mInvitationCodeSize, mInvitationCodeColor);

            return shareViewBuilder.create();
        }

        /**
         * The activity check must come before buildShareView, which reads every default from
         * mActivity's resources. Each call creates a new ShareViewBuilder and replaces both
         * bitmaps. A ShareViewHelper returned earlier keeps its own references.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public ShareViewHelper build() {
            if (mActivity == null) {
                throw new IllegalStateException("activity == null");
            }

            ViewGroup rootView = buildShareView();

            // Both measure specs use mShareViewWidth and mShareViewHeight, which buildShareView set
            // to the share_view_width and share_view_height resources when left at 0. The bitmap
            // takes this measured size.
            rootView.measure(View.MeasureSpec.makeMeasureSpec(mShareViewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mShareViewHeight, View.MeasureSpec.EXACTLY));
            // Laying out at the origin with the measured size makes getWidth() and getHeight() on
            // the next line equal that measured size.
            rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
            // RGB_565 uses two bytes per pixel and has no alpha channel. For example, a 720 by
            // 1280 card takes 720 × 1280 × 2 = 1,843,200 bytes, and anything the view leaves
            // transparent gets no transparency in the result.
            mShareBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mShareBitmap);
            // Drawing goes straight into mShareBitmap through this canvas, so the bitmap is
            // complete once draw returns.
            rootView.draw(canvas);

            // Unlike the view sizes, the thumbnail width and height get no resource default; when
            // either is left at 0 there is no thumbnail (null), as a zero-sized bitmap can't be made.
            mShareThumbnail = mShareThumbnailWidth > 0 && mShareThumbnailHeight > 0
                    ? ThumbnailUtils.extractThumbnail(mShareBitmap, mShareThumbnailWidth, mShareThumbnailHeight)
                    : null;

            // The bitmaps are filled before this constructor runs, because the constructor reads
            // them from this Builder.
            return new ShareViewHelper(this);
        }
    }
}
