/* Stand-in for the topOn ad SDK (its network is not reachable here): init and its settings are logged. */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static final String VERSION = "stand-in";

    public static void init(Context context, String appId, String appKey) {
        Log.d(TAG, "init " + appId);
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.d(TAG, "networkLogDebug " + debug);
    }

    public static void integrationChecking(Context context) {
        Log.d(TAG, "integrationChecking " + context.getPackageName());
    }

    public static void setChannel(String channel) {
        Log.d(TAG, "channel " + channel);
    }

    public static String getSDKVersionName() {
        return VERSION;
    }
}
