package com.garvefen.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.MainActivity;
import com.ltyouxisdk.sdk.SDKHelper;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The device and the server of every test: OpenGL ES 2.0, the permissions granted, the server
 * stand-in on loopback with ApiUrls pointed at it, and the game's side of the Egret bridge.
 */
public abstract class AppTestBase {
    protected Application app;
    protected GameServer server;
    private int repliesBefore;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        server = new GameServer(new File("stubs/gameserver/data"));
        System.setProperty("api.host", server.getBaseUrl());
        // FileProvider keeps its roots in a static cache, and each test has new folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        SDKHelper.setLoginCancelled(false);
        SDKHelper.setPayAnswer(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** A later launch, the agreement recorded, from the launcher. */
    protected MainActivity launchAgreed() {
        SdkUtils.setFirstOpenAgree(app);
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    /** A later launch through the splash, the update and the sign-in, up to the running game. */
    protected MainActivity startGame() {
        MainActivity activity = launchAgreed();
        waitFor(() -> egret(activity).getUrl() != null);
        return activity;
    }

    /** The game's side: sends a callNative message; reply() then reads only what comes after it. */
    protected void send(MainActivity activity, String message) {
        repliesBefore = toGame(egret(activity)).size();
        egret(activity).sendFromGame(SdkUtils.CALL_NATIVE, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first reply with this state since the last send, waiting for it. */
    protected JSONObject reply(MainActivity activity, String state) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            List<String> messages = toGame(egret(activity));
            for (String message : messages.subList(repliesBefore, messages.size())) {
                JSONObject json = json(message);
                if (state.equals(json.optString(SdkUtils.STATE_PARAM))) {
                    found[0] = json;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The egret player of the launched activity. */
    protected static EgretNativeAndroid egret(MainActivity activity) {
        try {
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("nativeAndroid");
            field.setAccessible(true);
            return (EgretNativeAndroid) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static List<String> toGame(EgretNativeAndroid egret) {
        return egret.messagesToGame(SdkUtils.SEND_TO_JS);
    }
}
