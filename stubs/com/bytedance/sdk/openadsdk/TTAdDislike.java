/*
 * Stand-in for the Toutiao ad SDK's dislike dialog. The stand-in shows no dislike dialog, so its
 * callback is kept and never called.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
