/*
 * One instance per ad request acts both as the 穿山甲 load listener and as the loaded ad's
 * interaction listener. Each load callback attaches this instance to the ad and shows it at once.
 * An express ad is rendered first, then placed in the banner container if one was set, or shown as
 * an interstitial otherwise. Every error and interaction goes through sendAdEvent, which sends the
 * state with AdInfo to the game and also reports it through SdkUtils.reportAdEvent.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.BaseBridge;
import com.ltyouxisdk.sdk.util.LOG;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 穿山甲: the listener of every load (splash, full-screen video, reward video, express interstitial
 * and banner) and of the loaded ad's events, which reach the game as SdkUtils' ad_* states. Each ad
 * that loads is shown; a banner goes into the shared banner container.
 */
public class AdLoadListener extends BaseBridge implements TTAdNative.SplashAdListener,
        TTAdNative.FullScreenVideoAdListener, TTAdNative.RewardVideoAdListener, TTAdNative.NativeExpressAdListener,
        TTSplashAd.AdInteractionListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener,
        TTRewardVideoAd.RewardAdInteractionListener, TTNativeExpressAd.ExpressAdInteractionListener {
    private static final String TAG = "AdLoadListener";
    /** AdInfo's type of a splash ad. */
    private static final int SPLASH_TYPE = 2;

    private final Activity activity;
    private final AdInfo adInfo;
    /**
     * A null container here makes a rendered express ad show as an interstitial, so a banner's
     * container must be set before the load.
     */
    private FrameLayout bannerContainer;
    /**
     * Kept so that onRenderSuccess can show the same ad that was rendered.
     */
    private TTNativeExpressAd expressAd;

    public AdLoadListener(Activity activity, EgretNativeAndroid egretNative, AdInfo adInfo) {
        super(egretNative);
        this.activity = activity;
        this.adInfo = adInfo;
    }

    public void setBannerContainer(FrameLayout bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    /**
     * The game and the report always receive the same state for the same AdInfo.
     */
    private void sendAdEvent(String state) {
        sendCallback(state, adInfo);
        SdkUtils.reportAdEvent(activity, state, adInfo);
    }

    @Override
    public void onError(int code, String message) {
        LOG.e(TAG, "onError code=" + code + " message=" + message);
        sendAdEvent(SdkUtils.AD_ERROR);
    }

    @Override
    public void onTimeout() {
        LOG.e(TAG, "onTimeout");
        sendAdEvent(SdkUtils.AD_ERROR);
    }

    /**
     * A loaded splash is only logged, and nothing here attaches this instance to it or shows it.
     */
    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        LOG.d(TAG, "onSplashAdLoad");
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(this);
        ad.showFullScreenVideoAd(activity);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(this);
        ad.showRewardVideoAd(activity);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            // An empty or null list is treated as error code 0, so the game still receives
            // AD_ERROR.
            onError(0, "no express ad");
            return;
        }
        // Only the first express ad is used, and any others in the list are ignored.
        expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);
        // Rendering finishes later in onRenderSuccess; a render failure arrives there only if the
        // SDK reports it through onError.
        expressAd.render();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (bannerContainer != null) {
            // Clearing the container first replaces any earlier banner instead of stacking a
            // second view on top of it.
            bannerContainer.removeAllViews();
            bannerContainer.addView(view);
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            // expressAd was assigned in onNativeExpressAdLoad before render, so it is set by the
            // time this branch runs.
            expressAd.showInteractionExpressAd(activity);
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        // An express ad click takes the same path as a video bar click, so it shares the splash
        // check and the AD_CLICKED event.
        onAdVideoBarClick();
    }

    @Override
    public void onAdShow(View view, int type) {
        onAdShow();
    }

    @Override
    public void onAdShow() {
        sendAdEvent(SdkUtils.AD_SHOW);
    }

    @Override
    public void onAdVideoBarClick() {
        // A click on a splash (type 2) also sets SdkManager's splash-click flag before the event
        // is sent.
        if (adInfo.getType() == SPLASH_TYPE) {
            SdkManager.getInstance().onSplashAdClicked();
        }
        sendAdEvent(SdkUtils.AD_CLICKED);
    }

    @Override
    public void onAdSkip() {
        sendAdEvent(SdkUtils.AD_SKIP);
    }

    @Override
    public void onAdTimeOver() {
        sendAdEvent(SdkUtils.AD_TIME_OVER);
    }

    @Override
    public void onRewardVerify(boolean rewardVerify) {
        // A failed reward verification sends nothing, so the game sees only successful rewards.
        if (rewardVerify) {
            sendAdEvent(SdkUtils.AD_REWARD_VERIFY);
        }
    }

    @Override
    public void onAdDismiss() {
        // A dismissed splash or express ad reaches the game as AD_CLOSE, just like a closed video.
        onAdClose();
    }

    @Override
    public void onAdClose() {
        sendAdEvent(SdkUtils.AD_CLOSE);
    }
}
