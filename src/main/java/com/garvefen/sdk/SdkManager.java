/*
 * A single shared instance links the platform SDK's listener, the Egret player and the game's
 * messages. init stores the player, builds a fresh UpdateManager and GameMessageHandler, routes
 * the player's CALL_NATIVE calls to sendMessage, and then starts the SDK with sdkListener. The
 * SDK's init success asks for update info. Its first login success after each init starts the
 * game; later logins and the other SDK results go to the message handler. Two flags record a
 * splash ad click and a scheme launch and are read back as flag strings.
 */
package com.garvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvefen.sdk.bridge.GameMessageHandler;
import com.garvefen.sdk.bridge.UpdateManager;
import com.ltyouxisdk.sdk.SDKHelper;
import com.ltyouxisdk.sdk.SDKListener;
import com.ltyouxisdk.sdk.bean.SDKLoginUser;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Joins the platform SDK, the update flow and the game's messages. MainActivity calls init each
 * time it enters the game screen; hideLogo, copyText and reportError are called only after init.
 */
public class SdkManager {
    /**
     * The string returned for an unset flag; a set flag returns SdkUtils.FLAG_TRUE instead.
     */
    private static final String FLAG_FALSE = "0";
    /**
     * Created eagerly, so every caller shares the same fields, and a second init replaces the
     * handlers the earlier one built.
     */
    private static final SdkManager INSTANCE = new SdkManager();

    private EgretNativeAndroid egretNativeAndroid;
    private UpdateManager updateManager;
    private GameMessageHandler messageHandler;
    /**
     * Decides whether a login success starts the game or is only passed to the game, and is reset
     * by each init.
     */
    private boolean gameStarted;
    /**
     * Nothing in this class clears these two flags, so once set they stay set, even across later
     * calls to init.
     */
    private boolean splashAdClicked;
    private boolean browserScheme;

    /**
     * The callbacks read the fields that init assigns, which is why init starts the SDK only after
     * setting them.
     */
    private final SDKListener sdkListener = new SDKListener() {
        @Override
        public void onInitSuccess() {
            // Update info is asked for only once the SDK reports a successful init.
            updateManager.requestUpdateInfo();
        }

        @Override
        public void onLoginSuccess(SDKLoginUser user) {
            // For example, the first login after init sets gameStarted and starts the game; a
            // second login, such as after switching accounts, only notifies the game.
            if (gameStarted) {
                messageHandler.notifyLogin(user);
            } else {
                gameStarted = true;
                updateManager.startGame(egretNativeAndroid);
            }
        }

        @Override
        public void onLoginCancel() {
            messageHandler.notifyLoginCancel();
        }

        @Override
        public void onLogoutSuccess() {
            messageHandler.notifyLogoutSuccess();
        }

        @Override
        public void onLogoutFailure() {
            messageHandler.notifyLogoutFailure();
        }

        @Override
        public void onPaySuccess() {
            messageHandler.notifyPaySuccess();
        }

        @Override
        public void onPayFailure() {
            messageHandler.notifyPayFailure();
        }
    };

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, EgretNativeAndroid egretNativeAndroid) {
        this.egretNativeAndroid = egretNativeAndroid;
        updateManager = new UpdateManager(activity);
        messageHandler = new GameMessageHandler(activity, egretNativeAndroid);
        // Resetting here makes the first login after re-entering the game screen start the game
        // again.
        gameStarted = false;
        // Every message the game sends to native arrives through this interface and goes on to the
        // message handler.
        egretNativeAndroid.setExternalInterface(SdkUtils.CALL_NATIVE, new EgretNativeAndroid.ExternalInterface() {
            @Override
            public void callback(String message) {
                sendMessage(message);
            }
        });
        // Called last, so that any SDK callback finds the player and both handlers already set.
        SDKHelper.init(activity, sdkListener);
    }

    public void setLoadingViews(TextView textView, ProgressBar progressBar) {
        // These forwarding methods do nothing before init has built the handlers.
        if (updateManager != null) {
            updateManager.bindProgressViews(textView, progressBar);
        }
    }

    public void sendMessage(String msg) {
        if (messageHandler != null) {
            messageHandler.callNative(msg);
        }
    }

    public void onKeyEvent(KeyEvent event) {
        if (messageHandler != null) {
            messageHandler.onVolumeKey(event);
        }
    }

    public void onRestart() {
        if (messageHandler != null) {
            messageHandler.onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (messageHandler != null) {
            messageHandler.onActivityResult(requestCode, resultCode, data);
        }
        // After the unknown-sources settings screen returns, installing is tried again whatever
        // the resultCode is.
        if (requestCode == SdkUtils.UNKNOWN_SOURCES_REQUEST_CODE && updateManager != null) {
            updateManager.installApk();
        }
    }

    /**
     * login and startLogin both only start the SDK login, and the outcome arrives through
     * sdkListener.
     */
    public void login() {
        SDKHelper.login();
    }

    public void startLogin() {
        SDKHelper.login();
    }

    /**
     * There is no null check here, so calling these three methods before init throws a
     * NullPointerException.
     */
    public void hideLogo() {
        updateManager.hideLoading();
    }

    public void copyText(String data) {
        updateManager.copyToClipboard(data);
    }

    public void reportError(String msg) {
        updateManager.showToast(msg);
    }

    public void onSplashAdClicked() {
        splashAdClicked = true;
    }

    public void onSchemeLaunch() {
        browserScheme = true;
    }

    /**
     * Returns the flag as a string for the game, either SdkUtils.FLAG_TRUE or "0".
     */
    public String getSplashAdClicked() {
        return splashAdClicked ? SdkUtils.FLAG_TRUE : FLAG_FALSE;
    }

    public String getBrowserScheme() {
        return browserScheme ? SdkUtils.FLAG_TRUE : FLAG_FALSE;
    }
}
