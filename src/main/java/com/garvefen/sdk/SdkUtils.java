/*
 * Static helpers that an SDK layer uses to read app and device facts, build request parameters,
 * convert screen units and install downloaded APKs. Package details and manifest meta-data are
 * read through PackageManager; each of these reads catches exceptions and falls back to a fixed
 * default instead of throwing. buildBaseParams combines version and channel values into a common
 * parameter map, while getDeviceInfo gathers device identifiers from private helpers that return
 * empty or placeholder strings when a value can't be read. The shared state is the display
 * density, read once when the class loads, and a per-version consent flag kept through
 * PreferenceUtil.
 */
package com.garvefen.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.garvefen.sdk.bean.AdInfo;
import com.ltyouxisdk.sdk.SDKHelper;
import com.ltyouxisdk.sdk.util.ChannelUtils;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class SdkUtils {
    /**
     * Plain string names for commands, callbacks and parameters; within this class only AD_CLOSE
     * is compared, in reportAdEvent, so changing its value changes which events get reported
     * there.
     */
    public static final String AUDIO_ADD = "audio_add";
    public static final String AUDIO_SUB = "audio_sub";
    public static final String SEND_TO_JS = "sendToJS";
    public static final String QUERY_ALL_APPS = "query_all_apps";
    public static final String QUERY_ALL_APPS_BACK = "query_all_apps_back";
    public static final String QUERY_ALL_APPS_NUM = "query_all_apps_num";
    public static final String QUERY_ALL_APPS_NUM_BACK = "query_all_apps_num_back";
    public static final String OPEN_PACKAGE_NAME_APP = "open_package_name_app";
    public static final String SIGN_PARAM = "sign";
    public static final String STATE_PARAM = "state";
    public static final String DATA_PARAM = "data";
    public static final String CODE_PARAM = "code";
    public static final String KEY_PARAM = "key";
    public static final String MESSAGE_PARAM = "message";
    public static final String FLAG_TRUE = "1";
    public static final String APK_DOWNLOAD = "apk_download";
    public static final String APK_DOWNLOAD_PROGRESS_BACK = "apk_download_progress_back";
    public static final String VIBRATOR = "vibrator";
    public static final String VIBRATOR_START = "vibrator_start";
    public static final String VIBRATOR_END = "vibrator_end";
    public static final String HIDE_LOGO = "hide_logo";
    public static final String SYSTEM_SEND = "system_send";
    public static final String LOGIN = "login";
    public static final String MAKE_SIGN = "make_sign";
    public static final String MAKE_SIGN_BACK = "make_sign_back";
    public static final String LOGOUT = "logout";
    public static final String PAY = "pay";
    public static final String PAY_BACK = "pay_back";
    public static final String LOGOUT_BACK = "logout_back";
    public static final String AD_REWARD_VERIFY = "ad_reward_verify";
    public static final String UPDATE_INFO = "update_info";
    public static final String CALL_NATIVE = "callNative";
    public static final String LOGIN_BACK = "login_back";
    public static final String AD_BANNER = "ad_banner";
    public static final String AD_BANNER_CLOSE = "ad_banner_close";
    public static final String AD_VIDEO = "ad_video";
    public static final String KEY_VOLUME_UP_BACK = "key_volume_up_back";
    public static final String KEY_VOLUME_DOWN_BACK = "key_volume_down_back";
    public static final String COPY_TEXT = "copy_text";
    public static final String FIRST_OPEN_AGREE = "first_open_agree";
    public static final String WECHAT_BIND = "wechat_bind";
    public static final String WECHAT_BIND_BACK = "wechat_bind_back";
    public static final String AD_CLICKED = "ad_clicked";
    public static final String WECHAT_SHARE = "wechat_share";
    public static final String WECHAT_SHARE_BACK = "wechat_share_back";
    public static final String AD_SKIP = "ad_skip";
    public static final String QQ_SHARE = "qq_share";
    public static final String QQ_SHARE_BACK = "qq_share_back";
    public static final String AD_TIME_OVER = "ad_time_over";
    public static final String SENSOR_GYRO_START = "sensor_gyro_start";
    public static final String SENSOR_GYRO_END = "sensor_gyro_end";
    public static final String SENSOR_GYRO_BACK = "sensor_gyro_back";
    public static final String SENSOR_MAGNETIC_FIELD_START = "sensor_magnetic_field_start";
    public static final String SENSOR_MAGNETIC_FIELD_END = "sensor_magnetic_field_end";
    public static final String SENSOR_MAGNETIC_FIELD_BACK = "sensor_magnetic_field_back";
    public static final String SENSOR_ACCELEROMETER_START = "sensor_accelerometer_start";
    public static final String SENSOR_ACCELEROMETER_END = "sensor_accelerometer_end";
    public static final String SENSOR_ACCELEROMETER_BACK = "sensor_accelerometer_back";
    public static final String SENSOR_ORIENTATION_START = "sensor_orientation_start";
    public static final String SENSOR_ORIENTATION_END = "sensor_orientation_end";
    public static final String SENSOR_ORIENTATION_BACK = "sensor_orientation_back";
    public static final String SENSOR_ROTATION_ANGLE_START = "sensor_rotation_angle_start";
    public static final String SENSOR_ROTATION_ANGLE_END = "sensor_rotation_angle_end";
    public static final String SENSOR_ROTATION_ANGLE_BACK = "sensor_rotation_angle_back";

    /**
     * Manifest meta-data key names, read through the getXxxMetaData helpers; UMENG_APP_KEY_META
     * feeds getUmengAppKey and DEBUG_META_KEY feeds isDebug.
     */
    public static final String AD_TT_APP_ID_KEY = "AD_TT_APP_ID";
    public static final String AD_GDT_APP_ID_KEY = "AD_GDT_APP_ID";
    public static final String QQ_APP_ID_META = "QQ_APP_ID";
    public static final String UMENG_APP_KEY_META = "UMENG_APPKEY";
    public static final String AD_SDK_TAG = "AdSdk";
    /**
     * Substituted by getChannel when the channel lookup returns "0".
     */
    private static final String DEFAULT_CHANNEL = "jl";
    public static final String DEBUG_META_KEY = "LTSDK_DEBUG";

    /**广告测试*/
    public static final String AD_TEST = "ad_test";
    public static final String AD_MODULE = "ad_module";
    public static final String AD_NEW_MODULE = "ad_new_module";
    public static final String TOP_ON_PLATFORM = "topOn";
    public static final String AD_NAME_KEY = "AD_NAME";
    public static final String AD_PLATFORM_NAME_FIRST = "穿山甲";
    public static final String AD_PLATFORM_NAME_SECOND = "优量汇";
    public static final String AD_ERROR = "ad_error";
    public static final String AD_SHOW = "ad_show";
    public static final String AD_REWARD = "ad_reward";
    public static final String AD_CLOSE = "ad_close";
    public static final String AD_TOP_ON_APP_ID_KEY = "AD_TOP_ON_APP_ID";
    public static final String AD_TOP_ON_APP_SECRET_KEY = "AD_TOP_ON_APP_KEY";

    public static final String INSTALLED = "installed";
    public static final String GAME_ACCOUNT = "game_account";

    /**
     * Request codes passed to startActivityForResult by installApk; they must stay distinct so a
     * result handler can tell a return from the unknown-sources settings page apart from a return
     * from the installer.
     */
    public static final int INSTALL_REQUEST_CODE = 10011;
    public static final int UNKNOWN_SOURCES_REQUEST_CODE = 10012;

    /**
     * 未知状态
     */
    public static final int STATE_UNKNOWN = 0;
    /**
     * 下载中
     */
    public static final int STATE_ACTIVE = 1;
    /**
     * 下载暂停
     */
    public static final int STATE_PAUSED = 2;
    /**
     * 下载失败
     */
    public static final int STATE_FAILED = 3;
    /**
     * 下载完成
     */
    public static final int STATE_FINISHED = 4;

    public static final String DOWNLOAD_ACTIVE = "download_active";
    public static final String DOWNLOAD_PAUSED = "download_paused";
    public static final String DOWNLOAD_FAILED = "download_failed";
    public static final String DOWNLOAD_FINISHED = "download_finished";

    public static final int TIMEOUT_MS = 3000;

    /**
     * Taken from the system resources once, at class load, so dpToPx and pxToDp keep using this
     * value even if the density changes later.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Reads an asset as UTF-8 and appends its lines with no separator, so a file with lines "a"
     * and "b" comes back as "ab". Any failure to open or read is ignored and whatever was read so
     * far is returned, which is an empty string when the asset is missing.
     */
    public static String readAssetFile(Context context, String file) {
        StringBuilder textBuild = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getAssets().open(file), "UTF-8");
            bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                textBuild.append(line);
            }
        } catch (Exception e) {
        } finally {
            // Closing the inner reader first still lets the BufferedReader close without error,
            // because closing an already closed reader has no effect.
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return textBuild.toString();
    }

    /**
     * Resolves the label through its resource id; if the label is not a string resource (labelRes
     * is 0) or lookup fails, the exception is caught and the literal text "null" is returned.
     */
    public static String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int labelId = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * Returns the installed version code, or 1 if the package lookup throws; synchronized on the
     * class, as is getVersionName.
     */
    public static synchronized int getVersionCode(Context context) {
        int version = 1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the installed version name, or "1.0" if the lookup throws; the result keys the
     * consent flag in isFirstOpenAgree and setFirstOpenAgree.
     */
    public static synchronized String getVersionName(Context context) {
        String versionName = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Only the exact value "0" is replaced with DEFAULT_CHANNEL; an empty or null result from
     * ChannelUtils is returned unchanged.
     */
    public static String getChannel(Context context) {
        String channel = ChannelUtils.getSDKChannel(context);
        if (!TextUtils.isEmpty(channel) && channel.equals("0")) {
            channel = DEFAULT_CHANNEL;
        }
        return channel;
    }

    /**
     * Returns the telephony device id where the platform still allows it, otherwise an empty
     * string; any exception also leaves the empty string.
     */
    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 23 through 28 the id is read only when READ_PHONE_STATE has been granted at
            // runtime; below 23 the install-time permission is assumed and the id is read
            // directly; on API 29 and later no branch runs, so the result is always empty there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (telephonyManager != null && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceId = telephonyManager.getDeviceId();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Builds a fresh map on each call, so callers may add request-specific entries without
     * affecting later calls.
     */
    public static Map<String, Object> buildBaseParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_code", context.getPackageName());
        params.put("platform_code", "lt");
        params.put("game_type", 2);
        // Seconds since the epoch, not milliseconds: 1700000000123 ms becomes 1700000000.
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("os", "1");
        // The integer version code goes under "version" and the version name string under
        // "version_code"; both come from the package lookups above and fall back to 1 and "1.0".
        params.put("version", getVersionCode(context));
        params.put("version_code", getVersionName(context));
        params.put("channel_id", getChannel(context));
        return params;
    }

    /**
     * If the window service is unavailable the metrics stay at their zero defaults and 0 is
     * returned; getScreenWidth behaves the same way.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        String oaid = SDKHelper.getOaid();
        info.put("oaid", oaid);
        info.put("androidid", getAndroidId(context));
        info.put("imei", getDeviceId(context));
        info.put("mac", getMacAddress());
        return info;
    }

    public static String getUmengAppKey(Context context) {
        return getStringMetaData(context, UMENG_APP_KEY_META);
    }

    /**
     * Returns the shorter side, so a 1080 by 2340 screen gives 1080 in either orientation.
     */
    public static int getScreenMinSize(Context context) {
        int width = SdkUtils.getScreenWidth(context);
        int height = SdkUtils.getScreenHeight(context);
        return Math.min(width, height);
    }

    /**
     * The key adds the version name to FIRST_OPEN_AGREE, so each app version keeps its own flag,
     * e.g. "first_open_agree1.0"; until a value is saved, the debug meta-data flag is the default,
     * so debug builds read as already agreed.
     */
    public static boolean isFirstOpenAgree(Context context) {
        return PreferenceUtil.getInstance().getBoolean(FIRST_OPEN_AGREE + SdkUtils.getVersionName(context),
                SdkUtils.isDebug(context));
    }

    public static boolean isDebug(Context context) {
        return getBooleanMetaData(context, DEBUG_META_KEY);
    }

    /**
     * Writes true under the same version-specific key that isFirstOpenAgree reads; the two must
     * build the key identically or the saved consent is never found.
     */
    public static void setFirstOpenAgree(Context context) {
        PreferenceUtil.getInstance().saveBoolean(FIRST_OPEN_AGREE + SdkUtils.getVersionName(context), true);
    }

    /**
     * Returns false when the key is absent, holds a non-boolean value, or the app has no meta-data
     * bundle, since a null bundle throws and the exception is caught.
     */
    public static boolean getBooleanMetaData(Context context, String key) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            value = metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 when the key is missing, the value is not an integer, or the lookup throws; a
     * value written as text in the manifest also yields 0.
     */
    public static int getIntMetaData(Context context, String key) {
        int value = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;
            value = metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Falls back to an empty string only when an exception occurs, such as a missing meta-data
     * bundle; if the bundle exists but the key is absent or holds a non-string value,
     * Bundle.getString returns null and that null is returned.
     */
    public static String getStringMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;
            value = metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Opens the system installer for the given APK file, or, on API 26 and later without install
     * permission, opens the unknown-sources settings page and returns without installing, so a
     * later call is needed to install.
     */
    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // canRequestPackageInstalls exists only from API 26, which is why this check sits
            // inside a second version test.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    // 没有安装未知来源应用的权限，跳转到设置页
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    activity.startActivityForResult(intent, UNKNOWN_SOURCES_REQUEST_CODE);
                    return;
                }
            }
        } else {
            apkUri = Uri.fromFile(file);
        }
        // This MIME type makes the view intent resolve to the package installer.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        activity.startActivityForResult(intent, INSTALL_REQUEST_CODE);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: with density 1.5, 3 dp gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * DENSITY + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding: with density 1.5, 5 px gives 3.33 + 0.5, truncated
     * to 3 dp.
     */
    public static int pxToDp(float pxValue) {
        return (int) (pxValue / DENSITY + 0.5f);
    }

    /**
     * Looks up the interface named "eth1", then "wlan0", and formats its hardware address as
     * colon-separated hex; returns an empty string when neither interface exists.
     */
    private static String getMacAddress() {
        try {
            StringBuilder build = new StringBuilder();
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (nif == null) {
                return "";
            }
            byte[] macBytes = nif.getHardwareAddress();
            // Each byte becomes two upper-case hex digits plus a colon, with negative bytes
            // printed as their unsigned value, so bytes 0x0A and -1 give "0A:FF:".
            for (byte macByte : macBytes) {
                build.append(String.format("%02X:", macByte));
            }
            // Drops the trailing colon, turning "0A:FF:" into "0A:FF"; an empty address skips this
            // and returns an empty string.
            if (build.length() > 0) {
                build.deleteCharAt(build.length() - 1);
            }
            return build.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, including a null hardware address, which makes the loop
        // throw.
        return "00:00:00:00:00:00";
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString((context.getContentResolver()),
                    Settings.Secure.ANDROID_ID);
            // 已知的无效 ANDROID_ID
            if (!TextUtils.isEmpty(androidId) && "9774d56d682e549c".equals(androidId)) {
                return "";
            }
        } catch (Exception e) {
        }
        return androidId;
    }

    /**
     * Logs every event type and payload, but sends a report only for close events; any exception,
     * such as a null type, is swallowed, so callers never see a failure.
     */
    public static void reportAdEvent(Context context, String type, AdInfo adInfo) {
        try {
            Log.d("adRepost", "state: " + type);
            Log.d("adRepost", "info: " + GsonUtil.bean2Json(adInfo));

            // Ad show, error, reward and other types stop after logging.
            if (type.equals(AD_CLOSE)) {

                Map<String, Object> params = new HashMap<>();
                params.put("ad_poly_id", adInfo.getCodeId());
                params.put("ad_id", adInfo.getNetworkPlacementId());
                params.put("ad_type", adInfo.getType());
                params.put("firm_id", adInfo.getTopOnFirmId());
                Log.d("adRepost", "params: " + GsonUtil.bean2Json(params));
                // The map carries the placement ids, ad type and firm id from AdInfo;
                // SDKHelper.adRepost receives the context and this map.
                SDKHelper.adRepost(context, params);
            }
        } catch (Exception e) {

        }
    }
}
