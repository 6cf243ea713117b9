/*
 * Drives the apk_download and app-query bridge messages through a started game under Robolectric.
 * Each test sends JSON to the activity with the base class's send, then reads the replies, the
 * started intents and the shadow package manager. The stub server serves the apk, and install()
 * registers packages with launcher entries. Together these reach the cached, re-downloaded, failed
 * and already-installed branches, plus the detour through the unknown-sources settings page.
 */
package com.garvefen.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.MainActivity;
import com.garvefen.sdk.AppTestBase;
import com.garvefen.sdk.SdkUtils;
import com.ltyouxisdk.sdk.util.PreferenceUtil;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTestBase {
    /**
     * Package named in every download request; once it is installed, the same request opens the
     * app instead of downloading it.
     */
    private static final String OTHER = "com.other.game";
    private static final File APK = new File("stubs/gameserver/data/apk/game.apk");

    private ShadowPackageManager packages() {
        return shadowOf(app.getPackageManager());
    }

    /**
     * Registers a package with the given ApplicationInfo flags and a launcher ResolveInfo for
     * ACTION_MAIN plus CATEGORY_LAUNCHER limited to that package, so a launch intent for it
     * resolves to packageName + ".Main".
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        packages().installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        packages().addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    private String request(String md5) {
        // The data field is itself a JSON string, escaped inside the outer object, carrying the
        // package, the stub server's apk URL and the expected MD5.
        return "{\"state\":\"apk_download\",\"data\":\"{\\\"package_code\\\":\\\"" + OTHER + "\\\",\\\"url\\\":\\\""
                + server.getBaseUrl() + "/apk/game.apk\\\",\\\"file_md5\\\":\\\"" + md5 + "\\\"}\"}";
    }

    private static Intent nextStarted(Activity activity) {
        // A one-slot array lets the lambda keep the intent it polled; waitFor retries because the
        // start can come after send has returned.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void downloadsWithProgressThenInstalls() throws Exception {
        packages().setCanRequestPackageInstalls(true);
        MainActivity activity = startGame();
        send(activity, request(GameServer.md5(Files.readAllBytes(APK.toPath()))));
        // A progress value of 1 marks the whole file as received; the digest sent matches the
        // file, so the installer follows.
        waitFor(() -> reply(activity, SdkUtils.APK_DOWNLOAD_PROGRESS_BACK).optDouble("data") == 1);
        Intent installer = nextStarted(activity);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.lm.hlxsg.FileProvider", installer.getData().getAuthority());
        // The installer is started from the activity itself, without FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Idling the main looper runs the posted work, after which no download notification may be
        // left.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void downloadBranches() throws Exception {
        packages().setCanRequestPackageInstalls(true);
        MainActivity activity = startGame();
        String url = server.getBaseUrl() + "/apk/game.apk";
        // Placing the apk where the download would land and saving true under its URL in
        // preferences makes it look already downloaded.
        File cached = new File(activity.getExternalCacheDir(), "game.apk");
        Files.copy(APK.toPath(), cached.toPath());
        PreferenceUtil.getInstance().saveBoolean(url, true);

        // With a matching digest the cached file goes straight to the installer, and the server
        // sees no request.
        send(activity, request(GameServer.md5(Files.readAllBytes(APK.toPath()))));
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
        assertNull(server.lastRequest("/apk/game.apk"));

        // A digest that doesn't match the cached file forces a fresh download before the installer
        // opens.
        send(activity, request("0123456789abcdef0123456789abcdef"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
        assertTrue(server.lastRequest("/apk/game.apk") != null);

        // The server can't serve this file, so the progress reply carries null data, and no
        // notification stays after idling.
        send(activity, request("").replace("game.apk", "missing.apk"));
        assertTrue(reply(activity, SdkUtils.APK_DOWNLOAD_PROGRESS_BACK).isNull("data"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // With the package installed, the request launches it through the launcher entry that
        // install() added.
        install(OTHER, 0);
        send(activity, request(""));
        assertEquals(OTHER, nextStarted(activity).getPackage());
    }

    @Test
    public void unknownSourcesDetourThenTheInstalledAppOpens() throws Exception {
        packages().setCanRequestPackageInstalls(false);
        // A first launch shows the agreement dialog; the bridge is used only after accepting it
        // and waiting for the game URL.
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        click(latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> egret(activity).getUrl() != null);
        // Without install permission the request detours to the unknown-sources settings page
        // first, again without FLAG_ACTIVITY_NEW_TASK.
        send(activity, request(""));
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Granting permission before returning RESULT_OK makes the detour continue into the
        // installer.
        packages().setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent installer = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        shadowOf(activity).receiveResult(installer, Activity.RESULT_OK, null);

        // Once the package exists, taking the activity through stop, restart and resume opens it,
        // so the check happens when the game comes back to the foreground.
        install(OTHER, 0);
        controller.pause().stop().restart().start().resume();
        assertEquals(OTHER, nextStarted(activity).getPackage());
    }

    @Test
    public void appQueriesLeaveOutSystemApps() throws Exception {
        // One user app and one FLAG_SYSTEM app: only the user app may appear in the list, the
        // count reply must equal the list length, and open_package_name_app launches the named
        // app.
        install("com.user.app", 0);
        install("com.system.app", ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = startGame();
        send(activity, "{\"state\":\"query_all_apps\"}");
        JSONArray apps = reply(activity, SdkUtils.QUERY_ALL_APPS_BACK).getJSONArray("data");
        assertTrue(apps.toString().contains("com.user.app"));
        assertFalse(apps.toString().contains("com.system.app"));
        send(activity, "{\"state\":\"query_all_apps_num\"}");
        assertEquals(apps.length(), reply(activity, SdkUtils.QUERY_ALL_APPS_NUM_BACK).getInt("data"));
        send(activity, "{\"state\":\"open_package_name_app\",\"data\":\"com.user.app\"}");
        assertEquals("com.user.app", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
