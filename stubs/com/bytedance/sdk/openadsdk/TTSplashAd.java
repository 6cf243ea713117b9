/*
 * Stand-in for a 穿山甲 splash ad: a placeholder with a skip label, counting down to onAdTimeOver.
 * It is a landing-page ad, not a download ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import adstub.AdPlaceholder;

public class TTSplashAd {
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private final AdPlaceholder placeholder;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        placeholder = new AdPlaceholder(context, Color.rgb(0xC6, 0x28, 0x28), "穿山甲 开屏广告", true, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow(placeholder.getView(), INTERACTION_TYPE_LANDING_PAGE);
            }

            @Override
            public void onClick() {
                listener.onAdClicked(placeholder.getView(), INTERACTION_TYPE_LANDING_PAGE);
            }

            @Override
            public void onEnd() {
                listener.onAdTimeOver();
            }
        });
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.BLACK);
        skip.setOnClickListener(v -> {
            placeholder.stop();
            listener.onAdSkip();
        });
        placeholder.getView().addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    /**
     * This stub ignores the listener; the real SDK reports a download ad's progress to it.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public View getSplashView() {
        return placeholder.getView();
    }
}
