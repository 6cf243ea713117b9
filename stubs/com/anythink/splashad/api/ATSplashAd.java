/* Stand-in for the topOn splash: loads a placeholder that, once shown, is dismissed after its countdown. */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

import adstub.AdPlaceholder;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private final AdPlaceholder placeholder;

    /**
     * This stub ignores localExtra and fetchAdTimeout, so a load never times out; the real SDK
     * stops waiting after fetchAdTimeout milliseconds.
     */
    public ATSplashAd(Context context, String placementId, Map<String, Object> localExtra, ATSplashAdListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
        final ATAdInfo info = ATAdInfo.of(placementId);
        placeholder = new AdPlaceholder(context, Color.rgb(0x2E, 0x7D, 0x32), "topOn 开屏广告", true, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow(info);
            }

            @Override
            public void onClick() {
                listener.onAdClick(info);
            }

            @Override
            public void onEnd() {
                listener.onAdDismiss(info, null);
            }
        });
    }

    public void loadAd() {
        final AdError error = ATAdInfo.check(placementId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onNoAdError(error);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        container.removeAllViews();
        container.addView(placeholder.getView());
    }
}
