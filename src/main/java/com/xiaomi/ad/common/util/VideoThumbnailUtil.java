/*
 * Reads a video file with MediaMetadataRetriever, either to grab one frame as a Bitmap or to check
 * whether the file has an audio track. Each method first checks that the path is non-empty and the
 * file exists. It then opens a fresh retriever and releases it in a finally block, so the
 * retriever is freed even when reading fails. Failures give null or false rather than an
 * exception.
 */
package com.xiaomi.ad.common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 提取视频的缩略图（第一帧）、判断视频中是否包含音频
 */
public class VideoThumbnailUtil {

    private VideoThumbnailUtil() {
    }

    /**
     * Returns the frame nearest to timeFromUs microseconds. It returns null for an empty path, a
     * missing file or any RuntimeException while reading. OPTION_CLOSEST picks the nearest frame,
     * not only a sync frame.
     */
    public static Bitmap getFrameAtTime(long timeFromUs, String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(timeFromUs,
                MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException ex) {
            // Ignore failures while reading the frame.
        } finally {
            try {
                // Runs whether or not the frame was read, so each call frees its own retriever.
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    public static Bitmap getFirstFrameThumbnail(String filePath) throws IOException {
        // Time 0 with OPTION_CLOSEST gives the frame nearest the start of the video.
        return getFrameAtTime(0, filePath);
    }

    /**
     * 判断文件是否包含音轨
     *
     * @param filePath 文件路径
     * @return true 包含音轨
     */
    public static boolean isAudioInVideoFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String hasAudio = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // Any non-empty metadata value counts as having audio; the text of the value is not
            // compared.
            return !TextUtils.isEmpty(hasAudio);
        } catch (Exception ex) {
        } finally {
            // Released on every path, as in getFrameAtTime.
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        // 异常情况暂且认为没有audio
        return false;
    }
}
