/*
 * Represents a logged-in user and stores one saved copy per login type through Utils, under the
 * key "GTUserInfo" plus the type number. save records the type as the last login type and writes
 * the model, currentUser reads that type back and loads the matching record, and logout deletes
 * the record except for type 5. toJson and the String constructor use the same key names, so a
 * saved model reads back into the same fields.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {
    /**
     * Indexed by the type field from 0 to 6; stringType reads it directly, so a type outside 0 to
     * 6 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] LoginTypes = {"Unknown", "FB", "ZL", "GG", "ZM", "GU", "Line"};

    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public double lastupdateSession;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public boolean map;

    public static UserInfo currentUser() {
        // Reads the type recorded by the latest save and loads the record stored under that type.
        int type = Utils.loadInt(Defines.KEY_LAST_LOGIN_TYPE);
        return loadUserWithType(type);
    }

    public static String keyWithType(int type) {
        // Example: type 3 is stored under "GTUserInfo3".
        return "GTUserInfo" + type;
    }

    public static String stringType(int type) {
        return LoginTypes[type];
    }

    public static UserInfo loadUserWithType(int type) {
        String key = UserInfo.keyWithType(type);
        return (UserInfo) Utils.loadModel(key, UserInfo.class);
    }

    private static void updateLastLoginType(int type) {
        Utils.saveInt(type, Defines.KEY_LAST_LOGIN_TYPE);
    }


    /**
     * Passes an empty JSON object to ModelInfo, and the fields keep their Java defaults.
     */
    public UserInfo() {
        super("{}");
    }

    public UserInfo(String json) {
        super(json);
        try {
            JSONObject dict = new JSONObject(json);

            // userId, displayName, sessionId, type and lastUpdateSession are required; the other
            // fields default to empty or false.
            this.userId = dict.getString("userId");
            this.displayName = dict.getString("displayName");
            this.oauthen = dict.optString("oauthen", "");
            this.sessionId = dict.getString("sessionId");
            this.type = dict.getInt("type");
            this.lastupdateSession = dict.getDouble("lastUpdateSession");
            this.socialId = dict.optString("socialID", "");
            this.email = dict.optString("email", "");
            this.tokenForBusiness = dict.optString("tokenForBusiness", "");
            this.map = dict.optBoolean("map", false);

        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    public void logout() {
        // type 5 ("GU") keeps its stored session
        if (type != 5) {
            String key = keyWithType(this.type);
            Utils.removeModel(key);
        }
    }

    public String getLoginType() {
        // Example: type 1 with country name "vietnam" gives "FB_VIETNAM"; this needs
        // GTSDK.shared.gameInfo to be set.
        return stringType(this.type) + "_" + GTSDK.shared.gameInfo.country.name.toUpperCase();
    }

    public void save() {
        // Records this type as the last login, so that currentUser finds this record next.
        updateLastLoginType(type);
        String key = keyWithType(type);
        Utils.saveModel(this, key);

    }

    @Override
    public String toJson() {
        // Key names match the String constructor, including "lastUpdateSession" and "socialID".
        // Text values are quoted and escaped, so quotes and backslashes read back as written.
        // map is written as a quoted string, which optBoolean still reads back as a boolean.
        String json = "{"
                + "\"userId\":" + JSONObject.quote(userId)
                + ",\"displayName\":" + JSONObject.quote(displayName)
                + ",\"oauthen\":" + JSONObject.quote(oauthen)
                + ",\"sessionId\":" + JSONObject.quote(sessionId)
                + ",\"type\":" + type + ""
                + ",\"lastUpdateSession\":" + lastupdateSession + ""
                + ",\"socialID\":" + JSONObject.quote(socialId)
                + ", \"email\":" + JSONObject.quote(email)
                + ", \"tokenForBusiness\":" + JSONObject.quote(tokenForBusiness)
                + ",\"map\":\"" + (map ? "true" : "false") + "\""
                + "}";
        return json;
    }
}
