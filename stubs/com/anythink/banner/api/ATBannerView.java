/* Stand-in for the topOn banner: a placeholder view inside this one once it loads. */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import adstub.AdPlaceholder;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-empty placement id loads on the next main-looper turn without a network fetch,
     * unlike topOn, which requests the ad and can get no fill.
     */
    public void loadAd() {
        final AdError error = ATAdInfo.check(placementId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            final ATAdInfo info = ATAdInfo.of(placementId);
            AdPlaceholder placeholder = new AdPlaceholder(getContext(), Color.rgb(0x00, 0x89, 0x7B), "topOn Banner", false, new AdPlaceholder.Listener() {
                @Override
                public void onShow() {
                    listener.onBannerShow(info);
                }

                @Override
                public void onClick() {
                    listener.onBannerClicked(info);
                }
            });
            removeAllViews();
            addView(placeholder.getView());
            listener.onBannerLoaded();
        });
    }
}
