/*
 * Robolectric tests for the plugin's smaller SDK entry points: sharing and social calls, manifest
 * lookups, the logo flag, analytics sent to the socket and Firebase, and the event-button overlay.
 * Each test launches the game and points the SDK root URL at a local test server. That server
 * answers an empty form with a small PNG and any other form with the current value of answer. A
 * test must therefore set answer before triggering a call that posts a form.
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belberio.fbhx2.MainActivity;
import com.belberio.plugin.Sdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.socket.GTWebSocket;
import vng.com.gtsdk.core.socket.sdk_firebase.SDKFirebaseSocket;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

@RunWith(RobolectricTestRunner.class)
public class SdkExtrasTest {
    private MainActivity game;
    private TestSupport.Server server;
    /**
     * Reply for non-empty forms. The server reads it when a request arrives, so setting it just
     * before each call is enough.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();

    @Before
    public void launch() throws Exception {
        game = TestSupport.launchGame();
        // A 4x3 PNG is held as ISO-8859-1 text, which maps each byte to one char, so the image
        // survives being served as a string. The share test expects the "4x3" size from these
        // dimensions.
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        String pngText = new String(png.toByteArray(), StandardCharsets.ISO_8859_1);
        server = new TestSupport.Server(form -> form.isEmpty() ? pngText : answer.get()).asRootUrl();
        // requests is static, so it is cleared to keep entries from earlier tests out.
        GTFacebookSocial.requests.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sharingAndFacebookCallsReachTheSocialKit() {
        // The photo share fetches its image from the server, so the test waits for the kit to
        // record it before queuing the rest; this keeps the list order fixed. Type 9 adds no
        // entry, as the expected list shows.
        Sdk.share(1, "photo", "", server.url() + "/photo.png", 3);
        TestSupport.await(() -> !GTFacebookSocial.requests.isEmpty());
        Sdk.share(2, "link", "https://fanpage.example/post", "", 3);
        Sdk.share(9, "none", "x", "y", 3);
        Sdk.getFacebookProfile();
        Sdk.getFacebookFriendsList();
        Sdk.getFacebookInviteFriend();
        TestSupport.idle();
        assertEquals(List.of("sharePhoto 4x3 Hinh dep", "shareLink https://fanpage.example/post", "getProfile",
                "getFriends 0 20", "inviteFriends APP_NON_USERS Mời bạn chơi game."), GTFacebookSocial.requests);
    }

    @Test
    public void smallCallsReadTheManifestAndTheirRules() throws Exception {
        // The root URL reads back the test server's address; an unknown key gives null.
        assertEquals(server.url(), Sdk.getApiInfor("gtsdk_root_url"));
        assertNull(Sdk.getApiInfor("no_such_key"));
        assertEquals("login|pay|UserCenter|share", Sdk.getSupportList());
        // isHide is a private static field read by reflection: 1 shows the logo (isHide false) and
        // 0 hides it.
        Field isHide = Sdk.class.getDeclaredField("isHide");
        isHide.setAccessible(true);
        Sdk.setYWSDKLogoShow(1);
        assertFalse((Boolean) isHide.get(null));
        Sdk.setYWSDKLogoShow(0);
        assertTrue((Boolean) isHide.get(null));
    }

    @Test
    public void analyticsEventsGoToTheSocketAndFirebase() throws Exception {
        List<android.util.Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(game).events;
        String[][] methods = {{"joinGroup", "join_group"}, {"login", "login"}, {"tutorialBegin", "tutorial_begin"},
                {"tutorialComplete", "tutorial_complete"}, {"levelUp", "level_up"},
                {"spendVirtualCurrency", "spend_virtual_currency"}, {"earnVirtualCurrency", "earn_virtual_currency"}};
        // Each named method tags the bundle with its own name as EventType and logs a Firebase
        // event under the mapped snake_case name, carrying the same level value.
        for (String[] method : methods) {
            Bundle bundle = new Bundle();
            bundle.putInt("level", 3);
            GTAnalytics.class.getMethod(method[0], Bundle.class).invoke(GTAnalytics.sendEvent(game), bundle);
            assertEquals(method[0], bundle.getString("EventType"));
            assertEquals(method[1], events.get(events.size() - 1).first);
            assertEquals(3, events.get(events.size() - 1).second.getInt("level"));
        }
        int sent = events.size();
        Bundle custom = new Bundle();
        // An empty custom event name sends nothing and leaves the bundle untagged.
        GTAnalytics.sendEvent(game).customEvent("", custom);
        assertEquals(sent, events.size());
        assertNull(custom.getString("EventType"));
        GTAnalytics.sendEvent(game).customEvent("open_shop", custom);
        assertEquals("open_shop", custom.getString("EventType"));

        // Private fields of the Firebase socket are read to check that it runs in SDK_GOOGLE mode
        // with the game's client token.
        GTWebSocket socket = (GTWebSocket) TestSupport.field(SDKFirebaseSocket.getInstance(), "socket");
        assertEquals(GTWebSocket.Mode.SDK_GOOGLE, TestSupport.field(socket, "mode"));
        assertEquals(GTSDK.shared.gameInfo.googleFirebaseClientToken, TestSupport.field(socket, "token"));
    }

    @Test
    public void eventButtonShowsAtTheCornerOpensItsLinkAndHides() {
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // A "false" reply and an empty reply must both add no view. The test waits for the form
        // count and then idles, so the reply has been handled before children are counted.
        answer.set("{\"show\":\"false\"}");
        GTLoginManager.showEventButton(game, EEventButtonPosition.TOP_RIGHT);
        TestSupport.await(() -> server.forms.size() == 1);
        TestSupport.idle();
        assertEquals(before, content.getChildCount());
        answer.set("");
        GTLoginManager.showEventButton(game, EEventButtonPosition.TOP_RIGHT);
        TestSupport.await(() -> server.forms.size() == 2);
        TestSupport.idle();
        assertEquals(before, content.getChildCount());

        // The show flag is "TRUE" in capitals here and still shows the button. The container is
        // pinned top-right, and its first child loads its image from the server.
        answer.set("{\"show\":\"TRUE\",\"data\":[{\"link\":\"https://event.example/a\",\"image\":\"" + server.url() + "/a.png\"}]}");
        GTLoginManager.showEventButton(game, EEventButtonPosition.TOP_RIGHT);
        TestSupport.await(() -> content.getChildCount() == before + 1);
        ViewGroup buttons = (ViewGroup) content.getChildAt(before);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) buttons.getLayoutParams()).gravity);
        // Every showEventButton call posts one form, so index 2 is the third call's form.
        assertEquals("EventButton.show", server.forms.get(2).get("do"));
        ImageView button = (ImageView) buttons.getChildAt(0);
        TestSupport.await(() -> button.getDrawable() != null);
        button.performClick();
        Intent opened = TestSupport.nextStarted();
        // Other intents may start before the click's view intent, so they are skipped until an
        // ACTION_VIEW one is found.
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = TestSupport.nextStarted();
        }
        assertEquals("https://event.example/a", opened.getDataString());

        GTLoginManager.hideEventButton();
        assertEquals(before, content.getChildCount());
    }
}
