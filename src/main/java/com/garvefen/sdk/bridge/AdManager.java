/*
 * Bridges ad requests from the Egret game to three ad SDKs: TTAdSdk, GDTAdSdk and TopOn's ATSDK.
 * initAdSdks starts each SDK whose app ID is present in the manifest metadata, and must run before
 * any load call. Each load method stamps an ad type on the AdInfo and switches on its name ("穿山甲",
 * "优量汇" or "topOn"). It builds a TTAdNative slot directly or delegates to GdtAdLoader or
 * TopOnAdLoader, always passing the activity and Egret bridge so results can go back to the game.
 * The two dialogs build an AdInfo from a user choice and feed it into those same load methods.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdConfig;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.ad.AdLoadListener;
import com.garvefen.sdk.ad.GdtAdLoader;
import com.garvefen.sdk.ad.TopOnAdLoader;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lm.hlxsg.R;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.LOG;
import com.ltyouxisdk.sdk.util.PreferenceUtil;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class AdManager {
    private static final String TAG = "AdManager";
    private final EgretNativeAndroid egretNative;
    private final Activity activity;
    /**
     * Screen sizes are cached in pixels; 0 means "not read yet", so a 0 result from SdkUtils would
     * be re-read on every call.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * A single banner view shared by all three networks; created lazily by getBannerContainer and
     * only emptied, never detached, by removeBanner.
     */
    private FrameLayout bannerContainer;
    private final TTAdNative ttAdNative;

    /**
     * The TTAdNative is built once per AdManager from the activity and reused for every TTAdSdk
     * request this instance makes.
     */
    public AdManager(Activity activity, EgretNativeAndroid egretNative) {
        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        this.activity = activity;
        this.egretNative = egretNative;
    }

    /**
     * Initialises each SDK independently: a missing ID for one network skips only that network,
     * and TopOn needs both its app ID and its app key.
     */
    public static void initAdSdks(final Context context) {
        // The integer metadata is turned into a string, so an ID of 0 is treated the same as no
        // ID; the app label must also be non-empty for TTAdSdk.
        final String tt_appId = "" + SdkUtils.getIntMetaData(context, "AD_TT_APP_ID");
        final String tt_appName = SdkUtils.getAppLabel(context);
        if (!TextUtils.isEmpty(tt_appId) && !tt_appId.equals("0") && !TextUtils.isEmpty(tt_appName)) {
            Log.d("AdSdk", "穿山甲初始化");
            Log.d("AdSdk", "tt_appId:" + tt_appId);
            Log.d("AdSdk", "tt_appName:" + tt_appName);
            TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                    .appId(tt_appId)
                    .useTextureView(true) //使用TextureView控件播放视频
                    .appName(tt_appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .directDownloadNetworkType(4) //允许直接下载的网络状态
                    .supportMultiProcess(true) //是否支持多进程
                    .asyncInit(true)
                    .build();
            // Initialisation is asynchronous (asyncInit(true)); success or failure is only logged,
            // so load calls made before success are not blocked here.
            TTAdSdk.init(context, ttAdConfig, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Log.d("AdSdk", "TTAdSdk init success");
                }

                @Override
                public void fail(int code, String msg) {
                    Log.d("AdSdk", "TTAdSdk init fail： code = " + code + "  msg=" + msg);
                }
            });
        }
        // Same rule as above: a GDT ID of 0 means GDTAdSdk is not initialised.
        final String gdt_appId = "" + SdkUtils.getIntMetaData(context, "AD_GDT_APP_ID");
        if (!TextUtils.isEmpty(gdt_appId) && !gdt_appId.equals("0")) {
            Log.d("AdSdk", "优量汇初始化");
            Log.d("AdSdk", "gdt_appId:" + gdt_appId);
            GDTAdSdk.init(context, gdt_appId);
        }
        final String topOn_appId = SdkUtils.getStringMetaData(context, "AD_TOP_ON_APP_ID");
        final String topOn_appKey = SdkUtils.getStringMetaData(context, "AD_TOP_ON_APP_KEY");
        if (!TextUtils.isEmpty(topOn_appId) && !TextUtils.isEmpty(topOn_appKey)) {
            Log.d("AdSdk", "TopOn初始化");
            Log.d("AdSdk", "topOn_appId:" + topOn_appId);
            Log.d("AdSdk", "topOn_appKey:" + topOn_appKey);
            // ATSDK.init runs first; the debug logging, integration check and channel are then
            // applied to the initialised SDK.
            ATSDK.init(context, topOn_appId, topOn_appKey);
            ATSDK.setNetworkLogDebug(SdkUtils.isDebug(context));
            ATSDK.integrationChecking(context);
            String channel = SdkUtils.getChannel(context);
            Log.d("AdSdk", "channel:" + channel);
            ATSDK.setChannel(channel);

            Log.d("AdSdk", "topOn_SDKVersion:" + ATSDK.getSDKVersionName());
        } else {
            Log.d("AdSdk", "无TopOn参数");
        }
    }

    /**
     * Creates the container on first use, hidden with GONE, and adds it over the activity's
     * content at bottom centre. Later calls return the same instance, so every network's banner
     * lands in one place.
     */
    private FrameLayout getBannerContainer() {
        if (this.bannerContainer == null) {
            this.bannerContainer = new FrameLayout(this.activity);
            this.bannerContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
            // The bottom margin scales with screen width, e.g. 1080 px wide gives 1080 / 8 = 135f,
            // which is passed through SdkUtils.pxToDp.
            params.bottomMargin = SdkUtils.pxToDp(getScreenWidth() / 8f);
            this.activity.addContentView(this.bannerContainer, params);
        }
        return this.bannerContainer;
    }

    private int getScreenHeight() {
        if (this.screenHeight == 0) {
            this.screenHeight = SdkUtils.getScreenHeight(this.activity);
        }
        return this.screenHeight;
    }

    private int getScreenWidth() {
        if (this.screenWidth == 0) {
            this.screenWidth = SdkUtils.getScreenWidth(this.activity);
        }
        return this.screenWidth;
    }

    /**
     * Fills the fields shared by every TTAdSdk request: code ID, user ID, media extra, deep-link
     * support and a count of one ad. Callers add orientation or express size before calling
     * build().
     */
    private AdSlot.Builder buildAdSlot(AdInfo info) {
        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setCodeId(info.getCodeId())
                .setSupportDeepLink(true)
                .setUserID(info.getUserId())
                .setMediaExtra(info.getMediaExtra())
                .setAdCount(1);
        return builder;
    }

    //全屏视频
    public void loadFullScreenVideo(AdInfo adInfo) {
        // Type 3 is stamped before dispatch so the listener or loader sees it. This path leaves
        // the loading flag untouched, unlike the express variants.
        adInfo.setType(3);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        // Switching on a null name throws NullPointerException; any name other than the three
        // cases matches nothing, and no ad is requested.
        switch (adInfo.getName()) {
            case "穿山甲": {//穿山甲
                int adType;
                LOG.d(TAG, "getScreenWidth:" + getScreenWidth());
                LOG.d(TAG, "getScreenHeight:" + getScreenHeight());
                // Orientation comes from the screen shape, e.g. 2340×1080 gives 2 and 1080×2340
                // gives 1. A square screen falls to 1 because the test is strictly greater-than.
                if (getScreenWidth() > getScreenHeight()) {
                    adType = 2; //横屏
                } else {
                    adType = 1; //竖屏
                }
                AdSlot.Builder builder = buildAdSlot(adInfo);
                builder.setOrientation(adType);
                AdSlot fullScreenVideoSlot = builder.build();
                // AdLoadListener receives the TTAdSdk callbacks together with the activity, Egret
                // bridge and AdInfo.
                ttAdNative.loadFullScreenVideoAd(fullScreenVideoSlot, new AdLoadListener(activity, egretNative, adInfo));
                break;
            }
            case "优量汇": {//优量汇
                GdtAdLoader gdtAdLoader = new GdtAdLoader(activity, egretNative, adInfo);
                gdtAdLoader.loadFullScreenVideo();
                break;
            }
            case "topOn": {//TopOn
                TopOnAdLoader topOnAdLoader = new TopOnAdLoader(activity, egretNative, adInfo);
                topOnAdLoader.loadFullScreenVideo();
                break;
            }
        }
    }

    //全屏视频
    public void loadFullScreenVideoExpress(AdInfo adInfo) {
        // Same flow as loadFullScreenVideo, but it clears the loading flag first and can request
        // an express size.
        adInfo.setType(3);
        adInfo.setLoadingFlag(false);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲": {//穿山甲
                int adType;
                LOG.d(TAG, "getScreenWidth:" + getScreenWidth());
                LOG.d(TAG, "getScreenHeight:" + getScreenHeight());
                if (getScreenWidth() > getScreenHeight()) {
                    adType = 2; //横屏
                } else {
                    adType = 1; //竖屏
                }
                AdSlot.Builder builder = buildAdSlot(adInfo);
                builder.setOrientation(adType);
                // The express size is used only when both width and height are set; width must be
                // nonzero or the integer division throws ArithmeticException.
                if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                    // Keeps the requested aspect ratio across the full screen width, e.g. screen
                    // 1080, width 600, height 90 gives 1080 * 90 / 600 = 162 px.
                    int expressHeight = getScreenWidth() * adInfo.getHeight() / adInfo.getWidth();
                    builder.setExpressViewAcceptedSize(SdkUtils.pxToDp(getScreenWidth()), SdkUtils.pxToDp(expressHeight));
                } else {
                    LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
                }
                AdSlot fullScreenVideoSlot = builder.build();
                ttAdNative.loadFullScreenVideoAd(fullScreenVideoSlot, new AdLoadListener(activity, egretNative, adInfo));
                break;
            }
            case "优量汇": {//优量汇
                GdtAdLoader gdtAdLoader = new GdtAdLoader(activity, egretNative, adInfo);
                gdtAdLoader.loadFullScreenVideoExpress();
                break;
            }
            case "topOn": {//TopOn
                TopOnAdLoader topOnAdLoader = new TopOnAdLoader(activity, egretNative, adInfo);
                // For TopOn this express full-screen request is served by the interstitial loader.
                topOnAdLoader.loadInterstitial();
                break;
            }
        }
    }

    //激励视频
    public void loadRewardVideo(final AdInfo adInfo) {
        // Type 1 marks a rewarded video; the three branches mirror loadFullScreenVideo with
        // reward-specific loader calls.
        adInfo.setType(1);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲": {//穿山甲
                int adType;
                LOG.d(TAG, "getScreenWidth:" + getScreenWidth());
                LOG.d(TAG, "getScreenHeight:" + getScreenHeight());
                if (getScreenWidth() > getScreenHeight()) {
                    adType = 2; //横屏
                } else {
                    adType = 1; //竖屏
                }
                AdSlot.Builder builder = buildAdSlot(adInfo);
                builder.setOrientation(adType);
                AdSlot rewardVideoSlot = builder.build();
                ttAdNative.loadRewardVideoAd(rewardVideoSlot, new AdLoadListener(activity, egretNative, adInfo));
                break;
            }
            case "优量汇": {//优量汇
                GdtAdLoader gdtAdLoader = new GdtAdLoader(activity, egretNative, adInfo);
                gdtAdLoader.loadRewardVideo();
                break;
            }
            case "topOn": {//TopOn
                TopOnAdLoader topOnAdLoader = new TopOnAdLoader(activity, egretNative, adInfo);
                topOnAdLoader.loadRewardVideo();
                break;
            }
        }
    }

    //插屏
    public void loadInteractionExpress(AdInfo adInfo) {
        // Interstitial request, stamped as type 3 like the full-screen videos. The TTAdSdk branch
        // sets no orientation, only the optional express size.
        adInfo.setType(3);
        adInfo.setLoadingFlag(false);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲": {//穿山甲
                AdSlot.Builder builder = buildAdSlot(adInfo);
                if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                    int expressHeight = getScreenWidth() * adInfo.getHeight() / adInfo.getWidth();
                    builder.setExpressViewAcceptedSize(SdkUtils.pxToDp(getScreenWidth()), SdkUtils.pxToDp(expressHeight));
                } else {
                    LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
                }
                AdSlot interactionSlot = builder.build();
                ttAdNative.loadInteractionExpressAd(interactionSlot, new AdLoadListener(activity, egretNative, adInfo));
                break;
            }
            case "优量汇": {//优量汇
                GdtAdLoader gdtAdLoader = new GdtAdLoader(activity, egretNative, adInfo);
                gdtAdLoader.loadInteractionExpress();
                break;
            }
            case "topOn": {//TopOn
                TopOnAdLoader topOnAdLoader = new TopOnAdLoader(activity, egretNative, adInfo);
                topOnAdLoader.loadInterstitial();
                break;
            }
        }
    }

    //Banner
    public void loadBannerExpress(final AdInfo adInfo) {
        // Banner request, stamped as type 4; all three branches render into the shared container
        // from getBannerContainer.
        adInfo.setType(4);
        adInfo.setLoadingFlag(false);
        LOG.d(TAG, "mAdInfo:" + GsonUtil.bean2Json(adInfo));
        switch (adInfo.getName()) {
            case "穿山甲": {//穿山甲
                AdSlot.Builder builder = buildAdSlot(adInfo);
                if (adInfo.getWidth() != null && adInfo.getHeight() != null) {
                    int expressHeight = getScreenWidth() * adInfo.getHeight() / adInfo.getWidth();
                    builder.setExpressViewAcceptedSize(SdkUtils.pxToDp(getScreenWidth()), SdkUtils.pxToDp(expressHeight));
                } else {
                    LOG.d(TAG, "未传广告宽高 不使用setExpressViewAcceptedSize");
                }
                AdSlot bannerSlot = builder.build();
                AdLoadListener adLoadListener = new AdLoadListener(activity, egretNative, adInfo);
                // The container is handed to the listener before loading, because the banner view
                // is only available in the callback.
                adLoadListener.setBannerContainer(getBannerContainer());
                ttAdNative.loadBannerExpressAd(bannerSlot, adLoadListener);
                break;
            }
            case "优量汇": {//优量汇
                GdtAdLoader gdtAdLoader = new GdtAdLoader(activity, egretNative, adInfo);
                gdtAdLoader.loadBanner(getBannerContainer());
                break;
            }
            case "topOn": {//TopOn
                TopOnAdLoader topOnAdLoader = new TopOnAdLoader(activity, egretNative, adInfo);
                topOnAdLoader.loadBanner(getBannerContainer());
                break;
            }
        }
    }

    /**
     * Clears whatever banner is showing and hides the container. The container stays attached, so
     * the next loadBannerExpress reuses it; nothing happens if no banner was ever loaded.
     */
    public void removeBanner() {
        if (this.bannerContainer != null) {
            this.bannerContainer.removeAllViews();
            this.bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Lists each config's display name; the tapped index picks the config whose ISP name and code
     * ID feed a new AdInfo.
     */
    public void showAdChooser(final List<AdConfig> configs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        builder.setTitle("选择广告方式");
        String[] strings = new String[configs.size()];
        for (int i = 0; i < configs.size(); i++) {
            strings[i] = configs.get(i).getName();
        }

        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdInfo adInfo = new AdInfo();
                dialog.dismiss();
                // The label shown comes from getName, but the network dispatch in the load methods
                // uses getIsp_name.
                adInfo.setName(configs.get(which).getIsp_name());
                adInfo.setCodeId(configs.get(which).getAd_code_id());
                // Config types 1, 3 and 4 start a reward, banner or interstitial load
                // respectively; any other type only dismisses the dialog.
                switch (configs.get(which).getType()) {
                    case 1:
                        loadRewardVideo(adInfo);
                        break;
                    case 3:
                        loadBannerExpress(adInfo);
                        break;
                    case 4:
                        loadInteractionExpress(adInfo);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Lets the user pick an ad format. The network comes from the saved "AD_NAME" preference, and
     * the tapped index selects both the code ID and the load method.
     */
    public void showAdTypeDialog(final String userId, final String mediaExtra) {
        String[] items = {"全屏视频", "激励视频", "模块插屏", "新模块插屏", "Banner"};
        final String[] codeId = {"TT_CODE_ID_1", "TT_CODE_ID_2", "TT_CODE_ID_3", "TT_CODE_ID_4", "TT_CODE_ID_5", "TT_CODE_ID_6"};
        String[] gdtCodeId = {"GDT_CODE_ID_1", "GDT_CODE_ID_2", "GDT_CODE_ID_3", "GDT_CODE_ID_4", "GDT_CODE_ID_5"};
        String[] topOnCodeId = {"TOPON_PLACEMENT_ID_1", "TOPON_PLACEMENT_ID_2", "TOPON_PLACEMENT_ID_1", "TOPON_PLACEMENT_ID_1", "TOPON_PLACEMENT_ID_3"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        builder.setTitle("选择广告方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdInfo adInfo = new AdInfo();
                // Without a stored value the TopOn network is used. A stored name outside the
                // three cases leaves the code ID unset and the load method matches no branch.
                String spConfig = PreferenceUtil.getInstance().getString("AD_NAME", "topOn");
                switch (spConfig) {
                    case "穿山甲":
                        adInfo.setCodeId(codeId[which]);
                        break;
                    case "优量汇":
                        adInfo.setCodeId(gdtCodeId[which]);
                        break;
                    case "topOn":
                        adInfo.setCodeId(topOnCodeId[which]);
                        break;
                }
                adInfo.setName(spConfig);
                adInfo.setUserId(userId);
                adInfo.setMediaExtra(mediaExtra);
                // The tapped index maps to the item labels in order: 0 full-screen video, 1 reward
                // video, 2 interstitial, 3 express full-screen, 4 banner.
                switch (which) {
                    case 0:
                        loadFullScreenVideo(adInfo);
                        break;
                    case 1:
                        loadRewardVideo(adInfo);
                        break;
                    case 2:
                        loadInteractionExpress(adInfo);
                        break;
                    case 3:
                        loadFullScreenVideoExpress(adInfo);
                        break;
                    case 4:
                        loadBannerExpress(adInfo);
                        break;
                    case 5:
                        adInfo.setWidth(600);
                        adInfo.setHeight(90);
                        loadBannerExpress(adInfo);
                        break;
                }
                // Dismissal comes after the load call has been issued; the load itself completes
                // asynchronously.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
