/* Stand-in for the 优量汇 interstitial, shown as a full-screen placeholder that closes after its countdown. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

import adstub.AdPlaceholder;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private AdPlaceholder placeholder;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Unlike 优量汇, which fetches the ad over the network, this stub fails only on an empty position
     * id and otherwise builds a local placeholder.
     */
    private void load(final String label, final int color) {
        final AdError error = NoAd.check(posId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            placeholder = new AdPlaceholder(activity, color, label, true, new AdPlaceholder.Listener() {
                @Override
                public void onShow() {
                    listener.onADExposure();
                }

                @Override
                public void onClick() {
                    listener.onADClicked();
                }

                @Override
                public void onEnd() {
                    listener.onADClosed();
                }
            });
            listener.onADReceive();
        });
    }

    public void loadAD() {
        load("优量汇 插屏", Color.rgb(0x00, 0x83, 0x8F));
    }

    public void loadFullScreenAD() {
        load("优量汇 全屏视频", Color.rgb(0x28, 0x35, 0x93));
    }

    public void show() {
        placeholder.showFullScreen(activity);
    }

    public void showFullScreenAD(Activity activity) {
        placeholder.showFullScreen(activity);
    }
}
