/*
 * One instance per request both starts topOn loads and receives each format's callbacks. An
 * interstitial and a reward video show themselves as soon as they load. A banner view is placed in
 * the given container before it loads, and the container is made visible once it has loaded.
 * Shows, clicks, rewards and closes pass through sendAdEvent, which copies the network placement
 * id and firm id from the ATAdInfo into the shared AdInfo. It then sends the state to the game and
 * reports it through SdkUtils. Errors log the failure and send AD_ERROR without an ATAdInfo.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.BaseBridge;
import com.ltyouxisdk.sdk.util.LOG;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * topOn: the splash listener, and the loads of the other formats. Every event fills AdInfo's
 * network placement id and firm id from the ATAdInfo and reaches the game as SdkUtils' ad_* state.
 */
public class TopOnAdLoader extends BaseBridge implements ATSplashAdListener, ATInterstitialListener,
        ATRewardVideoListener, ATBannerListener {
    private static final String TAG = "TopOnAdLoader";

    private final Activity activity;
    private final AdInfo adInfo;
    private ATInterstitial interstitial;
    private ATRewardVideoAd rewardVideoAd;
    private FrameLayout bannerContainer;

    public TopOnAdLoader(Activity activity, EgretNativeAndroid egretNative, AdInfo adInfo) {
        super(egretNative);
        this.activity = activity;
        this.adInfo = adInfo;
    }

    /**
     * This changes adInfo in place, so a later event that has no entity still carries the ids from
     * the previous one.
     */
    private void sendAdEvent(String state, ATAdInfo entity) {
        // Errors pass null here, which leaves the ids already stored untouched.
        if (entity != null) {
            adInfo.setNetworkPlacementId(entity.getNetworkPlacementId());
            adInfo.setTopOnFirmId(entity.getNetworkFirmId());
        }
        sendCallback(state, adInfo);
        SdkUtils.reportAdEvent(activity, state, adInfo);
    }

    /**
     * The error code and description are only logged; the game receives just AD_ERROR.
     */
    private void sendError(AdError adError) {
        LOG.e(TAG, "error " + adError.getCode() + " " + adError.getDesc());
        sendAdEvent(SdkUtils.AD_ERROR, null);
    }

    /**
     * A full-screen video request uses the same interstitial load and placement.
     */
    public void loadFullScreenVideo() {
        loadInterstitial();
    }

    public void loadInterstitial() {
        interstitial = new ATInterstitial(activity, adInfo.getCodeId());
        // The listener is attached before load so that the loaded callback can show the ad.
        interstitial.setAdListener(this);
        interstitial.load();
    }

    public void loadRewardVideo() {
        rewardVideoAd = new ATRewardVideoAd(activity, adInfo.getCodeId());
        rewardVideoAd.setAdListener(this);
        rewardVideoAd.load();
    }

    public void loadBanner(FrameLayout container) {
        bannerContainer = container;
        // The banner's placement is the request's code id, assigned before the listener and the
        // load.
        ATBannerView bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(adInfo.getCodeId());
        bannerView.setBannerAdListener(this);
        // The banner view replaces whatever the container held before, and the container is made
        // visible only in onBannerLoaded.
        container.removeAllViews();
        container.addView(bannerView);
        bannerView.loadAd();
    }

    /**
     * The splash's load callback is only logged and sends nothing to the game.
     */
    @Override
    public void onAdLoaded() {
        LOG.d(TAG, "onAdLoaded");
    }

    @Override
    public void onNoAdError(AdError adError) {
        sendError(adError);
    }

    @Override
    public void onAdShow(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_SHOW, entity);
    }

    @Override
    public void onAdClick(ATAdInfo entity) {
        // Among the implemented interfaces this is the splash click callback, so it sets the
        // splash-click flag without checking AdInfo's type.
        SdkManager.getInstance().onSplashAdClicked();
        sendAdEvent(SdkUtils.AD_CLICKED, entity);
    }

    @Override
    public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd splashEyeAd) {
        sendAdEvent(SdkUtils.AD_CLOSE, entity);
    }

    @Override
    public void onInterstitialAdLoaded() {
        // interstitial is assigned in loadInterstitial before load, so it is set when the ad
        // loads.
        interstitial.show(activity);
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        sendError(adError);
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_SHOW, entity);
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_CLICKED, entity);
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_CLOSE, entity);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // rewardVideoAd is assigned in loadRewardVideo before load, so it is set here.
        rewardVideoAd.show(activity);
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        sendError(adError);
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_SHOW, entity);
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_CLICKED, entity);
    }

    @Override
    public void onReward(ATAdInfo entity) {
        // The reward event is sent unconditionally, with the entity's ids copied into AdInfo
        // first.
        sendAdEvent(SdkUtils.AD_REWARD_VERIFY, entity);
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_CLOSE, entity);
    }

    @Override
    public void onBannerLoaded() {
        // bannerContainer is assigned in loadBanner before loadAd, so this callback finds it set.
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailed(AdError adError) {
        sendError(adError);
    }

    @Override
    public void onBannerShow(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_SHOW, entity);
    }

    @Override
    public void onBannerClicked(ATAdInfo entity) {
        sendAdEvent(SdkUtils.AD_CLICKED, entity);
    }
}
