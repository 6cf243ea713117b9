/*
 * Stand-in for the platform SDK (sign-in, pay, WeChat, reports), which these machines cannot
 * reach. Sign-in signs in a local guest user; pay answers unpaid unless a test's own call to
 * setPayAnswer says otherwise; WeChat share succeeds for a share with a url; bind fails while
 * nobody is signed in. Reports are logged, not sent. Answers arrive on the main thread.
 */
package com.ltyouxisdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.ltyouxisdk.permission.AndPermission;
import com.ltyouxisdk.sdk.bean.SDKGameAccountParam;
import com.ltyouxisdk.sdk.bean.SDKLoginUser;
import com.ltyouxisdk.sdk.bean.SDKPayParam;
import com.ltyouxisdk.sdk.bean.SDKShareParam;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.LOG;
import com.ltyouxisdk.sdk.wechat.BindListener;
import com.ltyouxisdk.sdk.wechat.ShareListener;

import java.util.Map;
import java.util.UUID;

public class SDKHelper {
    private static final String TAG = "SDKHelper";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Activity activity;
    private static SDKListener listener;
    private static SDKLoginUser user;
    private static boolean payAnswer;
    private static boolean cancelLogin;

    public static void init(Activity activity, SDKListener listener) {
        SDKHelper.activity = activity;
        SDKHelper.listener = listener;
        MAIN.post(listener::onInitSuccess);
    }

    public static void login() {
        if (cancelLogin) {
            MAIN.post(listener::onLoginCancel);
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = "guest_" + (TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
        user = new SDKLoginUser(uid, "游客", UUID.randomUUID().toString());
        SDKLoginUser signedIn = user;
        MAIN.post(() -> listener.onLoginSuccess(signedIn));
    }

    public static void quickLogout() {
        boolean signedIn = user != null;
        user = null;
        MAIN.post(signedIn ? listener::onLogoutSuccess : listener::onLogoutFailure);
    }

    public static void pay(SDKPayParam param) {
        LOG.d(TAG, "pay " + GsonUtil.bean2Json(param));
        MAIN.post(payAnswer && user != null ? listener::onPaySuccess : listener::onPayFailure);
    }

    /** Test use only: the user closes the sign-in (true), or signs in (false). */
    public static void setLoginCancelled(boolean cancelled) {
        cancelLogin = cancelled;
    }

    /** Test use only: whether the billing answers paid. The stand-in answers unpaid by default. */
    public static void setPayAnswer(boolean paid) {
        payAnswer = paid;
    }

    public static void wechatBind(BindListener bindListener) {
        SDKLoginUser signedIn = user;
        MAIN.post(() -> {
            if (signedIn == null) {
                bindListener.onError();
            } else {
                bindListener.onSuccess(signedIn.getUid());
            }
        });
    }

    public static void wechatShare(SDKShareParam param, ShareListener shareListener) {
        boolean shareable = param != null && !TextUtils.isEmpty(param.getUrl());
        MAIN.post(shareable ? shareListener::onSuccess : shareListener::onError);
    }

    public static void gameAccount(SDKGameAccountParam param) {
        LOG.d(TAG, "gameAccount " + GsonUtil.bean2Json(param));
    }

    public static void adRepost(Context context, Map<String, Object> params) {
        LOG.d(TAG, "adRepost " + GsonUtil.bean2Json(params));
    }

    /** No OAID service here. */
    public static String getOaid() {
        return "";
    }

    public static void exit() {
        if (SDKApplication.currentActivity != null) {
            SDKApplication.currentActivity.finish();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onNewIntent(Intent intent) {
        LOG.d(TAG, "onNewIntent " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        LOG.d(TAG, "onConfigurationChanged");
    }

    public static void onPause() {
        LOG.d(TAG, "onPause");
    }

    public static void onResume() {
        LOG.d(TAG, "onResume");
    }

    public static void onDestroy() {
        LOG.d(TAG, "onDestroy");
    }

    public static void onStart() {
        LOG.d(TAG, "onStart");
    }

    public static void onStop() {
        LOG.d(TAG, "onStop");
    }

    public static void onRestart() {
        LOG.d(TAG, "onRestart");
    }
}
