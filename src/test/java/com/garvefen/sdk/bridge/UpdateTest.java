/*
 * Follows the startup update flow from the agreement dialog to the loaded game page. It covers the
 * update API reply from the stub server, saving that reply to preferences, downloading game files
 * into external storage, the launch URL parameters, an optional apk update and the error dialogs.
 * Tests reshape the server's answers with server.answer before launching. They then wait on the
 * game view's URL, the started intents or a new dialog.
 */
package com.garvefen.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MainActivity;
import com.garvefen.sdk.AppTestBase;
import com.garvefen.sdk.SdkManager;
import com.garvefen.sdk.SdkUtils;
import com.lm.hlxsg.R;
import com.ltyouxisdk.sdk.util.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    /**
     * Builds a successful update API body that points CDN, API and apk at the stub server;
     * isUpdate and apkVersion decide whether an apk update applies.
     */
    private String updateData(boolean isUpdate, int apkVersion) {
        String base = server.getBaseUrl();
        return "{\"code\":200,\"data\":{\"resources_cdn\":\"" + base + "/game/\",\"api_host\":\"" + base
                + "/api/\",\"wss_host\":\"ws://127.0.0.1/ws\",\"is_update\":" + isUpdate + ",\"resources_apk_version\":"
                + apkVersion + ",\"resources_apk\":\"" + base + "/apk/game.apk\",\"apk_size\":68}}";
    }

    /** The game screen of a first launch, once agreed. */
    private MainActivity agreedFirstLaunch() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        return activity;
    }

    /** The message of the error dialog that UpdateManager.requestUpdateInfo ends on. */
    private String updateError() {
        // The current dialog is kept so that the wait ends only on a different instance, not on an
        // older dialog still showing.
        AlertDialog before = latestDialog();
        // A plain Activity is enough for UpdateManager, so the error dialogs can be read without
        // the game screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateManager(activity).requestUpdateInfo();
        waitFor(() -> latestDialog() != before);
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateInfoIsSavedAndChangedFilesAreDownloadedBeforeTheGameStarts() throws Exception {
        MainActivity activity = agreedFirstLaunch();
        TextView tips = activity.findViewById(R.id.loadTips);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        List<String> shown = new ArrayList<>();
        // The tips change several times during the update, so a watcher records every value for
        // checking afterwards.
        tips.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        waitFor(() -> egret(activity).getUrl() != null);
        // The update request carries a sign parameter, the reply is stored under UPDATE_INFO, the
        // tips reach 2/2, and the bar ends at 100.
        assertTrue(server.lastRequest("/api/update").contains("sign="));
        assertTrue(PreferenceUtil.getInstance().getString(SdkUtils.UPDATE_INFO, "").contains(server.getBaseUrl() + "/game/"));
        assertTrue(shown.contains("正在更新中(2/2)"));
        assertEquals(100, progress.getProgress());
        // Files are stored under bc_game at scheme/host/path of the game URL, here
        // http/localhost/game/index.html, and must match the server's copy.
        File index = new File(activity.getExternalFilesDir("bc_game"), "http/localhost/game/index.html");
        assertEquals(new String(Files.readAllBytes(new File("stubs/gameserver/data/game/index.html").toPath())),
                new String(Files.readAllBytes(index.toPath())));
    }

    @Test
    public void aPathOutsideTheGameDirIsSkipped() {
        // The manifest lists a ../ entry that would resolve above the game directory; it is
        // neither requested nor written, while index.html still downloads.
        server.answer("/game/packageless.json", 200, "{\"../../../escape.txt\":\"0\",\"index.html\":\"0\"}");
        MainActivity activity = agreedFirstLaunch();
        waitFor(() -> egret(activity).getUrl() != null);
        assertTrue(server.lastRequest("/game/index.html") != null);
        assertNull(server.lastRequest("/escape.txt"));
        assertFalse(new File(activity.getExternalFilesDir("bc_game"), "escape.txt").exists());
    }

    @Test
    public void theGameStartsWithItsParamsUnderTheLoadingOverlay() {
        MainActivity activity = agreedFirstLaunch();
        waitFor(() -> egret(activity).getUrl() != null);
        String url = egret(activity).getUrl();
        String base = server.getBaseUrl();
        // hosts and serverUrl come from the update reply; webSocket is the server base with http
        // replaced by ws, plus /ws.
        assertTrue(url, url.startsWith("http://localhost/game/index.html?native=1&pack=less&hosts=" + base + "/game/&serverUrl="
                + base + "/api/&webSocket=" + base.replace("http", "ws") + "/ws&gameName=火龙仙境&log=$sdk初始化成功"));
        // The splash click and the browser launch are the process's, set by earlier launches too.
        assertTrue(url, url.endsWith("&splashAdClicked=" + SdkManager.getInstance().getSplashAdClicked() + "&browserScheme="
                + SdkManager.getInstance().getBrowserScheme() + "&channel=jl&packageName=com.lm.hlxsg&versionCode=1&versionName=1.0"));
        // Child 1 of the window's content frame is the loading overlay that sits over the game; it
        // stays visible until hide_logo.
        View overlay = activity.findViewById(android.R.id.content).getRootView().findViewById(android.R.id.content);
        View loading = ((android.view.ViewGroup) overlay).getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        send(activity, "{\"state\":\"hide_logo\"}");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void anApkUpdateDownloadsThenInstallsAfterTheUnknownSourcesPage() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // apk version 2 is newer than the app's versionCode 1, which the launch URL shows, so the
        // apk update runs.
        server.answer("/api/update", 200, updateData(true, 2));
        MainActivity activity = agreedFirstLaunch();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Without install permission the unknown-sources page comes first; granting permission and
        // returning RESULT_OK continues to the installer.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started[0].getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(started[0], Activity.RESULT_OK, null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded file is named after the version, update_2.apk.
        assertTrue(installer.getData().getPath().endsWith("update_2.apk"));
    }

    @Test
    public void noApkUpdateUnlessTheVersionIsNewer() {
        // Version 1 equals the installed versionCode 1, so no apk is fetched even with is_update
        // true.
        server.answer("/api/update", 200, updateData(true, 1));
        MainActivity activity = agreedFirstLaunch();
        waitFor(() -> egret(activity).getUrl() != null);
        assertNull(server.lastRequest("/apk/game.apk"));
    }

    @Test
    public void updateErrorsExplainWhatFailed() {
        // An HTTP failure reports the code twice, once as the error code and once as the server
        // status.
        server.answer("/api/update", 500, "down");
        assertEquals("请求更新接口失败\n错误码:500\n服务器状态码:500", updateError());
        // A 200 reply whose body code isn't 200 reports that code and the message.
        server.answer("/api/update", 200, "{\"code\":403,\"message\":\"denied\"}");
        assertEquals("请求更新接口失败\n错误码:403\n错误信息:denied", updateError());
        // A body that isn't JSON reports a JSON format error followed by the parser's message.
        server.answer("/api/update", 200, "<html>");
        assertTrue(updateError().startsWith("请求更新接口失败\n接口返回数据Json格式错误~\n错误信息:"));
        // Valid JSON without resources_cdn is rejected, and the message prints the parsed
        // UpdateInfo.
        server.answer("/api/update", 200, "{\"code\":200,\"data\":{\"api_host\":\"x\"}}");
        assertTrue(updateError().startsWith("更新接口返回数据错误：UpdateInfo{resources_cdn=null"));
        // With every network disconnected the dialog only asks to check the network, although the
        // server would answer 500, so the network state decides the message before the status code
        // does.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        server.answer("/api/update", 500, "down");
        assertEquals("请求更新接口失败\n请检查网络~", updateError());
    }
}
