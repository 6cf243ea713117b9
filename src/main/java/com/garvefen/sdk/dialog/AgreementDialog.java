/*
 * Shows a dialog that cannot be cancelled, so the user must pick one of its two buttons. The
 * positive button stores the agreement through SdkUtils.setFirstOpenAgree and then calls the
 * caller's OnAgreeListener. The negative button finishes the activity and stores nothing, so
 * isFirstOpenAgree stays false.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garvefen.sdk.SdkUtils;
import com.lm.hlxsg.R;

/**
 * The user agreement of a first launch: agreeing records it and goes on, disagreeing leaves the app.
 */
public class AgreementDialog {
    private final Activity activity;

    public AgreementDialog(Activity activity) {
        this.activity = activity;
    }

    public interface OnAgreeListener {
        void onAgree();
    }

    public void show(final OnAgreeListener listener) {
        new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎进入游戏！请阅读并同意《用户协议》与《隐私政策》：我们会申请存储与手机信息权限，用于保存游戏资源和保障账号安全。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The agreement is stored before onAgree runs, so the listener already
                        // sees it as recorded.
                        SdkUtils.setFirstOpenAgree(activity);
                        listener.onAgree();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
