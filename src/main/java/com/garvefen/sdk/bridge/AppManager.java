/*
 * Works with apps installed on the device through the activity's PackageManager. It checks whether
 * a package is installed, launches it if so, and lists non-system apps with their labels. The list
 * is built on an AsyncTask background thread and handed to an AppListCallback on the main thread,
 * so callers must not expect it synchronously.
 */
package com.garvefen.sdk.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.garvefen.sdk.bean.AppInfo;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.LOG;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private static final String TAG = "AppManager";
    private final Activity activity;
    public AppManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing if the package is not installed.
     */
    public void openApp(String packageName) {
        if (isAppInstalled(packageName)) {
            LOG.e(TAG, "open(String packageName)=" + packageName);
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            // packages without a launcher activity have no launch intent
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    public interface AppListCallback {
        void onAppsLoaded(List<AppInfo> apps);
    }

    /**
     * The anonymous task keeps a reference to this AppManager, and so to its activity, until
     * onPostExecute has run.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadInstalledApps(AppListCallback callback) {
        // Captured before the task starts, so the logged duration covers scheduling as well as the
        // package scan.
        final long time = System.currentTimeMillis();
        new AsyncTask<Void, Void, List<AppInfo>>(){
            @NonNull
            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                // If the scan throws partway, the apps collected so far are still returned rather
                // than an empty list.
                List<AppInfo> selectApps = new ArrayList<>();
                try {
                    PackageManager manager = activity.getPackageManager();
                    List<PackageInfo> infoList = manager.getInstalledPackages(0);
                    for (PackageInfo info : infoList) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setPackageName(info.packageName);
                        appInfo.setAppName(getAppLabel(manager, info.packageName));
                        // Only apps without FLAG_SYSTEM are kept; system packages are logged and
                        // dropped.
                        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            selectApps.add(appInfo);
                        } else {
                            LOG.d(TAG, "系统应用：" + GsonUtil.bean2Json(appInfo));
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Exception：" + e.getMessage());
                }
                return selectApps;
            }

            @Override
            protected void onPostExecute(@NonNull List<AppInfo> apps) {
                LOG.e(TAG, "应用数："+apps.size()+"\n"+"获取时长："+(System.currentTimeMillis()-time));
                if (callback != null) {
                    callback.onAppsLoaded(apps);
                }
            }
        }.execute();
    }

    /**
     * Returns an empty string when the package or its label cannot be read, so every AppInfo gets
     * a non-null name.
     */
    private String getAppLabel(PackageManager manager, String packageName) {
        String label = "";
        try {
            ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = manager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception ignored) {
        }
        return label;
    }

    /**
     * getPackageInfo throws when the package is unknown; any exception is reported as not
     * installed.
     */
    public boolean isAppInstalled(String packageName) {
        try {
            PackageManager manager = activity.getPackageManager();
            manager.getPackageInfo(packageName, PackageManager.GET_GIDS);
            LOG.e(TAG, "isAvailable=" + true);
            return true;
        } catch (Exception e) {
            LOG.e(TAG, "isAvailable=" + false);
            return false;
        }
    }
}
