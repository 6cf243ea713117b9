package com.garvefen.sdk.bean;

/**
 * An installed app, as query_all_apps reports it.
 */
public class AppInfo {
    private String packageName;
    private String appName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
