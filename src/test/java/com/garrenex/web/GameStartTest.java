/*
 * Checks the game start path: Kakao setup depending on its app key, the indicator colours for each
 * load style, the page URL built from the init answer, a repeated setup when the server cannot be
 * reached, results forwarded to the page as JavaScript calls, first-open logging, wallet results
 * arriving in new intents, and the back-key exit path. Each test begins with the statics and
 * server reset by AppTestBase.
 */
package com.garrenex.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dcproxy.framework.monindicator.MonIndicator;
import com.google.firebase.FirebaseApp;
import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.util.UserData;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.xb.platform.KakaoLoginPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import server.SdkServer;

public class GameStartTest extends AppTestBase {

    /**
     * Reads a private field declared by the object's own class; inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void kakaoIsInitialisedOnlyWithAnAppKey() throws Exception {
        assertEquals(true, field(KakaoLoginPlatform.getInstance(), "isInit"));

        // The Kakao singleton is cleared so that a second XBApplication, started with an empty
        // KAKAO_APP_KEY, builds a new one; Firebase is cleared again so that onCreate can run a
        // second time.
        Field instance = KakaoLoginPlatform.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        setting("KAKAO_APP_KEY", "");
        XBApplication app = new XBApplication();
        app.attachBaseContext(RuntimeEnvironment.getApplication());
        FirebaseApp.clearInstancesForTest();
        app.onCreate();
        assertEquals(false, field(KakaoLoginPlatform.getInstance(), "isInit"));
    }

    @Test
    public void indicatorColoursFollowTheLoadViewStyle() throws Exception {
        int[] own = (int[]) field(new MonIndicator(RuntimeEnvironment.getApplication()), "colors");
        String[] styles = {"", "0", "1", "2"};
        // Expected colour arrays for the styles "", "0", "1" and "2" in order; style "2" keeps the
        // MonIndicator's own default colours.
        int[][] expected = {{-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {-16777216, -16777216, -16777216, -16777216, -16777216}, own};
        for (int i = 0; i < styles.length; i++) {
            WWTProxyConfig.Ts_LOADVIEW_STYLE = styles[i];
            // Only create runs, so the check covers the colours set during onCreate, and the
            // background view stays visible for every style.
            TSActivityWeb web = Robolectric.buildActivity(TSActivityWeb.class).create().get();
            assertArrayEquals(styles[i], expected[i], (int[]) field(web.monIndicator, "colors"));
            assertEquals(View.VISIBLE, web.Viewbg.getVisibility());
        }
    }

    @Test
    public void initAnswerLoadsTheGamePageWhichHidesTheSplashWhenLoaded() {
        launch();
        String url = lastUrl();
        // The URL is the server address with /game/index.html, then partner_type, gameid, platform
        // and a numeric time parameter.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:" + server.getAddress().getPort() + "/game/index\\.html\\?partner_type=1&gameid=1001&platform=android&time=\\d+"));
        assertEquals(View.VISIBLE, activity.monIndicator.getVisibility());

        // onPageFinished is called by hand because Robolectric loads no real page; Viewbg is
        // hidden through posted work, so the test waits for it.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        waitFor(() -> activity.Viewbg.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.monIndicator.getVisibility());
    }

    @Test
    public void reviewBuildsTheReviewUrlAndAnEmptyPlatformIsLeftOut() throws Exception {
        // A server setting selects the other page path, and an empty PLATFORM leaves the platform
        // parameter out of the URL.
        SdkServer.settings.put("review", "1");
        setting("PLATFORM", "");
        launch();
        assertTrue(lastUrl(), lastUrl().matches("http://127\\.0\\.0\\.1:" + server.getAddress().getPort() + "/game/review\\.html\\?partner_type=1&gameid=1001&time=\\d+"));
    }

    @Test
    public void unreachableServerRunsTheSetupAgain() throws Exception {
        // Points SDK_URL at an address where init is expected to fail, so result 2 is sent.
        setting("SDK_URL", "http://127.0.0.1:9");
        activity = Robolectric.buildActivity(TSActivityWeb.class).setup().get();
        record();
        Object recorder = WDSdk.getInstance().getResultCallback();
        waitFor(() -> codes().contains(2));
        // A different callback after result 2 shows that setup ran again and replaced the
        // recorder; once the server is back, the WebView appears.
        assertNotSame(recorder, WDSdk.getInstance().getResultCallback());
        startServer();
        waitFor(() -> webView() != null);
    }

    @Test
    public void resultsReachThePage() throws Exception {
        launch();
        String page = lastUrl();
        // The loaded URL holds the javascript:akresultcallback call, and the regex strips the
        // wrapper so only the JSON argument is left.
        WDSdk.getInstance().getResultCallback().onResult(3, new JSONObject("{\"uid\":\"100001\"}"));
        settle();
        JSONObject login = new JSONObject(lastUrl().replaceAll("^javascript:akresultcallback\\(3,|\\)$", ""));
        // The login result reaches the page with country and currency added and the uid copied
        // into userid.
        assertEquals("US", login.getString("country"));
        assertEquals("USD", login.getString("currency"));
        assertEquals("100001", login.getString("userid"));

        WDSdk.getInstance().getResultCallback().onResult(31, new JSONObject("{\"isReview\":true}"));
        settle();
        // Code 31 reaches the page with its data unchanged.
        assertEquals("javascript:akresultcallback(31,{\"isReview\":true})", lastUrl());

        WDSdk.getInstance().getResultCallback().onResult(7, new JSONObject());
        settle();
        // Result 7 reloads the game page; only the part before time= is compared, because the time
        // value changes.
        assertTrue(lastUrl().startsWith(page.substring(0, page.indexOf("time="))));
    }

    @Test
    public void firstOpenIsRecordedOnceAndNotificationsAreAsked() throws Exception {
        setting("ONES_PUBLIC_KEY", ""); // leaves ONE store out, and only it
        launch();
        // A second activity start must not log first_open again, so SdkServer.events holds exactly
        // one.
        Robolectric.buildActivity(TSActivityWeb.class).setup();
        settle();
        assertEquals(1, SdkServer.events.stream().filter(e -> e.startsWith("first_open|")).count());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void walletResultReachesThePage() throws Exception {
        launch();
        // Wallet results arrive through new intents: a JSON message is passed on as it is, and a
        // plain one is wrapped under msg.
        controller.newIntent(new Intent().putExtra("walletcode", 9).putExtra("walletmsg", "{\"orderid\":\"WD1\"}"));
        controller.newIntent(new Intent().putExtra("walletcode", 11).putExtra("walletmsg", "cancelled"));
        assertEquals("WD1", result(9).getString("orderid"));
        assertEquals("cancelled", result(11).getString("msg"));
    }

    @Test
    public void backKeyAsksBeforeExitingOrLetsTheGameHandleIt() throws Exception {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // By default the back key shows an exit confirmation dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to exit the game?", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // With IS_CP_EXIT_GAME set to true and a user logged in, the back key sends result 12,
        // with the uid and the passport given as account.
        setting("IS_CP_EXIT_GAME", "true");
        WWTProxyConfig.getInstance().setUserData(UserData.fromJson(new JSONObject("{\"uid\":\"7\",\"passport\":\"guest_7\"}")));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("{\"uid\":\"7\",\"account\":\"guest_7\"}", result(12).toString());
    }
}
