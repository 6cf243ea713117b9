/* Stand-in for a 穿山甲 full-screen video ad: a full-screen placeholder that closes after its countdown. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import adstub.AdPlaceholder;

public class TTFullScreenVideoAd {
    private final AdPlaceholder placeholder;
    private FullScreenVideoAdInteractionListener listener;

    /**
     * The 穿山甲 listener also has onVideoComplete and onSkippedVideo, which this stub neither
     * declares nor calls.
     */
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }

    TTFullScreenVideoAd(Context context) {
        placeholder = new AdPlaceholder(context, Color.rgb(0xAD, 0x14, 0x57), "穿山甲 全屏视频", true, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onEnd() {
                listener.onAdClose();
            }
        });
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        placeholder.showFullScreen(activity);
    }
}
