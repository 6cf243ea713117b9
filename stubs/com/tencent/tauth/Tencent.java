/*
 * Stand-in for the QQ share SDK, whose app is not on these machines. Like the WeChat stand-in, a
 * share with a target url goes out, through the system's ACTION_SEND for REQUEST_QQ_SHARE, and one
 * without fails at once. The share's result comes back through onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class Tencent {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final int REQUEST_QQ_SHARE = 10103;
    private static final int NO_TARGET_URL = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String url = params.getString(SHARE_TO_QQ_TARGET_URL);
        if (TextUtils.isEmpty(url)) {
            listener.onError(new UiError(NO_TARGET_URL, "targetUrl is empty"));
            return;
        }
        Log.d("Tencent", "shareToQQ appId=" + appId + " url=" + url);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString(SHARE_TO_QQ_TITLE))
                .putExtra(Intent.EXTRA_TEXT, params.getString(SHARE_TO_QQ_SUMMARY) + " " + url);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** Answers the listener for a share's result; false for a request that is not a QQ share. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
