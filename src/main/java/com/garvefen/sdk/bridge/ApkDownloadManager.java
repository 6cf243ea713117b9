/*
 * Downloads an APK described by a DownLoadApkInfo into the external cache directory, shows its
 * progress in a notification and to the game, and hands the finished file to SdkUtils.installApk.
 * download() is the entry point: it opens the target app if it is already installed, checks a
 * cached copy's MD5 on a background AsyncTask and installs it on a match, or else calls
 * downloadApk. The fields apkInfo and apkFile carry the current target to the two runnables and to
 * onRestart and onActivityResult. After the user returns from system screens, those callbacks post
 * runnables on a main-looper handler. One runnable retries the install once installing from
 * unknown sources is allowed, and the other opens the app once it is installed.
 */
package com.garvefen.sdk.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.DownLoadApkInfo;
import com.garvefen.sdk.dialog.DialogHelper;
import com.lm.hlxsg.R;
import com.ltyouxisdk.okhttp3.Call;
import com.ltyouxisdk.sdk.framework.okhttp.OkHttpUtils;
import com.ltyouxisdk.sdk.framework.okhttp.callback.FileCallBack;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.LOG;
import com.ltyouxisdk.sdk.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * APK 下载与安装管理，含安装状态检测。
 */
public class ApkDownloadManager extends BaseBridge {

    private static final String TAG = "DownLoadApkManager";
    /**
     * A single fixed id, so each progress update replaces the same notification and endDownload
     * can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Used as both the polling interval of unknownAppCheckRunnable and the wait before
     * openAppRunnable opens the installed app.
     */
    private static final long RETRY_DELAY_MS = 1500L;

    private final Activity activity;
    /**
     * Bound to the main looper, so notification updates and both runnables run on the UI thread
     * whichever thread posts them.
     */
    private final Handler handler;
    private final AppManager appLauncher;
    private final DialogHelper tipDialog;

    /**
     * Highest percent already shown; -1 means none yet, so the first 0 passes the filter in
     * updateNotificationProgress, and endDownload resets it.
     */
    private int lastProgress = -1;
    /**
     * True from the start of downloadApk until endDownload, so a second downloadApk call during a
     * transfer is dropped.
     */
    private boolean downloading = false;
    private NotificationManager notificationManager;
    /**
     * The file the poll tries to install; onActivityResult clears it after the installer was
     * launched, which also ends the poll at its next pass.
     */
    private File apkFile;
    /**
     * Set by download(); openAppRunnable clears it after opening, so a later onRestart does not
     * open the app again.
     */
    private DownLoadApkInfo apkInfo;
    /**
     * True only while download() is deciding what to do, including the asynchronous MD5 check, so
     * repeated calls during that window are ignored.
     */
    private boolean busy = false;

    /**
     * Polling loop started by onActivityResult after the unknown-sources settings screen; it keeps
     * rescheduling itself until the app is installed or the file is gone.
     */
    private final Runnable unknownAppCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // No target or no file on disk ends the loop without rescheduling.
            if (apkInfo == null || apkFile == null || !apkFile.exists()) return;

            LOG.e(TAG, "ImUnknownAppRunnable:" + apkInfo.getPackage_code());

            // Returning here without posting again is the normal way the loop stops.
            if (appLauncher.isAppInstalled(apkInfo.getPackage_code())) {
                LOG.e(TAG, "用户已经安装导量的包，返回打开游戏");
                return;
            }

            // Rescheduled before the install attempt. Each pass that finds the permission granted
            // calls installApk again, until onActivityResult removes the runnable.
            handler.postDelayed(this, RETRY_DELAY_MS);

            // canRequestPackageInstalls only exists from API 26, so on older devices a pass only
            // reschedules.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    installApk(apkFile);
                } else if (!tipDialog.isShowing()) {
                    tipDialog.buildDialog().show();
                }
            }
        }
    };

    private final Runnable openAppRunnable = new Runnable() {
        @Override
        public void run() {
            if (apkInfo == null) return;

            String packageName = apkInfo.getPackage_code();
            LOG.e(TAG, "mOpenAppRunnable:" + packageName);
            appLauncher.openApp(packageName);
            // Cleared after opening so this runnable and onRestart become no-ops for this target.
            apkInfo = null;
        }
    };

    public ApkDownloadManager(Activity activity, EgretNativeAndroid egretNA) {
        super(egretNA);
        this.activity = activity;
        this.tipDialog = new DialogHelper(activity);
        this.appLauncher = new AppManager(activity);
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void updateNotificationProgress(final int notifyProgress) {
        // Progress callbacks arrive many times per percent; for example 0.421 and 0.428 both map
        // to 42, and the second is skipped here before any post reaches the handler.
        if (notifyProgress <= lastProgress) return;
        lastProgress = notifyProgress;

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.e(TAG, "showNotificationProgressApkDown progress:" + notifyProgress);
                NotificationCompat.Builder builder = createNotificationBuilder(activity, "mind");
                builder.setOnlyAlertOnce(true);
                builder.setDefaults(8);
                // Determinate bar out of 100, matching the percent computed in inProgress.
                builder.setProgress(100, notifyProgress, false);
                getNotificationManager().notify(NOTIFICATION_ID, builder.build());
            }
        });
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Called from the game's apk_download message; it reuses busy to drop overlapping calls until
     * it has chosen between opening, installing or downloading.
     */
    public void download(final DownLoadApkInfo info) {
        if (busy) return;
        busy = true;
        LOG.e(TAG, "info:" + GsonUtil.bean2Json(info));

        // Already installed: the app is opened and nothing is downloaded or cached.
        if (appLauncher.isAppInstalled(info.getPackage_code())) {
            appLauncher.openApp(info.getPackage_code());
            busy = false;
            return;
        }

        apkInfo = info;
        final String downloadUrl = info.getUrl();
        // The flag is keyed by the full URL and is only set after a successful download in
        // onResponse.
        boolean hasDownloaded = PreferenceUtil.getInstance().getBoolean(downloadUrl, false);
        final File cacheFile = new File(
                activity.getExternalCacheDir(),
                downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)
        );
        LOG.e(TAG, cacheFile.getPath());
        apkFile = cacheFile;

        // Both the flag and the file are needed; if the cache was cleared, the flag alone falls
        // through to a fresh download.
        if (hasDownloaded && cacheFile.exists()) {
            computeFileMd5(cacheFile, new Md5Callback() {
                @Override
                public void onResult(String md5) {
                    busy = false;
                    // Exact, case-sensitive comparison against the lowercase 32-character hex that
                    // computeFileMd5 produces.
                    if (info.getFile_md5().equals(md5)) {
                        LOG.e(TAG, "APK文件已存在，MD5检验一致，直接安装");
                        installApk(cacheFile);
                    } else {
                        // A mismatching cached copy is deleted before it is fetched again.
                        if (cacheFile.delete()) {
                            LOG.e(TAG, "APK文件已存在，MD5检验不一致，删除成功");
                        }
                        downloadApk(downloadUrl, cacheFile);
                    }
                }
            });
        } else {
            // No async step on this branch, so busy can be released at once.
            busy = false;
            downloadApk(downloadUrl, cacheFile);
        }
    }

    private void installApk(File file) {
        LOG.e(TAG, "installApk");
        SdkUtils.installApk(activity, file);
    }

    private void downloadApk(String url, @NonNull File cacheFile) {
        if (downloading) {
            LOG.e(TAG, "重复下载过滤");
            return;
        }

        // Removes any leftover partial or stale file so FileCallBack writes a fresh one.
        if (cacheFile.delete()) {
            LOG.e(TAG, "APK文件已存在，删除成功");
        }

        // Runs while lastProgress is still -1, so the notification appears with an empty bar
        // before the first byte arrives.
        updateNotificationProgress(0);
        downloading = true;

        File parent = cacheFile.getParentFile();
        if (parent != null && !parent.exists()) {
            if (parent.mkdirs()) {
                LOG.e(TAG, "下载APK文件夹创建");
            }
        }

        LOG.e(TAG, "开始下载APK文件");

        OkHttpUtils.get().url(url).build().execute(new FileCallBack(
                cacheFile.getParentFile().getPath(), cacheFile.getName()
        ) {
            @Override
            public void onResponse(File response, int id) {
                // The notification is cleared and the downloading flag is reset before install,
                // whatever the installer then does.
                endDownload();
                // Marks the URL so the next download() for it takes the MD5 path instead of
                // fetching again.
                PreferenceUtil.getInstance().saveBoolean(url, true);
                // Final progress is sent as 1, the same 0..1 scale as inProgress.
                sendCallback("apk_download_progress_back", 1);
                installApk(response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // The game receives the raw fraction, and the notification receives it truncated
                // to a percent, for example 0.375 becomes 37.
                sendCallback("apk_download_progress_back", progress);
                updateNotificationProgress((int) (progress * 100));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LOG.e(TAG, "onError:" + e.getMessage());
                endDownload();
                // Failure is signalled by the same event with no value, and the URL is not marked
                // as downloaded.
                sendCallback("apk_download_progress_back");
            }
        });
    }

    /** A download ended, done or failed: the notification goes after the progress updates queued before it. */
    private void endDownload() {
        downloading = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        });
        // Reset so the next download's initial 0 passes the increasing-only filter.
        lastProgress = -1;
    }

    /**
     * Called for every progress update; on API 26 and later it registers the channel under the
     * same id each time before building.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId, context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.enableVibration(true);
            channel.setSound(null, null);
            channel.setBypassDnd(true);
            getNotificationManager().createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentTitle("")
                .setSmallIcon(R.drawable.icon);
    }

    /**
     * Hashes the file in 8 KB chunks on the AsyncTask worker thread and delivers the hex string to
     * the callback on the main thread through onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void computeFileMd5(File file, Md5Callback callback) {
        LOG.e(TAG, "File:" + file);
        new AsyncTask<File, Void, String>() {
            @NonNull
            @Override
            protected String doInBackground(File... files) {
                StringBuilder result = new StringBuilder();
                InputStream md5Fis = null;
                try {
                    byte[] buffer = new byte[8192];
                    int length;
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    md5Fis = new FileInputStream(files[0]);
                    while ((length = md5Fis.read(buffer)) != -1) {
                        digest.update(buffer, 0, length);
                    }
                    md5Fis.close();
                    // Each byte is masked to 0..255 and padded to two hex digits, for example -1
                    // gives "ff" and 5 gives "05", for 32 lowercase characters in all.
                    for (byte b : digest.digest()) {
                        String hex = Integer.toHexString(b & 0xFF);
                        if (hex.length() == 1) hex = "0" + hex;
                        result.append(hex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (md5Fis != null) {
                        try {
                            md5Fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result.toString();
            }

            @Override
            protected void onPostExecute(String fileMD5) {
                LOG.e(TAG, "FileMD5:" + fileMD5);
                if (callback != null) {
                    callback.onResult(fileMD5);
                }
            }
        }.execute(file);
    }

    /**
     * Runs when the game activity comes back to the front, for example after the system installer
     * closes.
     */
    public void onRestart() {
        LOG.e(TAG, "onRestart");
        if (tipDialog.isShowing()) {
            LOG.e(TAG, "");
            tipDialog.dismiss();
        }

        // Opening is delayed by RETRY_DELAY_MS. Removing first keeps only one pending open when
        // the activity restarts several times.
        if (apkInfo != null && appLauncher.isAppInstalled(apkInfo.getPackage_code())) {
            LOG.e(TAG, "用户已经安装导量的包，返回打开游戏");
            handler.removeCallbacks(openAppRunnable);
            handler.postDelayed(openAppRunnable, RETRY_DELAY_MS);
        }
    }

    public void onActivityResult(int requestCode) {
        LOG.e(TAG, "onActivityResult requestCode=" + requestCode);
        // The installer was launched, so apkFile is cleared and the unknown-sources poll stops.
        if (requestCode == SdkUtils.INSTALL_REQUEST_CODE) {
            LOG.e(TAG, "用户成功发起安装=INSTALL_APK_CODE");
            apkFile = null;
            handler.removeCallbacks(unknownAppCheckRunnable);
        } else if (requestCode == SdkUtils.UNKNOWN_SOURCES_REQUEST_CODE) {
            LOG.e(TAG, "用户成功发起允许来自此来源的应用=INSTALL_UNKNOWN_APP_CODE");
            handler.removeCallbacks(unknownAppCheckRunnable);
            // Removing first ensures only one copy of the poll is queued.
            handler.postDelayed(unknownAppCheckRunnable, RETRY_DELAY_MS);
        }
    }

    /**
     * Receives the lowercase hex digest, which is empty if reading the file failed.
     */
    public interface Md5Callback {
        void onResult(String newMd5);
    }
}
