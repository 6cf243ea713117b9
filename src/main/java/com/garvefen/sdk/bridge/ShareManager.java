/*
 * Builds a QQ share from an SDKShareParam and reports its outcome to a ShareListener, and
 * separately renders the window into a JPEG in the cache. The Tencent callback is kept in
 * qqListener so that onActivityResult, which the activity has to forward, can deliver the QQ
 * result to it. shareQq therefore has to run before that result arrives.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.garvefen.sdk.SdkUtils;
import com.ltyouxisdk.sdk.bean.SDKShareParam;
import com.ltyouxisdk.sdk.util.LOG;
import com.ltyouxisdk.sdk.wechat.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * QQ sharing, and screenshots for the system share sheet.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    private static final int JPEG_QUALITY = 90;

    private final Activity activity;
    /**
     * Replaced by each shareQq call, so only the newest share's listener receives a result.
     */
    private IUiListener qqListener;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void shareQq(SDKShareParam param, final ShareListener listener) {
        Bundle params = new Bundle();
        params.putString(Tencent.SHARE_TO_QQ_TITLE, param.getTitle());
        params.putString(Tencent.SHARE_TO_QQ_SUMMARY, param.getDescription());
        params.putString(Tencent.SHARE_TO_QQ_TARGET_URL, param.getUrl());
        // Only completion counts as success; an error and a cancel both reach the caller as
        // onError, so the caller cannot tell them apart.
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                listener.onSuccess();
            }

            @Override
            public void onError(UiError error) {
                LOG.e(TAG, "shareQq onError:" + error.errorMessage);
                listener.onError();
            }

            @Override
            public void onCancel() {
                listener.onError();
            }
        };
        String appId = SdkUtils.getStringMetaData(activity, SdkUtils.QQ_APP_ID_META);
        Tencent.createInstance(appId, activity).shareToQQ(activity, params, qqListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * Saves what the screen shows as a JPEG in the cache and returns its path, or null when it
     * can't be written.
     */
    public String captureScreen() {
        View view = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap throws on a zero
        // width or height, as a view has before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Uses the same name every time, so each capture overwrites the previous one.
        File file = new File(activity.getCacheDir(), "screenshot.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The boolean result of compress is not checked; null is returned only when opening or
            // writing the stream throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return file.getPath();
        } catch (Exception e) {
            LOG.e(TAG, "captureScreen:" + e.getMessage());
            return null;
        }
    }
}
