/*
 * Runs the startup sequence of a packaged game. It asks the update API for hosts and version data,
 * then either downloads and installs a newer APK, or compares each resource file's MD5 with a
 * server list and fetches the mismatches one at a time into gameDir. requestUpdateInfo must run
 * first, because it fills resourcesCdn, apiHost and wssHost, which the resource check, the
 * downloads and startGame all read. When the download queue is empty, control passes to SdkManager
 * login. startGame later loads the Egret runtime with a URL that carries those hosts and the
 * timing log built up by appendLog.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvefen.sdk.ApiUrls;
import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.UpdateInfo;
import com.garvefen.sdk.dialog.DialogHelper;
import com.lm.hlxsg.R;
import com.ltyouxisdk.okhttp3.Call;
import com.ltyouxisdk.sdk.framework.okhttp.OkHttpUtils;
import com.ltyouxisdk.sdk.framework.okhttp.callback.FileCallBack;
import com.ltyouxisdk.sdk.framework.okhttp.callback.JsonCallback;
import com.ltyouxisdk.sdk.framework.okhttp.callback.StringCallback;
import com.ltyouxisdk.sdk.util.GsonUtil;
import com.ltyouxisdk.sdk.util.LOG;
import com.ltyouxisdk.sdk.util.PreferenceUtil;
import com.ltyouxisdk.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 游戏更新和启动管理器
 * 负责游戏更新校验，文件下载，游戏启动等功能
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    /**
     * 游戏入口地址
     */
    private static final String GAME_URL = "http://localhost/game/index.html";
    /**
     * 版本记录文件名
     */
    private static final String VERSION_FILE_NAME = "packageless.json";
    /**
     * 游戏资源目录
     */
    private final String gameDir;
    /**
     * 创建时间，用于计算日志耗时
     */
    private final long startTime;
    private final Activity activity;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * 拼接的更新日志
     */
    private String updateLog = "";
    private View loadingView;
    private static final int MAX_PROGRESS = 100;
    /**
     * These three are set only in requestUpdateInfo's success callback and stay null until then.
     */
    private String wssHost;
    private String apiHost;
    private String resourcesCdn;
    /**
     * totalFiles counts queued mismatches and downloadedFiles counts finished attempts, successful
     * or not. checkFiles resets both, and updateProgress turns their ratio into the bar value.
     */
    private int totalFiles;
    private int downloadedFiles;
    /**
     * This is a FIFO queue built by checkFiles and consumed from the head by downloadNext, so only
     * one download runs at a time.
     */
    private ArrayList<String> pendingFiles;
    /**
     * Holds the APK only after its download succeeds, so installApk can be called again later, for
     * example after the install permission is granted.
     */
    private File apkFile;

    private final DialogHelper dialogHelper;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        // Downloaded resources land under this directory plus getHostDirName(), and the same root
        // is given to Egret as preloadPath.
        gameDir = activity.getExternalFilesDir("bc_game") + "/";
        // appendLog stamps each entry with the milliseconds elapsed since this moment.
        startTime = System.currentTimeMillis();
        gameName = SdkUtils.getAppLabel(activity);
        dialogHelper = new DialogHelper(activity);
    }

    private String getHostDirName() {
        return GAME_URL.substring(0, 22).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * 判断文件是否位于游戏资源目录之内
     */
    private boolean isInGameDir(File file) {
        try {
            // Canonical paths resolve ".." and links, so a key such as "../x" resolves outside the
            // base and fails the prefix test. The trailing separator stops a sibling directory
            // that shares the prefix from passing.
            String base = new File(gameDir + getHostDirName()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isNetworkConnected() {
        boolean netState = false;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            //循环取出网络
            if (info != null && info.length > 0) {
                // Reports connected when any listed network is in the CONNECTED state. It is used
                // only to choose the message in buildErrorMessage.
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        //判断是否在连接状态--只要是连接
                        netState = true;
                        break;
                    }
                }
            }
        }
        return netState;
    }

    /**
     * 步骤1：向资源服务器请求文件MD5列表
     */
    private void requestVersionList() {
        // The random query value makes each request URL unique, so an HTTP cache cannot serve an
        // old list.
        String url = resourcesCdn + VERSION_FILE_NAME + "?v=" + Math.random();
        LOG.d(TAG, url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    protected boolean needShowLoading() {
                        return false;
                    }

                    @Override
                    public void onError(int errcode, String errmsg) {
                        LOG.e(TAG, "loadVersion onError: code=" + errcode + " msg=" + errmsg);
                        // A failed list request is treated as an empty list: nothing is queued and
                        // downloadNext goes straight to login.
                        checkFiles(new HashMap<>());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The id-carrying callback is forwarded to the single-argument version, so
                        // parsing happens in one place.
                        onResponse(response);
                    }

                    @Override
                    public void onResponse(String response) {
                        appendLog("加载版本号完毕：");
                        try {
                            Map<String, String> maps = GsonUtil.json2Map(response, String.class, String.class);
                            checkFiles(maps);
                        } catch (Exception e) {
                            // Parse failures reuse onError with code 1, which ends in the same
                            // empty-map path.
                            onError(1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 步骤2.1：更新下载进度界面显示
     */
    private void updateProgress() {
        if (totalFiles == 0) {
            return;
        }
        // Multiplying before dividing keeps integer precision, e.g. 3 of 8 files gives 300/8 = 37.
        final int progress = downloadedFiles * MAX_PROGRESS / totalFiles;
        setStatusText("正在更新中(" + downloadedFiles + "/" + totalFiles + ")");
        LOG.d(TAG, progress + " " + downloadedFiles + " " + totalFiles);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progressBar is read without a null check, so bindProgressViews must run before
                // any progress update.
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * 步骤2.2：计算单个文件的MD5
     */
    private String computeFileMd5(String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStream fis = null;
        try {
            byte[] buffer = new byte[8192];
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            //加载资源文件
            String path = gameDir + getHostDirName() + fileName;
            File indexFile = new File(path);
            // A file that has never been downloaded is hashed from the copy bundled in the APK
            // assets under "game/".
            if (!indexFile.exists()) {
                //下载的资源文件不存在则使用apk内置的资源文件
                fis = activity.getResources().getAssets().open("game/" + fileName);
            } else {
                fis = new FileInputStream(indexFile);
            }

            //计算md5
            int numRead;
            while ((numRead = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();
            for (byte b: md5.digest()) {
                // Masking with 0xFF avoids a sign-extended negative value, and single digits get a
                // leading zero, e.g. byte 0x0A becomes "0a", giving 32 hex characters per digest.
                String tmp = Integer.toHexString(b & 0xFF);
                if (tmp.length() == 1) {
                    sb.append("0").append(tmp);
                } else {
                    sb.append(tmp);
                }
            }
        } catch (Exception e) {
            // When neither the downloaded file nor the asset can be read, the result is empty,
            // which differs from a 32-character hash, so checkFiles queues the file.
            LOG.e(TAG, "Assets不存在文件: " + e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 获取网络配置信息
     */
    public void requestUpdateInfo() {
        // 初始化成功后发起请求更新接口
        appendLog("sdk初始化成功");
        setStatusText("正在请求数据...");
        appendLog("请求php：");
        LOG.d(TAG, "requestPhp ");
        Map<String, Object> params = SdkUtils.buildBaseParams(activity);
        // The signature is computed over the base parameters before "sign" is added, so the
        // signature does not cover itself.
        String sign = Md5Signer.getInstance().sign(params);
        LOG.d(TAG, "requestPhp sign=" + sign);
        params.put("sign", sign);
        OkHttpUtils.get()
                .url(ApiUrls.update())
                .params(params)
                .build()
                .execute(new JsonCallback<UpdateInfo>() {
                    @Override
                    protected boolean needShowLoading() {
                        return false;
                    }

                    @Override
                    public void onResponse(final UpdateInfo info) {
                        // The whole response is saved in preferences under "update_info" before
                        // validation, so even an incomplete response is stored.
                        PreferenceUtil.getInstance().saveString("update_info", GsonUtil.bean2Json(info));
                        resourcesCdn = info.getResources_cdn();
                        apiHost = info.getApi_host();
                        wssHost = info.getWss_host();
                        // 检查接口是否返回正确地址
                        if (TextUtils.isEmpty(resourcesCdn) || TextUtils.isEmpty(apiHost) || TextUtils.isEmpty(wssHost)) {
                            showErrorDialog("更新接口返回数据错误：" + info.toString());
                            return;
                        }
                        // An APK download needs both the server flag and a higher server version,
                        // e.g. server 12 against installed 11. Otherwise only the resources are
                        // checked.
                        boolean needUpdateApk = info.isIs_update() && info.getResources_apk_version() > SdkUtils.getVersionCode(activity);
                        if (needUpdateApk) {
                            downloadApk(info);
                        } else {
                            checkForUpdate();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LOG.e(TAG, "requestPhp onError:" + msg);
                        showErrorDialog("请求更新接口失败" + buildErrorMessage(code, msg));
                    }
                });
    }

    /**
     * 检查资源目录文件是否需要更新
     */
    public void checkForUpdate() {
        setStatusText("正在检查更新...");
        requestVersionList();
    }

    public String gameName;

    /**
     * 步骤3.1：下载完毕之后的回调处理
     */
    private void downloadNext(Map<String, String> maps) {
        // This is the end of the download chain: each downloadFile outcome calls back here until
        // the queue is empty.
        if (pendingFiles.isEmpty()) {
            appendLog("更新资源完毕：");
            setStatusText("正在登录账号...");
            // 游戏更新资源完成之后发起登录
            SdkManager.getInstance().startLogin();
            // The bar is forced to 100 because with nothing queued updateProgress returns early
            // and never sets it.
            setProgress(MAX_PROGRESS);
            return;
        }
        String file = pendingFiles.remove(0);
        downloadFile(file, maps);
    }

    /**
     * 拼接更新&登录日志--在启动游戏时传递给游戏，作为启动入参
     */
    private synchronized void appendLog(String log) {
        LOG.d(TAG, "UpdateLog:" + log);
        // The method is synchronized because callbacks may append at the same time. Each entry is
        // "$" plus the text plus the elapsed milliseconds, e.g. "$sdk初始化成功250" at 250 ms.
        updateLog += "$" + log + (System.currentTimeMillis() - startTime);
    }

    /**
     * 弹出错误提示框
     */
    private void showErrorDialog(String msg) {
        if (dialogHelper != null) {
            dialogHelper.createErrorDialog(msg).show();
        }
    }

    private void downloadApk(final UpdateInfo info) {
        // With no APK URL, the APK update is skipped and the resource check runs instead.
        if (TextUtils.isEmpty(info.getResources_apk())) {
            checkForUpdate();
            return;
        }
        LOG.d(TAG, GsonUtil.bean2Json(info));
        // Any old package at the target path is deleted first, so the download writes a fresh
        // file.
        File file = info.getApkFile(activity);
        if (file.exists()) {
            if (file.delete()) {
                LOG.d(TAG, "更新文件已存在，并删除成功");
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            if (parent.mkdirs()) {
                LOG.d(TAG, "更新文件夹创建");
            }
        }
        setStatusText("正在下载资源包");
        OkHttpUtils.get().url(info.getResources_apk()).build().execute(new FileCallBack(file.getParentFile().getPath(), file.getName()) {
            @Override
            public void onResponse(File response, int id) {
                apkFile = response;
                LOG.d(TAG, "file:" + response);
                // The installer is launched straight away. apkFile keeps the file for later
                // installApk calls.
                SdkUtils.installApk(activity, response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // 如果服务器未能获取有效值这部分会不准
                if (total == -1) {
                    progress *= -1;
                    progress /= info.getApk_size();
                }
                setProgress((int) (progress * MAX_PROGRESS));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LOG.d(TAG, "loadFile onError:" + e.getMessage());
                showErrorDialog("下载更新包失败" + buildErrorMessage(id, e.getMessage()));
            }
        });
    }

    public void hideLoading() {
        // UI work is posted to the main thread and skipped once the activity is finishing, so late
        // callbacks do not touch a dying screen.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showToast(final String msg) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.show(activity, msg);
                }
            });
        }
    }

    private void setStatusText(final String text) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The null check lets status text be set before bindProgressViews has been
                    // called.
                    if (progressText != null) {
                        progressText.setText(text);
                    }
                }
            });
        }
    }

    /**
     * 检查文件MD5
     */
    private void checkFiles(Map<String, String> maps) {
        LOG.d(TAG, "checkUpdate");
        setStatusText("正在更新中");
        updateProgress();
        // The queue and both counters are rebuilt on every check, so a repeated check does not
        // carry counts over.
        pendingFiles = new ArrayList<>();
        totalFiles = 0;
        downloadedFiles = 0; // 计数重置
        // 逐个文件检查，匹配md5，不匹配则需要下载
        for (Map.Entry<String, String> entry: maps.entrySet()) {
            String key = entry.getKey();
            String md5 = entry.getValue();
            // Keys from the server list that resolve outside the resource directory are skipped
            // and never hashed or downloaded.
            if (!isInGameDir(new File(gameDir + getHostDirName() + key))) {
                LOG.e(TAG, "文件路径不在资源目录内: " + key);
                continue;
            }
            String fileMd5 = computeFileMd5(key);
            // Any mismatch is queued, including a file missing both on disk and in assets.
            if (!md5.equals(fileMd5)) {
                pendingFiles.add(key);
                totalFiles++;
                LOG.d(TAG, "key: " + key);
                LOG.d(TAG, "md5: " + md5);
                LOG.d(TAG, "fileMd5: " + fileMd5);
            }
        }
        LOG.d(TAG, "需要更新的文件:" + pendingFiles.toString());
        appendLog("搜索更新资源完毕：");
        // Starts the chain. When no file is queued, this goes straight to login.
        downloadNext(maps);
    }

    public void installApk() {
        if (apkFile != null && apkFile.exists()) {
            // From Android O on, installing needs the per-app unknown-sources permission. Without
            // it, a dialog is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    SdkUtils.installApk(activity, apkFile);
                } else {
                    if (dialogHelper != null) {
                        dialogHelper.createInstallPermissionDialog().show();
                    }
                }
            } else {
                SdkUtils.installApk(activity, apkFile);
            }
        }
    }

    private void setProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * 启动游戏
     *
     * @param egretNativeAndroid Egret官方游戏控制类
     */
    public void startGame(EgretNativeAndroid egretNativeAndroid) {
        if (egretNativeAndroid == null) {
            return;
        }
        egretNativeAndroid.config.showFPS = false;
        egretNativeAndroid.config.fpsLogTime = 30;
        egretNativeAndroid.config.disableNativeRender = true;
        egretNativeAndroid.config.clearCache = false;
        egretNativeAndroid.config.loadingTimeout = 0;
        // gameDir is the same root the downloads write to, so Egret reads the updated resources
        // from there.
        egretNativeAndroid.config.preloadPath = gameDir;
        LOG.d(TAG, "hasNotchInScreen==" + NotchUtil.hasNotchInScreen(activity));
        egretNativeAndroid.config.immersiveMode = true;
        egretNativeAndroid.config.useCutout = false;
        // The values are joined raw into the query string, so the game receives the hosts, the
        // update timing log and the app details as launch parameters.
        String url = GAME_URL
                + "?native=1&pack=less"
                + "&hosts=" + resourcesCdn
                + "&serverUrl=" + apiHost
                + "&webSocket=" + wssHost
                + "&gameName=" + gameName
                + "&log=" + updateLog
                + "&tab=0"
                + "&splashAdClicked=" + SdkManager.getInstance().getSplashAdClicked()
                + "&browserScheme=" + SdkManager.getInstance().getBrowserScheme()
                + "&channel=" + SdkUtils.getChannel(activity)
                + "&packageName=" + activity.getPackageName()
                + "&versionCode=" + SdkUtils.getVersionCode(activity)
                + "&versionName=" + SdkUtils.getVersionName(activity);
        LOG.d(TAG, "url==" + url);
        // If initialization fails, the content view is left unchanged and only a toast is shown.
        if (!egretNativeAndroid.initialize(url)) {
            showToast("Initialize native failed.");
            return;
        }
        activity.setContentView(egretNativeAndroid.getRootFrameLayout());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The loading view covers the whole screen on top of the game until hideLoading hides this
        // same instance.
        activity.addContentView(getLoadingView(), layoutParams);
        GameLauncher.getInstance().attach(activity);
    }

    /**
     * 步骤3.2：下载单个资源文件，无论成功或失败都继续下一个
     */
    private void downloadFile(final String fileName, final Map<String, String> maps) {
        try {
            String md5 = maps.get(fileName);
            // The expected MD5 is used as the version query, so each new file version gets a new
            // URL and old cached copies are not served.
            String urlFile = resourcesCdn + fileName + "?v=" + md5;
            File file = new File(gameDir + getHostDirName() + fileName);
            // This repeats the path check from checkFiles and still counts the file as done, so
            // the chain moves on.
            if (!isInGameDir(file)) {
                LOG.e(TAG, "文件路径不在资源目录内: " + fileName);
                downloadedFiles++;
                updateProgress();
                downloadNext(maps);
                return;
            }
            // The old file is deleted before the download. If the download then fails, the next
            // check hashes the bundled asset instead.
            if (file.exists()) {
                if (file.delete()) {
                    LOG.d(TAG, "更新文件已存在，并删除成功");
                }
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (parent.mkdirs()) {
                    LOG.d(TAG, "更新文件夹创建");
                }
            }
            LOG.d(TAG, urlFile);
            OkHttpUtils.get().url(urlFile).build().execute(new FileCallBack(file.getParentFile().getPath(), file.getName()) {
                @Override
                public void onResponse(File response, int id) {
                    LOG.d(TAG, "下载成功:" + response.getPath());
                    downloadedFiles++;
                    updateProgress();
                    downloadNext(maps);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LOG.d(TAG, "loadFile onError:" + e.getMessage());
                    // Failures count as progress and continue the chain, so one bad file cannot
                    // stall the update, and login still follows.
                    downloadedFiles++;
                    updateProgress();
                    downloadNext(maps);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while setting up the request follow the same count-and-continue
            // path as network errors.
            downloadedFiles++;
            updateProgress();
            downloadNext(maps);
        }
    }

    public void bindProgressViews(TextView progressText, ProgressBar progressBar) {
        this.progressText = progressText;
        this.progressBar = progressBar;
        // Matches MAX_PROGRESS, the scale used by updateProgress, setProgress and the APK
        // progress.
        this.progressBar.setMax(MAX_PROGRESS); // 进度条最大值设为100
    }

    public View getLoadingView() {
        // The view is inflated once and reused, so startGame and hideLoading act on the same
        // object.
        if (loadingView == null) {
            loadingView = View.inflate(activity, R.layout.layout_load_game, null);
        }
        return loadingView;
    }

    public void copyToClipboard(String data) {
        if (activity != null && !activity.isFinishing()) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", data);
            clipboard.setPrimaryClip(clip);
            showToast("复制成功");
        }
    }

    /**
     * 构建更新请求Php报错信息：<br>
     *
     * <pre>
     *      请求更新接口失败
     *      错误码:400
     *      服务器状态码:400
     * </pre>
     */
    private String buildErrorMessage(int code, String msg) {
        StringBuilder msgSb = new StringBuilder();
        // 如果没有网络，直接返回
        if (!isNetworkConnected()) {
            msgSb.append("\n请检查网络~");
            return msgSb.toString();
        }

        // Code 0 adds no code line, code 1 adds a JSON-format hint (the code requestVersionList
        // uses for parse failures), and any other code is printed as-is.
        if (code == 0) {
            msgSb.append("");
        } else if (code == 1) {
            msgSb.append("\n");
            msgSb.append("接口返回数据Json格式错误~");
        } else {
            msgSb.append("\n");
            msgSb.append("错误码:");
            msgSb.append(code);
        }
        msgSb.append("\n");
        // Messages containing "request failed" are assumed to end with the HTTP status, so the
        // last three characters are shown, e.g. "...request failed 404" gives "404". Other
        // messages are appended whole.
        if (msg != null && msg.contains("request failed")) {
            msgSb.append("服务器状态码:");
            msgSb.append(msg.substring(msg.length() - 3));
        } else {
            msgSb.append("错误信息:");
            msgSb.append(msg);
        }
        return msgSb.toString();
    }
}
