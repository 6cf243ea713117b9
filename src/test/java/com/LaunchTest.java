/*
 * Tests MainActivity's startup on the device and server that AppTestBase prepares. The cases cover
 * a device without OpenGL ES 2.0, the first-launch agreement and its refusal, and the settings
 * path after a denied permission. They also cover the splash driven by /api/ad/config for each
 * provider, launch details carried into the game URL, key and lifecycle forwarding, and the
 * buttons on the game screen. Tests that need a later launch record the agreement first; those
 * that pass LAUNCHER straight to launch meet the agreement dialog. waitFor advances the looper
 * until each expected state appears.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvefen.sdk.AppTestBase;
import com.garvefen.sdk.SdkUtils;
import com.lm.hlxsg.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {
    /**
     * An intent like the home screen's, so MainActivity sees a normal launch.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void withoutGlEs2TheScreenStaysBlank() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x10001 reports OpenGL ES 1.1, overriding the 2.0 set by the base class.
        gl.reqGlEsVersion = 0x10001;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        MainActivity activity = launch(LAUNCHER).get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.splash_container));
    }

    @Test
    public void firstLaunchAgreementLeadsToTheGameScreenWithoutSplash() {
        // No agreement is recorded in this test, so the launch must show the agreement dialog.
        MainActivity activity = launch(LAUNCHER).get();
        AlertDialog agreement = latestDialog();
        assertTrue(agreement.isShowing());
        click(agreement.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(SdkUtils.isFirstOpenAgree(app));
        assertNotNull(activity.findViewById(R.id.loadTips));
        // The absence of any ad config request shows that the first launch skips the splash
        // entirely.
        assertNull(server.lastRequest("/api/ad/config"));
    }

    @Test
    public void disagreeingLeavesTheApp() {
        MainActivity activity = launch(LAUNCHER).get();
        click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        // The agreement stays unrecorded, so a later launch shows the dialog again.
        assertFalse(SdkUtils.isFirstOpenAgree(app));
    }

    @Test
    public void deniedPermissionsOfferTheSettingsPage() {
        ShadowApplication shadowApp = shadowOf(app);
        // Denying the permission in the shadow makes the app find it missing and request it.
        shadowApp.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = launchAgreed();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Answers the app's own request with its request code and permission list, as the system
        // would; the single DENIED entry stands for the first permission asked.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = latestDialog();
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must name the app's own package, in the form that DialogHelper
        // builds.
        assertEquals("package:com.lm.hlxsg", settings.getDataString());
    }

    @Test
    public void laterLaunchPlaysTheConfiguredSplashThenStartsTheGame() {
        MainActivity activity = launchAgreed();
        FrameLayout splash = activity.findViewById(R.id.splash_container);
        // With the server's default ad config, a splash view is added to the container.
        waitFor(() -> splash.getChildCount() > 0);
        // The ad config request must carry a sign query parameter.
        assertTrue(server.lastRequest("/api/ad/config").contains("sign="));
        waitFor(() -> egret(activity).getUrl() != null);
        // The game URL must name the server's /game/ path as hosts.
        assertTrue(egret(activity).getUrl().contains("&hosts=" + server.getBaseUrl() + "/game/"));
        // Once the game starts, the splash container is gone from the layout.
        assertNull(activity.findViewById(R.id.splash_container));
    }

    private void splashConfig(String provider) {
        // Answers the ad config with a single type 5 entry for the given provider;
        // noUsableSplashConfigGoesStraightToTheGame shows that a type 1 entry gives no splash.
        server.answer("/api/ad/config", 200, "{\"code\":200,\"data\":[{\"type\":5,\"isp_name\":\"" + provider + "\",\"ad_code_id\":\"s1\"}]}");
    }

    @Test
    public void aTappedAndSkippedSplashIsCarriedIntoTheGame() {
        MainActivity activity = launchAgreed();
        FrameLayout splash = activity.findViewById(R.id.splash_container);
        waitFor(() -> splash.getChildCount() > 0);
        // The container's first child is the ad; tapping it and then its second child must carry
        // the tap into the game URL as splashAdClicked=1.
        FrameLayout ad = (FrameLayout) splash.getChildAt(0);
        click(ad);
        click(ad.getChildAt(1));
        assertNotNull(activity.findViewById(R.id.loadTips));
        waitFor(() -> egret(activity).getUrl() != null);
        assertTrue(egret(activity).getUrl().contains("&splashAdClicked=1&"));
    }

    @Test
    public void gdtSplashTicksThenEntersTheGame() {
        splashConfig("优量汇");
        MainActivity activity = launchAgreed();
        TextView skip = activity.findViewById(R.id.skip_view_text);
        // Waits for the countdown text to reach 2 seconds, which shows the timer runs on the
        // advanced looper clock.
        waitFor(() -> skip.getText().toString().equals("点击跳过 2S"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_view).getVisibility());
        waitFor(() -> activity.findViewById(R.id.loadTips) != null);
    }

    @Test
    public void topOnSplashShowsThenEntersTheGame() {
        splashConfig("topOn");
        MainActivity activity = launchAgreed();
        FrameLayout splash = activity.findViewById(R.id.splash_container);
        waitFor(() -> splash.getChildCount() > 0);
        waitFor(() -> activity.findViewById(R.id.loadTips) != null);
    }

    @Test
    public void noUsableSplashConfigGoesStraightToTheGame() {
        // Tries three configs, each with its own launch: a server error, a type 1 entry, and an
        // unknown provider; each must still reach the game with no ad in the splash.
        server.answer("/api/ad/config", 500, "");
        assertTheGameStartsWithoutSplash();
        server.answer("/api/ad/config", 200, "{\"code\":200,\"data\":[{\"type\":1,\"isp_name\":\"穿山甲\",\"ad_code_id\":\"1\"}]}");
        assertTheGameStartsWithoutSplash();
        splashConfig("unknown");
        assertTheGameStartsWithoutSplash();
    }

    private void assertTheGameStartsWithoutSplash() {
        MainActivity activity = launchAgreed();
        FrameLayout splash = activity.findViewById(R.id.splash_container);
        waitFor(() -> egret(activity).getUrl() != null);
        // The container may already have been removed, or may never have received an ad view.
        assertTrue(splash == null || splash.getChildCount() == 0);
    }

    @Test
    public void aBrowserLinkLaunchIsPassedToTheGame() {
        SdkUtils.setFirstOpenAgree(app);
        // A link in the hlxsg scheme, as a browser sends it, in place of the launcher intent.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("hlxsg://open?from=web"))).get();
        waitFor(() -> egret(activity).getUrl() != null);
        assertTrue(egret(activity).getUrl().contains("&browserScheme=1&"));
    }

    @Test
    public void keysAndLifecycleAreForwarded() {
        SdkUtils.setFirstOpenAgree(app);
        ActivityController<MainActivity> controller = launch(LAUNCHER);
        MainActivity activity = controller.get();
        waitFor(() -> egret(activity).getUrl() != null);
        // Volume key releases must reach the game as messages, up first and then down, in the
        // order of toGame.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(toGame(egret(activity)).get(0).contains("key_volume_up_back"));
        assertTrue(toGame(egret(activity)).get(1).contains("key_volume_down_back"));

        // Pausing must stop the egret player and resuming must restart it; the MobclickAgent log
        // shows that the pause was reported as well.
        controller.pause();
        assertFalse(egret(activity).isRunning());
        controller.resume();
        assertTrue(egret(activity).isRunning());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("onPause MainActivity"));

        // Back acts on release only: the press leaves the activity open and the release finishes
        // it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGameScreenButtons() {
        // A failing update check brings up a dialog, which must be dismissed before the buttons
        // are tapped.
        server.answer("/api/update", 500, "down");
        MainActivity activity = launchAgreed();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().dismiss();
        EgretNativeAndroid egret = egret(activity);

        click(activity.findViewById(R.id.button));
        // The first button opens a list dialog whose first item is 开屏.
        assertEquals("开屏", latestDialog().getListView().getAdapter().getItem(0));
        latestDialog().dismiss();
        click(activity.findViewById(R.id.button2));
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.findViewById(R.id.button3));
        // The third button sends the game a message whose key is Constants.MAKE_SIGN.
        assertTrue(toGame(egret).get(0).contains("\"key\":\"Constants.MAKE_SIGN\""));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Setting the volume to 3 first lets the next two buttons be checked as one step up to 4
        // and one step back down to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        click(activity.findViewById(R.id.button4));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity.findViewById(R.id.button5));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The sixth button is only tapped; no effect of it is checked.
        click(activity.findViewById(R.id.button6));

        // Configures this provider before button8, which brings a splash back over the running
        // game and must return to the game screen.
        splashConfig("穿山甲");
        click(activity.findViewById(R.id.button8));
        waitFor(() -> activity.findViewById(R.id.splash_container) != null
                && ((FrameLayout) activity.findViewById(R.id.splash_container)).getChildCount() > 0);
        waitFor(() -> activity.findViewById(R.id.loadTips) != null);
    }
}
