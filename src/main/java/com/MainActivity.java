/*
 * Launches an Egret native game behind a user agreement, a runtime permission request and an
 * optional splash ad. The flow runs from onCreate through loadPermission, then either straight to
 * enterGame or through getAdConfig, initAd and one of three splash loaders. Every loader's
 * failure, timeout, skip or dismissal also ends in enterGame. enterGame swaps in the game layout,
 * hands the Egret player to SdkManager and wires test buttons that send JSON messages through it.
 * The splash container and the last config list are fields shared between the splash flow and
 * those buttons, and lifecycle callbacks are forwarded to SDKHelper, the Egret player and
 * MobclickAgent.
 */
package com;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.garvefen.sdk.ApiUrls;
import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.ad.AdDownloadListener;
import com.garvefen.sdk.ad.AdLoadListener;
import com.garvefen.sdk.ad.GdtAdLoader;
import com.garvefen.sdk.ad.TopOnAdLoader;
import com.garvefen.sdk.bean.AdConfig;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.AdManager;
import com.garvefen.sdk.bridge.Md5Signer;
import com.garvefen.sdk.dialog.AgreementDialog;
import com.garvefen.sdk.dialog.DialogHelper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lm.hlxsg.R;
import com.ltyouxisdk.permission.Action;
import com.ltyouxisdk.permission.AndPermission;
import com.ltyouxisdk.sdk.SDKHelper;
import com.ltyouxisdk.sdk.framework.okhttp.OkHttpUtils;
import com.ltyouxisdk.sdk.framework.okhttp.callback.JsonCallback;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Keep a reference to the Egret player, because you need to handle life cycle.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Assigned in initQQAd and read back inside that loader's onADLoaded callback to log the ad's
     * extra data.
     */
    private SplashAD mSplashAD;
    /**
     * Assigned before loadAd is called, so the loader's onAdLoaded callback can call show on it.
     */
    private ATSplashAd mATSplashAd;
    /**
     * Looked up from activity_splash and reassigned by the replay button, because each
     * setContentView builds a new view hierarchy and the old reference would point at detached
     * views.
     */
    private FrameLayout mSplashContainer;
    /**
     * Created only in the TTAdSdk branch of initAd, immediately before loadSplashAd uses it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Null until a config response arrives; the first test button forwards whatever it holds at
     * click time.
     */
    private List<AdConfig> adConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Egret player is created before the GL check so the pause and resume forwarding can
        // use it even when the check fails.
        super.onCreate(savedInstanceState);
        // 1.创建一个nativeAndroid实例
        nativeAndroid = new EgretNativeAndroid(this);

        // 2.检测是否支持OpenGL ES 2.0
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Returning before setContentView leaves the activity without a layout, and no
            // permission, ad or game step runs.
            return;
        }

        setContentView(R.layout.activity_splash);

        // A non-empty scheme only notifies SdkManager; the URI itself is not passed on from here.
        Uri uri = getIntent().getData();//获取到Scheme传递过来的参数
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                Log.d(TAG, "Scheme=" + scheme);
                SdkManager.getInstance().onSchemeLaunch();
            }
        }


        mSplashContainer = findViewById(R.id.splash_container);
        // If agreed is true, loadPermission(true) goes on to fetch ad config and may show a splash
        // ad. Otherwise the agreement dialog runs first, and its callback calls
        // loadPermission(false), which enters the game with no splash ad.
        boolean agreed = SdkUtils.isFirstOpenAgree(MainActivity.this);
        if (agreed) {
            loadPermission(true);
        } else {
            new AgreementDialog(this).show(new AgreementDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    loadPermission(false);
                }
            });
        }
    }

    /**
     * Both the granted and the denied callbacks first initialize the ad SDKs, then use isAdSetUp
     * to choose between fetching ad config and entering the game directly.
     */
    private void loadPermission(boolean isAdSetUp) {

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Captured because inside the anonymous Action classes, this refers to the Action, not the
        // activity.
        Activity activity = this;
        AndPermission
                .with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    // Runs when all requested permissions are granted; storage and phone-state
                    // permissions are requested together in one runtime call.
                    @Override
                    public void onAction(List<String> data) {
                        //权限申请成功回调。
                        //初始化广告SDK
                        AdManager.initAdSdks(activity);
                        //获取广告配置参数
                        if (isAdSetUp) {
                            getAdConfig();
                        } else {
                            enterGame();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // 权限被拒绝,判断能否进主页面
                        if (allPermissionsGranted(data)) {
                            //初始化广告SDK
                            AdManager.initAdSdks(activity);
                            //获取广告配置参数
                            if (isAdSetUp) {
                                getAdConfig();
                            } else {
                                enterGame();
                            }
                        } else {
                            // When a permission is still missing, only the settings prompt is
                            // shown and neither getAdConfig nor enterGame is called, so the splash
                            // layout stays on screen.
                            DialogHelper dialogHelper = new DialogHelper(activity);
                            dialogHelper.setMessage("我们需要手机信息和手机存储权限，来实现更好的体验，是否去设置？").
                                    show();
                        }

                    }
                })
                .start();
    }

    private boolean allPermissionsGranted(List<String> permissions) {
        // Below API 23 there are no runtime permissions, so this returns true without checking; an
        // empty list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int mode = checkSelfPermission(permission);
                if (mode != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKHelper.onNewIntent(intent);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches SdkManager before any other handling.
        SdkManager.getInstance().onKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                SDKHelper.exit();
            }
            // The back key is consumed on both down and up, so the default back handling never
            // runs; exit is requested only on ACTION_UP, so one press calls it once.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers calls made before onCreate has assigned the player.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        SDKHelper.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        SDKHelper.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.onDestroy();
    }

    protected void onStart() {
        super.onStart();
        SDKHelper.onStart();
    }

    protected void onStop() {
        super.onStop();
        SDKHelper.onStop();
    }

    protected void onRestart() {
        super.onRestart();
        SDKHelper.onRestart();
        SdkManager.getInstance().onRestart();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKHelper.onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.onConfigurationChanged(newConfig);
    }

    private void getAdConfig() {
        // The signature is computed over the base parameters before the sign entry is added, so
        // the signature does not cover itself.
        Map<String, Object> params = SdkUtils.buildBaseParams(this);
        String sign = Md5Signer.getInstance().sign(params);
        Log.d(TAG, "getAdConfig sign=" + sign);
        params.put("sign", sign);
        OkHttpUtils
                .post()
                .url(ApiUrls.getAdConfigUrl())
                .params(params)
                .build()
                .execute(new JsonCallback<List<AdConfig>>() {

                    @Override
                    public void onResponse(List<AdConfig> response) {
                        // Stored before inspection so the test button can forward the raw list
                        // even when no splash entry exists.
                        adConfigs = response;
                        Log.d(TAG, "getAdConfig response:" + GsonUtil.bean2Json(response));
                        boolean hasSplashConfig = false;
                        AdInfo splashAdInfo = new AdInfo();
                        // Entries with type 5 mark the splash ad. If several match, each
                        // overwrites the name and code id, so the last match wins. The AdInfo type
                        // is set to 2 regardless of the entry.
                        for (AdConfig adConfig : response) {
                            if (adConfig.getType() == 5) { //启动页
                                hasSplashConfig = true;
                                splashAdInfo.setType(2);
                                splashAdInfo.setName(adConfig.getIsp_name());
                                splashAdInfo.setCodeId(adConfig.getAd_code_id());
                            }
                        }

                        // An empty list leaves hasSplashConfig false, so the game starts with no
                        // splash ad.
                        if (hasSplashConfig) {
                            initAd(splashAdInfo);
                        } else {
                            //没有闪屏广告参数
                            Log.e(TAG, "没有闪屏广告参数");
                            //这里进入游戏
                            enterGame();
                        }


                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Any request or parse failure reported here skips the splash ad and
                        // enters the game.
                        Log.e(TAG, "getAdConfig onError:" + msg);
                        enterGame();
                    }

                    @Override
                    protected boolean needShowLoading() {
                        return false;
                    }
                });
    }


    //初始化广告
    private void initAd(AdInfo info) {
        // The network is chosen by the name string from config. Any name not matched here enters
        // the game at once, so an unsupported network never blocks startup.
        switch (info.getName()) {
            case "穿山甲":
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
                loadSplashAd(info);
                break;
            case "优量汇":
                initQQAd(info);
                break;
            case "topOn":
                initTopOnAd(info);
                break;
            default:
                //这里进入游戏
                enterGame();
                break;
        }
    }

    //启动优量汇开屏广告
    private void initQQAd(AdInfo info) {

        Log.d(TAG, "优量汇:");
        Log.d(TAG, "mTTAdInfo:" + info.toString());

        // Both views come from activity_splash, so this must run while that layout is current.
        View skipContainer = findViewById(R.id.skip_view);
        TextView skipView = findViewById(R.id.skip_view_text);
        // Dismissal and no-ad both lead to enterGame, while tick and load first run the base
        // loader's handling.
        GdtAdLoader gdtAdLoader = new GdtAdLoader(this, null, info) {
            public void onADDismissed() {
                Log.d(TAG, "onADDismissed()");
                enterGame();
            }

            public void onADTick(long l) {
                super.onADTick(l);
                // l is the remaining time in milliseconds and is cut down to whole seconds; for
                // example, 3500 ms shows the skip label followed by "3S".
                String skipText = getString(R.string.click_to_skip) + " " + (l / 1000) + "S";
                skipView.setText(skipText);
            }

            public void onADLoaded(long l) {
                super.onADLoaded(l);
                skipContainer.setVisibility(View.VISIBLE);
                // The extra data can be absent, so it is logged only when present.
                if (mSplashAD.getExt() != null) {
                    Log.d(TAG, "onADLoaded():" + mSplashAD.getExt().toString());
                }
            }

            public void onNoAD(AdError adError) {
                Log.d(TAG, "onNoAD():" + adError.getErrorMsg());
                enterGame();
            }


        };

        // Uses the same TIMEOUT_MS passed to the other two networks. The skip container is handed
        // to the ad so it can control it, and it only becomes visible once an ad loads.
        mSplashAD = new SplashAD(this, skipContainer, info.getCodeId(), gdtAdLoader, SdkUtils.TIMEOUT_MS);
        // Fetching and showing happen in one call, drawing straight into mSplashContainer, unlike
        // the other two networks, which load first and show in a callback.
        mSplashAD.fetchAndShowIn(mSplashContainer);
    }

    //启动TopOn开屏广告
    private void initTopOnAd(AdInfo info) {
        Log.d(TAG, "TopOn");
        Log.d(TAG, "mTTAdInfo:" + info.toString());
        // Captured so the anonymous TopOnAdLoader can pass the activity to show, because this
        // inside it is the loader.
        Activity context = this;
        //初始化开屏广告对象
        mATSplashAd = new ATSplashAd(this, info.getCodeId(), null,
                new TopOnAdLoader(this, null, info) {


                    @Override
                    public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd splashEyeAd) {
                        // The base loader's handling runs first in each override, then the
                        // activity moves on.
                        super.onAdDismiss(entity, splashEyeAd);
                        Log.d(TAG, "onAdDismiss()");
                        enterGame();
                    }

                    @Override
                    public void onAdLoaded() {
                        // Showing waits for this callback, because loadAd below only starts the
                        // request.
                        super.onAdLoaded();
                        Log.d(TAG, "onAdLoaded()");
                        //广告加载完成展示内容
                        //调用开屏广告对象的展示广告
                        mATSplashAd.show(context, mSplashContainer);
                    }

                    @Override
                    public void onNoAdError(com.anythink.core.api.AdError adError) {
                        super.onNoAdError(adError);
                        Log.d(TAG, "onNoAdError()" + adError.getCode());
                        // A load failure goes straight to the game with no retry.
                        enterGame();
                    }
                }, SdkUtils.TIMEOUT_MS);
        //调用开屏广告拉取广告
        mATSplashAd.loadAd();


    }

    //穿山甲开屏广告
    private void loadSplashAd(AdInfo info) {


        // The slot requests a 1080 by 1920 image using the configured code id.
        Log.d(TAG, "穿山甲:");
        Log.d(TAG, "mTTAdInfo:" + info.toString());

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(info.getCodeId())
                .setImageAcceptedSize(1080, 1920)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        Activity context = this;
        // Load errors and the load timeout both enter the game. context is captured because this
        // inside the listener is the listener.
        mTTAdNative.loadSplashAd(adSlot, new AdLoadListener(this, null, info) {
            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                Log.d(TAG, "onError()");
                enterGame();
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                Log.d(TAG, "onSplashAdLoad: onTimeout()");
                enterGame();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                super.onSplashAdLoad(ad);
                // A second listener instance handles interaction with the shown ad, where skipping
                // and running out the timer both enter the game.
                AdLoadListener adLoadListener = new AdLoadListener(context, null, info) {

                    @Override
                    public void onAdSkip() {
                        enterGame();
                    }

                    @Override
                    public void onAdTimeOver() {
                        enterGame();
                    }
                };
                ad.setSplashInteractionListener(adLoadListener);

                //下载类广告设置下载监听
                if (ad.getInteractionType()==4){

                    AdDownloadListener downloadListener = new AdDownloadListener(info,null);
                    ad.setDownloadListener(downloadListener);

                }
                View view = ad.getSplashView();
                // If the container is missing or the activity is finishing, the loaded ad is not
                // shown and the game starts instead.
                if (mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.setVisibility(View.VISIBLE);
                    //把广告渲染到container中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                } else {
                    enterGame();
                }
            }


        }, SdkUtils.TIMEOUT_MS);


    }

    /**
     * Replacing the layout detaches the splash container and its ad views. SdkManager is
     * initialized with the Egret player and loading views each time this runs, including after
     * every replay from the last button. All lookups below depend on activity_main being current.
     */
    private void enterGame() {
        //进入游戏界面
        setContentView(R.layout.activity_main);

        TextView textView = findViewById(R.id.loadTips);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        SdkManager.getInstance().init(this, nativeAndroid);

        SdkManager.getInstance().setLoadingViews(textView, progressBar);


        EditText userId = this.findViewById(R.id.userId);
        EditText mediaExtra = this.findViewById(R.id.mediaExtra);

        Button button = this.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each button builds a map whose state key names the action, serializes it to JSON
                // with GsonUtil and sends it to the game through SdkManager.
                Map<String, Object> map = new HashMap<>() ;
                map.put("state","ad_test");
                // The two text fields are read at click time, not when the listener is set.
                map.put("userId",userId.getText().toString());
                map.put("mediaExtra",mediaExtra.getText().toString());
                // adConfigs holds the last config response. It stays null when the game was
                // entered without fetching config, as on the first-launch agreement path.
                map.put("data",adConfigs);
                SdkManager.getInstance().sendMessage(GsonUtil.bean2Json(map));
            }
        });
        Button button2 = this.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Map<String, Object> map = new HashMap<>() ;
                // Only the state key is sent; the game side decides what the action does.
                map.put("state","qq_share");
                SdkManager.getInstance().sendMessage(GsonUtil.bean2Json(map));
            }
        });
        Button button3 = this.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>() ;
                map.put("state","make_sign");
                // The key is sent as the quoted literal text. data is a JSON object written as a
                // Java string, so Gson serializes it as a nested string, not as an object.
                map.put("key","Constants.MAKE_SIGN");
                map.put("data","{\n" +
                        "\"ad_tt_app_id\": \"YOUR_AD_TT_APP_ID\",\n" +
                        "\"rangers_app_id\": \"YOUR_RANGERS_APP_ID\",\n" +
                        "\"packageName\": \"com.example.app\"\n" +
                        "}");
                SdkManager.getInstance().sendMessage(GsonUtil.bean2Json(map));
            }
        });

        Button button4 = this.findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>() ;
                // Paired with the next button, which sends the opposite audio action in the same
                // one-key form.
                map.put("state","audio_add");
                SdkManager.getInstance().sendMessage(GsonUtil.bean2Json(map));
            }
        });

        Button button5 = this.findViewById(R.id.button5);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>() ;
                map.put("state","audio_sub");
                SdkManager.getInstance().sendMessage(GsonUtil.bean2Json(map));
            }
        });

        Button button6 = this.findViewById(R.id.button6);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>() ;
                // Sends only the state key, like the audio buttons.
                map.put("state","ad_banner_close");
                SdkManager.getInstance().sendMessage(GsonUtil.bean2Json(map));
            }
        });

        // Listeners are wired only for the buttons looked up here.
        Button button8 = this.findViewById(R.id.button8);
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Restores the splash layout and refreshes mSplashContainer, which the ad code
                // renders into. The whole config and splash flow then replays and returns here
                // through enterGame.
                setContentView(R.layout.activity_splash);
                mSplashContainer = findViewById(R.id.splash_container);
                //获取广告配置参数
                getAdConfig();
            }
        });
    }



}
