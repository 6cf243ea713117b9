/* Stand-in for a 穿山甲 reward video: a full-screen placeholder that rewards, then closes, after its countdown. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import adstub.AdPlaceholder;

public class TTRewardVideoAd {
    private final AdPlaceholder placeholder;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    TTRewardVideoAd(Context context) {
        placeholder = new AdPlaceholder(context, Color.rgb(0x6A, 0x1B, 0x9A), "穿山甲 激励视频", true, new AdPlaceholder.Listener() {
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
                // This stub always reports the reward as verified; the real SDK passes its
                // verification result, which can be false.
                listener.onRewardVerify(true);
                listener.onAdClose();
            }
        });
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        placeholder.showFullScreen(activity);
    }
}
