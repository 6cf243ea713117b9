/*
 * Stand-in for a 穿山甲 express ad, rendered at the request's accepted size (dp): a banner stays
 * until it is removed; an interstitial is shown full screen and dismissed after its countdown.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdPlaceholder;

public class TTNativeExpressAd {
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private final AdPlaceholder placeholder;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, AdSlot slot, boolean banner) {
        width = slot.getExpressViewAcceptedWidth();
        height = slot.getExpressViewAcceptedHeight();
        placeholder = new AdPlaceholder(context, banner ? Color.rgb(0xEF, 0x6C, 0x00) : Color.rgb(0xD8, 0x43, 0x15),
                banner ? "穿山甲 Banner" : "穿山甲 插屏", !banner, new AdPlaceholder.Listener() {
            @Override
            public void onShow() {
                // This stub always reports the landing-page type; the real SDK reports the ad's
                // own interaction type.
                listener.onAdShow(placeholder.getView(), INTERACTION_TYPE_LANDING_PAGE);
            }

            @Override
            public void onClick() {
                listener.onAdClicked(placeholder.getView(), INTERACTION_TYPE_LANDING_PAGE);
            }

            @Override
            public void onEnd() {
                listener.onAdDismiss();
            }
        });
        if (width > 0 && height > 0) {
            float density = context.getResources().getDisplayMetrics().density;
            placeholder.getView().setLayoutParams(new ViewGroup.LayoutParams((int) (width * density + 0.5f), (int) (height * density + 0.5f)));
        }
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        AdPlaceholder.post(() -> listener.onRenderSuccess(placeholder.getView(), width, height));
    }

    public void showInteractionExpressAd(Activity activity) {
        placeholder.showFullScreen(activity);
    }
}
