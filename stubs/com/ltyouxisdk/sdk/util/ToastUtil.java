/* Stand-in for the platform SDK's toast helper: a plain short Toast. */
package com.ltyouxisdk.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
