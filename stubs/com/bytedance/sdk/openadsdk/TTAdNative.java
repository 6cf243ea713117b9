/*
 * Stand-in for the 穿山甲 ad SDK's loader: a request with an empty code id fails through onError;
 * any other loads at once, on the main looper, a placeholder ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import adstub.AdPlaceholder;

public class TTAdNative {
    static final int ERROR_NO_ID = 40006;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private static boolean failed(AdSlot slot, ErrorListener listener) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            AdPlaceholder.post(() -> listener.onError(ERROR_NO_ID, "code id is empty"));
            return true;
        }
        return false;
    }

    /**
     * This stub ignores timeout, so onTimeout is never called; the real SDK calls it when the
     * splash ad does not load in time.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        if (!failed(slot, listener::onError)) {
            AdPlaceholder.post(() -> listener.onSplashAdLoad(new TTSplashAd(context)));
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (!failed(slot, listener::onError)) {
            AdPlaceholder.post(() -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(context)));
        }
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (!failed(slot, listener::onError)) {
            AdPlaceholder.post(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd(context)));
        }
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (!failed(slot, listener::onError)) {
            AdPlaceholder.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot, false))));
        }
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (!failed(slot, listener::onError)) {
            AdPlaceholder.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot, true))));
        }
    }
}
