/* Stand-in for the 优量汇 reward video: a full-screen placeholder that rewards, then closes, after its countdown. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

import java.util.Collections;

import adstub.AdPlaceholder;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final AdPlaceholder placeholder;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
        placeholder = new AdPlaceholder(context, Color.rgb(0x45, 0x27, 0xA0), "优量汇 激励视频", true, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                listener.onADShow();
            }

            @Override
            public void onClick() {
                listener.onADClick();
            }

            @Override
            public void onEnd() {
                listener.onReward(Collections.singletonMap("transId", (Object) (posId + ":" + System.currentTimeMillis())));
                listener.onADClose();
            }
        });
    }

    /**
     * Unlike 优量汇, which fetches the video over the network, this stub fails only on an empty
     * position id and has nothing to download.
     */
    public void loadAD() {
        final AdError error = NoAd.check(posId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onADLoad();
            }
        });
    }

    public void showAD(Activity activity) {
        placeholder.showFullScreen(activity);
    }
}
