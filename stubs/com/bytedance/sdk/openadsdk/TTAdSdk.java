/* Stand-in for the 穿山甲 ad SDK (its network is not reachable here): init succeeds for an app id. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import adstub.AdPlaceholder;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (TextUtils.isEmpty(config.getAppId())) {
            AdPlaceholder.post(() -> callback.fail(TTAdNative.ERROR_NO_ID, "app id is empty"));
        } else {
            AdPlaceholder.post(callback::success);
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
