/*
 * Stand-in for the 优量汇 splash: a placeholder in the given container that ticks each second and
 * is dismissed when its countdown ends or the skip view is tapped.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

import java.util.Collections;
import java.util.Map;

import adstub.AdPlaceholder;

public class SplashAD {
    private static final long EXPIRE_MS = 30 * 60 * 1000L;
    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay is never read in this stub, unlike 优量汇, where it caps how long the splash may
     * spend fetching before it reports onNoAD.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final AdError error = NoAd.check(posId);
        AdPlaceholder.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            AdPlaceholder placeholder = new AdPlaceholder(activity, Color.rgb(0x15, 0x65, 0xC0), "优量汇 开屏广告", true, new AdPlaceholder.Listener() {
                @Override
                public void onShow() {
                    listener.onADPresent();
                    listener.onADExposure();
                }

                @Override
                public void onClick() {
                    listener.onADClicked();
                }

                @Override
                public void onTick(long millisLeft) {
                    listener.onADTick(millisLeft);
                }

                @Override
                public void onEnd() {
                    listener.onADDismissed();
                }
            });
            skipContainer.setOnClickListener(v -> {
                placeholder.stop();
                listener.onADDismissed();
            });
            listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
            container.removeAllViews();
            container.addView(placeholder.getView());
        });
    }

    public Map<String, Object> getExt() {
        return Collections.singletonMap("pos_id", posId);
    }
}
