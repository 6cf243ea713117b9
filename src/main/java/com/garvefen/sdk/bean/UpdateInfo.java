package com.garvefen.sdk.bean;

import android.content.Context;

import java.io.File;

/**
 * The update server's answer: the game's hosts, and the APK update when is_update is set and
 * resources_apk_version is newer than the installed version code.
 */
public class UpdateInfo {
    private String resources_cdn;
    private String api_host;
    private String wss_host;
    private boolean is_update;
    private int resources_apk_version;
    private String resources_apk;
    private long apk_size;

    public String getResources_cdn() {
        return resources_cdn;
    }

    public String getApi_host() {
        return api_host;
    }

    public String getWss_host() {
        return wss_host;
    }

    public boolean isIs_update() {
        return is_update;
    }

    public int getResources_apk_version() {
        return resources_apk_version;
    }

    public String getResources_apk() {
        return resources_apk;
    }

    public long getApk_size() {
        return apk_size;
    }

    /**
     * Where the APK update is downloaded to, one file per version.
     */
    public File getApkFile(Context context) {
        return new File(context.getExternalFilesDir("apk"), "update_" + resources_apk_version + ".apk");
    }

    @Override
    public String toString() {
        return "UpdateInfo{resources_cdn=" + resources_cdn + ", api_host=" + api_host + ", wss_host=" + wss_host
                + ", is_update=" + is_update + ", resources_apk_version=" + resources_apk_version
                + ", resources_apk=" + resources_apk + ", apk_size=" + apk_size + "}";
    }
}
