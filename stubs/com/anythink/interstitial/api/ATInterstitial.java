/* Stand-in for the topOn interstitial: a full-screen placeholder that closes after its countdown. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import adstub.AdPlaceholder;

public class ATInterstitial {
    private final Context context;
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-empty placement id reports loaded on the next main-looper turn with no network
     * fetch, unlike topOn, which requests the ad and can fail.
     */
    public void load() {
        final AdError error = ATAdInfo.check(placementId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onInterstitialAdLoadFail(error);
            } else {
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        final ATAdInfo info = ATAdInfo.of(placementId);
        new AdPlaceholder(context, Color.rgb(0x55, 0x8B, 0x2F), "topOn 插屏", true, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                listener.onInterstitialAdShow(info);
            }

            @Override
            public void onClick() {
                listener.onInterstitialAdClicked(info);
            }

            @Override
            public void onEnd() {
                listener.onInterstitialAdClose(info);
            }
        }).showFullScreen(activity);
    }
}
