package com.garvefen.sdk.bridge;

import com.garvefen.sdk.SdkUtils;
import com.ltyouxisdk.sdk.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Sends the game its replies: the JSON {state, data} through the SEND_TO_JS interface. With no
 * Egret player, as for the splash ads, nothing is sent.
 */
public class BaseBridge {
    private final EgretNativeAndroid egretNative;

    public BaseBridge(EgretNativeAndroid egretNative) {
        this.egretNative = egretNative;
    }

    public void sendCallback(String state) {
        sendCallback(state, null);
    }

    public void sendCallback(String state, Object data) {
        if (egretNative == null) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put(SdkUtils.STATE_PARAM, state);
        message.put(SdkUtils.DATA_PARAM, data);
        egretNative.callExternalInterface(SdkUtils.SEND_TO_JS, GsonUtil.bean2Json(message));
    }
}
