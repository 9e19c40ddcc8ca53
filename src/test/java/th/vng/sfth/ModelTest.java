/*
 * Robolectric tests for the SDK's JSON-backed models. They cover boot info parsing and the
 * ordering of login channels into rows, and the defaults and country-code mapping of IP and game
 * info. They also cover the ext form info, which is decrypted with an AES key derived from an MD5
 * digest, and a user record's save, load and logout through local storage.
 */
package th.vng.sfth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Test
    public void bootInfoSortsChannelsByLineThenIndexIntoRows() throws Exception {
        // The channels are listed out of order on purpose.
        JSONObject boot = new JSONObject("{\"bann\":{\"banned\":\"false\",\"notify\":\"n\",\"button\":\"b\",\"url\":\"u\"},"
                + "\"notify\":{\"show\":true,\"notify\":\"hi\"},\"login_channel\":{\"list\":["
                + "{\"name\":\"gg\",\"line\":2,\"index\":1},{\"name\":\"fb\",\"line\":1,\"index\":2},"
                + "{\"name\":\"guest\",\"line\":1,\"index\":1},{\"name\":\"line\",\"line\":2,\"index\":0}],"
                + "\"support\":{\"is_show\":\"true\"}}}");
        BootInfo info = new BootInfo(boot);
        assertArrayEquals(new String[][]{{"guest", "fb"}, {"line", "gg"}}, info.loginChannels);
        // support has only is_show and no channels, so the array is empty.
        assertEquals(0, info.supportChannels.length);
        // With no counter in bann, the ban counter is -1.
        assertEquals(-1, info.banCounter);
        assertTrue(info.notifyShow);

        // Without login_channel the rows are null, and a counter given as the string "4" is read
        // as 4.
        boot.remove("login_channel");
        boot.getJSONObject("bann").put("counter", "4");
        info = new BootInfo(boot);
        assertNull(info.loginChannels);
        assertEquals(4, info.banCounter);
    }

    @Test
    public void ipInfoFormsAndGameInfoCountryCodes() throws Exception {
        // Built from a string, a missing default_lang becomes "".
        IPInfo strict = new IPInfo("{\"country\":\"TH\",\"country_language\":\"th\",\"flag\":\"f\"}");
        assertEquals("", strict.default_lang);
        // Built from a JSONObject, country_language falls back to default_lang, and a missing flag
        // becomes "".
        IPInfo loose = new IPInfo(new JSONObject("{\"country\":\"VN\",\"default_lang\":\"vi\"}"));
        assertEquals("vi", loose.country_language);
        assertEquals("", loose.flag);
        // toJson output parses back to the same country.
        assertEquals("VN", new IPInfo(loose.toJson()).country);

        JSONObject config = new JSONObject("{\"gameID\":\"g\",\"gameVersion\":\"1\",\"country\":{\"code\":\"x\",\"name\":\"Vietnam\"},"
                + "\"language\":{\"current\":\"vi\",\"default\":\"en\",\"languages\":[\"vi\",\"en\"]},"
                + "\"loginChannels\":{\"list\":[]},\"supports\":{\"is_show\":\"1\"},\"voice\":{\"appID\":\"a\"}}");
        GameInfo game = new GameInfo(config.toString());
        // The code comes from the country name, so Vietnam gives VN whatever code is given.
        assertEquals("VN", game.country.code);
        assertArrayEquals(new String[]{"vi", "en"}, game.language.languages);
        // A missing secret key becomes "", while the missing voice key stays null.
        assertEquals("", game.secrectKey);
        assertEquals("a", game.voiceConfig.appID);
        assertNull(game.voiceConfig.key);
        // Each pair is a country name and the code expected for it.
        for (String[] country : new String[][]{{"Indonesia", "IN"}, {"Japan", "japan"}, {"OTHER", "OT"}}) {
            config.getJSONObject("country").put("name", country[0]);
            assertEquals(country[1], new GameInfo(config.toString()).country.code);
        }
        config.remove("gameVersion");
        // Without gameVersion, country is left null.
        assertNull(new GameInfo(config.toString()).country);
    }

    /**
     * Mirrors the decryption the ext info expects: the key text's MD5 digest (16 bytes, so
     * AES-128), ECB with PKCS5 padding, and Base64 without line breaks.
     */
    private static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Test
    public void extManagerReadsTheDecryptedFieldsOrBypasses() throws Exception {
        TestSupport.launchGame();
        ExtManager ext = new ExtManager();
        String fields = "{\"name\":{\"index\":1,\"text\":\"Name\",\"value\":\"\",\"type\":\"text\",\"required\":true}}";
        // Encrypted with the key this build decrypts with, so the form is shown and its one field
        // is parsed.
        ext.setInfo(new JSONObject().put("bypass", "false").put("info", encrypt("YOUR_PRIVATE_EXT_KEY", fields)));
        assertFalse(ext.byPass);
        assertTrue(ext.isShowFormInfo());
        assertEquals("Name", ext.extInfo.get(0).text);
        assertTrue(ext.extInfo.get(0).isRequired);

        // A different key fails to decrypt: no form is shown and an alert appears instead.
        ext.setInfo(new JSONObject().put("bypass", "false").put("info", encrypt("another key", fields)));
        assertFalse(ext.isShowFormInfo());
        assertEquals("Please check this problem with server-side", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no bypass value and info given as an array, bypass becomes true and no form is
        // shown.
        ext.setInfo(new JSONObject().put("info", new JSONArray()));
        assertTrue(ext.byPass);
        assertFalse(ext.isShowFormInfo());
    }

    @Test
    public void userInfoRoundTripsThroughStorage() {
        TestSupport.launchGame();
        UserInfo user = new UserInfo("{\"userId\":\"42-th\",\"displayName\":\"Ann\",\"sessionId\":\"s1\",\"type\":3,"
                + "\"lastUpdateSession\":12.5,\"email\":\"a@mail.com\",\"map\":true}");
        // A quote and a backslash check that the name is escaped on its way through storage.
        user.displayName = "Ann \"A\\";
        user.save();
        UserInfo loaded = UserInfo.currentUser();
        assertEquals("42-th", loaded.userId);
        assertEquals("Ann \"A\\", loaded.displayName);
        // Type 3 maps to "GG", and the login type to GG_THAILAND.
        assertEquals("GG", UserInfo.stringType(loaded.type));
        assertEquals(12.5, loaded.lastupdateSession, 0);
        assertEquals("a@mail.com", loaded.email);
        assertTrue(loaded.map);
        assertEquals("GG_THAILAND", loaded.getLoginType());
        // Logout removes the stored record for type 3.
        loaded.logout();
        assertNull(UserInfo.loadUserWithType(3));
        assertNull(Utils.loadModel(UserInfo.keyWithType(3), UserInfo.class));
    }
}
