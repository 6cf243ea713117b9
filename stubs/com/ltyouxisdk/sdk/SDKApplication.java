/*
 * Stand-in for the platform SDK's Application: gives PreferenceUtil its context and keeps the
 * resumed activity, which SDKHelper.exit() finishes.
 */
package com.ltyouxisdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ltyouxisdk.sdk.util.PreferenceUtil;

public class SDKApplication extends Application implements Application.ActivityLifecycleCallbacks {
    static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.getInstance().init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
