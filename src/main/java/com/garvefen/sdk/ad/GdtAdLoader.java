/*
 * One instance per request both starts 优量汇 loads and receives their callbacks. The load method
 * decides which field is live, and onADReceive uses that to show the result. A banner only has its
 * container made visible, a full-screen load shows full-screen and any other interstitial shows
 * normally; a reward video shows itself from onADLoad. Callbacks of the different listener
 * interfaces delegate to a shared handler, which sends the state with AdInfo to the game and
 * reports it through SdkUtils.
 */
package com.garvefen.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.BaseBridge;
import com.ltyouxisdk.sdk.util.LOG;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 优量汇: the splash listener, and the loads of the other formats, whose events reach the game as
 * SdkUtils' ad_* states. Each ad that loads is shown; a banner goes into the shared container.
 */
public class GdtAdLoader extends BaseBridge implements SplashADListener, UnifiedInterstitialADListener,
        RewardVideoADListener, UnifiedBannerADListener {
    private static final String TAG = "GdtAdLoader";
    private static final int SPLASH_TYPE = 2;

    private final Activity activity;
    private final AdInfo adInfo;
    private UnifiedInterstitialAD interstitialAD;
    /**
     * Set only by the full-screen loads and never cleared, so a later loadInteractionExpress on
     * the same instance still shows full-screen.
     */
    private boolean fullScreen;
    private RewardVideoAD rewardVideoAD;
    /**
     * A non-null container takes priority in onADReceive over both interstitial cases.
     */
    private FrameLayout bannerContainer;

    public GdtAdLoader(Activity activity, EgretNativeAndroid egretNative, AdInfo adInfo) {
        super(egretNative);
        this.activity = activity;
        this.adInfo = adInfo;
    }

    private void sendAdEvent(String state) {
        sendCallback(state, adInfo);
        SdkUtils.reportAdEvent(activity, state, adInfo);
    }

    public void loadFullScreenVideo() {
        fullScreen = true;
        interstitialAD = new UnifiedInterstitialAD(activity, adInfo.getCodeId(), this);
        interstitialAD.loadFullScreenAD();
    }

    /**
     * The express variant loads the same full-screen interstitial.
     */
    public void loadFullScreenVideoExpress() {
        loadFullScreenVideo();
    }

    public void loadInteractionExpress() {
        interstitialAD = new UnifiedInterstitialAD(activity, adInfo.getCodeId(), this);
        interstitialAD.loadAD();
    }

    public void loadRewardVideo() {
        rewardVideoAD = new RewardVideoAD(activity, adInfo.getCodeId(), this);
        rewardVideoAD.loadAD();
    }

    public void loadBanner(FrameLayout container) {
        bannerContainer = container;
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, adInfo.getCodeId(), this);
        // The container is emptied and the banner view is added before loading, so it replaces any
        // earlier banner and then fills itself in place.
        container.removeAllViews();
        container.addView(bannerView);
        bannerView.loadAD();
    }

    /**
     * The splash's load, tick and present callbacks are only logged and send nothing to the game.
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
        LOG.d(TAG, "onADLoaded expire=" + expireTimestamp);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        LOG.d(TAG, "onADTick " + millisUntilFinished);
    }

    @Override
    public void onADPresent() {
        LOG.d(TAG, "onADPresent");
    }

    /**
     * A dismissed splash reaches the game as AD_CLOSE.
     */
    @Override
    public void onADDismissed() {
        sendAdEvent(SdkUtils.AD_CLOSE);
    }

    @Override
    public void onNoAD(AdError error) {
        // Reached both from a failed load and, through onError, from other failures; either way
        // the game receives AD_ERROR.
        LOG.e(TAG, "onNoAD " + error.getErrorCode() + " " + error.getErrorMsg());
        sendAdEvent(SdkUtils.AD_ERROR);
    }

    @Override
    public void onError(AdError error) {
        onNoAD(error);
    }

    /**
     * The check order picks the display mode. For example, after loadBanner the container is set,
     * so the ad is only made visible even if fullScreen is true from an earlier load.
     */
    @Override
    public void onADReceive() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else if (fullScreen) {
            interstitialAD.showFullScreenAD(activity);
        } else {
            interstitialAD.show();
        }
    }

    @Override
    public void onADLoad() {
        // rewardVideoAD is assigned in loadRewardVideo before loadAD, so it is set when this load
        // callback arrives.
        rewardVideoAD.showAD(activity);
    }

    @Override
    public void onADExposure() {
        sendAdEvent(SdkUtils.AD_SHOW);
    }

    /**
     * The reward video's show callback is routed to the exposure handler, so it also sends
     * AD_SHOW.
     */
    @Override
    public void onADShow() {
        onADExposure();
    }

    @Override
    public void onADClicked() {
        if (adInfo.getType() == SPLASH_TYPE) {
            SdkManager.getInstance().onSplashAdClicked();
        }
        sendAdEvent(SdkUtils.AD_CLICKED);
    }

    /**
     * The reward video's click callback shares the splash check and the AD_CLICKED event.
     */
    @Override
    public void onADClick() {
        onADClicked();
    }

    /**
     * The reward details in the map are ignored; only the state is sent.
     */
    @Override
    public void onReward(Map<String, Object> map) {
        sendAdEvent(SdkUtils.AD_REWARD_VERIFY);
    }

    @Override
    public void onADClosed() {
        sendAdEvent(SdkUtils.AD_CLOSE);
    }

    @Override
    public void onADClose() {
        // The reward video's close callback is routed to the interstitial's, so both send
        // AD_CLOSE.
        onADClosed();
    }
}
