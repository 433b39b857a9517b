/*
 * Routes a share request from a web page to the Umeng social share library. share and shareLink
 * are the entry points, and each first stores the request on the MarioWebViewActivity.
 * checkAuthAndInstall then confirms that the target app is installed and, on API 23 and later,
 * that external storage write permission is held. Only if both hold does it dispatch by type code
 * to a builder that fills a ShareAction and calls share(). When permission is missing, the stored
 * request is replayed by the activity's permission callback for request code 100.
 */
package com.miui.zeus.mario.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.widget.Toast;

import com.xiaomi.ad.sdk.common.util.MLog;
import com.miui.zeus.mario.sdk.web.MarioWebViewActivity;
import com.miui.zeus.mario.sdk.web.UMShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {
    private static final String TAG = "ShareUtil";

    /**
     * Type codes read from UMShareInfo.type; checkInstall, both dispatchers and the activity's
     * permission callback compare against these four values, and a code outside them makes both
     * dispatchers do nothing.
     */
    public static final int SHARE_TYPE_CIRCLE = 1;
    public static final int SHARE_TYPE_WEIXIN = 2;
    public static final int SHARE_TYPE_QQ = 3;
    public static final int SHARE_TYPE_SMS = 4;

    /**
     * Shares image and text content; activity must be a MarioWebViewActivity, because the cast
     * below throws for any other Activity.
     */
    public static void share(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        ((MarioWebViewActivity) activity).setUmShareInfo(shareInfo);

        // The request was stored before this check so that, when the check fails only because
        // permission was just requested, the activity still holds it and can finish the share
        // after the grant.
        if (checkAuthAndInstall(activity, shareInfo)) {
            if (shareInfo.type == SHARE_TYPE_CIRCLE) {
                shareToCircle(activity, shareInfo);
            } else if (shareInfo.type == SHARE_TYPE_QQ) {
                shareToQQ(activity, shareInfo);
            } else if (shareInfo.type == SHARE_TYPE_WEIXIN) {
                shareToWeiXin(activity, shareInfo);
            } else if (shareInfo.type == SHARE_TYPE_SMS) {
                shareToSMS(activity, shareInfo);
            }
        }
    }

    /**
     * Shares a link card for the three app targets, while SMS has no link form here and falls back
     * to plain text; the same activity precondition and storing as in share apply.
     */
    public static void shareLink(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        ((MarioWebViewActivity) activity).setUmShareInfo(shareInfo);
        if (checkAuthAndInstall(activity, shareInfo)) {
            // Example: type 2 passes here and goes to shareToLink, which picks SHARE_MEDIA.WEIXIN
            // from the same code.
            if (shareInfo.type == SHARE_TYPE_CIRCLE || shareInfo.type == SHARE_TYPE_QQ ||
                    shareInfo.type == SHARE_TYPE_WEIXIN) {
                shareToLink(activity, shareInfo);
            } else if (shareInfo.type == SHARE_TYPE_SMS) {
                shareToSMS(activity, shareInfo);
            }
        }
    }

    /**
     * Returns true for codes with no app to check, such as SHARE_TYPE_SMS (4) or an unknown code;
     * for the three app targets it asks UMShareAPI whether the app is installed and shows a short
     * toast when it is not.
     */
    private static boolean checkInstall(Activity activity, int shareType) {
        boolean isHasInstall = true;
        switch (shareType) {
            case SHARE_TYPE_WEIXIN:
                isHasInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
                if (!isHasInstall) {
                    MLog.d(TAG, "do not install weixin");
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;
            case SHARE_TYPE_QQ:
                isHasInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
                if (!isHasInstall) {
                    MLog.d(TAG, "do not install qq");
                    Toast.makeText(activity, "请先安装qq", Toast.LENGTH_SHORT).show();
                }
                break;
            case SHARE_TYPE_CIRCLE:
                // The circle target is checked with its own SHARE_MEDIA value but logs and shows
                // the same message as the WEIXIN case.
                isHasInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE);
                if (!isHasInstall) {
                    MLog.d(TAG, "do not install weixin");
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        return isHasInstall;
    }

    /**
     * Builds an image share with an optional thumbnail; with no bitmap only the description text
     * is sent. It does not check its arguments, so callers pass a non-null activity and request.
     */
    public static void shareToCircle(Activity activity, UMShareInfo shareInfo) {
        ShareAction action = new ShareAction(activity);
        if (shareInfo.bitmap != null) {
            UMImage image = wrapperImage(activity, shareInfo.bitmap);
            if (shareInfo.thumb != null) {
                image.setThumb(wrapperImage(activity, shareInfo.thumb));
            }
            image.setDescription(shareInfo.description);
            action.withMedia(image);
        }
        action.withText(shareInfo.description);
        // With a null listener the action has no callback, so no share result reaches the page.
        if (shareInfo.umShareListener != null) {
            action.setCallback(shareInfo.umShareListener);
        }
        // The platform picks which app receives the share and is set last, just before share()
        // sends it.
        action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        action.share();
        MLog.d(TAG, "share to circle, info = " + shareInfo.toString());
    }

    public static void shareToWeiXin(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        ShareAction action = new ShareAction(activity);
        if (shareInfo.bitmap != null) {
            UMImage image = wrapperImage(activity, shareInfo.bitmap);
            if (shareInfo.thumb != null) {
                image.setThumb(wrapperImage(activity, shareInfo.thumb));
            }

            image.setDescription(shareInfo.description);
            action.withMedia(image);
        }

        action.withText(shareInfo.description);
        if (shareInfo.umShareListener != null) {
            action.setCallback(shareInfo.umShareListener);
        }

        action.setPlatform(SHARE_MEDIA.WEIXIN);
        action.share();

        MLog.d(TAG, "share to weixin, info = " + shareInfo.toString());
    }

    /**
     * Built like the WEIXIN share but adds no text to the action, so without a bitmap it carries
     * only the platform and callback.
     */
    public static void shareToQQ(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        ShareAction action = new ShareAction(activity);
        if (shareInfo.bitmap != null) {
            UMImage image = wrapperImage(activity, shareInfo.bitmap);
            if (shareInfo.thumb != null) {
                image.setThumb(wrapperImage(activity, shareInfo.thumb));
            }
            image.setDescription(shareInfo.description);
            action.withMedia(image);
        }

        if (shareInfo.umShareListener != null) {
            action.setCallback(shareInfo.umShareListener);
        }

        action.setPlatform(SHARE_MEDIA.QQ);
        action.share();

        MLog.d(TAG, "share to qq, info = " + shareInfo.toString());
    }

    /**
     * Builds a link card from shareUrl, title, linkThumb and description. The platform is chosen
     * from the type after the media is attached, and any type outside the three app codes returns
     * before share(), so nothing is sent.
     */
    public static void shareToLink(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        ShareAction action = new ShareAction(activity);
        UMWeb web = new UMWeb(shareInfo.shareUrl);
        web.setTitle(shareInfo.title);
        web.setThumb(new UMImage(activity, shareInfo.linkThumb));
        web.setDescription(shareInfo.description);

        if (shareInfo.umShareListener != null) {
            action.setCallback(shareInfo.umShareListener);
        }
        action.withMedia(web);

        if (shareInfo.type == SHARE_TYPE_CIRCLE) {
            action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (shareInfo.type == SHARE_TYPE_WEIXIN) {
            action.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (shareInfo.type == SHARE_TYPE_QQ) {
            action.setPlatform(SHARE_MEDIA.QQ);
        } else {
            return;
        }

        action.share();

        MLog.d(TAG, "share to shareToLink, info = " + shareInfo.toString());

    }

    /**
     * Sends plain text from smsDescription, a field separate from description, so the SMS text can
     * differ from the app share text.
     */
    public static void shareToSMS(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        ShareAction action = new ShareAction(activity);
        action.withText(shareInfo.smsDescription);
        if (shareInfo.umShareListener != null) {
            action.setCallback(shareInfo.umShareListener);
        }
        action.setPlatform(SHARE_MEDIA.SMS);
        action.share();

        MLog.d(TAG, "share to sms, info = " + shareInfo.toString());
    }

    /**
     * Wraps a bitmap in the library's image type, bound to this activity.
     */
    private static UMImage wrapperImage(Activity activity, Bitmap bitmap) {
        return new UMImage(activity, bitmap);
    }

    /**
     * Returns true only when the install check passes and, on API 23 and later,
     * WRITE_EXTERNAL_STORAGE is granted. If it is not granted, it starts the system prompt with
     * code 100 and returns false. Below API 23 the permission comes with install, so there is no
     * runtime check.
     */
    private static boolean checkAuthAndInstall(Activity activity, UMShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return false;
        }

        if (checkInstall(activity, shareInfo.type)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    // Code 100 must match the value checked in
                    // MarioWebViewActivity.onRequestPermissionsResult, or a grant will not resume
                    // the share.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
