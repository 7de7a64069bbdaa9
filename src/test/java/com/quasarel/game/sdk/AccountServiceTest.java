/*
 * Robolectric tests that call the page's bridge methods through js() and check what the SDK then
 * shows and stores: the account-deletion dialog, the customer-service link, the gift toast, the
 * review fallback and the Facebook and Naver start-up. Each test calls launch() first, then makes
 * a bridge call and settles before it reads dialogs, toasts, started intents, logs or the static
 * maps of SdkServer. cancelDialog() and view() find the newest CancelDialog and its views by
 * resource name.
 */
package com.quasarel.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.garrenex.web.AppTestBase;
import com.navercorp.nng.android.sdk.NNGLink;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.activity.WWTBaseDialog;
import com.quasarel.sdk.activity.XBFirstLoginActivity;
import com.quasarel.util.base.ResourcesUtil;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.dialog.CancelDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.SdkServer;

public class AccountServiceTest extends AppTestBase {

    /**
     * Keeps the last CancelDialog among all shown dialogs, which is the most recent one, and gives
     * null when none was shown; the empty-uid check relies on that null.
     */
    private CancelDialog cancelDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CancelDialog)
                .map(d -> (CancelDialog) d).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Ids are resolved by resource name against the activity, so each name must be a view id in
     * the dialog's layout.
     */
    private TextView view(CancelDialog dialog, String name) {
        return dialog.findViewById(ResourcesUtil.getViewID(activity, name));
    }

    @Test
    public void confirmedCancelDeletesTheAccountAndShowsTheFirstLoginScreen() throws Exception {
        launch();
        String uid = login(XBProxyConfig.LOGIN_TYPE_VISITORS).getString("uid");
        js().accountCancel(uid);
        settle();
        CancelDialog dialog = cancelDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete account", view(dialog, "xb_tv_title").getText().toString());
        assertEquals("Your account and its data will be deleted. Continue?", view(dialog, "dialog_message").getText().toString());

        // Confirming runs the deletion: the account leaves SdkServer.users, the SDK's user data is
        // cleared, a Success toast shows and the first-login screen becomes the current dialog.
        view(dialog, "xb_tv_confirm_logout").performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(WWTBaseDialog.getCurrentDialog() instanceof XBFirstLoginActivity);
        assertFalse(SdkServer.users.containsKey(uid));
        assertNull(WDSdk.getInstance().getUserData());
        assertEquals("Success.", ShadowToast.getTextOfLatestToast());
        // The screen logs in again and reports to the page: the guest is a new user now.
        assertNotEquals(uid, login(XBProxyConfig.LOGIN_TYPE_VISITORS).getString("uid"));
    }

    @Test
    public void closingKeepsTheAccountAndAnEmptyUidShowsNothing() throws Exception {
        launch();
        String uid = login(XBProxyConfig.LOGIN_TYPE_VISITORS).getString("uid");
        // An empty uid opens no dialog at all, so cancelDialog() is still null here.
        js().accountCancel("");
        settle();
        assertNull(cancelDialog());

        js().accountCancel(uid);
        settle();
        // Closing with the close icon instead of confirming leaves the server account and the
        // SDK's user data in place, though the first-login screen is still shown.
        shadowOf(cancelDialog()).clickOn(ResourcesUtil.getViewID(activity, "ts_iv_close"));
        settle();
        assertTrue(WWTBaseDialog.getCurrentDialog() instanceof XBFirstLoginActivity);
        assertTrue(SdkServer.users.containsKey(uid));
        assertEquals(uid, WDSdk.getInstance().getUserData().getUid());
    }

    @Test
    public void customerServiceOpensTheServersUrlForUserAndRole() throws Exception {
        launch();
        js().goCustomerService();
        settle();
        // Before login the bridge call shows a toast, and the link still opens with every
        // parameter empty.
        assertEquals("Please enter the game first.", ShadowToast.getTextOfLatestToast());
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the permission request at start
        assertTrue(openedUrl().endsWith("/cs?uid=&role_id=&server_id=&role_name="));

        String uid = login(XBProxyConfig.LOGIN_TYPE_VISITORS).getString("uid");
        assertTrue(openedUrl().endsWith("/cs?uid=" + uid + "&role_id=&server_id=&role_name="));
        // Example: after this enterGame the link carries role_id r7, server_id s2 and role_name
        // Hero, while server_name North does not appear in it.
        js().enterGame("{\"role_id\":\"r7\",\"role_name\":\"Hero\",\"server_id\":\"s2\",\"server_name\":\"North\"}");
        settle();
        assertTrue(openedUrl().endsWith("/cs?uid=" + uid + "&role_id=r7&server_id=s2&role_name=Hero"));
    }

    /**
     * Each call pops the intent it waited for, so a later call never reads a stale one; the intent
     * must be ACTION_VIEW, and its data string is the link.
     */
    private String openedUrl() {
        js().openCustomerService();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void giftShowsTheServersAnswerOnlyForAUser() throws Exception {
        launch();
        js().sendGift();
        settle();
        assertNull(ShadowToast.getLatestToast());

        login(XBProxyConfig.LOGIN_TYPE_VISITORS).getString("uid");
        // gift_msg in SdkServer.settings is the text the toast must show, and waitFor polls until
        // it appears instead of asserting after a single settle.
        SdkServer.settings.put("gift_msg", "50 gems sent to your mailbox");
        js().sendGift();
        waitFor(() -> "50 gems sent to your mailbox".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reviewWithoutPlayStoreIsLoggedAndGivesNo31() {
        launch();
        js().googleReview();
        // The wait ends at the WWTSDK log line for the failed review, after which code 31 must be
        // absent.
        waitFor(() -> ShadowLog.getLogsForTag("WWTSDK").stream().anyMatch(l -> l.msg.contains("google review failed")));
        assertFalse(codes().contains(31));
    }

    @Test
    public void facebookAndNaverStartWithTheirSettingsAndNaverFinishesAtDestroy() throws Exception {
        // Settings go in before launch() so that they are present when the app starts; the ids and
        // tokens are test values.
        setting("IS_FACEBOOK_LOGIN", "true");
        setting("FACEBOOK_APP_ID", "4242424242");
        setting("FACEBOOK_CLIENT_TOKEN", "fb-client-token");
        setting("NAVERGANE_CLIENT_ID", "nv-client");
        setting("NAVERGAME_SECRET", "nv-secret");
        setting("NAVERGAME_LOUNGE_ID", "nv-lounge");
        launch();
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("4242424242", FacebookSdk.getApplicationId());
        assertTrue(NNGLink.isInitialized());
        controller.pause().stop().destroy();
        assertFalse(NNGLink.isInitialized());
    }

    @Test
    public void naverWithASettingMissingIsNotStarted() throws Exception {
        // Only two of the three Naver settings are given, with no lounge id: the app still
        // launches, but NNGLink stays uninitialised.
        setting("NAVERGANE_CLIENT_ID", "nv-client");
        setting("NAVERGAME_SECRET", "nv-secret");
        assertNotNull(launch());
        assertFalse(NNGLink.isInitialized());
    }
}
