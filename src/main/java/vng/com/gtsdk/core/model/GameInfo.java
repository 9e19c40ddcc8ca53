/*
 * Parses the game's JSON configuration into identifiers, keys, country, language, login-channel
 * and support lists, and optional voice and line settings. Country lowercases the country name and
 * derives a code from it, and Language copies the language list. JSON errors in the main
 * constructor go to Utils.throwException, leaving the fields after the failure unset. getAppName
 * separately reads the installed app's label from PackageManager.
 */
package vng.com.gtsdk.core.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class GameInfo {
    public String gameID;
    public String gameVersion;
    public String clientKey;
    public JSONArray modules;
    public String appsFlyerDevKey;
    public String clientToken;
    public String googleFirebaseClientToken;
    public String secrectKey;
    public String paymentPrivateKey;
    public String paymentAppID;
    public String lineAppID;

    public Country country;
    public Language language;

    public JSONArray loginChannels;
    public String isShowSupport;
    public JSONArray supports;
    public String adapterProtectAccount;
    public String adapterRecoverAccount;
    public VoiceConfig voiceConfig;

    public GameInfo(String json) {
        try {
            JSONObject dict = new JSONObject(json);

            // gameID and gameVersion are required; clientKey and the key strings below fall back
            // to an empty string when absent.
            this.gameID = dict.getString("gameID");
            this.gameVersion = dict.getString("gameVersion");
            this.clientKey = dict.optString("clientKey");
            // modules is null when the key is missing or its value is not an array.
            modules = dict.optJSONArray("modules");
            this.appsFlyerDevKey = dict.optString("appsFlyerDevKey", "");
            this.clientToken = dict.optString("clientToken", "");
            this.googleFirebaseClientToken = dict.optString("googleFirebaseClientToken", "");
            this.secrectKey = dict.optString("secrectKey", "");
            this.paymentPrivateKey = dict.optString("paymentPrivateKey", "");
            this.paymentAppID = dict.optString("paymentAppID", "");

            // country and language are required objects; when either is missing, parsing stops
            // here and the later fields stay unset.
            this.country = new Country(dict.getJSONObject("country"));
            this.language = new Language(dict.getJSONObject("language"));

            // Only the list inside loginChannels is kept, and it is null when that list is absent.
            JSONObject loginChannel = dict.optJSONObject("loginChannels");
            this.loginChannels = loginChannel.optJSONArray("list");

            JSONObject supports = dict.optJSONObject("supports");
            this.isShowSupport = supports.optString("is_show");
            this.supports = supports.optJSONArray("list");
            // The JSON keys end in GuestAccount while the field names drop that word; both fall
            // back to empty.
            this.adapterProtectAccount = dict.optString("adapterProtectGuestAccount", "");
            this.adapterRecoverAccount = dict.optString("adapterRecoverGuestAccount", "");

            // voiceConfig stays null without a voice key, and lineAppID likewise stays null
            // without a lineAppId key.
            if (dict.has("voice")) {
                this.voiceConfig = new VoiceConfig(dict.getJSONObject("voice"));
            }
            if (dict.has("lineAppId")) {
                this.lineAppID = dict.optString("lineAppId");
            }

        } catch (JSONException ex) {
            Utils.throwException(ex);
        }
    }

    @Override
    public String toString() {
        // Only gameID is printed.
        String res = "=====GameInfo=====\n"
                + "gameID: " + gameID + "\n"
                + "====================";
        return res;
    }

    /**
     * Returns the app's label, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
            name = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        return name;
    }


    public class Country {
        public String name;
        public String code;

        /**
         * code is read first, but setName overwrites it, so the stored code always comes from the
         * name.
         */
        public Country(JSONObject dict) {
            try {
                this.code = dict.getString("code");
                setName(dict.getString("name"));
            } catch (JSONException ex) {
                Utils.throwException(ex);
            }
        }

        /**
         * The name is lowercased before matching, so case is ignored. Example: "Thailand" gives
         * code "TH", while an unknown name such as "japan" becomes the code itself.
         */
        public void setName(String name) {
            this.name = name.toLowerCase();
            switch (this.name) {
                case "vietnam":
                    this.code = "VN";
                    break;
                case "thailand":
                    this.code = "TH";
                    break;
                case "singapore":
                    this.code = "SG";
                    break;
                case "indonesia":
                    this.code = "IN";
                    break;
                case "other":
                    this.code = "OT";
                    break;
                default:
                    if (this.name == null) {
                        this.code = "VN";
                    } else {
                        this.code = this.name;
                    }
                    break;
            }
        }
    }

    public class Language {
        public String current;
        public String Default;
        public String[] languages;

        /**
         * All three keys are required, and languages copies the array's strings in their order.
         */
        public Language(JSONObject dict) {
            try {
                this.current = dict.getString("current");
                this.Default = dict.getString("default");

                JSONArray arr = dict.getJSONArray("languages");
                int size = arr.length();
                languages = new String[size];
                for (int i = 0; i < size; i++) {
                    String s = arr.getString(i);
                    languages[i] = s;
                }

            } catch (JSONException ex) {
                Utils.throwException(ex);
            }
        }
    }

    public class LoginChannel {
        public String name;
        public int index;
        public int line;

        /**
         * Failures here are printed rather than passed to Utils.throwException, leaving the
         * remaining fields at their defaults; Support behaves the same way.
         */
        public LoginChannel(JSONObject dict) {
            try {
                this.name = dict.getString("name");
                this.index = dict.getInt("index");
                this.line = dict.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Support {
        public String name;
        public int index;
        public int line;

        public Support(JSONObject dict) {
            try {
                this.name = dict.getString("name");
                this.index = dict.getInt("index");
                this.line = dict.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class VoiceConfig {
        public String appID;
        public String key;

        /**
         * A missing appID or key is ignored silently, and any value read before the failure stays
         * set.
         */
        public VoiceConfig(JSONObject dict) {
            try {
                this.appID = dict.getString("appID");
                this.key = dict.getString("key");
            } catch (JSONException e) {
            }
        }
    }
}
