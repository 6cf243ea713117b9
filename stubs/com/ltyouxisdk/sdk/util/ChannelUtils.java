/* Stand-in for the platform SDK's channel lookup: the LTSDK_CHANNEL meta-data, as text. */
package com.ltyouxisdk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtils {
    private static final String CHANNEL_META = "LTSDK_CHANNEL";

    public static String getSDKChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = metaData == null ? null : metaData.get(CHANNEL_META);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
