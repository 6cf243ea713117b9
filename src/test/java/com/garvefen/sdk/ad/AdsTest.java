/*
 * Drives the ad bridge from the game's side. Most tests start the game, send a callNative message
 * built by ad(), and read the states the app sends back, such as show, reward, click and close,
 * looking only at replies since that send. The cases cover each provider name, banner sizing and
 * closing, TopOn impression data, empty code ids, the test chooser and the ad type dialog. Two
 * tests call static or listener code directly: ad SDK setup with meta-data keys removed, and
 * download states sent without any activity.
 */
package com.garvefen.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.MainActivity;
import com.garvefen.sdk.AppTestBase;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bridge.AdManager;
import com.ltyouxisdk.sdk.util.PreferenceUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    private static String ad(String state, String name, String codeId, String extra) {
        // Nests data as a JSON string inside the outer object, hence the doubled escapes, and
        // splices extra into the inner object. For example, state ad_reward, name N, code id 9 and
        // an empty extra give {"state":"ad_reward","data":"{\"name\":\"N\",\"codeId\":\"9\"}"}.
        return "{\"state\":\"" + state + "\",\"data\":\"{\\\"name\\\":\\\"" + name + "\\\",\\\"codeId\\\":\\\"" + codeId + "\\\"" + extra + "}\"}";
    }

    /** The last view added over the activity's content, where the full-screen ads show. */
    private static View topView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the child at the highest index, which is the view the app added last.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** The banner container that AdManager adds to the content on the first banner. */
    private static FrameLayout bannerContainer(MainActivity activity) {
        return (FrameLayout) topView(activity);
    }

    @Test
    public void pangleRewardVideoAndScaledBanner() throws Exception {
        MainActivity activity = startGame();
        // The reward flow must report show, then reward verify, then close; each reply call
        // searches the same batch of replies since this send.
        send(activity, ad("ad_reward", "穿山甲", "945000001", ""));
        assertEquals("945000001", reply(activity, SdkUtils.AD_SHOW).getJSONObject("data").getString("codeId"));
        reply(activity, SdkUtils.AD_REWARD_VERIFY);
        // The reward video closes with type 1, against type 3 for the full-screen video in the
        // next test.
        assertEquals(1, reply(activity, SdkUtils.AD_CLOSE).getJSONObject("data").getInt("type"));
        // The ad's code id must also appear in SDKHelper's log as ad_poly_id.
        assertTrue(ShadowLog.getLogsForTag("SDKHelper").toString().contains("\"ad_poly_id\":\"945000001\""));

        send(activity, ad("ad_banner", "穿山甲", "946000001", ",\\\"width\\\":600,\\\"height\\\":90"));
        reply(activity, SdkUtils.AD_SHOW);
        FrameLayout banner = bannerContainer(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int width = SdkUtils.getScreenWidth(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams size = banner.getChildAt(0).getLayoutParams();
        // The width is the screen's width in px, taken to dp and back, rounded with +0.5. The
        // height keeps the 600:90 ratio of the request; a 1080 px screen gives 1080*90/600 = 162
        // px before the same conversion.
        assertEquals((int) (SdkUtils.pxToDp(width) * density + 0.5f), size.width);
        assertEquals((int) (SdkUtils.pxToDp(width * 90 / 600) * density + 0.5f), size.height);
    }

    @Test
    public void gdtFullScreenVideoAndBannerUntilClosed() throws Exception {
        MainActivity activity = startGame();
        send(activity, ad("ad_video", "优量汇", "7000000000000001", ""));
        reply(activity, SdkUtils.AD_SHOW);
        // Tapping the full-screen view is what produces AD_CLICKED.
        click(topView(activity));
        reply(activity, SdkUtils.AD_CLICKED);
        assertEquals(3, reply(activity, SdkUtils.AD_CLOSE).getJSONObject("data").getInt("type"));

        send(activity, ad("ad_banner", "优量汇", "5000000000000001", ""));
        reply(activity, SdkUtils.AD_SHOW);
        FrameLayout banner = bannerContainer(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // ad_banner_close must hide the container and empty it, not just hide the banner view.
        send(activity, "{\"state\":\"ad_banner_close\"}");
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void topOnInterstitialsCarryTheNetworkOfTheImpression() throws Exception {
        MainActivity activity = startGame();
        send(activity, ad("ad_module", "topOn", "b5f0000000002", ""));
        JSONObject shown = reply(activity, SdkUtils.AD_SHOW).getJSONObject("data");
        // The shown data carries the network placement id and firm id of the impression; the same
        // firm id, 35, must later appear in SDKHelper's log.
        assertEquals("stand-in-b5f0000000002", shown.getString("networkPlacementId"));
        assertEquals(35, shown.getInt("topOnFirmId"));
        reply(activity, SdkUtils.AD_CLOSE);
        // A second interstitial state; only its close is awaited here.
        send(activity, ad("ad_new_module", "topOn", "b5f0000000003", ""));
        reply(activity, SdkUtils.AD_CLOSE);
        assertTrue(ShadowLog.getLogsForTag("SDKHelper").toString().contains("\"firm_id\":35"));
    }

    @Test
    public void anEmptyCodeIdIsAnAdError() throws Exception {
        MainActivity activity = startGame();
        // Each provider name must answer an empty code id with AD_ERROR.
        for (String provider : new String[]{"穿山甲", "优量汇", "topOn"}) {
            send(activity, ad("ad_reward", provider, "", ""));
            reply(activity, SdkUtils.AD_ERROR);
        }
    }

    @Test
    public void adTestChooserLoadsTheTappedConfig() throws Exception {
        MainActivity activity = startGame();
        // ad_test carries a list of configs, which the app shows by name in a chooser.
        send(activity, "{\"state\":\"ad_test\",\"data\":[{\"type\":1,\"name\":\"激励\",\"isp_name\":\"穿山甲\",\"ad_code_id\":\"945\"},"
                + "{\"type\":4,\"name\":\"插屏\",\"isp_name\":\"topOn\",\"ad_code_id\":\"b5f1\"}]}");
        AlertDialog chooser = latestDialog();
        assertEquals("插屏", chooser.getListView().getAdapter().getItem(1));
        // Tapping item 1 must load the b5f1 config and close the chooser.
        shadowOf(chooser).clickOnItem(1);
        assertEquals("b5f1", reply(activity, SdkUtils.AD_SHOW).getJSONObject("data").getString("codeId"));
        assertFalse(chooser.isShowing());
    }

    @Test
    public void adTypeDialogTakesTheProviderFromThePreference() throws Exception {
        MainActivity activity = startGame();
        // The provider comes from the AD_NAME preference, not from the call; item 1 then gives
        // GDT_CODE_ID_2 as the code id, and the given user id is passed through.
        PreferenceUtil.getInstance().saveString("AD_NAME", "优量汇");
        new AdManager(activity, egret(activity)).showAdTypeDialog("user-1", "extra");
        shadowOf(latestDialog()).clickOnItem(1);
        JSONObject info = reply(activity, SdkUtils.AD_SHOW).getJSONObject("data");
        assertEquals("GDT_CODE_ID_2", info.getString("codeId"));
        assertEquals("user-1", info.getString("userId"));
    }

    @Test
    public void anAdSdkWithoutKeysIsSkipped() throws Exception {
        // Removes two keys from the app's meta-data; getInt then returns 0 for the removed app id
        // key, which the assertion confirms before initAdSdks runs.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.remove(SdkUtils.AD_TT_APP_ID_KEY);
        meta.remove(SdkUtils.AD_TOP_ON_APP_SECRET_KEY);
        assertEquals(0, app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(SdkUtils.AD_TT_APP_ID_KEY));
        AdManager.initAdSdks(app);
        // The SDK with the missing app id must not log its init, the one with its key must, and
        // the missing TopOn secret must be logged.
        String logged = ShadowLog.getLogsForTag(SdkUtils.AD_SDK_TAG).toString();
        assertFalse(logged.contains("穿山甲初始化"));
        assertTrue(logged.contains("优量汇初始化"));
        assertTrue(logged.contains("无TopOn参数"));
    }

    @Test
    public void downloadAdStatesReachTheGame() throws Exception {
        // No activity is involved: the listener writes to a new EgretNativeAndroid, so toGame
        // holds only its two messages, at indices 0 and 1.
        EgretNativeAndroid egret = new EgretNativeAndroid(app);
        AdInfo info = new AdInfo();
        info.setCodeId("887000001");
        AdDownloadListener listener = new AdDownloadListener(info, egret);
        listener.onDownloadActive(100, 40, "game.apk", "game");
        listener.onInstalled("game.apk", "game");
        JSONObject active = json(toGame(egret).get(0));
        assertEquals(SdkUtils.DOWNLOAD_ACTIVE, active.getString("state"));
        assertEquals("887000001", active.getJSONObject("data").getString("codeId"));
        assertEquals(SdkUtils.INSTALLED, json(toGame(egret).get(1)).getString("state"));
    }
}
