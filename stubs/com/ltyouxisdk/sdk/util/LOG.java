/* Stand-in for the platform SDK's log helper: hands on to android.util.Log. */
package com.ltyouxisdk.sdk.util;

import android.util.Log;

public class LOG {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
