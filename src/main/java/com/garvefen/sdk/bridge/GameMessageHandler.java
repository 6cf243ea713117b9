/*
 * Routes messages from the Egret JavaScript side to native features and answers through
 * sendCallback with events ending in "_back". callNative accepts either a bare state name or a
 * JSON object whose "state" picks the action and whose "data" string is parsed into beans. It then
 * dispatches to the SDK helpers, to the managers built in the constructor, or to Md5Signer. Any
 * exception while handling a message is caught and reported to SdkManager together with the raw
 * message. The notify methods are driven from outside for login, logout and pay results, with
 * pendingPayParam linking a pay request to its success reply. The lifecycle hooks forward activity
 * results and restarts to the managers and turn volume key releases into game events.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.bean.AdConfig;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bean.AppInfo;
import com.garvefen.sdk.bean.DownLoadApkInfo;
import com.garvefen.sdk.bean.SendInfo;
import com.ltyouxisdk.gson.reflect.TypeToken;
import com.ltyouxisdk.sdk.SDKHelper;
import com.ltyouxisdk.sdk.bean.SDKGameAccountParam;
import com.ltyouxisdk.sdk.bean.SDKLoginUser;
import com.ltyouxisdk.sdk.bean.SDKPayParam;
import com.ltyouxisdk.sdk.bean.SDKShareParam;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.LOG;
import com.ltyouxisdk.sdk.wechat.BindListener;
import com.ltyouxisdk.sdk.wechat.ShareListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

/**
 * 游戏消息中枢：接收 JS 消息并分发到子 Manager，回调结果给游戏端。
 */
public class GameMessageHandler extends BaseBridge {

    private static final String TAG = "GameMsgManager";

    private final AdManager adManager;
    private final DeviceSensorManager deviceSensorManager;
    private final ShareManager shareManager;
    private final MediaSender mediaSender;
    private final ApkDownloadManager apkDownloadManager;
    /**
     * A separate AppManager from the one ApkDownloadManager creates internally; it serves the app
     * query and open messages.
     */
    private final AppManager appQueryManager;

    /**
     * The most recent pay request, echoed to the game by notifyPaySuccess; each pay message
     * overwrites it, and it is null before the first one.
     */
    private SDKPayParam pendingPayParam;

    public GameMessageHandler(Activity activity, EgretNativeAndroid egretNA) {
        super(egretNA);
        adManager = new AdManager(activity, egretNA);
        deviceSensorManager = new DeviceSensorManager(activity, egretNA);
        shareManager = new ShareManager(activity);
        mediaSender = new MediaSender(activity, egretNA);
        apkDownloadManager = new ApkDownloadManager(activity, egretNA);
        appQueryManager = new AppManager(activity);
    }

    /**
     * Empty or null data yields a placeholder share (type 1, fixed title, description and URL);
     * otherwise the JSON is mapped onto SDKShareParam.
     */
    private SDKShareParam parseShareParam(String data) {
        SDKShareParam shareParam = new SDKShareParam();
        if (TextUtils.isEmpty(data)) {
            shareParam.setType(1);
            shareParam.setTitle("Title");
            shareParam.setDescription("Description");
            shareParam.setUrl("http://www.game.example/#/home");
        } else {
            shareParam = GsonUtil.json2Bean(data, SDKShareParam.class);
        }
        LOG.d(TAG, shareParam.toString());
        return shareParam;
    }

    public void notifyLogin(SDKLoginUser user) {
        sendCallback("login_back", user);
    }

    /**
     * Entry point for every game message; it never throws, because failures go to the catch at the
     * end.
     */
    public void callNative(String msg) {
        LOG.d(TAG, "callNative:" + msg);
        try {
            if (TextUtils.isEmpty(msg)) return;
            // A non-JSON message is itself the state, so "login" works bare, while
            // {"state":"pay","data":"{...}"} carries a payload.
            String state = extractState(msg);
            if (TextUtils.isEmpty(state)) return;

            // Null for bare messages, and TextUtils.isEmpty(null) is true, so the cases with
            // defaults fall back to them.
            String data = extractData(msg);

            switch (state) {
                case "login":
                    SdkManager.getInstance().login();
                    break;
                case "wechat_bind":
                    // Bind failure is reported as the bare event and success carries the returned
                    // path.
                    SDKHelper.wechatBind(new BindListener() {
                        @Override
                        public void onError() {
                            sendCallback("wechat_bind_back");
                        }

                        @Override
                        public void onSuccess(String path) {
                            sendCallback("wechat_bind_back", path);
                        }
                    });
                    break;
                case "hide_logo":
                    SdkManager.getInstance().hideLogo();
                    break;
                case "wechat_share":
                    // Both share kinds answer with a boolean under their own event name.
                    SDKHelper.wechatShare(parseShareParam(data), new ShareListener() {
                        @Override
                        public void onError() {
                            sendCallback("wechat_share_back", false);
                        }

                        @Override
                        public void onSuccess() {
                            sendCallback("wechat_share_back", true);
                        }
                    });
                    break;
                case "qq_share":
                    shareManager.shareQq(parseShareParam(data), new ShareListener() {
                        @Override
                        public void onError() {
                            sendCallback("qq_share_back", false);
                        }

                        @Override
                        public void onSuccess() {
                            sendCallback("qq_share_back", true);
                        }
                    });
                    break;
                case "system_send":
                    SendInfo send = new SendInfo();
                    // Without data, a screenshot is captured and sent as base64 JPEG; otherwise
                    // the game supplies the type and content.
                    if (TextUtils.isEmpty(data)) {
                        String screenshotPath = shareManager.captureScreen();
                        send.setType("jpg");
                        send.setBase64(mediaSender.encodeBase64(screenshotPath));
                    } else {
                        send = GsonUtil.json2Bean(data, SendInfo.class);
                    }
                    mediaSender.send(mediaSender.buildPayload(send));
                    break;
                case "game_account":
                    SDKGameAccountParam accountParam = new SDKGameAccountParam();
                    // Without data, a fixed placeholder role is reported, with the current time in
                    // milliseconds as its creation time.
                    if (TextUtils.isEmpty(data)) {
                        accountParam.setRole_type(2);
                        accountParam.setRole_id("1");
                        accountParam.setRole_name("");
                        accountParam.setRole_level(1);
                        accountParam.setServer_id("1");
                        accountParam.setServer_name("");
                        accountParam.setCreate_role_time(System.currentTimeMillis() + "");
                        accountParam.setMoney("100");
                        accountParam.setExperience("");
                    } else {
                        accountParam = GsonUtil.json2Bean(data, SDKGameAccountParam.class);
                    }
                    SDKHelper.gameAccount(accountParam);
                    break;
                case "logout":
                    SDKHelper.quickLogout();
                    break;
                case "pay":
                    SDKPayParam payParam = new SDKPayParam();
                    // Without data, a test order is built: the timestamp as order id, amount
                    // "0.01" and goods id "1".
                    if (TextUtils.isEmpty(data)) {
                        payParam.setCp_order_id(System.currentTimeMillis() + "");
                        payParam.setAmount("0.01");
                        payParam.setGoods_id("1");
                        payParam.setGoods_desc("");
                        payParam.setExt("");
                    } else {
                        payParam = GsonUtil.json2Bean(data, SDKPayParam.class);
                    }
                    // Stored before SDKHelper.pay so the later success notification can return the
                    // same parameters.
                    this.pendingPayParam = payParam;
                    SDKHelper.pay(payParam);
                    break;
                case "make_sign":
                    // The key comes from the top level of the message, not from data, and is
                    // returned unchanged so the game can match the reply to its request.
                    String signKey = new JSONObject(msg).optString("key");
                    Map<String, Object> signParams = GsonUtil.json2Map(data, String.class, Object.class);
                    // Signed with an empty secret. For example, data {"a":"x","b":"y"} is signed
                    // over the text a=x&b=y&.
                    String signature = Md5Signer.getInstance().sign(signParams);
                    Map<String, Object> signResult = new HashMap<>();
                    signResult.put("key", signKey);
                    signResult.put("sign", signature);
                    sendCallback("make_sign_back", signResult);
                    break;
                case "ad_test":
                    // The parsed object is discarded; its only effect is to throw for a non-JSON
                    // message, which the catch then reports.
                    new JSONObject(msg);
                    List<AdConfig> adConfigs = GsonUtil.json2List(data, new TypeToken<List<AdConfig>>() {
                    });
                    adManager.showAdChooser(adConfigs);
                    break;
                case "ad_banner":
                    // All ad cases parse the whole message again in parseAdInfo, so a bare state
                    // string throws here and gets reported.
                    adManager.loadBannerExpress(parseAdInfo(msg));
                    break;
                case "ad_banner_close":
                    adManager.removeBanner();
                    break;
                case "ad_module":
                    adManager.loadInteractionExpress(parseAdInfo(msg));
                    break;
                case "ad_new_module":
                    adManager.loadFullScreenVideoExpress(parseAdInfo(msg));
                    break;
                case "ad_reward":
                    adManager.loadRewardVideo(parseAdInfo(msg));
                    break;
                case "ad_video":
                    adManager.loadFullScreenVideo(parseAdInfo(msg));
                    break;
                case "copy_text":
                    // Bare messages pass null data here.
                    SdkManager.getInstance().copyText(data);
                    break;
                case "sensor_gyro_start":
                    deviceSensorManager.startGyro();
                    break;
                case "sensor_gyro_end":
                    deviceSensorManager.stopGyro();
                    break;
                case "sensor_magnetic_field_start":
                    deviceSensorManager.startMagneticField();
                    break;
                case "sensor_magnetic_field_end":
                    deviceSensorManager.stopMagneticField();
                    break;
                case "sensor_rotation_angle_start":
                    deviceSensorManager.startRotationAngle();
                    break;
                case "sensor_rotation_angle_end":
                    deviceSensorManager.stopRotationAngle();
                    break;
                case "sensor_accelerometer_start":
                    deviceSensorManager.startAccelerometer();
                    break;
                case "sensor_accelerometer_end":
                    deviceSensorManager.stopAccelerometer();
                    break;
                case "sensor_orientation_start":
                    deviceSensorManager.startOrientation();
                    break;
                case "sensor_orientation_end":
                    deviceSensorManager.stopOrientation();
                    break;
                case "vibrator":
                    deviceSensorManager.vibrate();
                    break;
                case "vibrator_start":
                    deviceSensorManager.startVibrate();
                    break;
                case "vibrator_end":
                    deviceSensorManager.stopVibrate();
                    break;
                case "audio_add":
                    deviceSensorManager.increaseVolume();
                    break;
                case "audio_sub":
                    deviceSensorManager.decreaseVolume();
                    break;
                case "apk_download":
                    // The download request fields come entirely from the game's JSON. A null or
                    // malformed result fails inside download() and is reported by the catch.
                    DownLoadApkInfo apkInfo = GsonUtil.json2Bean(data, DownLoadApkInfo.class);
                    apkDownloadManager.download(apkInfo);
                    break;
                case "query_all_apps":
                    // The app list arrives asynchronously, so the reply is sent from the callback,
                    // not at the end of the switch.
                    appQueryManager.loadInstalledApps(new AppManager.AppListCallback() {
                        @Override
                        public void onAppsLoaded(List<AppInfo> apps) {
                            sendCallback("query_all_apps_back", apps);
                        }
                    });
                    break;
                case "open_package_name_app":
                    // Here data is the package name itself, not JSON.
                    appQueryManager.openApp(data);
                    break;
                case "query_all_apps_num":
                    appQueryManager.loadInstalledApps(new AppManager.AppListCallback() {
                        @Override
                        public void onAppsLoaded(List<AppInfo> apps) {
                            // Same query as above, but only the count is sent back.
                            sendCallback("query_all_apps_num_back", apps.size());
                        }
                    });
                    break;
                default:
                    // Unknown states are only logged; the game gets no reply.
                    LOG.e(TAG, state);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers JSON parse errors and failures in any manager call, and forwards the message
            // text along with the raw input.
            SdkManager.getInstance().reportError("游戏数据处理发生错误：" + e.getMessage() + "\n" + msg);
        }
    }

    public void notifyLogoutSuccess() {
        sendCallback("logout_back", true);
    }

    public void notifyPayFailure() {
        // Failure is signalled by the bare event with no payload.
        sendCallback("pay_back");
    }

    public void notifyPaySuccess() {
        sendCallback("pay_back", pendingPayParam);
    }

    /**
     * Returns null only for non-JSON messages; a JSON message without "data" gives the empty
     * string from optString.
     */
    private String extractData(String msg) throws Exception {
        if (msg.startsWith("{")) {
            JSONObject json = new JSONObject(msg);
            return json.optString("data");
        }
        return null;
    }

    /**
     * Either the "state" field, empty if absent (callNative then ignores the message), or the
     * whole message when it is not JSON.
     */
    private String extractState(String msg) throws Exception {
        if (msg.startsWith("{")) {
            JSONObject json = new JSONObject(msg);
            return json.optString("state");
        }
        return msg;
    }

    /**
     * Reads "data" from the full message; a bare state string has no JSON to parse and throws.
     */
    private AdInfo parseAdInfo(String msg) throws Exception {
        JSONObject json = new JSONObject(msg);
        return GsonUtil.json2Bean(json.optString("data"), AdInfo.class);
    }

    public void notifyLoginCancel() {
        sendCallback("login_back");
    }

    public void onVolumeKey(KeyEvent event) {
        // Only key releases pass, so each press gives one event; other keys are ignored.
        if (event.getAction() != KeyEvent.ACTION_UP) return;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sendCallback("key_volume_down_back");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            sendCallback("key_volume_up_back");
        }
    }

    /**
     * Every result goes to all three managers, and each one checks the request code itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareManager.onActivityResult(requestCode, resultCode, data);
        mediaSender.onActivityResult(requestCode);
        apkDownloadManager.onActivityResult(requestCode);
    }

    public void onRestart() {
        apkDownloadManager.onRestart();
    }

    public void notifyLogoutFailure() {
        sendCallback("logout_back", false);
    }
}
