package com.garvefen.sdk.bean;

/**
 * The game's apk_download request: the app's package, where its APK is and the APK's MD5.
 */
public class DownLoadApkInfo {
    private String package_code;
    private String url;
    private String file_md5;

    public String getPackage_code() {
        return package_code;
    }

    public String getUrl() {
        return url;
    }

    public String getFile_md5() {
        return file_md5;
    }
}
