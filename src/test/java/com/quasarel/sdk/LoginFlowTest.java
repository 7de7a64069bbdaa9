/*
 * Robolectric tests of login, from the page's login() call to the result codes it gets back, for
 * guest, Kakao, Google, Apple, binding, logout and the age tip icon. Each test picks an outcome
 * through a library test setter or SdkServer.settings, taps a login type on the first-login screen
 * and waits for a code; result(3) holds the logged-in user. The helpers read the activity's
 * content view, whose first child is the game layout.
 */
package com.quasarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.garrenex.web.AppTestBase;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.auth.FirebaseAuth;
import com.kakao.sdk.user.UserApiClient;
import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.activity.WWTBaseDialog;
import com.quasarel.sdk.activity.XBBindPlatformActivity;
import com.quasarel.sdk.activity.XBFirstLoginActivity;
import com.quasarel.util.base.ResourcesUtil;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.dialog.XBAgeAppropriateWindow;
import com.quasarel.xb.dialog.view.NetImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import server.SdkServer;

public class LoginFlowTest extends AppTestBase {

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The age tip icon in the game layout's root, or null. */
    private NetImageView healthTip() {
        // Assumes the tip is added as the last child of the game layout; any other last child
        // means there is no tip, and the method gives null.
        ViewGroup root = (ViewGroup) content().getChildAt(0);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof NetImageView ? (NetImageView) last : null;
    }

    /**
     * Searches the whole decor view for views containing the text, as Android matches it, and
     * gives the first match or null.
     */
    private static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void guestLoginReachesThePageAndShowsTheFloatingIcon() throws Exception {
        launch();
        js().login();
        settle();
        // A second login() while the first-login screen is open must not stack another one:
        // exactly one XBFirstLoginActivity is ever shown.
        js().login();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof XBFirstLoginActivity).count());
        tap(XBProxyConfig.LOGIN_TYPE_VISITORS);
        waitFor(() -> codes().contains(3));
        JSONObject user = result(3);
        assertEquals("100001", user.getString("uid"));
        assertEquals("guest100001", user.getString("nickname"));
        assertEquals("100001", user.getString("userid"));
        assertTrue(user.has("country") && user.has("currency"));
        // After a guest login no SDK dialog stays current, and since no age setting is given in
        // this test, no tip is added.
        assertNull(WWTBaseDialog.getCurrentDialog());
        assertNull(healthTip());

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The content's second child is the floating icon; clicking it opens the customer-service
        // link for this uid.
        content().getChildAt(1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/cs?uid=100001"));
    }

    @Test
    public void refusedLoginGives4AndTheScreenStaysForKakao() throws Exception {
        launch();
        js().login();
        settle();
        tap(XBProxyConfig.LOGIN_TYPE_KAKAO); // no Kakao account: the failure comes back to the SDK
        // The first tap, made with no Kakao account set, leaves a DcSDK log line for a platform
        // login with code 1.
        assertTrue(ShadowLog.getLogsForTag("DcSDK").stream().anyMatch(l -> l.msg.startsWith("WWTPlatform: platform login, code: 1")));
        // With the account set to an empty value the login is refused with code 4, and the
        // first-login screen stays current.
        UserApiClient.setAccount("");
        tap(XBProxyConfig.LOGIN_TYPE_KAKAO);
        waitFor(() -> codes().contains(4));
        assertTrue(WWTBaseDialog.getCurrentDialog() instanceof XBFirstLoginActivity);

        // A token succeeds: SdkServer.identities maps kakao:<token> to the new uid, and the
        // success event is recorded as name|uid| with an empty last field.
        UserApiClient.setAccount("kk-token");
        tap(XBProxyConfig.LOGIN_TYPE_KAKAO);
        waitFor(() -> codes().contains(3));
        String uid = result(3).getString("uid");
        assertEquals(uid, SdkServer.identities.get("kakao:kk-token"));
        waitFor(() -> SdkServer.events.contains("succ_KKLogin_event|" + uid + "|"));
    }

    @Test
    public void googleResultsComeBackThroughTheActivity() throws Exception {
        launch();
        js().login();
        settle();
        tap(XBProxyConfig.LOGIN_TYPE_GOOGLE); // no Play services here: One Tap and its sign-up both fail
        assertEquals(1, codes().stream().filter(c -> c == 4).count());
        // A cancelled result for the sign-in request code adds no further code 4, so the count
        // stays at one.
        shadowOf(activity).callOnActivityResult(0x2711, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertEquals(1, codes().stream().filter(c -> c == 4).count());

        Intent failed = new Intent();
        // A NETWORK_ERROR Status in the status extra makes each of the four results below a failed
        // sign-in.
        SafeParcelableSerializer.serializeToIntentExtra(new Status(CommonStatusCodes.NETWORK_ERROR), failed, "status");
        for (int i = 0; i < 4; i++) {
            shadowOf(activity).callOnActivityResult(0x2711, Activity.RESULT_OK, failed);
            settle();
        }
        // retried at most 3 times, each failing at once; only the last error is reported by itself
        assertEquals(4, ShadowLog.getLogsForTag("DcSDK").stream().filter(l -> l.msg.startsWith("Google login failed. error")).count());
        // Worked count: one code 4 from the tap plus one for each of the four failed results makes
        // five.
        assertEquals(5, codes().stream().filter(c -> c == 4).count());

        // Builds a SignInCredential by hand with strings at fields 1 and 7; the value at 7 becomes
        // the identity key, as google:gg-token shows below.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "player@example.com", false);
        SafeParcelWriter.writeString(parcel, 7, "gg-token", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        Intent data = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
        SafeParcelableSerializer.serializeToIntentExtra(SignInCredential.CREATOR.createFromParcel(parcel), data, "sign_in_credential");
        shadowOf(activity).callOnActivityResult(0x2711, Activity.RESULT_OK, data);
        waitFor(() -> codes().contains(3));
        assertEquals(result(3).getString("uid"), SdkServer.identities.get("google:gg-token"));
    }

    @Test
    public void openBindingShowsTheBindScreenWhichBindsKakao() throws Exception {
        // With is_open_bind set to 1, a guest login opens the bind screen instead of finishing:
        // the content keeps only the game layout, with no floating icon, and IsBindThirdPlatform
        // stays false.
        SdkServer.settings.put("is_open_bind", "1");
        launch();
        String uid = login(XBProxyConfig.LOGIN_TYPE_VISITORS).getString("uid");
        assertTrue(WWTBaseDialog.getCurrentDialog() instanceof XBBindPlatformActivity);
        assertEquals(1, content().getChildCount());
        assertFalse(WWTProxyConfig.IsBindThirdPlatform);

        // A Kakao tap on the bind screen binds kk-bind to the same uid, closes the screen and sets
        // IsBindThirdPlatform.
        UserApiClient.setAccount("kk-bind");
        tap(XBProxyConfig.LOGIN_TYPE_KAKAO);
        waitFor(() -> WWTBaseDialog.getCurrentDialog() == null);
        assertTrue(WWTProxyConfig.IsBindThirdPlatform);
        assertEquals(uid, SdkServer.identities.get("kakao:kk-bind"));
    }

    @Test
    public void logoutSignsOutClearsAndShowsTheLoginScreenAgain() throws Exception {
        SdkServer.settings.put("isShowSdkAge", "1");
        launch();
        // Waits until the start-up setting has turned JYSL_ISSHOWSDKAGE to 1, so the age setting
        // is in place before login.
        waitFor(() -> XBProxyConfig.JYSL_ISSHOWSDKAGE == 1);
        FirebaseAuth.setAccount("apple-1", "apple-token");
        JSONObject user = login(XBProxyConfig.LOGIN_TYPE_APPLE);
        assertEquals(user.getString("uid"), SdkServer.identities.get("apple:apple-1"));
        assertEquals("apple-1", FirebaseAuth.getInstance().getUid());
        assertEquals(2, content().getChildCount());

        // Logout reports code 7 with the uid and, under account, the nickname; it then clears the
        // SDK user, signs Firebase out, removes the icon and tip and shows the first-login screen
        // again.
        js().logout();
        settle();
        JSONObject out = result(7);
        assertEquals(user.getString("uid"), out.getString("uid"));
        assertEquals(user.getString("nickname"), out.getString("account"));
        assertNull(WDSdk.getInstance().getUserData());
        assertNull(FirebaseAuth.getInstance().getUid());
        assertEquals(1, content().getChildCount());
        assertNull(healthTip());
        assertTrue(WWTBaseDialog.getCurrentDialog() instanceof XBFirstLoginActivity);

        js().logout();
        settle();
        // A second logout with nobody logged in reports code 8.
        assertTrue(codes().contains(8));
    }

    @Test
    public void ageTipIconShowsTheContentUntilConfirmed() throws Exception {
        String[] config = {"isShowSdkAge", "1", "coordinate_x", "40", "coordinate_y", "60", "sdk_age_adaptation_content", "Play 2h a day"};
        // Puts the key-value pairs in two at a time; coordinate_x 40 and coordinate_y 60 come back
        // as the tip's translation.
        for (int i = 0; i < config.length; i += 2) SdkServer.settings.put(config[i], config[i + 1]);
        // Overrides /age_config during the launch only, with a code-1 answer that has no data; a
        // length of 0 in sendResponseHeaders makes the body chunked.
        server.createContext("/age_config", ex -> { // an answer without its data is ignored
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"code\":1,\"msg\":\"ok\"}".getBytes());
            ex.close();
        });
        try {
            launch();
            settle();
        } finally {
            server.removeContext("/age_config");
        }
        // The dataless answer leaves JYSL_ISSHOWSDKAGE at 0; sendInit() asks again once the
        // override is gone, and the flag turns to 1.
        assertEquals(0, XBProxyConfig.JYSL_ISSHOWSDKAGE);
        XBAgeAppropriateWindow.getInstance().sendInit();
        waitFor(() -> XBProxyConfig.JYSL_ISSHOWSDKAGE == 1);
        login(XBProxyConfig.LOGIN_TYPE_VISITORS);
        NetImageView tip = healthTip();
        assertEquals(40f, tip.getTranslationX(), 0);
        assertEquals(60f, tip.getTranslationY(), 0);
        // Drawables are compared by constant state because getDrawable() may return a new instance
        // on each call.
        assertEquals(activity.getDrawable(ResourcesUtil.getDrawableId(activity, "dcsdk_health_tips")).getConstantState(),
                tip.getDrawable().getConstantState());

        tip.performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing() && withText(tips, "Play 2h a day") != null);
        withText(tips, "OK").performClick();
        assertFalse(tips.isShowing());

        // With the content emptied, a click opens no new dialog, so the latest dialog is still the
        // closed tips dialog.
        XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_CONTENT = "";
        tip.performClick();
        assertEquals(tips, ShadowDialog.getLatestDialog());
    }
}
