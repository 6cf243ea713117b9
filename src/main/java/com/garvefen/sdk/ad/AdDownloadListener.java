/*
 * Forwards a 穿山甲 download ad's progress to the game. Each state change other than idle sends its
 * SdkUtils state with the request's AdInfo through BaseBridge, dropping byte counts, file names
 * and app names. Idle is only logged.
 */
package com.garvefen.sdk.ad;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.BaseBridge;
import com.ltyouxisdk.sdk.util.LOG;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 穿山甲: the download states of a download ad, sent to the game with the ad's AdInfo.
 */
public class AdDownloadListener extends BaseBridge implements TTAppDownloadListener {
    private static final String TAG = "AdDownloadListener";
    private final AdInfo adInfo;

    public AdDownloadListener(AdInfo adInfo, EgretNativeAndroid egretNative) {
        super(egretNative);
        this.adInfo = adInfo;
    }

    @Override
    public void onIdle() {
        LOG.d(TAG, "onIdle");
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // This can be called many times while a download runs, and each call sends the same state
        // with no byte counts, so the game learns that the download is active but not how far
        // along it is.
        sendCallback(SdkUtils.DOWNLOAD_ACTIVE, adInfo);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        sendCallback(SdkUtils.DOWNLOAD_PAUSED, adInfo);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        sendCallback(SdkUtils.DOWNLOAD_FAILED, adInfo);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        sendCallback(SdkUtils.DOWNLOAD_FINISHED, adInfo);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        sendCallback(SdkUtils.INSTALLED, adInfo);
    }
}
