/*
 * Sends each bridge message the game can post to a started MainActivity and checks what comes
 * back. The checks read reply objects through the base class, logs captured by ShadowLog, started
 * intents and the shadowed clipboard, sensor, vibrator and audio services. Messages are JSON with
 * a state and an optional data field that is itself a JSON string. A bare state name is accepted
 * too, as the login, audio_sub and no_such_state sends show. One test calls Md5Signer directly to
 * pin the exact string it hashes.
 */
package com.garvefen.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Base64;

import com.MainActivity;
import com.garvefen.sdk.AppTestBase;
import com.ltyouxisdk.sdk.SDKHelper;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

    /**
     * Hex of the MD5 of the UTF-8 bytes. Signum 1 keeps the BigInteger positive, and %032x
     * left-pads with zeros, so a digest whose first byte is 0x0a still gives 32 characters instead
     * of 31.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void loginLogoutAndACancelledLogin() throws Exception {
        MainActivity activity = startGame();
        // A login here answers a guest uid. The first logout answers true, and a second one, with
        // nobody logged in, answers false.
        send(activity, "{\"state\":\"login\"}");
        assertTrue(reply(activity, "login_back").getJSONObject("data").getString("uid").startsWith("guest_"));
        send(activity, "{\"state\":\"logout\"}");
        assertTrue(reply(activity, "logout_back").getBoolean("data"));
        send(activity, "{\"state\":\"logout\"}");
        assertFalse(reply(activity, "logout_back").getBoolean("data"));
        // With the login flagged as cancelled, login_back comes back without a data field.
        SDKHelper.setLoginCancelled(true);
        send(activity, "login");
        assertFalse(reply(activity, "login_back").has("data"));
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        MainActivity activity = startGame();
        // The order's data is a nested JSON string; pay_back comes back without a data field.
        send(activity, "{\"state\":\"pay\",\"data\":\"{\\\"amount\\\":\\\"6.00\\\",\\\"goods_id\\\":\\\"g1\\\"}\"}");
        assertFalse(reply(activity, "pay_back").has("data"));
    }

    @Test
    public void gameAccountReportsTheDataOrTheDefaults() throws Exception {
        MainActivity activity = startGame();
        // Role data is logged under the SDKHelper tag as given; a game_account with no data logs
        // defaults instead, among them role_type 2 and role_id "1".
        send(activity, "{\"state\":\"game_account\",\"data\":\"{\\\"role_id\\\":\\\"42\\\",\\\"role_level\\\":7}\"}");
        send(activity, "{\"state\":\"game_account\"}");
        String reports = ShadowLog.getLogsForTag("SDKHelper").toString();
        assertTrue(reports.contains("\"role_id\":\"42\",\"role_level\":7"));
        assertTrue(reports.contains("\"role_type\":2,\"role_id\":\"1\""));
    }

    @Test
    public void wechatBindAndShareAndQqShare() throws Exception {
        MainActivity activity = startGame();
        // wechat_bind answers the guest uid. wechat_share succeeds with no data but answers false
        // when its data has no url.
        send(activity, "{\"state\":\"wechat_bind\"}");
        assertTrue(reply(activity, "wechat_bind_back").getString("data").startsWith("guest_"));
        send(activity, "{\"state\":\"wechat_share\"}");
        assertTrue(reply(activity, "wechat_share_back").getBoolean("data"));
        send(activity, "{\"state\":\"wechat_share\",\"data\":\"{\\\"title\\\":\\\"no url\\\"}\"}");
        assertFalse(reply(activity, "wechat_share_back").getBoolean("data"));

        // qq_share starts a share intent whose text ends in the game's home URL, and qq_share_back
        // follows the activity result.
        send(activity, "{\"state\":\"qq_share\"}");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.game.example/#/home"));
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertTrue(reply(activity, "qq_share_back").getBoolean("data"));
    }

    @Test
    public void systemSendSharesTheGivenFileOrAScreenshot() throws Exception {
        MainActivity activity = startGame();
        // The data names a type and carries the file bytes in base64; here the bytes are the text
        // score 99, written to a file in the cache dir.
        String base64 = Base64.encodeToString("score 99".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        send(activity, "{\"state\":\"system_send\",\"data\":\"{\\\"type\\\":\\\"txt\\\",\\\"base64\\\":\\\"" + base64 + "\\\"}\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser: the actual send intent sits in its EXTRA_INTENT, with
        // a FileProvider URI in EXTRA_STREAM.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lm.hlxsg.FileProvider", uri.getAuthority());
        File file = new File(activity.getCacheDir(), uri.getLastPathSegment());
        assertEquals("score 99", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The chooser's result deletes the temporary file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(file.exists());

        // With no data, the shared file is a screenshot saved as .jpg and sent as image/jpeg.
        send(activity, "{\"state\":\"system_send\"}");
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith(".jpg"));
        assertEquals("image/jpeg", sent.getType());
    }

    @Test
    public void makeSignAnswersTheMd5OfTheSortedParams() throws Exception {
        MainActivity activity = startGame();
        // Params are sorted by key and joined as key=value&, the trailing & included, so
        // {b:"2",a:1} becomes a=1&b=2&. The key k1 is echoed back beside the sign but is not part
        // of the hashed string.
        send(activity, "{\"state\":\"make_sign\",\"key\":\"k1\",\"data\":\"{\\\"b\\\":\\\"2\\\",\\\"a\\\":1}\"}");
        JSONObject data = reply(activity, "make_sign_back").getJSONObject("data");
        assertEquals("k1", data.getString("key"));
        assertEquals(md5("a=1&b=2&"), data.getString("sign"));
    }

    @Test
    public void signerSortsKeysAndPadsTheHex() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // An empty map still gives a full 32-character lowercase digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Signer.getInstance().sign(params));
        params.put("time", 1700000000L);
        params.put("os", "1");
        // A secret is appended after the last &: os and time sort to os=1&time=1700000000&,
        // followed by secret.
        assertEquals(md5("os=1&time=1700000000&secret"), Md5Signer.getInstance().sign(params, "secret"));
    }

    @Test
    public void copyTextFillsTheClipboard() throws Exception {
        MainActivity activity = startGame();
        send(activity, "{\"state\":\"copy_text\",\"data\":\"INVITE-123\"}");
        // The text lands in the app's clipboard, and a toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorsStreamWhileStarted() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Both sensors are registered with the shadow manager before the game starts, so the start
        // messages can find them.
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowSensors.addSensor(gyro);
        shadowSensors.addSensor(rotation);
        MainActivity activity = startGame();

        send(activity, "{\"state\":\"sensor_gyro_start\"}");
        // A gyroscope event is forwarded as an array of its values; the end message must
        // unregister every listener.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{0.5f, 0f, 0f}).build(), gyro);
        assertEquals(0.5, reply(activity, "sensor_gyro_back").getJSONArray("data").getDouble(0), 1e-6);
        send(activity, "{\"state\":\"sensor_gyro_end\"}");
        assertTrue(shadowSensors.getListeners().isEmpty());

        send(activity, "{\"state\":\"sensor_rotation_angle_start\"}");
        // Rotation vector (0, 0, sin45°, sin45°) is a 90° turn about z. Its first reported angle
        // is -90, so the angles come back in degrees.
        float half = (float) Math.sin(Math.toRadians(45));
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0f, 0f, half, half}).build(), rotation);
        JSONArray angles = reply(activity, "sensor_rotation_angle_back").getJSONArray("data");
        assertEquals(-90, angles.getDouble(0), 0.01);
        send(activity, "{\"state\":\"sensor_rotation_angle_end\"}");
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    @Test
    public void vibratorOnceAndUntilEnded() throws Exception {
        MainActivity activity = startGame();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        send(activity, "{\"state\":\"vibrator\"}");
        // A single vibrator message vibrates for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        send(activity, "{\"state\":\"vibrator_start\"}");
        // vibrator_start repeats its pattern from index 0, so it keeps vibrating until
        // vibrator_end cancels it.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertTrue(shadowOf(vibrator).isVibrating());
        send(activity, "{\"state\":\"vibrator_end\"}");
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void audioKeysStepTheMusicVolume() throws Exception {
        MainActivity activity = startGame();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one add gives 6 and two subs give 4, so each message moves the music
        // stream by one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        send(activity, "{\"state\":\"audio_add\"}");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        send(activity, "audio_sub");
        send(activity, "audio_sub");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unknownAndBrokenMessages() throws Exception {
        MainActivity activity = startGame();
        // Unknown states, bare or in JSON, are logged under the GameMsgManager tag with their
        // names.
        send(activity, "no_such_state");
        send(activity, "{\"state\":\"also_unknown\"}");
        String logged = ShadowLog.getLogsForTag("GameMsgManager").toString();
        assertTrue(logged.contains("no_such_state"));
        assertTrue(logged.contains("also_unknown"));
        // apk_download without data fails while it is being handled, and the error toast appears
        // later, hence the wait. String.valueOf copes with there being no toast yet.
        send(activity, "{\"state\":\"apk_download\"}");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("游戏数据处理发生错误"));
    }
}
