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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvefen.sdk.AppTestBase;
import com.garvefen.sdk.SdkUtils;
import com.lm.hlxsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void withoutGlEs2TheScreenStaysBlank() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x10001;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        MainActivity activity = launch(LAUNCHER).get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.splash_container));
    }

    @Test
    public void firstLaunchAgreementLeadsToTheGameScreenWithoutSplash() {
        MainActivity activity = launch(LAUNCHER).get();
        AlertDialog agreement = latestDialog();
        assertTrue(agreement.isShowing());
        click(agreement.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(SdkUtils.isFirstOpenAgree(app));
        assertNotNull(activity.findViewById(R.id.loadTips));
        assertNull(server.lastRequest("/api/ad/config"));
    }

    @Test
    public void disagreeingLeavesTheApp() {
        MainActivity activity = launch(LAUNCHER).get();
        click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertFalse(SdkUtils.isFirstOpenAgree(app));
    }

    @Test
    public void deniedPermissionsOfferTheSettingsPage() {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = launchAgreed();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = latestDialog();
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lm.hlxsg", settings.getDataString());
    }

    @Test
    public void laterLaunchPlaysTheConfiguredSplashThenStartsTheGame() {
        MainActivity activity = launchAgreed();
        FrameLayout splash = activity.findViewById(R.id.splash_container);
        waitFor(() -> splash.getChildCount() > 0);
        assertTrue(server.lastRequest("/api/ad/config").contains("sign="));
        waitFor(() -> egret(activity).getUrl() != null);
        assertTrue(egret(activity).getUrl().contains("&hosts=" + server.getBaseUrl() + "/game/"));
        assertNull(activity.findViewById(R.id.splash_container));
    }
}
