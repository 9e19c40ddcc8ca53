/*
 * Drives the SDK login screens end to end under Robolectric. Each test launches the game, points
 * the SDK at a local TestSupport.Server whose reply function picks an answer for each submitted
 * form, registers callback id 7, and clicks through the SDK activity. Results are read either from
 * the calls ReflectionHelper records, which look like "call 7 LOGIN|name|id", or from the results
 * list that record() fills. The tests cover guest login, the notification page, the failure toast,
 * guarding the account on the fourth guest login, direct login and logout, the other account
 * screens, and a one-time migration of old stored data.
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.belberio.plugin.Sdk;
import com.unity3d.player.ReflectionHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtloginkit.ViewController.LoginViewController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The current fake backend; tests that change the reply replace it, and stopServer shuts it
     * after each test.
     */
    private TestSupport.Server server;
    /**
     * Receives "displayName userId" on success or "fail" from record()'s listener; tests wait for
     * it to become non-empty.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The order matters here. The game is launched, its first started activity is taken, and the
     * server is installed as the root URL before login so that requests reach it. Callback id 7 is
     * then registered so that results come back as "call 7 ..." before login runs, and the started
     * SDK activity is returned.
     */
    private MainActivity sdkScreen(Function<HashMap<String, String>, String> reply) throws Exception {
        TestSupport.launchGame();
        TestSupport.nextStarted();
        server = new TestSupport.Server(reply).asRootUrl();
        Sdk.setCallback(7);
        Sdk.login();
        return TestSupport.startNext(MainActivity.class);
    }

    /**
     * Expects the login form to be the top controller; fills in the name and presses the guest
     * button.
     */
    private static void typeAndPlayAsGuest(String name) {
        LoginViewController form = (LoginViewController) MainActivity.currentActivity.top();
        form.txtName.setText(name);
        form.btnGuest.performClick();
    }

    /**
     * Clears the log after reading it, so that a later awaitLogin waits for a new LOGIN call
     * instead of finding this one.
     */
    private String awaitLogin() {
        TestSupport.await(() -> ReflectionHelper.calls.stream().anyMatch(c -> c.startsWith("call 7 LOGIN|")));
        String call = ReflectionHelper.calls.stream().filter(c -> c.startsWith("call 7 LOGIN|")).findFirst().get();
        ReflectionHelper.calls.clear();
        return call;
    }

    private LoginListener record() {
        return new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                results.add(userInfo.displayName + " " + userInfo.userId);
            }

            @Override
            public void onFail(Error error) {
                results.add("fail");
            }
        };
    }

    @Test
    public void guestLoginReachesLuaWithTheIdCutAtTheDash() throws Exception {
        ReflectionHelper.calls.clear();
        // A Popup.show request gets show false, so no notification page opens; every other request
        // gets an empty body.
        MainActivity screen = sdkScreen(form -> "Popup.show".equals(form.get("do")) ? "{\"show\":false}" : "");
        typeAndPlayAsGuest("Ann");
        String call = awaitLogin();
        UserInfo user = GTSDK.currentUserInfo();
        // The id reaches the game cut at the first dash; for example, an id of 42-th is sent as
        // 42.
        assertEquals("call 7 LOGIN|Ann|" + user.userId.split("-")[0], call);
        // Guest users are saved under type 5, the same type that loadUserWithType(5) reads back in
        // directLoginAndLogout.
        assertEquals(5, user.type);
        assertEquals(1, Utils.loadInt("counter_guest_login"));
        // The first request the server received carries the full id, dash included.
        assertEquals(user.userId, server.forms.get(0).get("userID"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notificationStepShowsThePageOrCompletesOnEmptyAndFailedAnswers() throws Exception {
        ReflectionHelper.calls.clear();
        // Every request gets show true with a local notify URL, so the notification page opens
        // after the guest login.
        sdkScreen(form -> "{\"show\":true,\"notify\":\"http://127.0.0.1:9/notice\"}");
        typeAndPlayAsGuest("Bo");
        TestSupport.await(() -> MainActivity.currentActivity.top() instanceof UserNotificationViewController);
        ViewController page = MainActivity.currentActivity.top();
        assertEquals("http://127.0.0.1:9/notice", shadowOf((WebView) page.view.findViewById(R.id.webView)).getLastLoadedUrl());
        // No LOGIN call has been made yet: the result waits until the page is closed.
        assertTrue(ReflectionHelper.calls.isEmpty());
        page.view.findViewById(R.id.btnClose).performClick();
        TestSupport.idle();
        assertTrue(awaitLogin().startsWith("call 7 LOGIN|Bo|"));

        // An empty reply and a null reply must each still complete auto-login with the saved guest
        // Bo.
        for (String answer : new String[]{"", null}) {
            server.stop();
            // The enhanced-for variable is effectively final, so the lambda can capture it.
            server = new TestSupport.Server(form -> answer).asRootUrl();
            GTLoginManager.autoLogin(Utils.getActivity(), record());
            TestSupport.startNext(MainActivity.class);
            TestSupport.await(() -> !results.isEmpty());
            // remove(0) empties the list, so the next round waits for a fresh result.
            assertTrue(results.remove(0).startsWith("Bo "));
        }
    }

    @Test
    public void notificationPageThatFailsToLoadCompletesTheLogin() throws Exception {
        ReflectionHelper.calls.clear();
        sdkScreen(form -> "{\"show\":true,\"notify\":\"http://127.0.0.1:9/notice\"}");
        typeAndPlayAsGuest("Bo");
        TestSupport.await(() -> MainActivity.currentActivity.top() instanceof UserNotificationViewController);
        WebView web = MainActivity.currentActivity.top().view.findViewById(R.id.webView);
        // Every method of the proxy answers true, so isForMainFrame() reports the failed load as
        // the main page.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true);
        // Calls the client directly with a host-lookup error, as a failed page load would.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(awaitLogin().startsWith("call 7 LOGIN|Bo|"));
    }

    @Test
    public void failedLoginShowsTheToast() throws Exception {
        sdkScreen(form -> "");
        // A name of blanks with empty replies must fail, show a toast and leave no current user.
        typeAndPlayAsGuest("  ");
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LOGIN ERROR:"));
        assertNull(GTSDK.currentUserInfo());
    }

    /**
     * Logs in as guest Cy, then sets the guest counter to 3 so that the next auto-login counts as
     * the fourth. That login is expected to show the protect form, with the back button disabled.
     */
    private ProtectGuestViewController protectForm() throws Exception {
        ProtectGuestViewController form = null;
        // Guest.mapping is answered by reply(); every other request gets show false.
        sdkScreen(f -> "Guest.mapping".equals(f.get("do")) ? reply(f) : "{\"show\":false}");
        typeAndPlayAsGuest("Cy");
        awaitLogin();
        Utils.saveInt(3, "counter_guest_login");
        GTLoginManager.autoLogin(Utils.getActivity(), record());
        TestSupport.startNext(MainActivity.class);
        form = (ProtectGuestViewController) MainActivity.currentActivity.top();
        assertFalse(form.allowBackButton);
        return form;
    }

    private static String reply(HashMap<String, String> form) {
        switch (form.get("email")) {
            case "ok@mail.com":
                return "{\"returnCode\":1}";
            case "taken@mail.com":
                return "{\"returnCode\":-2,\"message\":\"taken@mail.com\"}";
            default:
                return "{\"returnCode\":-5,\"message\":\"Server busy\"}";
        }
    }

    /**
     * Compares against the dialog seen before clicking, so an older dialog cannot end the wait;
     * returns the new dialog's message.
     */
    private static String submit(ProtectGuestViewController form, String email, String pass, String again) {
        ((TextView) form.view.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) form.view.findViewById(R.id.txtPassword)).setText(pass);
        ((TextView) form.view.findViewById(R.id.txtRePassword)).setText(again);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.view.findViewById(R.id.btnAgree).performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void fourthGuestLoginProtectsTheAccount() throws Exception {
        ProtectGuestViewController form = protectForm();
        Context c = Utils.getActivity();
        // An email without an at sign, a short password and mismatched passwords each produce
        // their own message.
        assertEquals(c.getString(R.string.mess_email_invalid), submit(form, "no-at-sign", "secret1", "secret1"));
        assertEquals(c.getString(R.string.mess_password_invalid), submit(form, "a@mail.com", "123", "123"));
        assertEquals(c.getString(R.string.mess_password_not_match), submit(form, "a@mail.com", "secret1", "secret2"));
        // A -2 answer fills mess_email_wrong with the server's message.
        assertEquals(c.getString(R.string.mess_email_wrong, "taken@mail.com"), submit(form, "taken@mail.com", "secret1", "secret1"));
        // Any other error code shows the server's message unchanged.
        assertEquals("Server busy", submit(form, "other@mail.com", "secret1", "secret1"));
        assertEquals(c.getString(R.string.mess_protect_account_success, "ok@mail.com"), submit(form, "ok@mail.com", "secret1", "secret1"));
        // The last request carried the current session id.
        assertEquals(GTSDK.currentUserInfo().sessionId, server.forms.get(server.forms.size() - 1).get("session"));

        // Confirming the success dialog finishes the login, and the listener records a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !results.isEmpty());
        UserInfo user = GTSDK.currentUserInfo();
        // Afterwards the user is marked as mapped, the email is stored and the counter reads 4.
        assertTrue(user.map);
        assertEquals("ok@mail.com", user.email);
        assertEquals(4, Utils.loadInt("counter_guest_login"));
    }

    @Test
    public void protectFormContinueAndManualBack() throws Exception {
        ProtectGuestViewController form = protectForm();
        // Back on the enforced form lets the login finish without guarding the account.
        form.view.findViewById(R.id.btnBack).performClick();
        TestSupport.await(() -> !results.isEmpty());

        GTLoginManager.showLogin(Utils.getActivity(), record());
        TestSupport.startNext(MainActivity.class);
        // When opened directly from the login screen, the form allows back, and back returns to
        // the login form.
        GTLoginManager.showProtectGuestForm(false);
        form = (ProtectGuestViewController) MainActivity.currentActivity.top();
        assertTrue(form.allowBackButton);
        MainActivity.currentActivity.onBackPressed();
        assertTrue(MainActivity.currentActivity.top() instanceof LoginViewController);
    }

    @Test
    public void directLoginAndLogout() throws Exception {
        sdkScreen(form -> "{\"show\":false}");
        typeAndPlayAsGuest("Di");
        awaitLogin();
        // A saved type-1 user whose id has a dash in it.
        UserInfo facebook = new UserInfo("{\"userId\":\"900-fb\",\"displayName\":\"Fb\",\"sessionId\":\"s\",\"type\":1,\"lastUpdateSession\":1}");
        facebook.save();
        GTLoginManager.directLogin(Utils.getActivity(), 1, record());
        TestSupport.startNext(MainActivity.class);
        TestSupport.await(() -> !results.isEmpty());
        // The listener gets the id cut at the dash, so 900-fb arrives as 900.
        assertEquals("Fb 900", results.get(0));
        // No user is saved for type 3, so the listener gets fail and the SDK screen stays empty.
        GTLoginManager.directLogin(Utils.getActivity(), 3, record());
        MainActivity empty = TestSupport.startNext(MainActivity.class);
        assertEquals("fail", results.get(1));
        // Back on the empty screen finishes it.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        // Logout removes the type-1 record but keeps the guest record, clears the current user and
        // sends a logout request to the social kit.
        Sdk.logout();
        TestSupport.idle();
        assertNull(UserInfo.loadUserWithType(1));
        assertEquals("Di", UserInfo.loadUserWithType(5).displayName);
        assertNull(GTSDK.currentUserInfo());
        assertEquals("logout", GTFacebookSocial.requests.get(GTFacebookSocial.requests.size() - 1));
        // Paying with nobody logged in is refused with a toast.
        Sdk.pay(1, "gem", "Gem", "1", "t", "r", "R", "o", "s");
        assertEquals("UsserID null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountScreensOpen() throws Exception {
        // Each account screen opens as the top controller, with every request answered by an empty
        // body.
        sdkScreen(form -> "");
        GTLoginManager.showUpdateGuestForm();
        assertTrue(MainActivity.currentActivity.top() instanceof UpdateGuestViewController);
        GTLoginManager.showRecoveryGuestForm();
        assertTrue(MainActivity.currentActivity.top() instanceof RecoveryGuestViewController);
        GTLoginManager.showForgotPasswordForm();
        assertTrue(MainActivity.currentActivity.top() instanceof ForgotPasswordViewController);
        GTLoginManager.showSupportForm();
        assertTrue(MainActivity.currentActivity.top() instanceof SupportViewController);
    }

    @Test
    public void versionControlMigratesOldDataOnce() {
        TestSupport.launchGame();
        Context c = TestSupport.app();
        // Without a stored version, START treats the stored data as the old format and migrates
        // it.
        Utils.removeModel("mto_latest_version");
        // Old-format store: the guest counter as a string, a login record with capitalised keys
        // under FB_VN, and the last login type.
        c.getSharedPreferences(".315f915464392a8c35b8a59b84166667", Context.MODE_PRIVATE).edit()
                .putString("counter", "2")
                .putString("FB_VN", "{\"UserID\":\"11\",\"SessionID\":\"s1\",\"OauthCode\":\"o1\"}")
                .putString("THE_LASTEST_LOGIN_TYPE", "FB_VN").commit();
        // The stored guest id has each char raised by 100; migration is expected to turn
        // "777-th-x" back into the id 777-th.
        char[] shifted = "777-th-x".toCharArray();
        for (int i = 0; i < shifted.length; i++) {
            shifted[i] += 100;
        }
        // Second old store: a guest record, the shifted id and a protected flag, which becomes map
        // true.
        c.getSharedPreferences(".338273", Context.MODE_PRIVATE).edit()
                .putString("GU_VN", "{\"UserID\":\"5\",\"SessionID\":\"s5\",\"OauthCode\":\"o5\"}")
                .putString(".3382743", new String(shifted))
                .putString(".IS_PROTECTED", "true").commit();

        VersionControl.START(c);
        assertEquals(2, Utils.loadInt("counter_guest_login"));
        assertEquals("11", UserInfo.loadUserWithType(1).userId);
        UserInfo guest = UserInfo.loadUserWithType(5);
        assertEquals("777-th", guest.userId);
        assertTrue(guest.map);
        // The old last login type FB_VN makes the type-1 user current.
        assertEquals(1, UserInfo.currentUser().type);
        assertEquals(GTSDK.getVersion(), Utils.loadString("mto_latest_version"));

        // A second START, with the version already stored, must not migrate again, so the new
        // counter of 9 stays.
        Utils.saveInt(9, "counter_guest_login");
        VersionControl.START(c);
        assertEquals(9, Utils.loadInt("counter_guest_login"));
    }
}
