/*
 * Builds the app's AlertDialogs and remembers the last one built in dialog, so isShowing and
 * dismiss act on whichever builder ran last. show displays its dialog at once. buildDialog,
 * createInstallPermissionDialog and createErrorDialog return theirs unshown for the caller to
 * show. setMessage has to come before show, because show reads the message field.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garvefen.sdk.SdkUtils;
import com.lm.hlxsg.R;

/**
 * The app's tip dialogs: the permission settings dialog, the unknown-sources tip and the update
 * errors. It keeps the last dialog it built, for isShowing and dismiss.
 */
public class DialogHelper {
    private final Activity activity;
    /**
     * Used only by the permission dialog; setMessage returns this, so a call reads as
     * helper.setMessage(text).show().
     */
    private String message;
    private AlertDialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a package: URI for this app, such as package:com.lm.hlxsg, which is the data both
     * settings intents expect.
     */
    private Uri packageUri() {
        return Uri.parse("package:" + activity.getPackageName());
    }

    public DialogHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    /** The permission dialog: its button opens this app's settings page. */
    public void show() {
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri()));
                    }
                })
                .show();
    }

    /** The unknown-sources tip: its button opens that settings page for UNKNOWN_SOURCES_REQUEST_CODE. */
    public AlertDialog buildDialog() {
        // The dialog is kept even though it is returned unshown, so isShowing reports false until
        // the caller shows it.
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle("安装权限")
                .setMessage("安装应用需要打开“允许安装未知来源应用”的权限，请去设置中开启。")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Started for a result, so the return from that settings page reaches the
                        // activity's onActivityResult under UNKNOWN_SOURCES_REQUEST_CODE.
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri()),
                                SdkUtils.UNKNOWN_SOURCES_REQUEST_CODE);
                    }
                })
                .create();
        return dialog;
    }

    public AlertDialog createInstallPermissionDialog() {
        // Returns the same dialog as buildDialog, and it likewise becomes the dialog that
        // isShowing and dismiss track.
        return buildDialog();
    }

    public AlertDialog createErrorDialog(String msg) {
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .create();
        return dialog;
    }

    public boolean isShowing() {
        // Returns false when no dialog has been built yet.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing when no dialog has been built yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
