/* Stand-in for the 优量汇 banner: a placeholder view inside this one once it loads. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

import adstub.AdPlaceholder;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Unlike 优量汇, which fetches a banner over the network, this stub fails only on an empty
     * position id and otherwise shows a local placeholder.
     */
    public void loadAD() {
        final AdError error = NoAd.check(posId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            AdPlaceholder placeholder = new AdPlaceholder(getContext(), Color.rgb(0x02, 0x77, 0xBD), "优量汇 Banner", false, new AdPlaceholder.Listener() {
                @Override
                public void onShow() {
                    listener.onADExposure();
                }

                @Override
                public void onClick() {
                    listener.onADClicked();
                }
            });
            removeAllViews();
            addView(placeholder.getView());
            listener.onADReceive();
        });
    }
}
