/* Stand-in for the topOn reward video: a full-screen placeholder that rewards, then closes, after its countdown. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import adstub.AdPlaceholder;

public class ATRewardVideoAd {
    private final Context context;
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Loading never touches the network here: any non-empty placement id reports loaded on the
     * next main-looper turn, where topOn fetches the ad.
     */
    public void load() {
        final AdError error = ATAdInfo.check(placementId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdFailed(error);
            } else {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        final ATAdInfo info = ATAdInfo.of(placementId);
        new AdPlaceholder(context, Color.rgb(0x1B, 0x5E, 0x20), "topOn 激励视频", true, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                listener.onRewardedVideoAdPlayStart(info);
            }

            @Override
            public void onClick() {
                listener.onRewardedVideoAdPlayClicked(info);
            }

            @Override
            public void onEnd() {
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
            }
        }).showFullScreen(activity);
    }
}
